package cn.garmevio.mianPage;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.garmevio.utils.Utils;

import java.util.ArrayList;

/**
 * One page of the main pager: up to five icons, one above the other.
 */
public class MainPageView extends LinearLayout{
	public interface ControlCallBack{
		void OnItemClick(IconItemInfo info);
	}

	public ArrayList<IconItemView> mItemView = new ArrayList<IconItemView>();
	private ControlCallBack mCb;

	public MainPageView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void initialData(ControlCallBack cb){
		mCb = cb;
	}

	//list[start..start+4]
	public void SetData(ArrayList<IconItemInfo> list, int start){
		for(int i = start;i < list.size() && i < start + 5;i++){
			IconItemView item = new IconItemView(getContext());
			item.setData(list.get(i), i);
			item.setOnClickListener(mClick);
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if(i > start){
				ll.topMargin = Utils.getRealPixel3(30);
			}
			mItemView.add(item);
			addView(item, ll);
		}
	}

	public void recylePageViewBitmap(){
		for(int i = 0;i < mItemView.size();i++){
			mItemView.get(i).recycleIconItemBitmap();
		}
	}

	private OnClickListener mClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mCb.OnItemClick(((IconItemView)v).mItemInfo);
		}
	};
}
