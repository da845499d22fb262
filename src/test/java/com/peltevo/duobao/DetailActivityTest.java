/*
 * Checks the period detail page against the demo shop server, in three scenarios. The first checks
 * a period still on sale: its header, its records and where each tap goes. The second checks that
 * loading more records asks from the count shown, including after a pull refresh. The third buys
 * the rest of a period, checks my codes and their dialog during the countdown, then moves the
 * server clock past the draw and follows the link to the next period. Each test opens
 * DetailActivity with a "gid" extra and waits for the asynchronous load before asserting.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peltevo.duobao.dialog.UserCodeDialog;

import org.junit.Test;

import shopserver.ShopServer;

/** A period's detail: its state, my codes, the records and the links of the page. */
public class DetailActivityTest extends BrowseTestBase {

    /**
     * A signed-out view of period 1009, which has three records and is partly sold.
     */
    @Test
    public void aPeriodOnSaleShowsItsProgressRecordsAndLinks() {
        DetailActivity d = open(DetailActivity.class, "gid", "1009");
        ListView records = d.mRefreshListViewHelper.mContentView;
        // The detail bean and the record list are both read below, so the wait covers both of
        // them.
        waitFor("the detail and its records", () -> d.mDetailbean != null && items(records) == 3);
        assertEquals(d.getString(R.string.operating), text(d, R.id.detailheader_statustv));
        assertTrue(text(d, R.id.detailheader_namedesctv).endsWith("Apple iPhone 15 128GB 黑色"));
        assertEquals(2, d.mSliderAdapter.getCount());
        assertEquals("期号：1009", text(d, R.id.detailheader_ordernumber));
        assertEquals("总需5999人次", text(d, R.id.detailheader_totalneedcount));
        assertEquals("剩余5523", text(d, R.id.detailheader_leftcount));
        // The bar is whole percent sold, rounded down: 5999 needed minus 5523 left is 476, and 476
        // / 5999 is about 7.9%, which shows as 7.
        assertEquals(7, ((ProgressBar) d.findViewById(R.id.detailheader_progressbar)).getProgress());
        assertEquals(View.VISIBLE, d.findViewById(R.id.dbdetail_inprogress_menu_layout).getVisibility());
        // Signed out, the middle tip offers to log in rather than listing codes, and tapping it
        // later opens the login fragment.
        assertEquals("登录后查看我的夺宝号码", text(d, R.id.detailheader_midtip));
        View last = row(records, 1);
        assertEquals("小美爱夺宝", text(last, R.id.detailitem_username));
        assertEquals("参与了56人次", text(last, R.id.detailitem_takeindetail));

        // Tapping a record opens that buyer's user centre, keyed by the uid held in the row's
        // data.
        records.performItemClick(last, 1, 1);
        assertEquals("10003", started(UserCenterActivity.class).getStringExtra("uid"));
        d.findViewById(R.id.detailheader_midtip).performClick();
        assertEquals("login", started(ShowFragActivity.class).getStringExtra("fragname"));
        d.findViewById(R.id.detailheader_detaillayout).performClick();
        // The gift page, previous periods and share links all carry 1 rather than the period
        // number 1009.
        assertEquals("https://" + d.getString(R.string.mobile) + "/bao/giftdetail.php?giftid=1",
                started(WebActivity.class).getStringExtra("url"));
        d.findViewById(R.id.detailheader_previousperiod).performClick();
        assertEquals("1", started(PreviousPeriodActivity.class).getStringExtra("gid"));
        d.findViewById(R.id.detailheader_shareprize).performClick();
        assertEquals("1", started(SharePrizeActivity.class).getStringExtra("gid"));
        d.findViewById(R.id.badge_layout).performClick();
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));
        d.titleFrag.titleRightImageView1.performClick();
        started(MainActivity.class);
    }

    /**
     * Each buy adds one record on the server, so the count the next load-more must skip changes
     * between steps.
     */
    @Test
    public void moreRecordsAreAskedFromTheNumberHeldAlsoAfterARefresh() throws Exception {
        signIn();
        DetailActivity d = open(DetailActivity.class, "gid", "1009");
        ListView records = d.mRefreshListViewHelper.mContentView;
        waitFor("the records", () -> items(records) == 3);
        buy(1009, 1);
        // Three rows are held, so the load-more request starts after them and brings back only the
        // new fourth record.
        d.onLoadMore();
        waitFor("the record past the three", () -> items(records) > 3);
        assertEquals(4, items(records));
        buy(1009, 1);
        // The refresh reloads the first page with five rows, and the next load-more must start
        // from five rather than from the earlier three.
        pull(d);
        waitFor("the refreshed records", () -> items(records) == 5);
        buy(1009, 1);
        d.onLoadMore();
        waitFor("the record past the five", () -> items(records) > 5);
        assertEquals(6, items(records));
    }

    @Test
    public void myCodesCountDownAndTheDrawnPeriodLeadsToTheNext() throws Exception {
        signIn();
        DetailActivity d = open(DetailActivity.class, "gid", "1002");
        waitFor("the period on sale", () -> d.mDetailbean != null);
        // Sixteen is enough to finish period 1002 here, so after the refresh the page turns to the
        // countdown state.
        buy(1002, 16);
        pull(d);
        waitFor("the countdown", () -> d.mDetailbean.isOpeningStatus());
        assertEquals(d.getString(R.string.timecount), text(d, R.id.detailheader_statustv));
        assertEquals(View.VISIBLE, d.findViewById(R.id.detailheader_timecount_countview).getVisibility());
        String mine = text(d, R.id.detailheader_midtip);
        // The tip lists only the first ten of my sixteen codes, 10000005 to 10000014, then offers
        // to show them all, so 10000015 must be absent.
        assertTrue(mine, mine.startsWith("你参与了16人次") && mine.contains("10000014") && mine.endsWith("查看全部"));
        assertTrue(!mine.contains("10000015"));

        d.findViewById(R.id.detailheader_midtip).performClick();
        idle(10);
        UserCodeDialog codes = (UserCodeDialog) d.getFragmentManager().findFragmentByTag("user_code_dlg");
        String all = codes.detailMsgView.getText().toString();
        // The dialog holds all sixteen codes, 10000005 through 10000020, which is 20 - 5 + 1 = 16.
        assertTrue(all, all.startsWith("10000005") && all.trim().endsWith("10000020"));
        // a rotation re-creates the dialog from its class and arguments
        UserCodeDialog again = (UserCodeDialog) Fragment.instantiate(d, UserCodeDialog.class.getName(), codes.getArguments());
        again.show(d.getFragmentManager(), "again");
        // Runs the pending show transaction now, so the dialog's view exists before its text is
        // read.
        d.getFragmentManager().executePendingTransactions();
        assertEquals(all, again.detailMsgView.getText().toString());
        again.dismiss();
        codes.getView().findViewById(R.id.dlg_close).performClick();
        d.findViewById(R.id.detailheader_timecount_calcdetail).performClick();
        assertTrue(started(WebActivity.class).getStringExtra("url").endsWith("/bao/ruleinfo.php?issueid=1002"));

        // Moves the server clock past the draw delay; the idle then lets the countdown run out and
        // the page reload the drawn period.
        ShopServer.passTime(ShopServer.DRAW_DELAY_MS);
        idle(ShopServer.DRAW_DELAY_MS + 2000);
        waitFor("the draw", () -> d.getString(R.string.haveopen).equals(text(d, R.id.detailheader_statustv)));
        assertTrue(text(d, R.id.detailheader_winnername).matches("获得者：(演示用户|小美爱夺宝)"));
        // The pattern accepts 10000001 to 10000020, every code of the twenty-code period, so
        // either buyer may win.
        assertTrue(text(d, R.id.detailheader_luckynum).matches("100000(0[1-9]|1[0-9]|20)"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.dbdetail_havedone_menu_layout).getVisibility());
        d.findViewById(R.id.dbdetail_gotonextperiod).performClick();
        // The drawn period's footer opens the next period, 1017.
        assertEquals("1017", started(DetailActivity.class).getStringExtra("gid"));
    }
}
