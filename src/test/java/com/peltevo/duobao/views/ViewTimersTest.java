/*
 * Checks widgets that change over time: a CountdownView's end callback, a SliderBanner that turns
 * its pages while playing, and a YYFragmentPagerAdapter that keeps each page's fragment. Each test
 * builds its widget in a Robolectric activity and calls ShopTest.idle between steps, then asserts
 * on end counts, pager positions and fragment states.
 */
package com.peltevo.duobao.views;

import static com.peltevo.duobao.ShopTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.views.slider.BannerAdapter;
import com.peltevo.duobao.views.slider.SliderBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Countdowns and pagers that move on by themselves or as the pager asks. */
@RunWith(RobolectricTestRunner.class)
public class ViewTimersTest {

	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void aCountdownEndsOnceAtZeroUnlessStopped() {
		CountdownView countdown = new CountdownView(activity, null);
		final int[] ends = {0};
		countdown.start(3000);
		// The listener is set after start, and the end still reaches it. There is none at 2900 ms,
		// one by 3100, and no more by 8100.
		countdown.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			@Override
			public void onEnd(CountdownView cv) {
				ends[0]++;
			}
		});
		idle(2900);
		assertEquals(0, ends[0]);
		idle(200);
		assertEquals(1, ends[0]);
		idle(5000);
		assertEquals(1, ends[0]);

		countdown.start(1000);
		// Stopping right after a restart means no second end, even 2000 ms later.
		countdown.stop();
		idle(2000);
		assertEquals(1, ends[0]);
	}

	@Test
	public void aPlayingBannerTurnsItsPagesEveryIntervalUntilStopped() {
		SliderBanner banner = new SliderBanner(activity, null);
		activity.setContentView(banner);
		banner.setAdapter(new BannerAdapter() {
			@Override
			public View getView(LayoutInflater inflater, int position) {
				TextView page = new TextView(activity);
				page.setText("page " + position);
				return page;
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		banner.setDotNum(3);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.slider_banner_pager);
		// Pages turn about every 3000 ms: page 1 by 3100, then page 2, then back to 0 by 9100.
		// After stopPlay the page stays where it is for 10000 ms.
		banner.beginPlay();
		idle(3100);
		assertEquals(1, pager.getCurrentItem());
		idle(6000);
		assertEquals("back to the first after the last", 0, pager.getCurrentItem());
		banner.stopPlay();
		idle(10000);
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Public and static with the implicit no-argument constructor, because the platform needs that
	 * constructor to make fragments again.
	 */
	public static class Page extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return new TextView(inflater.getContext());
		}
	}

	@Test
	public void aFragmentPagerKeepsEachPagesFragmentWhileSwitchingPages() {
		ViewPager pager = new ViewPager(activity);
		// The fragment manager places fragments into a container by its view id, so the pager
		// needs one.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		final ArrayList<Fragment> made = new ArrayList<Fragment>();
		pager.setAdapter(new YYFragmentPagerAdapter(activity.getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				made.add(new Page());
				return made.get(made.size() - 1);
			}

			@Override
			public int getCount() {
				return 3;
			}
		});
		idle(100);
		// Only the page shown and its one neighbour, pages 0 and 1, are made.
		assertEquals("the page shown and its neighbour", 2, made.size());
		Fragment first = made.get(0);
		assertSame(pager, first.getView().getParent());

		// Jumping to page 2 makes that page's fragment. Page 0, now two pages away, is detached
		// but kept.
		pager.setCurrentItem(2, false);
		idle(100);
		assertTrue(first.isDetached());
		pager.setCurrentItem(0, false);
		idle(100);
		// Returning makes nothing new: the count stays at 3, and the same first fragment is
		// attached to the pager again.
		assertEquals(3, made.size());
		assertFalse(first.isDetached());
		assertSame(pager, first.getView().getParent());
	}
}
