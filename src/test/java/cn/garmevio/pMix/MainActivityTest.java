/*
 * Checks that launching MainActivity stores it in the static MainActivity.main and shows a
 * MainPager with two pages holding the six named items.
 */
package cn.garmevio.pMix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.garmevio.mianPage.MainPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsOnTheMainPageWithItsItems() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(activity, MainActivity.main);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof MainPager);
		MainPager pager = (MainPager) content.getChildAt(0);
		// The six keys are spread over both pages, and the test expects effect to be on the page
		// shown first, so isShown is true.
		assertEquals(2, pager.mItemPage.size());
		for (String key : new String[]{"effect", "sky", "double", "login", "camera", "album"}) {
			assertNotNull(key, pager.getIconItemView(key));
		}
		assertTrue(pager.getIconItemView("effect").isShown());
	}
}
