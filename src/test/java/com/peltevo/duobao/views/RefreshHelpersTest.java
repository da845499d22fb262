/*
 * Drives the app's pull-to-refresh list and grid helpers and the pager adapter of views inside a
 * Robolectric activity, using synthetic touches and list selections and counting the helpers'
 * callbacks in a Recorder. Each test inflates a layout with show, builds a helper on it around the
 * shared recorder, and calls ShopTest.idle with a number of milliseconds between steps; the
 * assertions treat that number as time let pass for layout, animations and posted work. Results
 * are read from the recorder's counts, the footer text, view positions and the refresh layout's
 * state.
 */
package com.peltevo.duobao.views;

import static com.peltevo.duobao.ShopTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.RefreshViewPagerAdapter;
import com.peltevo.duobao.views.loadmore.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The refresh helpers around a real list or grid, as the app's screens set them up, and the pager adapter of views. */
@RunWith(RobolectricTestRunner.class)
public class RefreshHelpersTest {

	/**
	 * Counts both callbacks, so a test can assert how many refreshes and page loads a gesture or a
	 * scroll caused.
	 */
	static class Recorder implements RefreshListener {
		int refreshes, loads;

		@Override
		public void startRefresh() {
			refreshes++;
		}

		@Override
		public void onLoadMore() {
			loads++;
		}
	}

	/**
	 * Built through setup, so the activity is created and resumed and the content views that tests
	 * set get attached and laid out.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * JUnit makes a new test instance for each test method, so both counts start at zero in every
	 * test.
	 */
	final Recorder recorder = new Recorder();

	/**
	 * Inflated without a parent and then made the activity's whole content, so the root fills the
	 * window.
	 */
	View show(int layout) {
		View root = LayoutInflater.from(activity).inflate(layout, null);
		activity.setContentView(root);
		return root;
	}

	/**
	 * Rows read "item 0" to "item n-1", and each platform row is a single TextView, which child
	 * relies on to find a row by its text.
	 */
	ArrayAdapter<String> items(int n) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++) list.add("item " + i);
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, list);
	}

	/**
	 * Down time and event time are both now; the event is recycled after dispatch because obtain
	 * takes it from a shared pool.
	 */
	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Ten equal steps, then the up at the end. With dy 40 the moves go to y 104, 108 and so on up
	 * to 140; integer division keeps every step a whole pixel.
	 */
	static void drag(View v, int dy) {
		touch(v, MotionEvent.ACTION_DOWN, 100, 100);
		for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 10);
		touch(v, MotionEvent.ACTION_UP, 100, 100 + dy);
	}

	/**
	 * The adapter is set before init, and the short idle lets the list lay out its rows before any
	 * touch.
	 */
	RefreshListViewHelper listHelper(int items) {
		RefreshListViewHelper helper = new RefreshListViewHelper(show(R.layout.refresh_listview), recorder);
		helper.mContentView.setAdapter(items(items));
		helper.init(false);
		idle(100);
		return helper;
	}

	@Test
	public void refreshFromCodeClosesTheHeaderOnlyAfterTheLoadingMinTime() {
		RefreshListViewHelper helper = listHelper(30);
		helper.mRefreshLayout.setLoadingMinTime(3000);
		helper.autoRefresh();
		helper.autoRefresh();
		assertEquals("a second call while refreshing starts nothing", 1, recorder.refreshes);
		idle(1500);
		int open = helper.mLoadMoreLayout.getTop();
		assertTrue(open > 0);
		assertTrue(helper.mRefreshLayout.isRefreshing());

		// Completing at about 1500 ms clears the refreshing flag at once, but the header stays
		// open until 3000 ms after the refresh began: still open at 2500, closed by 4100.
		helper.refreshComplete();
		assertFalse(helper.mRefreshLayout.isRefreshing());
		idle(1000);
		assertEquals("still open before the min time", open, helper.mLoadMoreLayout.getTop());
		idle(1600);
		assertEquals(0, helper.mLoadMoreLayout.getTop());
	}

	@Test
	public void aPullPastTheLineRefreshesOnlyWhenTheListIsAtItsTop() {
		RefreshListViewHelper helper = listHelper(30);
		// A 40-pixel pull stays below the pull line and springs back to a top of 0.
		drag(helper.mRefreshLayout, 40);
		idle(500);
		assertEquals("a short pull springs back", 0, recorder.refreshes);
		assertEquals(0, helper.mLoadMoreLayout.getTop());

		// A 300-pixel pull crosses the line, and the refresh starts during the drag itself, before
		// any idle.
		drag(helper.mRefreshLayout, 300);
		assertEquals(1, recorder.refreshes);
		helper.refreshComplete();
		idle(3000);

		// With row 15 at the top the list can still scroll up, so the same 300-pixel pull
		// refreshes nothing.
		helper.mContentView.setSelection(15);
		idle(100);
		drag(helper.mRefreshLayout, 300);
		idle(500);
		assertEquals(1, recorder.refreshes);
	}

	@Test
	public void reachingTheEndLoadsTheNextPageUntilThereIsNoMore() {
		RefreshListViewHelper helper = listHelper(30);
		ListView list = helper.mContentView;
		// Called before any scrolling with true as its second argument; the later call with false
		// is what shows the no-more state.
		helper.loadMoreFinish(false, true);
		// Showing the last of 30 rows starts exactly one page load, and the footer shows its
		// loading text.
		list.setSelection(29);
		idle(100);
		assertEquals(1, recorder.loads);
		TextView footer = (TextView) activity.findViewById(R.id.load_more_default_footer_text_view);
		assertEquals("加载中…", footer.getText().toString());

		// After an error, scrolling away and back to the end loads nothing; only a tap on the
		// footer row, the text view's parent, retries.
		helper.loadMoreError(0, null);
		assertEquals("加载失败，点击重试", footer.getText().toString());
		list.setSelection(0);
		idle(100);
		list.setSelection(29);
		idle(100);
		assertEquals("a failed page waits for a tap", 1, recorder.loads);
		((View) footer.getParent()).performClick();
		assertEquals(2, recorder.loads);

		// From here on, neither reaching the end again nor tapping the footer asks for another
		// page.
		helper.loadMoreFinish(false, false);
		assertEquals("没有更多了", footer.getText().toString());
		list.setSelection(0);
		idle(100);
		list.setSelection(29);
		idle(100);
		((View) footer.getParent()).performClick();
		assertEquals(2, recorder.loads);
	}

	@Test
	public void aGridClickBelowAHeaderReportsTheItemsPosition() {
		RefreshGridViewHelper helper = new RefreshGridViewHelper(show(R.layout.refresh_gridview), recorder);
		GridViewWithHeaderAndFooter grid = helper.mContentView;
		TextView header = new TextView(activity);
		header.setHeight(80);
		grid.addHeaderView(header);
		helper.init(false);
		grid.setAdapter(items(5));
		final int[] clicked = {-1};
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		idle(100);
		assertEquals("the header spans the row", grid.getWidth(), header.getWidth());
		View item3 = child(grid, "item 3");
		assertTrue(child(grid, "item 0").getTop() >= header.getBottom());

		// Taps the centre of the cell that shows "item 3", and the long idle lets the posted click
		// run. The reported position is 3, so the header row is not counted.
		float x = item3.getLeft() + item3.getWidth() / 2f, y = item3.getTop() + item3.getHeight() / 2f;
		touch(grid, MotionEvent.ACTION_DOWN, x, y);
		touch(grid, MotionEvent.ACTION_UP, x, y);
		idle(1000);
		assertEquals(3, clicked[0]);
	}

	@Test
	public void aPagerOfViewsShowsThemAsItsPages() {
		ViewPager pager = new ViewPager(activity);
		activity.setContentView(pager);
		RefreshViewPagerAdapter adapter = new RefreshViewPagerAdapter();
		adapter.setPagerViews(Arrays.<View>asList(new TextView(activity), new TextView(activity)));
		pager.setAdapter(adapter);
		idle(100);
		// The second page's view is already in the pager, because a ViewPager keeps one page on
		// each side of the current one.
		assertEquals(pager, adapter.getPagerViews().get(1).getParent());
	}

	/**
	 * Searches only the direct children, which for a list or grid are the rows on screen, and
	 * fails the test with the text when none matches.
	 */
	static View child(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		}
		throw new AssertionError("no " + text);
	}
}
