/*
 * Tests what follows a draw under Robolectric against ShopServer: the user's participation
 * records, wins and the steps of a prize claim, tickets, publishing and browsing share posts, and
 * the size a local picture is decoded at. buy sends an order through cart, order and wallet
 * payment and then moves the server clock past its draw delay, so a period the user filled is
 * drawn. rows waits until a list has both the data and the laid-out child rows, page finds a pager
 * fragment by its tag, and text flattens the visible text under a view into "a|b|" form, which the
 * assertions match with regular expressions.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.FitWidthImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import shopserver.ShopServer;

/**
 * After the draw: my records, my wins and the prize claim, my tickets, publishing and
 * browsing share posts. A tall screen shows every row of the short lists.
 */
@Config(qualifiers = "h960dp")
public class AfterDrawTest extends ShopTest {
    /**
     * The signed-in user buys `data` (issueid*count,...) with an optional ticket and pays from the wallet; then the
     * stand-in's clock passes its draw delay, so a period filled by it is drawn.
     */
    void buy(String data, String ticket) throws Exception {
        act("addcart", "data", data);
        JSONObject order = act("addorder", "ticket", ticket);
        // A zero ormb means nothing is left to pay in money (for example when a ticket covers it),
        // so the wallet payment step is skipped.
        if (order.getInt("ormb") > 0) act("getpaydata", "orderid", order.getString("orderid"), "wflag", "1", "ptype", "3");
        ShopServer.passTime(ShopServer.DRAW_DELAY_MS);
    }

    /** Lets the views be laid out. */
    static void frame() {
        idle(50);
    }

    /** The text shown under v. */
    static String text(View v) {
        // A hidden view adds nothing, and because this check runs first its whole subtree is
        // skipped.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, including buttons and edit fields, counts as a leaf; texts "A" and "B"
        // give "A|B|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Waits until the list shows n items and returns their rows. */
    static List<View> rows(ListView list, int n) {
        waitFor(n + " rows", () -> {
            frame();
            // Both conditions are needed: the adapter can hold n items before layout has created
            // their child views.
            return items(list) == n && list.getChildCount() >= n + list.getHeaderViewsCount();
        });
        List<View> out = new ArrayList<>();
        // Children after the header views are taken as the first n rows, which holds only while
        // the list is scrolled to its top.
        for (int i = 0; i < n; i++) out.add(list.getChildAt(list.getHeaderViewsCount() + i));
        return out;
    }

    /** Pager page i. */
    static View page(Activity a, int i) {
        // Pager fragments are tagged "yypager:" + container id + ":" + page index; a page not yet
        // created gives null here and a NullPointerException.
        return a.getFragmentManager().findFragmentByTag("yypager:" + R.id.main_content_frame + ":" + i).getView();
    }

    static ListView list(View page) {
        return page.findViewById(R.id.refresh_list_view);
    }

    @Test
    public void myRecordsInThreeTabsWithCodesFollowBuyAndBuyAgain() throws Exception {
        signIn();
        // Period 1008 is filled by the ten participations and drawn, while 1002 is only partly
        // bought and stays open.
        buy("1008*10,1002*1", "");
        MyVentureRecordActivity a = start(MyVentureRecordActivity.class, new Intent().putExtra("status", 0).putExtra("title", "夺宝记录"));
        List<View> all = rows(list(page(a, 0)), 2);
        assertTrue(text(all.get(0)), text(all.get(0)).matches(".*罗马仕.*期号：1008.*获得者：演示用户.*我参与了10人次.*查看号码.*再次购买.*"));
        assertTrue(text(all.get(1)), text(all.get(1)).matches(".*小米手环8.*期号：1002.*剩余15.*我参与了1人次.*追加.*"));
        // The view-numbers button's tag holds the record's bean, whose code list has one number
        // per participation: 10 here.
        assertEquals(10, ((DuobaoBean) all.get(0).findViewById(R.id.venitem_viewbuynumview).getTag()).code.size());

        ViewGroup tabs = a.findViewById(R.id.indiator_holder);
        tabs.getChildAt(1).performClick();
        // The second tab lists only the period still in progress.
        View going = rows(list(page(a, 1)), 1).get(0);
        assertTrue(text(going).contains("期号：1002"));
        // The action button adds the period to the cart, toasts, and opens MainActivity on tab
        // "3".
        going.findViewById(R.id.venitem_actionbt).performClick();
        waitFor("cart", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("已加入清单", ShadowToast.getTextOfLatestToast());
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));
        assertEquals(1, act("submitcart").getJSONArray("cart").length());

        // The status extra is given as the string "2" here and as int 0 above; both select the
        // matching pager page.
        MyVentureRecordActivity announced = start(MyVentureRecordActivity.class, new Intent().putExtra("status", "2"));
        assertEquals(2, ((ViewPager) announced.findViewById(R.id.main_content_frame)).getCurrentItem());
        View drawn = rows(list(page(announced, 2)), 1).get(0);
        assertTrue(text(drawn).contains("期号：1008"));
        // On a drawn record the action button opens the period's detail page.
        drawn.findViewById(R.id.venitem_actionbt).performClick();
        assertEquals("1008", started(DetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void myWinsShowTheirDeliveryStateAndOpenTheClaim() {
        signIn();
        // This user has no wins, so the empty view with its tip is shown instead of rows.
        MyVentureSuccActivity none = start(MyVentureSuccActivity.class, new Intent().putExtra("title", "中奖记录"));
        View empty = none.findViewById(R.id.recommend_view);
        waitFor("empty tip", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(text(empty).contains("你还没有中奖记录"));

        signInAs("10002.b2c3d4e5", "13800000002");
        MyVentureSuccActivity a = start(MyVentureSuccActivity.class, new Intent().putExtra("title", "中奖记录"));
        ListView list = a.findViewById(R.id.refresh_list_view);
        List<View> wins = rows(list, 2);
        // The first win still waits for receipt confirmation; the second is already signed for.
        assertTrue(text(wins.get(0)), text(wins.get(0)).matches(".*罗马仕.*期号：1007.*幸运号码：10000004.*参与人次：4.*确认收货.*"));
        assertTrue(text(wins.get(1)), text(wins.get(1)).matches(".*美的 电饭煲.*期号：1003.*已签收.*"));
        list.performItemClick(wins.get(0), 0, 0);
        assertEquals("1007", started(VentureSuccConfirmActivity.class).getStringExtra("vid"));
    }

    /**
     * Step blocks reuse the same child ids, so the lookup is scoped to one step block.
     */
    static View step(Activity a, int step, int id) {
        return a.findViewById(step).findViewById(id);
    }

    @Test
    public void claimAPrizeConfirmAnAddressThenTheReceipt() throws Exception {
        signIn();
        buy("1008*10", "");
        // A second, non-default address; the list returns it at index 1, after the default one.
        act("uaddradd", "name", "钱二", "phone", "13900000000", "province", "上海市", "city", "上海市", "county", "浦东新区", "addr", "世纪大道2号", "defaddr", "0");
        JSONObject other = act("uaddrlist").getJSONArray("result").getJSONObject(1);

        VentureSuccConfirmActivity a = start(VentureSuccConfirmActivity.class, new Intent().putExtra("vid", "1008"));
        // The claim starts with the account's default address filled in.
        waitFor("the win", () -> text(step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_confirmaddress_layout)).contains("赵演示"));
        assertTrue(text(a.findViewById(R.id.vsconfirm_prizedetail_layout)).matches(".*罗马仕.*期号：1008.*参与人次：10人次.*"));
        // Choosing another address opens the address list in select mode, marking the current
        // address id 4.
        step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_useother).performClick();
        Intent pick = started(AddressListActivity.class);
        assertEquals("1", pick.getStringExtra("isselect"));
        assertEquals("4", pick.getStringExtra("selectid"));
        // The picked address comes back as an AddressInfo string in the "address" extra and
        // replaces the shown one.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", new AddressInfo(other.toString()).toString()));
        assertTrue(text(step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_confirmaddress_layout)).contains("钱二"));

        step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_confirmbt).performClick();
        waitFor("address confirmed", () -> text(step(a, R.id.vsconfirm_prizeinfo3, R.id.vsconfirm_prizeinfo_info)).contains("请耐心等待"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(a.findViewById(R.id.vsconfirm_addressinfo_layout)).matches(".*钱二.*上海市上海市浦东新区世纪大道2号.*"));
        // The delivery block is hidden until the prize ships, so its flattened text is empty.
        assertEquals("", text(a.findViewById(R.id.vsconfirm_deliveryinfo_layout)));

        // Moving past the ship delay marks the prize shipped; a fresh page shows the courier and
        // tracking number.
        ShopServer.passTime(ShopServer.SHIP_DELAY_MS);
        VentureSuccConfirmActivity again = start(VentureSuccConfirmActivity.class, new Intent().putExtra("vid", "1008"));
        waitFor("shipped", () -> text(step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_info)).equals("确认|"));
        assertTrue(text(again.findViewById(R.id.vsconfirm_deliveryinfo_layout)).matches(".*顺丰速运.*快递单号：SF.*"));
        // Confirming receipt selects the last step and stamps the receipt step with a date.
        step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_info).performClick();
        waitFor("received", () -> step(again, R.id.vsconfirm_prizeinfo5, R.id.delivery_center_cicle).isSelected());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_titledesc_layout)).matches("确认收货\\|20\\d\\d-.*"));
    }

    @Test
    public void aClaimNeedsAnAddressAndAPeriod() throws Exception {
        signIn();
        buy("1008*10", "");
        // Deleting address 4, the only one, leaves the claim with just the add-new option.
        act("uaddrdel", "addrid", "4");
        VentureSuccConfirmActivity a = start(VentureSuccConfirmActivity.class, new Intent().putExtra("vid", "1008"));
        View addNew = step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_addnew);
        waitFor("the win", () -> addNew.isShown());
        assertEquals("确认收货地址|新增地址|", text(step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_confirmaddress_layout)));
        step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_confirmbt).performClick();
        assertEquals("请选择或新增收货地址", ShadowToast.getTextOfLatestToast());
        addNew.performClick();
        Intent pick = started(AddressListActivity.class);
        assertEquals("1", pick.getStringExtra("isselect"));
        // The add-new path opens the list in select mode with no preselected address.
        assertNull(pick.getStringExtra("selectid"));

        // Without a vid the page toasts a parameter error and finishes.
        VentureSuccConfirmActivity noVid = start(VentureSuccConfirmActivity.class, new Intent());
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(noVid.isFinishing());
    }

    /** A ticket row's value, limit and name. */
    static String ticket(View row) {
        // Value, limit and name of a ticket row, joined by single spaces.
        return ((TextView) row.findViewById(R.id.ticket_money)).getText() + " " + ((TextView) row.findViewById(R.id.ticket_limit)).getText()
                + " " + ((TextView) row.findViewById(R.id.ticket_name)).getText();
    }

    static int icon(View row) {
        ImageView state = row.findViewById(R.id.ticket_end_state);
        // The drawable's source resource id, or 0 when the state icon isn't shown; usable tickets
        // carry no icon.
        return state.isShown() ? shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void myTicketsInTwoTabsWithALink() {
        signIn();
        TicketsActivity a = start(TicketsActivity.class, new Intent().putExtra("title", "我的红包"));
        ListView usable = list(page(a, 0)), ended = list(page(a, 1));
        // A new account has two usable tickets and one pending ticket in the ended tab.
        List<View> rows = rows(usable, 2);
        assertEquals("5.0 满10元可用 新人红包", ticket(rows.get(0)));
        assertEquals("2.0 无门槛使用 新人红包", ticket(rows.get(1)));
        assertTrue(rows.get(0).findViewById(R.id.user_ticket).isShown());
        assertEquals(0, icon(rows.get(0)));
        View pending = rows(ended, 1).get(0);
        assertEquals("10.0 满50元可用 周末红包", ticket(pending));
        assertEquals(R.drawable.ic_bonus_standby, icon(pending));
        assertFalse(pending.findViewById(R.id.user_ticket).isShown());

        // Clicking the no-limit ticket or the pending one starts nothing; only the first ticket
        // opens MainActivity on tab "0".
        usable.performItemClick(rows.get(1), 1, 1);
        ended.performItemClick(pending, 0, 0);
        assertNull("no link", shadowOf(app).getNextStartedActivity());
        usable.performItemClick(rows.get(0), 0, 0);
        assertEquals("0", started(MainActivity.class).getStringExtra("tabidx"));
    }

    @Test
    public void usedTicketsEndAndLeaveTheUsableTabEmpty() throws Exception {
        signIn();
        JSONArray tickets = act("getticket", "status", "0").getJSONArray("ticket");
        // Each buy spends one of the two usable tickets, so both move to the ended tab as used,
        // after the pending one's standby row.
        buy("1008*10", tickets.getJSONObject(0).getString("ticket"));
        buy("1002*1", tickets.getJSONObject(1).getString("ticket"));
        TicketsActivity a = start(TicketsActivity.class, new Intent());
        List<View> ended = rows(list(page(a, 1)), 3);
        assertEquals(R.drawable.ic_bonus_used, icon(ended.get(0)));
        assertEquals(R.drawable.ic_bonus_used, icon(ended.get(1)));
        assertEquals(R.drawable.ic_bonus_standby, icon(ended.get(2)));
        View empty = page(a, 0).findViewById(R.id.recommend_view);
        assertEquals(0, items(list(page(a, 0))));
        assertTrue(text(empty).contains("你还没有红包"));
    }

    /**
     * The five picture slots in display order; a new picture is added to the first slot tagged
     * "add_img".
     */
    static final int[] SLOTS = {R.id.pub_img1, R.id.pub_img2, R.id.pub_img3, R.id.pub_img4, R.id.pub_img5};

    /** Adds a picture through the add slot's menu and the camera. */
    void addPicture(ShareprizePublishActivity pub, int slot) throws Exception {
        View add = pub.findViewById(SLOTS[slot]);
        // The slot must be the current add slot, so the caller fills slots in order from index 0.
        assertEquals("add_img", add.getTag());
        add.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("拍照", menu.getAdapter().getItem(1).toString());
        // Menu item 1 is the camera; the shadow records the capture intent instead of running a
        // camera.
        menu.performItemClick(null, 1, 1);
        Intent shot = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // Writes an 800x600 PNG where the page asked the camera to save, then returns OK with no
        // data so the page reads that file.
        ImageIO.write(img, "png", new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(pub).receiveResult(shot, Activity.RESULT_OK, null);
    }

    @Test
    public void publishASharePostForAWonPeriod() throws Exception {
        // The camera and gallery paths refuse to work unless external storage reports mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        buy("1008*10", "");
        SharePrizePubListActivity mine = start(SharePrizePubListActivity.class, new Intent().putExtra("title", "晒单"));
        ListView list = mine.findViewById(R.id.refresh_list_view);
        View row = rows(list, 1).get(0);
        assertTrue(text(row), text(row).contains("（第1008期）罗马仕 10000毫安 充电宝|去晒单|"));
        // The row's button leads to the tip page and from there to the publish form for the won
        // period.
        row.findViewById(R.id.btn).performClick();
        Intent toTip = started(SharePrizeTipActivity.class);
        SharePrizeTipActivity tip = start(SharePrizeTipActivity.class, toTip);
        tip.findViewById(R.id.sharetip_gogogo).performClick();
        Intent toPub = started(ShareprizePublishActivity.class);
        ShareprizePublishActivity pub = start(ShareprizePublishActivity.class, toPub);
        String won = text(pub.findViewById(R.id.share_pub_name)) + text(pub.findViewById(R.id.share_pub_count))
                + text(pub.findViewById(R.id.share_pub_win_no)) + text(pub.findViewById(R.id.share_pub_open_time));
        assertTrue(won, won.matches("获得商品：罗马仕.*本期参与：10人次\\|幸运号码：100000\\d\\d\\|揭晓时间：.+"));
        ((EditText) pub.findViewById(R.id.edit_share_prize_title)).setText("充电宝到手啦");
        ((EditText) pub.findViewById(R.id.edit_share_prize_msg)).setText("只买了十人次就中了，充电宝小巧好用，出门带着刚刚好，谢谢夺宝！");
        // Five pictures fill every slot.
        for (int i = 0; i < 5; i++) addPicture(pub, i);
        View first = pub.findViewById(R.id.pub_img1);
        // A filled slot opens the picture viewer, passing the slot's tag as its "data" extra.
        first.performClick();
        ShareImageDetailActivity detail = start(ShareImageDetailActivity.class, started(ShareImageDetailActivity.class));
        assertEquals(first.getTag(), detail.getIntent().getStringExtra("data"));
        assertTrue(((ImageView) detail.findViewById(R.id.detail_image)).getDrawable() != null);

        pub.findViewById(R.id.sharetip_gogogo).performClick();
        waitFor("published", pub::isFinishing);
        assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
        // Results are fed back by hand up the chain: the publish result closes the tip page, whose
        // result makes the list reload empty.
        shadowOf(tip).receiveResult(toPub, shadowOf(pub).getResultCode(), null);
        assertTrue(tip.isFinishing());
        shadowOf(mine).receiveResult(toTip, shadowOf(tip).getResultCode(), null);
        waitFor("nothing left to share", () -> items(list) == 0);
        // The deep link opens the new post, which shows all five pictures and begins with the
        // title and the author.
        YYUtil.jumpUrl(mine, "DkJsScheme://sharedetail?issueid=1008&uid=10004");
        ViewGroup post = start(SharePrizeDetailActivity.class, started(SharePrizeDetailActivity.class)).findViewById(R.id.shareprize_detail_container);
        waitFor("all 5 pictures", () -> shown(post, FitWidthImageView.class) == 5);
        assertTrue(text(post).startsWith("充电宝到手啦|演示用户|"));
    }

    @Test
    public void aSharePostNeedsTitleAndTextOfTheirLengthsAndPictures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signIn();
        buy("1008*10", "");
        DuobaoBean won = new DuobaoBean(act("cansharelist").getJSONArray("data").getJSONObject(0).toString());
        ShareprizePublishActivity pub = start(ShareprizePublishActivity.class, new Intent().putExtra("data", won));
        String text = "只买了十人次就中了，充电宝小巧好用，出门带着刚刚好，谢谢夺宝！", title = "充电宝到手啦";
        // Each case breaks exactly one rule. " 到手啦 " is 5 chars, under 6; the title plus 95 chars
        // is 101; the short text is 10 chars; the 31-char text repeated 17 times is 527, over 500
        // (16 repeats, 496, would pass); the last case has no picture.
        String[][] refused = {{" 到手啦 ", text, "标题不能少于6个字"}, {title + "啦".repeat(95), text, "标题不能超过100字"},
                {title, "谢谢夺宝，东西很好。", "晒单内容不能少于30字"}, {title, text.repeat(17), "晒单内容不能超过500字"},
                {title, text, "请至少添加一张图片"}};
        for (String[] r : refused) {
            ((EditText) pub.findViewById(R.id.edit_share_prize_title)).setText(r[0]);
            ((EditText) pub.findViewById(R.id.edit_share_prize_msg)).setText(r[1]);
            pub.findViewById(R.id.sharetip_gogogo).performClick();
            assertEquals(r[2], ShadowToast.getTextOfLatestToast());
        }
        addPicture(pub, 0);
        // After one picture, slot 2 is the add slot and slot 3 is empty; tapping an empty slot
        // starts nothing.
        pub.findViewById(R.id.pub_img3).performClick();
        assertNull("an empty slot opens nothing", shadowOf(app).getNextStartedActivity());
        // With storage removed, a picture picked from menu item 0 is refused with the
        // storage-unavailable toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pub.findViewById(R.id.pub_img2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(pub).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(ProfileJobsTest.PICTURE).getAbsoluteFile())));
        assertEquals(app.getString(R.string.external_storage_unavaiable), ShadowToast.getTextOfLatestToast());
        // Sharing period 1008 directly first makes the form's own publish fail with the
        // already-shared answer.
        act("ordershare", "issueid", "1008", "title", title, "content", text);
        pub.findViewById(R.id.sharetip_gogogo).performClick();
        waitFor("refused", () -> "该奖品已晒单".equals(ShadowToast.getTextOfLatestToast()));
        // The publish attempt uploaded the picture, so adding into slot 2 is now refused with a
        // toast.
        pub.findViewById(R.id.pub_img2).performClick();
        assertEquals("图片已上传，不能再添加", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
    }

    @Test
    public void aLocalPictureIsDecodedForAtMostItsMaxArea() throws Exception {
        File big = new File(app.getCacheDir(), "big.png");
        ImageIO.write(new BufferedImage(2000, 1000, BufferedImage.TYPE_INT_RGB), "png", big);
        ImageAware[] target = new ImageAware[1];
        // The overridden displayImage records the target instead of loading, exposing the size
        // chosen for decoding.
        ImageLoader loader = new ImageLoader() {
            @Override
            public void displayImage(String uri, ImageAware imageAware) {
                target[0] = imageAware;
            }
        };
        ImgLoaderUtil.displayFileAsThumbImage(loader, new ImageView(app), big.getPath(), 1000000);
        // 2000x1000 is 2,000,000 pixels; scaling by √(1,000,000 / 2,000,000) ≈ 0.7071 gives
        // 1414x707, 999,698 pixels, within the maximum area.
        assertEquals(1414, target[0].getWidth());
        assertEquals(707, target[0].getHeight());
    }

    /** Shown views of class c in v. */
    static int shown(View v, Class<?> c) {
        // Counts only by each view's own visibility; children of a hidden group are never visited.
        int n = v.getVisibility() == View.VISIBLE && c.isInstance(v) ? 1 : 0;
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += shown(((ViewGroup) v).getChildAt(i), c);
        }
        return n;
    }

    @Test
    public void browseAllPostsOrOneGiftsAndAPostWithAllItsPictures() {
        SharePrizeActivity all = start(SharePrizeActivity.class, new Intent());
        ListView list = all.findViewById(R.id.refresh_list_view);
        List<View> posts = rows(list, 3);
        assertTrue(text(posts.get(0)), text(posts.get(0)).matches("小美爱夺宝\\|20.*\\|坚果礼包好好吃\\|三只松鼠.*\\|期号：1005\\|一家人都很喜欢.*"));
        assertTrue(text(posts.get(2)).contains("第一次中奖，手环到手啦"));
        // The first post shows the avatar and three pictures: four visible ImageViews.
        assertEquals("avatar and 3 pictures", 4, shown(posts.get(0), ImageView.class));
        assertEquals(2, shown(posts.get(1), ImageView.class));
        list.performItemClick(posts.get(0), 0, 0);
        Intent open = started(SharePrizeDetailActivity.class);
        assertEquals("10003", open.getStringExtra("uid"));
        SharePrizeDetailActivity detail = start(SharePrizeDetailActivity.class, open);
        ViewGroup post = detail.findViewById(R.id.shareprize_detail_container);
        waitFor("the post's 3 pictures", () -> shown(post, FitWidthImageView.class) == 3);
        assertTrue(text(post), text(post).matches("坚果礼包好好吃\\|小美爱夺宝\\|20.*获奖商品：三只松鼠.*\\|期号：1005\\|参与人次：10人次\\|幸运号码：10000005\\|揭晓时间：20.*\\|一家人都很喜欢.*"));

        // A gid parameter narrows the list to one gift's posts; gid 6 has one post, gid 1 has none
        // and shows an empty-list toast.
        YYUtil.jumpUrl(all, "DkJsScheme://shareprize?gid=6");
        SharePrizeActivity oneGift = start(SharePrizeActivity.class, started(SharePrizeActivity.class));
        assertTrue(text(rows(oneGift.findViewById(R.id.refresh_list_view), 1).get(0)).contains("期号：1003"));
        YYUtil.jumpUrl(all, "DkJsScheme://shareprize?gid=1");
        SharePrizeActivity none = start(SharePrizeActivity.class, started(SharePrizeActivity.class));
        waitFor("none", () -> { frame(); return "暂时还没有晒单".equals(ShadowToast.getTextOfLatestToast()); });
        assertEquals(0, items(none.findViewById(R.id.refresh_list_view)));
    }
}
