/*
 * Shows one icon as a RelativeLayout holding a main image and an overlay image, both built in code
 * at construction. setData stores the IconItemInfo and its position, then UpdateUI picks a look
 * from mFlags: 0 loads the icon from a resource or a file, 1 shows a fixed loading icon over a
 * background, and 2 loads the icon from a file and adds a "new" overlay. The view owns its three
 * bitmaps. Each branch recycles the previous ones before decoding replacements, and
 * recycleIconItemBitmap releases all of them.
 */
package cn.garmevio.mianPage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garmevio.pMix.R;
import cn.garmevio.ui.SelectorFactory;
import cn.garmevio.utils.BitMapUtils;

public class IconItemView extends RelativeLayout{
	public int position;
	public IconItemInfo mItemInfo;
	/**
	 * iconBmp is the centred foreground, iconBBmp is decoded only in flag 1, and newBmp only in
	 * flag 2. Any branch that does not decode one of them recycles it and leaves it null.
	 */
	private Bitmap iconBmp;
	private Bitmap iconBBmp;
	private Bitmap newBmp;
	private ImageView iconImg;
	private ImageView iconNew;
	public IconItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialUI();
	}
	public IconItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialUI();
	}
	public IconItemView(Context context) {
		super(context);
		initialUI();
	}
	/**
	 * iconNew is added after iconImg, so it is drawn on top of the icon.
	 */
	public void initialUI(){
		iconImg = new ImageView(getContext());
		addView(iconImg);
		iconNew = new ImageView(getContext());
		addView(iconNew);
	}

	
	public void setData(IconItemInfo info, int position){
		this.mItemInfo = info;
		this.position = position;
		UpdateUI(mItemInfo);
	}
	
	/**
	 * Nulling each field keeps the isRecycled guards in UpdateUI valid if the view is reused. The
	 * image views keep their drawables, so call UpdateUI again before the view is shown.
	 */
	public void recycleIconItemBitmap(){
		if(iconBmp != null && !iconBmp.isRecycled()){
			iconBmp.recycle();
			iconBmp = null;
		}
		if(iconBBmp != null && !iconBBmp.isRecycled()){
			iconBBmp.recycle();
			iconBBmp = null;
		}
		if(newBmp != null && !newBmp.isRecycled()){
			newBmp.recycle();
			newBmp = null;
		}
	}

	
	/**
	 * A flag value other than 0, 1 or 2 leaves the bitmaps and images as they were.
	 */
	public void UpdateUI(IconItemInfo info){
		if(info.mFlags == 0){
			if(iconBmp != null && !iconBmp.isRecycled()){
				iconBmp.recycle();
				iconBmp = null;
			}
			if(info.type == 0){ //资源图片
				// With type 0, filePath must hold the decimal text of a drawable resource id. Any
				// other text makes Integer.valueOf throw NumberFormatException.
				iconBmp = BitMapUtils.MakeItemBmpForScale(Integer.valueOf(info.filePath), false);
			}
			else{
				iconBmp = BitMapUtils.MakeItemBmpForScale(info.filePath, false);
			}
			
			if(iconBBmp != null && !iconBBmp.isRecycled()){
				iconBBmp.recycle();
				iconBBmp = null;
			}
			
			if(newBmp != null && !newBmp.isRecycled()){
				newBmp.recycle();
				newBmp = null;
			}
			
			// The icon view is sized to the bitmap's exact pixel size and centred, so the loader
			// must return a non-null bitmap here.
			LayoutParams iParams = new LayoutParams(iconBmp.getWidth(),iconBmp.getHeight());
			iParams.addRule(CENTER_IN_PARENT);
			iconImg.setLayoutParams(iParams);
				
			iconImg.setImageDrawable(SelectorFactory.createSelector(iconBmp));
			iconImg.setBackgroundDrawable(new BitmapDrawable(iconBBmp));
			// Clears any "new" overlay left from an earlier flag-2 state when the view is reused.
			iconNew.setImageBitmap(null);
		}
		else if(info.mFlags == 1){
			if(iconBmp != null && !iconBmp.isRecycled()){
				iconBmp.recycle();
				iconBmp = null;
			}
			// Flag 1 ignores type and filePath and always shows the loading resource.
			iconBmp = BitMapUtils.MakeItemBmpForScale(R.drawable.icon_loading, false);
			
			if(iconBBmp != null && !iconBBmp.isRecycled()){
				iconBBmp.recycle();
				iconBBmp = null;
			}
			Bitmap tmpBBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.down_bg);
			// The decoded resource is copied into a mutable ARGB_4444 bitmap, and the original is
			// recycled right away. The field owns only the copy.
			iconBBmp = tmpBBmp.copy(Bitmap.Config.ARGB_4444, true);
			if(tmpBBmp != null && !tmpBBmp.isRecycled()){
				tmpBBmp.recycle();
			}
			
			if(newBmp != null && !newBmp.isRecycled()){
				newBmp.recycle();
				newBmp = null;
			}
			
			LayoutParams iParams = new LayoutParams(iconBmp.getWidth(),iconBmp.getHeight());
			iParams.addRule(CENTER_IN_PARENT);
			iconImg.setLayoutParams(iParams);
			iconImg.setImageDrawable(SelectorFactory.createSelector(iconBmp));
			iconImg.setBackgroundDrawable(new BitmapDrawable(iconBBmp));
			iconNew.setImageBitmap(null);
		}
		else if(info.mFlags == 2){
			if(iconBmp != null && !iconBmp.isRecycled()){
				iconBmp.recycle();
				iconBmp = null;
			}
			// Flag 2 always treats filePath as a file path, whatever the type is.
			iconBmp = BitMapUtils.MakeItemBmpForScale(info.filePath, false);
			
			if(iconBBmp != null && !iconBBmp.isRecycled()){
				iconBBmp.recycle();
				iconBBmp = null;
			}
			
			if(newBmp != null && !newBmp.isRecycled()){
				newBmp.recycle();
				newBmp = null;
			}
			
			Bitmap tmpNew = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.button_new);
			newBmp = tmpNew.copy(Bitmap.Config.ARGB_4444, true);
			if(tmpNew != null && !tmpNew.isRecycled()){
				tmpNew.recycle();
			}
			
			LayoutParams iParams = new LayoutParams(iconBmp.getWidth(),iconBmp.getHeight());
			iParams.addRule(CENTER_IN_PARENT);
			iconImg.setLayoutParams(iParams);
			iconImg.setImageDrawable(SelectorFactory.createSelector(iconBmp));
			iconImg.setBackgroundDrawable(new BitmapDrawable(iconBBmp));
			// The overlay reuses the icon's centred params, so it covers exactly the icon's area.
			iconNew.setLayoutParams(iParams);
			iconNew.setImageBitmap(newBmp);
		}
	}
}
