/*
 * Builds a vertical pager of icon pages with five icons per page, plus a column on the right
 * holding an up arrow, page dots and a down arrow. initData builds the pager and the column, and
 * only the callback constructor calls it. setData and UpdateData then split the icon list into
 * MainPageView pages held in mItemPage, which the adapter hands out. On every adapter update pass
 * and on every page selection, UpdatePageNum(index, max) resizes and highlights the dots and sets
 * the arrows. On selection, each item's bsShowTj string is also passed to TongJi.
 * ClearAllBitmapData is terminal: it nulls mItemPage and removes every child.
 */
package cn.garmevio.mianPage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.garmevio.pMix.PLog;
import cn.garmevio.pMix.R;
import cn.garmevio.pMix.TongJi;
import cn.garmevio.tianutils.StatusButton;
import cn.garmevio.utils.Utils;
import cn.garmevio.verticalViewPager.PagerAdapter;
import cn.garmevio.verticalViewPager.VerticalViewPager;

import java.util.ArrayList;

public class MainPager extends FrameLayout{
	private LinearLayout dotLin;
	private VerticalViewPager mPager;
	/**
	 * Stored by reference. getCount derives the page count from it, and that count matches
	 * mItemPage only after UpdateData has rebuilt the pages.
	 */
	private ArrayList<IconItemInfo> mIconRes;// 总的元素
	public ArrayList<MainPageView> mItemPage;//MainPageView 保存已经加载到内存的页面数据
	private ImageView imgDown;
	private ImageView imgUp;
	/**
	 * Read only inside initData. Set it before initData runs, or dot creation is decided without
	 * it.
	 */
	public boolean p_hasDot = true;
	/**
	 * Out is the normal dot image and over the highlighted one. Both are read whenever a dot is
	 * created.
	 */
	public int p_dotResOut = R.drawable.res_box_page_out;
	public int p_dotResOver = R.drawable.res_box_page_over;
	/**
	 * p_dotGap is the bottom margin under each dot except the last one created in a batch.
	 * p_dotRig is the column's right margin.
	 */
	public int p_dotGap = Utils.getRealPixel3(14);
	public int p_dotRow = Utils.getRealPixel3(20);
	public int p_dotRig = Utils.getRealPixel3(28);
	private LinearLayout mPageNumCtrl;
	/**
	 * Null when dots are disabled, and the UpdatePageNum methods check for that.
	 */
	private ArrayList<StatusButton> mPageNumArr;
	protected MainPageView.ControlCallBack mPageViewCb;
	public MainPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor calls initData. With the other two, initData must be called before any
	 * other method.
	 */
	public MainPager(Context context, MainPageView.ControlCallBack m_cb) {
		super(context);
		initData(m_cb);
	}
	//创建翻页控件和页码指示
	public void initData(MainPageView.ControlCallBack m_cb){
		mPageViewCb = m_cb;
		mPager = new VerticalViewPager(getContext());
		LayoutParams fl = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mPager.setLayoutParams(fl);
		mPager.setPersistentDrawingCache(VerticalViewPager.PERSISTENT_ALL_CACHES);
		addView(mPager, fl);

		//圆点的布局参数
		dotLin = new LinearLayout(getContext());
		FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotLin.setOrientation(LinearLayout.VERTICAL);
		dotLin.setGravity(Gravity.CENTER_HORIZONTAL);

		// The control column is centred vertically on the right edge and inset by p_dotRig.
		fParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT ;
		fParams.rightMargin = p_dotRig;

		addView(dotLin, fParams);
		imgUp = new ImageView(getContext());
		LinearLayout.LayoutParams uParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		uParams.bottomMargin = Utils.getRealPixel3(20);
		// Children are added in display order: up arrow, the optional dot container, then the down
		// arrow.
		dotLin.addView(imgUp,uParams);
		if(p_hasDot){
			mPageNumCtrl = new LinearLayout(getContext());
			mPageNumCtrl.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams uParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			mPageNumCtrl.setLayoutParams(uParams1);
			dotLin.addView(mPageNumCtrl);
			mPageNumArr = new ArrayList<StatusButton>();
		}
		imgDown = new ImageView(getContext());
		LinearLayout.LayoutParams uParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		uParams1.topMargin = Utils.getRealPixel3(20);
		dotLin.addView(imgDown,uParams1);
		mItemPage = new ArrayList<MainPageView>();
		// mItemPage is created before the adapter is attached, because instantiateItem reads it.
		mPager.setAdapter(mPageAdapter);
		mPager.setOverScrollMode(OVER_SCROLL_NEVER);
		mPager.setOnPageChangeListener(mPageChangeListener);
	}

	public void setData(ArrayList<IconItemInfo> arr,int pos){
		UpdateData(arr);
		// UpdateData runs first, so the pager already knows the new page count when the current
		// item is set.
		mPager.setCurrentItem(pos);
	}

	/**
	 * Searches only the pages already built and returns the first item whose key equals the
	 * argument. Items with a null key are skipped, and null is returned when nothing matches. Must
	 * not be called after ClearAllBitmapData.
	 */
	public IconItemView getIconItemView(String key){
		for(int i = 0;i < mItemPage.size();i++){
			MainPageView pageView = mItemPage.get(i);
			for(int j = 0;j < pageView.mItemView.size();j++){
				IconItemView iView = pageView.mItemView.get(j);
				if(iView.mItemInfo.key != null && iView.mItemInfo.key.equals(key)){
					return iView;
				}
			}
		}
		return null;
	}

	
	/**
	 * One page per five items, rounded up: 12 items give 3 pages starting at indexes 0, 5 and 10.
	 * The old pages' bitmaps are released and the pages dropped first. A null list gives no pages.
	 */
	public void UpdateData(ArrayList<IconItemInfo> arr){
		mIconRes = arr;
		for(int i = 0;i < mItemPage.size();i++){
			// The old pages release their bitmaps before the list is cleared, because nothing else
			// holds them afterwards.
			mItemPage.get(i).recylePageViewBitmap();
		}
		mItemPage.clear();
		int len = 0;
		if(mIconRes != null){
			len = (int) FloatMath.ceil(mIconRes.size() / 5.0f);
		}
		for(int i = 0;i < len;i++){
			MainPageView page = new MainPageView(getContext());
			// initialData must come before SetData so the page has the callback when it builds its
			// items.
			page.initialData(mPageViewCb);
			page.SetData(mIconRes, i * 5); //几个元素一页 这里是5个
			mItemPage.add(page);
		}
		// Tells the adapter to re-read getCount and rebuild the pages from the new mItemPage.
		UpdateUI();
	}

	public void UpdateUI(){
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop and
		// re-instantiate every page.
		mPageAdapter.notifyDataSetChanged();
	}
	

	/**
	 * When mItemPage is empty it is kept, not nulled. In both cases the pager and the dot column
	 * are removed from this layout.
	 */
	public void ClearAllBitmapData(){
		if(mItemPage != null && mItemPage.isEmpty() == false){
			for(int i = 0;i < mItemPage.size();i++){
				MainPageView page = mItemPage.get(i);
				if(page != null){
					page.recylePageViewBitmap();
				}
			}
			mItemPage.clear();
			mItemPage = null;
		}
		removeAllViews();
	}
	private PagerAdapter mPageAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is treated as changed, so notifyDataSetChanged always replaces the pages
			// instead of keeping old ones.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			// Uses the same rounding as UpdateData: 0 items give 0 pages, 5 give 1 and 6 give 2.
			int count = 0;
			if(mIconRes != null){
				count = (int) FloatMath.ceil(mIconRes.size() / 5.0f);
			}
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MainPageView page = null;
			// Pages are never created here, only taken from mItemPage as UpdateData built it.
			if(position >= 0 && position < mItemPage.size()){
				page = mItemPage.get(position);
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PLog.out("adapter", "destroy+position：" + position);
			// Only detaches the view. The page stays in mItemPage with its bitmaps, so it can be
			// attached again.
			if(object != null && object instanceof MainPageView){
				container.removeView((MainPageView)object);
			}
		}

		@Override
		public void startUpdate(ViewGroup container) {
			// Runs at the start of each pager update pass, so the dots and arrows follow getCount
			// after a data change. This happens before the parent's startUpdate.
			UpdatePageNum(mPager.getCurrentItem(),mPageAdapter.getCount());
			
			super.startUpdate(container);
		}

	};

	protected VerticalViewPager.OnPageChangeListener mPageChangeListener = new VerticalViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Dots and arrows move to the selected page before the page's items are reported.
			UpdatePageNum(position,mPageAdapter.getCount());
			
			// The position indexes mItemPage directly, which lines up with getCount because both
			// come from the same item count.
			MainPageView vw = mItemPage.get(position);
			PLog.out("BSTJ", "1=>");
			
			if(vw != null){
				ArrayList<IconItemView> mItemView = vw.mItemView;
				if(mItemView != null){ 
					for(int i = 0;i < mItemView.size() ;i++){
						IconItemView iv = mItemView.get(i);
						PLog.out("BSTJ", "2=>");
						if(iv != null){
							PLog.out("BSTJ", "3=>");
							String bsStr = iv.mItemInfo.bsShowTj;
							if(bsStr != null && bsStr.length() > 0){
								PLog.out("BSTJ", "bsStr=>" + bsStr);
								// Every selection of a page reports all of its items with a
								// non-empty bsShowTj again, including when the page is revisited.
								Toji(bsStr);
							}
							else{
								PLog.out("BSTJ", "bsStr=>null");
							}
						}
					}
				}
			}
		}
	};
	/**
	 * A value containing "http" anywhere is counted with add_http_count, and any other non-empty
	 * value with add_using_id_count.
	 */
	private void Toji(String toji) {
		if (toji != null && toji.length() > 0 && !toji.equals("")) {
			if (toji.contains("http")) {
				TongJi.add_http_count(toji);
			} else {
				TongJi.add_using_id_count(toji);
			}
		}
	}
	
	/*
	 * 初始化页码
	 * */
	public void InitialPageNum(int iconCount){
		int len = 0;
		if(mIconRes != null && mPageNumArr != null){
			len = (int) FloatMath.ceil(mIconRes.size() / 5.0f);
		}
		for(int i = 0;i < len ; i++){
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			if(i < len - 1){
				ll.bottomMargin = p_dotGap;
			}
			StatusButton item = new StatusButton(getContext());
			item.SetData(p_dotResOut, p_dotResOver, ImageView.ScaleType.CENTER_INSIDE);
			item.setLayoutParams(ll);
			mPageNumArr.add(item);
			mPageNumCtrl.addView(item);
		}
	}
	/*
	 * 更新页码
	 * @index 更新到第几页
	 * */
	public void UpdatePageNum(int index){
		int len = mPageNumArr == null ? 0 : mPageNumArr.size();
		for(int i= 0;i < len;i++){
			if(i == index){
				mPageNumArr.get(i).SetOver();
			}
			else{
				mPageNumArr.get(i).SetOut();
			}
		}
	}
	
	/**
	 * Adds or removes dots until there are max of them, removing from the front. For example, 5
	 * dots with max 3 drop the first two. Then the dot at index is highlighted. Without dots
	 * (p_hasDot false at initData) only the arrows follow max.
	 */
	public void UpdatePageNum(int index,int max){
		// With dots disabled, len equals max, so neither branch below runs and only the arrows are
		// updated.
		int len = mPageNumArr == null ? max : mPageNumArr.size();
		
		if(len > max){
			len = len - max;
			for(int i = 0;i < len;i++){
				mPageNumCtrl.removeView(mPageNumArr.remove(0));
			}
		}
		else if(max > len){
			// Margins are set per batch: new dots except the last get p_dotGap, and dots already
			// present keep their margins.
			len = max - len;
			for(int i = 0;i < len ; i++){
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				if(i < len - 1){
					ll.bottomMargin = p_dotGap;
				}
				StatusButton item = new StatusButton(getContext());
				item.SetData(p_dotResOut, p_dotResOver, ImageView.ScaleType.CENTER_INSIDE);
				item.setLayoutParams(ll);
				mPageNumArr.add(item);
				mPageNumCtrl.addView(item);
			}
		}
		
		// Recounted after the resize, so the highlight loop covers exactly max dots, or none when
		// dots are disabled.
		len = mPageNumArr == null ? 0 : mPageNumArr.size();
		
		for(int i= 0;i < len;i++){
			if(i == index){
				mPageNumArr.get(i).SetOver();
			}
			else{
				mPageNumArr.get(i).SetOut();
			}
		}
		
		
		// With three or more pages, the first page hides the up arrow and the last hides the down
		// arrow; otherwise both show. Each call decodes fresh bitmaps.
		if(max > 2){
			if(index == 0){
				imgDown.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.down));
				imgUp.setImageBitmap(null);
			}
			else if(max - 1 == index){
				imgDown.setImageBitmap(null);
				imgUp.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.up));
			}
			else{
				imgDown.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.down));
				imgUp.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.up));
			}
		}
		else{
			imgDown.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.down));
			imgUp.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.up));
		}
		
	}
}
