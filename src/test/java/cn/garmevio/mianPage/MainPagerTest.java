/*
 * Drives MainPager inside a MainActivity on a 360x640dp xhdpi screen and checks its paging, page
 * dots and arrows, icon drawing, stats counting and touch handling. Show builds a pager whose
 * callback appends each tapped item to clicked, puts it in the activity, loads the data and runs
 * the main looper. The tests then read child views, render single pixels with Px, or send
 * MotionEvents through the activity with Touch and Swipe. Each read of layout or scroll position
 * comes after an Idle, so that queued layout and scrolling have run.
 */
package cn.garmevio.mianPage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.*;
import android.widget.ImageView;
import android.widget.LinearLayout;
import cn.garmevio.pMix.*;
import cn.garmevio.verticalViewPager.VerticalViewPager;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * At xhdpi (2 px per dp) the window is 720x1280 px, so x 360 in Swipe is its middle and all sizes
 * below are in these pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainPagerTest {
	private Activity act;
	/**
	 * JUnit makes a new instance per test, so this list starts empty in each test.
	 */
	private final ArrayList<IconItemInfo> clicked = new ArrayList<IconItemInfo>();

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The counters are static, so they would otherwise keep entries left by building the
		// activity or by an earlier test.
		TongJi.sHttpCount.clear();
		TongJi.sIdCount.clear();
	}

	private static IconItemInfo Info(String key, int type, int flags, String path, String tj) {
		IconItemInfo info = new IconItemInfo();
		info.key = key;
		info.type = type;
		info.mFlags = flags;
		info.filePath = path;
		info.bsShowTj = tj;
		return info;
	}

	/**
	 * Items(3) gives type-0 items k0, k1 and k2, each with the drawable's resource id as a decimal
	 * string in filePath and no stats tag.
	 */
	private static ArrayList<IconItemInfo> Items(int n) {
		ArrayList<IconItemInfo> arr = new ArrayList<IconItemInfo>();
		for (int i = 0; i < n; i++) {
			arr.add(Info("k" + i, 0, 0, String.valueOf(R.drawable.icon_effect), null));
		}
		return arr;
	}

	private MainPager Show(ArrayList<IconItemInfo> arr) {
		MainPager p = new MainPager(act, info -> clicked.add(info));
		act.setContentView(p);
		p.setData(arr, 0);
		Idle(0);
		return p;
	}

	private static void Idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static int Px(View v, int x, int y) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	// down_bg and the badge are kept as ARGB_4444, so their colours are compared loosely.
	private static void assertNear(int expected, int actual) {
		// Compares the four 8-bit channels (shifts 0, 8, 16 and 24) one by one, within 20; >>>
		// binds tighter than &, so each term is a single channel.
		for (int sh = 0; sh < 32; sh += 8) {
			assertEquals(expected >>> sh & 0xff, actual >>> sh & 0xff, 20);
		}
	}

	private void Touch(long down, long t, int action, int x, int y) {
		MotionEvent ev = MotionEvent.obtain(down, t, action, x, y, 0);
		act.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/**
	 * Sends a down at y0, ten moves even in time and distance, and an up at y1, then idles a
	 * second so the pager settles; Swipe(900, 500, 50) moves 40 px every 5 ms, a fling, while 3000
	 * ms makes a slow drag.
	 */
	private void Swipe(int y0, int y1, int ms) {
		long t = SystemClock.uptimeMillis();
		Touch(t, t, MotionEvent.ACTION_DOWN, 360, y0);
		for (int i = 1; i <= 10; i++) {
			Touch(t, t + ms * i / 10, MotionEvent.ACTION_MOVE, 360, y0 + (y1 - y0) * i / 10);
		}
		Touch(t, t + ms, MotionEvent.ACTION_UP, 360, y1);
		Idle(1000);
	}

	/**
	 * Child 1 of the pager is the bar holding the arrows; a view with no drawable throws here, so
	 * a null result means a BitmapDrawable without a bitmap.
	 */
	private static Bitmap Arrow(MainPager p, int i) {
		ImageView v = (ImageView) ((LinearLayout) p.getChildAt(1)).getChildAt(i);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	@Test
	public void twelveItemsGiveThreePagesAndDots() {
		// Twelve items make pages of 5, 5 and 2, so the third page has two item views and sits two
		// pager heights down.
		MainPager p = Show(Items(12));
		VerticalViewPager vp = (VerticalViewPager) p.getChildAt(0);
		assertEquals(3, vp.getChildCount());
		assertEquals(2, p.mItemPage.get(2).mItemView.size());
		assertEquals(2 * vp.getHeight(), p.mItemPage.get(2).getTop());
		// With dots the bar holds the top arrow, the dots and the bottom arrow, one dot per page;
		// the current dot is orange and the others grey.
		LinearLayout dots = (LinearLayout) ((LinearLayout) p.getChildAt(1)).getChildAt(1);
		assertEquals(3, dots.getChildCount());
		assertEquals(0xffff8800, Px(dots.getChildAt(0), 8, 8));
		assertEquals(0xffbbbbbb, Px(dots.getChildAt(1), 8, 8));
		assertNull(Arrow(p, 0));
		assertNotNull(Arrow(p, 2));
		vp.setCurrentItem(2);
		Idle(1000);
		assertEquals(2 * vp.getHeight(), vp.getScrollY());
		assertNotNull(Arrow(p, 0));
		assertNull(Arrow(p, 2));
	}

	@Test
	public void newDataReplacesThePagesAndWorksWithoutDots() {
		MainPager p = Show(Items(12));
		p.setData(Items(3), 0);
		Idle(0);
		VerticalViewPager vp = (VerticalViewPager) p.getChildAt(0);
		assertEquals(1, p.mItemPage.size());
		assertSame(p.mItemPage.get(0), vp.getChildAt(0));
		assertEquals(1, ((LinearLayout) ((LinearLayout) p.getChildAt(1)).getChildAt(1)).getChildCount());

		// This pager is set up in steps: p_hasDot, then initData, then setData; without dots the
		// bottom arrow is child 1 of the bar.
		p = new MainPager(act, (AttributeSet) null);
		p.p_hasDot = false;
		p.initData(info -> clicked.add(info));
		act.setContentView(p);
		p.setData(Items(12), 0);
		Idle(0);
		assertEquals(3, ((VerticalViewPager) p.getChildAt(0)).getChildCount());
		assertNull(Arrow(p, 0));
		assertNotNull(Arrow(p, 1));
	}

	@Test
	public void turningToAPageCountsItsIcons() {
		// Ten items give two pages: k0 to k4, then k5 to k9, whose tags are a URL, an id, an empty
		// string and null.
		ArrayList<IconItemInfo> arr = Items(10);
		arr.get(0).bsShowTj = "id0";
		arr.get(5).bsShowTj = "http://tj.example/a";
		arr.get(6).bsShowTj = "id42";
		arr.get(7).bsShowTj = "";
		VerticalViewPager vp = (VerticalViewPager) Show(arr).getChildAt(0);
		vp.setCurrentItem(1);
		assertEquals(1, (int) TongJi.sHttpCount.get("http://tj.example/a"));
		assertEquals(1, (int) TongJi.sIdCount.get("id42"));
		// id0 is not in this total, because showing the first page through setData counted
		// nothing; each later visit to a page counts again.
		assertEquals(2, TongJi.sHttpCount.size() + TongJi.sIdCount.size());
		vp.setCurrentItem(0);
		vp.setCurrentItem(1);
		assertEquals(1, (int) TongJi.sIdCount.get("id0"));
		assertEquals(2, (int) TongJi.sHttpCount.get("http://tj.example/a"));
	}

	@Test
	public void getIconItemViewFindsByKey() {
		ArrayList<IconItemInfo> arr = Items(7);
		// k5 is the first item on page 1; neither a key that is absent nor a null query finds an
		// item, even though one key is null.
		arr.get(6).key = null;
		MainPager p = Show(arr);
		assertSame(p.mItemPage.get(1).mItemView.get(0), p.getIconItemView("k5"));
		assertNull(p.getIconItemView("k9"));
		assertNull(p.getIconItemView(null));
	}

	@Test
	public void iconItemViewShowsItsThreeStates() throws Exception {
		File f = File.createTempFile("icon", ".png");
		f.deleteOnExit();
		Bitmap green = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		FileOutputStream out = new FileOutputStream(f);
		green.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<IconItemInfo> arr = Items(1);
		arr.add(Info("file", 1, 0, f.getPath(), null));
		arr.add(Info("load", 1, 1, null, null));
		arr.add(Info("new", 1, 2, f.getPath(), null));
		MainPager p = Show(arr);
		View res = p.getIconItemView("k0"), file = p.getIconItemView("file");
		View load = p.getIconItemView("load"), nw = p.getIconItemView("new");
		assertEquals(180, res.getWidth());
		assertEquals(0xffc0392b, Px(res, 90, 45));
		assertEquals(0, Px(res, 1, 1));
		assertEquals(120, file.getWidth());
		assertEquals(80, file.getHeight());
		assertEquals(Color.GREEN, Px(file, 60, 40));
		// Flag 1 gives a grey fill with a mark in the corner, and flag 2 keeps the picture at the
		// top with a red mark lower down; both marks are compared loosely.
		assertEquals(0xffdddddd, Px(load, 90, 90));
		assertNear(0xff2e86de, Px(load, 1, 1));
		assertEquals(Color.GREEN, Px(nw, 60, 3));
		assertNear(0xffe53935, Px(nw, 60, 25));
	}

	@Test
	public void tapReachesTheCallback() {
		MainPager p = Show(Items(3));
		IconItemView iv = p.getIconItemView("k1");
		int[] at = new int[2];
		iv.getLocationInWindow(at);
		int x = at[0] + 90, y = at[1] + 45;
		long t = SystemClock.uptimeMillis();
		Touch(t, t, MotionEvent.ACTION_DOWN, x, y);
		// Idling 200 ms while the finger is down lets the pressed look be drawn; after the up the
		// look must change and the callback must get exactly this item.
		Idle(200);
		int pressed = Px(iv, 90, 45);
		Touch(t, t + 250, MotionEvent.ACTION_UP, x, y);
		Idle(200);
		assertNotEquals(Px(iv, 90, 45), pressed);
		assertEquals(1, clicked.size());
		assertSame(iv.mItemInfo, clicked.get(0));
	}

	@Test
	public void dragAndFlingTurnThePage() {
		ViewGroup content = act.findViewById(android.R.id.content);
		VerticalViewPager vp = (VerticalViewPager) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		int h = vp.getHeight();
		// A 400 px upward flick in 50 ms moves to page 1 and settles exactly one page down.
		Swipe(900, 500, 50);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(h, vp.getScrollY());
		// A slow 150 px drag stays on page 1, and a slow 700 px drag returns to page 0.
		Swipe(500, 650, 3000);
		assertEquals(1, vp.getCurrentItem());
		assertEquals(h, vp.getScrollY());
		Swipe(300, 1000, 3000);
		assertEquals(0, vp.getCurrentItem());
		Swipe(500, 700, 50);
		assertEquals(0, vp.getScrollY());
		assertTrue(clicked.isEmpty());
	}
}
