package cn.garmevio.verticalViewPager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Pages stacked one above the other; a drag or fling up or down turns the page and settles on it.
 * Every page the adapter has is kept instantiated.
 */
public class VerticalViewPager extends ViewGroup {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_DRAGGING = 1;
	public static final int SCROLL_STATE_SETTLING = 2;

	private PagerAdapter mAdapter;
	private ArrayList<Object> mItems = new ArrayList<Object>(); // key object of each position
	private int mCurItem;
	private int mScrollState = SCROLL_STATE_IDLE;
	private OnPageChangeListener mListener;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFling;
	private int mMaxFling;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	public VerticalViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
		mMaxFling = vc.getScaledMaximumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mAdapter.mPager = this;
		mCurItem = 0;
		dataSetChanged();
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		SetCurrentItem(item, getHeight() > 0);
	}

	/**
	 * Destroys pages at POSITION_NONE or past the end, then instantiates every missing position.
	 */
	void dataSetChanged() {
		mAdapter.startUpdate(this);
		int count = mAdapter.getCount();
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < count; i++) {
			items.add(null);
		}
		for (int i = 0; i < mItems.size(); i++) {
			Object obj = mItems.get(i);
			if (i >= count || mAdapter.getItemPosition(obj) == PagerAdapter.POSITION_NONE) {
				mAdapter.destroyItem(this, i, obj);
			} else {
				items.set(i, obj);
			}
		}
		mItems = items;
		for (int i = 0; i < count; i++) {
			if (mItems.get(i) == null) {
				mItems.set(i, mAdapter.instantiateItem(this, i));
			}
		}
		mCurItem = Math.max(0, Math.min(mCurItem, count - 1));
		mScroller.abortAnimation();
		scrollTo(0, mCurItem * getHeight());
		requestLayout();
	}

	private void SetCurrentItem(int item, boolean smooth) {
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		int dy = item * getHeight() - getScrollY();
		if (smooth && dy != 0) {
			mScroller.startScroll(0, getScrollY(), 0, dy, 400);
			SetScrollState(SCROLL_STATE_SETTLING);
			removeCallbacks(mSettle);
			postOnAnimation(mSettle);
		} else {
			mScroller.abortAnimation();
			scrollTo(0, item * getHeight());
			SetScrollState(SCROLL_STATE_IDLE);
		}
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	private void SetScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}

	// Steps a settle on each animation frame.
	private Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(0, mScroller.getCurrY());
				postOnAnimation(this);
			} else if (mScrollState == SCROLL_STATE_SETTLING) {
				SetScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int h = getHeight();
		if (h > 0 && mListener != null) {
			int pos = t / h;
			mListener.onPageScrolled(pos, (t - pos * h) / (float) h, t - pos * h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScroller.abortAnimation();
		scrollTo(0, mCurItem * h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			for (int pos = 0; pos < mItems.size(); pos++) {
				if (mAdapter.isViewFromObject(child, mItems.get(pos))) {
					child.layout(0, pos * h, r - l, pos * h + h);
					break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	// Starts a drag once the finger has moved past the touch slop.
	private void CheckDrag(MotionEvent ev) {
		float y = ev.getY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = y;
			mDragging = false;
		} else if (!mDragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(y - mDownY) > mTouchSlop) {
			mDragging = true;
			mLastY = y;
			mScroller.abortAnimation();
			SetScrollState(SCROLL_STATE_DRAGGING);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		CheckDrag(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		CheckDrag(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && mDragging) {
			int max = (mAdapter.getCount() - 1) * getHeight();
			scrollTo(0, (int) Math.max(0, Math.min(max, getScrollY() + mLastY - ev.getY())));
			mLastY = ev.getY();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
				float v = mVelocityTracker.getYVelocity();
				int h = getHeight();
				int page = getScrollY() / h;
				// A fling goes to the page it heads for; a slow release settles on the nearer one.
				int item = Math.abs(v) > mMinFling ? (v < 0 ? page + 1 : page) : Math.round(getScrollY() / (float) h);
				mDragging = false;
				SetCurrentItem(item, true);
			}
		}
		return true;
	}
}
