/*
 * Drives the browsing screens under Robolectric against the test shop server: the latest-draws
 * grid, category and ten-coin lists, previous periods, and the recommendation view on an empty
 * screen. Each test opens a screen with the base helpers and polls with waitFor until the
 * asynchronous loads fill the adapter to an expected count. It then checks the texts that rows
 * bind and the intents that clicks start. Some tests first sign in and buy participations so the
 * server has periods to count down or page through. Server time is moved with passTime and the
 * main looper is idled past the delay so the draw can arrive.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.peltevo.duobao.beans.DuobaoList;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.views.RecommendGiftView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Latest draws, categories, the ten-coin zone, previous periods and recommendations. */
public class BrowseListsTest extends BrowseTestBase {

    /**
     * The latest-draws screen binds its periods to the view with this id; casting to AdapterView
     * lets the base helpers row, click and items work on it.
     */
    static AdapterView<?> grid(ShowFragActivity a) {
        return (AdapterView<?>) a.findViewById(R.id.refresh_grid_view);
    }

    @Test
    public void latestDrawsShowWinnerAndLuckyCodeAndOpenTheDetail() {
        ShowFragActivity a = open(ShowFragActivity.class, "fragname", "newopen");
        AdapterView<?> grid = grid(a);
        // Rows are bound asynchronously, so reading them before the count reaches four would see
        // an empty or partly filled adapter.
        waitFor("the latest draws", () -> items(grid) == 4);
        View first = row(grid, 0);
        assertEquals("罗马仕 10000毫安 充电宝", text(first, R.id.newopenitem_name));
        assertEquals("期号：1007", text(first, R.id.newopenitem_ordernumber));
        assertEquals(View.VISIBLE, first.findViewById(R.id.newopenitem_prizedetail_layout).getVisibility());
        // Winner and lucky code are checked by pattern, not a fixed value: one of three names, and
        // a code from 10000001 to 10000010.
        assertTrue(text(first, R.id.newopenitem_username).matches("获得者：(幸运小王|夺宝达人|小美爱夺宝)"));
        assertTrue(text(first, R.id.newopenitem_luckynumber).matches("幸运号码：100000(0[1-9]|10)"));

        // The click starts the detail screen with the period's issue id in the "gid" extra, here
        // 1007 for the first row.
        click(grid, 0);
        assertEquals("1007", started(DetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void aCountdownThatEndsReloadsTheLatestDraws() throws Exception {
        // buy acts as the signed-in user, so signing in must come before it.
        signIn();
        ShowFragActivity a = open(ShowFragActivity.class, "fragname", "newopen");
        AdapterView<?> grid = grid(a);
        waitFor("the latest draws", () -> items(grid) == 4);
        // Ten participations fill period 1008, which then counts down until its draw.
        buy(1008, 10);
        pull(a);
        // The pull reloads the list: the four drawn periods plus the one now counting down make
        // five.
        waitFor("the period counting down", () -> items(grid) == 5);
        // Selecting the top and idling lets the grid lay out its children, so getChildAt(0)
        // returns the shown counting row and not null.
        grid.setSelection(0);
        idle(20);
        View counting = grid.getChildAt(0);
        assertEquals("罗马仕 10000毫安 充电宝", text(counting, R.id.newopenitem_name));
        assertEquals(View.VISIBLE, counting.findViewById(R.id.newopenitem_timecount).getVisibility());
        // While the timer runs, the winner block is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, counting.findViewById(R.id.newopenitem_prizedetail_layout).getVisibility());

        // The server clock jumps by the draw delay, and the main looper then runs one second past
        // that delay so the row's countdown can finish and reload the draws.
        ShopServer.passTime(ShopServer.DRAW_DELAY_MS);
        idle(ShopServer.DRAW_DELAY_MS + 1000);
        waitFor("the drawn period", () -> row(grid, 0).findViewById(R.id.newopenitem_prizedetail_layout)
                .getVisibility() == View.VISIBLE);
        // The demo user bought all ten participations of that period, so the winner must be the
        // demo user.
        assertEquals("获得者：演示用户", text(row(grid, 0), R.id.newopenitem_username));
    }

    @Test
    public void theLatestDrawsLoadPageAfterPage() throws Exception {
        signIn();
        // A paid recharge of 20000 funds the seventeen buys of ten below.
        server.paid(call(h -> NetAdapterC.chargeOrder(app, "1", 20000, h)).optString("orderid"));
        // each full period of the ten-participation gift opens the next one, 1017 and on
        for (int issue = 1016; issue < 1033; issue++) buy(issue == 1016 ? 1008 : issue, 10);
        ShowFragActivity a = open(ShowFragActivity.class, "fragname", "newopen");
        AdapterView<?> grid = grid(a);
        // Pages hold ten items, so the first load stops at ten even though more periods exist.
        waitFor("the first page", () -> items(grid) == 10);
        // Selecting the top first and then the last row makes the grid scroll to its end, which
        // asks for the next page.
        grid.setSelection(0);
        idle(20);
        grid.setSelection(9);
        idle(20);
        waitFor("the second page", () -> items(grid) == 20);
        grid.setSelection(0);
        idle(20);
        grid.setSelection(19);
        idle(20);
        // The four earlier draws plus the seventeen periods filled by the loop give 21, so the
        // third page is a short page of one.
        waitFor("the last draw", () -> items(grid) > 20);
        assertEquals(21, items(grid));
    }

    @Test
    public void categoriesListKindsTheGoodsOfOneAndTheCartBadge() {
        signIn();
        // A signed-in user's badge shows the online cart count; 2 is checked on the category
        // screen later.
        LocalCartUtil.getInstance().setOnLineCartNum(2);
        AllCategoryActivity all = open(AllCategoryActivity.class);
        assertEquals(all.getString(R.string.allcat_title), all.titleFrag.titleTextView.getText().toString());
        ListView kinds = (ListView) all.findViewById(R.id.allcat_list_view);
        // row counts list headers as positions, so row 1 is the first category this test checks.
        waitFor("the categories", () -> items(kinds) == 5);
        assertEquals("手机数码", text(row(kinds, 1), R.id.allcat_listitem_name));

        all.findViewById(R.id.allcatheader_searchview).performClick();
        started(SearchActivity.class);
        all.findViewById(R.id.allcatheader_allgoodsview).performClick();
        // The all-goods entry opens the category screen with no "catid" extra, which the screen
        // reads as all goods.
        assertFalse(started(CategoryActivity.class).hasExtra("catid"));

        click(kinds, 1);
        // follow starts the activity from the intent the click produced, as the system would.
        CategoryActivity cat = follow(CategoryActivity.class);
        assertEquals("手机数码", cat.titleFrag.titleTextView.getText().toString());
        ListView goods = cat.mRefreshListViewHelper.mContentView;
        waitFor("the phones", () -> items(goods) == 3);
        // The count text shows the total goods in the category: three here, the same as the rows.
        assertEquals("共3件商品", text(cat, R.id.cat_catitemcount));
        View first = row(goods, 0);
        assertEquals("Apple iPhone 15 128GB 黑色", text(first, R.id.catitem_title));
        assertEquals("总需5999人次", text(first, R.id.catitem_totalneedcount));
        // The left count is total need minus taken: 5999 − 476 = 5523.
        assertEquals("剩余5523", text(first, R.id.catitem_leftcount));

        View badge = cat.findViewById(R.id.badgelayout_badgeview);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", text(cat, R.id.badgelayout_badgeview));
        cat.findViewById(R.id.badge_layout).performClick();
        // The badge opens the main screen on tab index "3".
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));

        click(goods, 0);
        assertEquals("1009", started(DetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void aFullPageOfTenAsksForTheNextAndAShortPageEndsTheList() {
        // With no "catid" extra, the title is the all-goods string.
        CategoryActivity cat = open(CategoryActivity.class);
        assertEquals(cat.getString(R.string.all_goods), cat.titleFrag.titleTextView.getText().toString());
        ListView goods = cat.mRefreshListViewHelper.mContentView;
        // Twelve goods come in pages of ten, so the first page holds ten.
        waitFor("the first page", () -> items(goods) == 10);
        assertEquals("共12件商品", text(cat, R.id.cat_catitemcount));

        // Selecting the last row of a full page asks for the next page from offset 10. The second
        // page brings the last two, so mStartNum becomes 10 + 2 = 12.
        goods.setSelection(9);
        idle(20);
        waitFor("the second page", () -> items(goods) == 12);
        assertEquals("the next offset grows by the page", 12, cat.mStartNum);
        assertEquals("京东E卡 100元", cat.mListAdapter.getItem(11).name);
        // The second page had only two items, fewer than ten, so scrolling to the end again shows
        // the no-more footer instead of loading.
        goods.setSelection(0);
        idle(20);
        goods.setSelection(11);
        idle(20);
        assertEquals(cat.getString(R.string.load_more_loaded_no_more),
                text(cat, R.id.load_more_default_footer_text_view));
    }

    @Test
    public void tenCoinZoneSortsAndRefusesASortWhileRefreshing() {
        TenCategoryActivity ten = open(TenCategoryActivity.class);
        assertEquals("十元专区", ten.titleFrag.titleTextView.getText().toString());
        ListView goods = ten.mRefreshListViewHelper.mContentView;
        waitFor("the ten-coin goods", () -> items(goods) == 5);
        assertEquals("共5件商品", text(ten, R.id.cat_catitemcount));
        assertEquals("联想小新 Pro14 笔记本电脑", ten.mListAdapter.getItem(0).name);
        // Ten-coin goods show the mark image on their row.
        assertEquals(View.VISIBLE, row(goods, 0).findViewById(R.id.catitem_markimg).getVisibility());
        // Views for order types 1 to 5 sit in the header; type 1 (hot) is selected when the screen
        // opens.
        View hot = ten.findViewById(R.id.homeheader_ordertype1), cheap = ten.findViewById(R.id.homeheader_ordertype4);
        assertTrue(hot.isSelected());

        // Picking the cheap order starts a reload. A second pick while it runs is refused with a
        // toast, and type 5 stays unselected.
        cheap.performClick();
        ten.findViewById(R.id.homeheader_ordertype5).performClick();
        assertEquals(ten.getString(R.string.operating_please_wait), ShadowToast.getTextOfLatestToast());
        // The reload sorts by price, so the cheapest good moves to the first row.
        waitFor("the cheapest first", () -> "话费充值卡 50元".equals(ten.mListAdapter.getItem(0).name));
        assertTrue(cheap.isSelected());
        assertFalse(hot.isSelected());
        assertFalse(ten.findViewById(R.id.homeheader_ordertype5).isSelected());
    }

    @Test
    public void previousPeriodsListWinnersOrTellThatNoneWasDrawn() {
        // Gift 2 has one drawn period, so the list holds a single row.
        PreviousPeriodActivity prev = open(PreviousPeriodActivity.class, "gid", "2");
        ListView list = prev.mRefreshListHelper.mContentView;
        waitFor("the drawn period", () -> items(list) == 1);
        View row = row(list, 0);
        assertEquals("期号：1001", text(row, R.id.previousp_haveopen_period));
        assertTrue(text(row, R.id.previousp_winnername).matches("获得者：(幸运小王|夺宝达人|小美爱夺宝)"));
        // The lucky code pattern allows 10000001 to 10000020, and the uid pattern below allows
        // 10001 to 10003.
        assertTrue(text(row, R.id.previousp_luckynum).matches("幸运号码：100000(0[1-9]|1[0-9]|20)"));
        row.findViewById(R.id.previousp_headimg).performClick();
        assertTrue(started(UserCenterActivity.class).getStringExtra("uid").matches("1000[123]"));
        row.findViewById(R.id.previousp_haveopen_periodlayout).performClick();
        assertEquals("1001", started(DetailActivity.class).getStringExtra("gid"));
        // A period with status 2 and no winner fields replaces the list data. Binding row 0 again
        // then shows the anonymous name, and its head image starts no activity.
        prev.mDuobaolist = new DuobaoList("{\"ret\":\"succ\",\"gifts\":[{\"issueid\":1001,\"status\":2}]}");
        View noWinner = row(list, 0);
        assertEquals("获得者：匿名用户", text(noWinner, R.id.previousp_winnername));
        noWinner.findViewById(R.id.previousp_headimg).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Gift 1 has never been drawn, so the screen shows a tip toast instead of rows; any
        // context can read the string.
        open(PreviousPeriodActivity.class, "gid", "1");
        waitFor("the tip", () -> prev.getString(R.string.have_not_open_ever_tip).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendationsOnAnEmptyScreenOpenTheDetailOrGoHome() {
        signIn();
        // The demo user has no wins, so the win list is empty and the recommendation view takes
        // its place.
        MyVentureSuccActivity wins = open(MyVentureSuccActivity.class);
        RecommendGiftView empty = (RecommendGiftView) wins.findViewById(R.id.recommend_view);
        android.view.ViewGroup cards = (android.view.ViewGroup) empty.findViewById(R.id.rec_linear);
        // The view turns visible before its cards are added, so the wait checks both the
        // visibility and the twelve cards.
        waitFor("the guesses", () -> empty.getVisibility() == View.VISIBLE && cards.getChildCount() == 12);
        assertEquals(wins.getString(R.string.no_bet_win_tips), text(empty, R.id.empty_text));
        cards.getChildAt(0).performClick();
        // A card opens the detail of its good; any four-digit id starting with 10 passes.
        assertTrue(started(DetailActivity.class).getStringExtra("gid").matches("10\\d\\d"));
        empty.findViewById(R.id.btn_go).performClick();
        Intent home = started(MainActivity.class);
        // The go button returns to the main screen on tab "0" and sets CLEAR_TOP, so the screens
        // above the main one are closed.
        assertEquals("0", home.getStringExtra("tabidx"));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
