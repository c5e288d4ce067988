package cn.garmevio.verticalViewPager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a VerticalViewPager.
 */
public abstract class PagerAdapter {
	public static final int POSITION_UNCHANGED = -1;
	public static final int POSITION_NONE = -2;
	VerticalViewPager mPager;

	public abstract int getCount();

	public abstract boolean isViewFromObject(View view, Object object);

	/**
	 * Adds the page for position to container and returns its key object.
	 */
	public abstract Object instantiateItem(ViewGroup container, int position);

	public abstract void destroyItem(ViewGroup container, int position, Object object);

	public int getItemPosition(Object object) {
		return POSITION_UNCHANGED;
	}

	public void startUpdate(ViewGroup container) {
	}

	public void notifyDataSetChanged() {
		if (mPager != null) {
			mPager.dataSetChanged();
		}
	}
}
