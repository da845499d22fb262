/*
 * Drives MainActivity with its home tab against the demo shop server. Each test builds a fresh,
 * fully set-up activity in showHome and tears it down in destroy, and reads goods through the
 * refresh grid's adapter. The tests check the goods cells, the banner and the ticker, and the
 * detail jump. They check that a sort reload in progress blocks a second sort tap. They also check
 * the tab bar's fragment switching, a scheme URL jump to a tab, and the tab bar hosted alone.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.frag.TabbarFrag;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MainActivity's tabs and the home tab (HomeFrag): goods with progress, sort bar, banner, ticker, detail jump. */
public class HomeFragTest extends ShopTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView grid;

    @Before
    public void showHome() {
        // setup() runs the activity through create, start and resume, so the views and the first
        // load exist before any test body.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        grid = (GridView) activity.findViewById(R.id.refresh_grid_view);
    }

    @After
    public void destroy() {
        // Runs the rest of the lifecycle so the next test starts from a new activity.
        controller.pause().stop().destroy();
    }

    private View cell(int index) {
        // goods(grid) gives the adapter position of the index-th goods item, so a header or other
        // non-goods row does not shift the index.
        return grid.getAdapter().getView(goods(grid).get(index), null, grid);
    }

    private String name(int index) {
        return ((TextView) cell(index).findViewById(R.id.dblistitem_name)).getText().toString();
    }

    private View sort(int sortLayout, int type) {
        return activity.findViewById(sortLayout).findViewById(type);
    }

    /**
     * The pull frame reports a reload in progress, including one started by a sort tap.
     */
    private boolean refreshing() {
        return ((PtrFrameLayout) activity.findViewById(R.id.refresh_ptr_frame)).isRefreshing();
    }

    @Test
    public void theGoodsShowWithProgressAndATapOpensTheirPeriod() {
        ViewPager banner = (ViewPager) activity.findViewById(R.id.slider_banner_pager);
        TextView ticker = (TextView) activity.findViewById(R.id.homeheader_noticetv);
        waitFor("the home tab's data", () -> goods(grid).size() > 0 && banner.getAdapter().getCount() > 0
                && ticker.length() > 0);

        assertEquals(10, goods(grid).size());
        View first = cell(0);
        assertEquals("Apple iPhone 15 128GB 黑色", name(0));
        // Each cell shows the same whole-percent progress as the detail page: 7% for the first
        // item, in both the text and the bar.
        assertEquals("开奖进度 7%", ((TextView) first.findViewById(R.id.dblistitem_progresstext)).getText().toString());
        assertEquals(7, ((ProgressBar) first.findViewById(R.id.dblistitem_progressbar)).getProgress());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.dblistitem_imgmark).getVisibility());
        // The mark stays INVISIBLE rather than GONE on ordinary goods, so the cell layout does not
        // shift.
        assertEquals("a ten-coin good is marked", View.VISIBLE, cell(1).findViewById(R.id.dblistitem_imgmark).getVisibility());
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(ticker.getText().toString().startsWith("恭喜"));

        int pos = goods(grid).get(1);
        // Builds a real cell for position pos and passes its id, so the click listener sees what a
        // user tap would give.
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, grid.getAdapter().getItemId(pos));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1010", detail.getStringExtra("gid"));
    }

    @Test
    public void aSortButtonReloadsInItsOrderAndAnotherWaitsForIt() {
        waitFor("the first list", () -> !refreshing() && goods(grid).size() > 0);
        // The third sort in the scrolling header starts a reload straight away.
        sort(R.id.homeheader_sort_layout, R.id.homeheader_ordertype3).performClick();
        assertTrue(refreshing());
        // A second sort tap during that reload, here from the pinned copy of the sort bar, is
        // refused with a wait toast and selects nothing.
        sort(R.id.homelist_fixed_sort_layout, R.id.homeheader_ordertype2).performClick();
        assertEquals(app.getString(R.string.operating_please_wait), ShadowToast.getTextOfLatestToast());
        assertFalse(sort(R.id.homeheader_sort_layout, R.id.homeheader_ordertype2).isSelected());
        waitFor("the list nearest to full first", () -> !refreshing());

        assertEquals("京东E卡 100元", name(0));
        // After the reload, the item closest to sold out comes first: 30% for the first item.
        assertEquals(30, ((ProgressBar) cell(0).findViewById(R.id.dblistitem_progressbar)).getProgress());
        assertEquals("小米手环8 智能运动手环", name(1));
        // The pinned bar and the header bar keep the same selection, so the third sort shows
        // selected in the pinned bar and the first is no longer selected in the header.
        assertTrue(sort(R.id.homelist_fixed_sort_layout, R.id.homeheader_ordertype3).isSelected());
        assertFalse(sort(R.id.homeheader_sort_layout, R.id.homeheader_ordertype1).isSelected());
    }

    @Test
    public void theTabCellsSwitchFragmentsAndATabJumpArrives() {
        // Visits cells 2 to 5 and then 1, so the home fragment is checked again after every other
        // tab has replaced it.
        int[] cells = {R.id.tabbar_cell2, R.id.tabbar_cell3, R.id.tabbar_cell4, R.id.tabbar_cell5, R.id.tabbar_cell1};
        String[] tags = {"discoverFrag", "webFrag", "buyCartFrag", "loginFrag", "homeFrag"};
        for (int i = 0; i < cells.length; i++) {
            activity.findViewById(cells[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (String tag : tags) {
                Fragment frag = activity.getFragmentManager().findFragmentByTag(tag);
                // For each tag, visible must hold for exactly the tapped cell's fragment and fail
                // for all others; the fifth cell shows the login fragment while signed out.
                assertEquals(tag, tag.equals(tags[i]), frag != null && frag.isVisible());
            }
            assertTrue(activity.findViewById(cells[i]).isSelected());
        }

        signIn();
        // tabidx 4 reaches the fifth cell; signed in by now, that cell shows myFrag instead of
        // loginFrag.
        YYUtil.jumpUrl(activity, "DkJsScheme://mainpage?tabidx=4");
        // The jump only starts an intent, so it is handed back to the same activity as a new
        // intent, as a single-instance main screen would receive it.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        assertTrue("signed in, the Me tab shows the account", activity.getFragmentManager().findFragmentByTag("myFrag").isVisible());
    }

    @Test
    public void theTabBarAlsoFitsAContainer() {
        // The tab bar fragment also works when placed in a plain host activity, with its fifth
        // cell labelled 我的.
        Activity a = host(new TabbarFrag(), "tabbar");
        assertEquals("我的", text(a.findViewById(R.id.tabbar_cell5), R.id.tabbar_cell_tv));
    }
}
