package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/** After the draw: my records, my wins and the prize claim, my tickets (jobs 26-29). */
@Config(qualifiers = "h960dp")
public class AfterDrawTest extends ShopTest {
    private final long drawDelay = ShopServer.DRAW_DELAY_MS, shipDelay = ShopServer.SHIP_DELAY_MS;

    @Before
    public void drawAtOnce() {
        ShopServer.DRAW_DELAY_MS = 0;
    }

    @After
    public void restoreDelays() {
        ShopServer.DRAW_DELAY_MS = drawDelay;
        ShopServer.SHIP_DELAY_MS = shipDelay;
    }

    /** One act of the stand-in over HTTP, as the signed-in user. */
    JSONObject act(String act, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("act=" + act + "&passport=" + NetAdapterC.getPassport(app));
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + app.getString(R.string.domain) + "/phone/bao.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The signed-in user buys `data` (issueid*count,...) with an optional ticket and pays from the wallet. */
    void buy(String data, String ticket) throws Exception {
        act("addcart", "data", data);
        JSONObject order = act("addorder", "ticket", ticket);
        if (order.getInt("ormb") > 0) act("getpaydata", "orderid", order.getString("orderid"), "wflag", "1", "ptype", "3");
    }

    void signInAs(String passport) {
        UserBean user = new UserBean();
        user.passport = passport;
        NetAdapterC.setUserBean(app, user, true, "13800000002");
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    Intent started(Class<?> c) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Lets the views be laid out. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The text shown under v. */
    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    static int items(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the list shows n items and returns their rows. */
    static List<View> rows(ListView list, int n) {
        waitFor(n + " rows", () -> {
            frame();
            return items(list) == n && list.getChildCount() >= n + list.getHeaderViewsCount();
        });
        List<View> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.add(list.getChildAt(list.getHeaderViewsCount() + i));
        return out;
    }

    /** Pager page i. */
    static View page(Activity a, int i) {
        return a.getFragmentManager().findFragmentByTag("yypager:" + R.id.main_content_frame + ":" + i).getView();
    }

    static ListView list(View page) {
        return page.findViewById(R.id.refresh_list_view);
    }

    @Test
    public void myRecordsInThreeTabsWithCodesFollowBuyAndBuyAgain() throws Exception {
        signIn();
        buy("1008*10,1002*1", "");
        MyVentureRecordActivity a = start(MyVentureRecordActivity.class, new Intent().putExtra("status", 0).putExtra("title", "夺宝记录"));
        List<View> all = rows(list(page(a, 0)), 2);
        assertTrue(text(all.get(0)), text(all.get(0)).matches(".*罗马仕.*期号：1008.*获得者：演示用户.*我参与了10人次.*查看号码.*再次购买.*"));
        assertTrue(text(all.get(1)), text(all.get(1)).matches(".*小米手环8.*期号：1002.*剩余15.*我参与了1人次.*追加.*"));
        assertEquals(10, ((DuobaoBean) all.get(0).findViewById(R.id.venitem_viewbuynumview).getTag()).code.size());

        ViewGroup tabs = a.findViewById(R.id.indiator_holder);
        tabs.getChildAt(1).performClick();
        View going = rows(list(page(a, 1)), 1).get(0);
        assertTrue(text(going).contains("期号：1002"));
        going.findViewById(R.id.venitem_actionbt).performClick();
        waitFor("cart", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("已加入清单", ShadowToast.getTextOfLatestToast());
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));
        assertEquals(1, act("submitcart").getJSONArray("cart").length());

        tabs.getChildAt(2).performClick();
        View drawn = rows(list(page(a, 2)), 1).get(0);
        assertTrue(text(drawn).contains("期号：1008"));
        drawn.findViewById(R.id.venitem_actionbt).performClick();
        assertEquals("1008", started(DetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void myWinsShowTheirDeliveryStateAndOpenTheClaim() {
        signIn();
        MyVentureSuccActivity none = start(MyVentureSuccActivity.class, new Intent().putExtra("title", "中奖记录"));
        View empty = none.findViewById(R.id.recommend_view);
        waitFor("empty tip", () -> empty.getVisibility() == View.VISIBLE);
        assertTrue(text(empty).contains("你还没有中奖记录"));

        signInAs("10002.b2c3d4e5");
        MyVentureSuccActivity a = start(MyVentureSuccActivity.class, new Intent().putExtra("title", "中奖记录"));
        ListView list = a.findViewById(R.id.refresh_list_view);
        List<View> wins = rows(list, 2);
        assertTrue(text(wins.get(0)), text(wins.get(0)).matches(".*罗马仕.*期号：1007.*幸运号码：10000004.*参与人次：4.*确认收货.*"));
        assertTrue(text(wins.get(1)), text(wins.get(1)).matches(".*美的 电饭煲.*期号：1003.*已签收.*"));
        list.performItemClick(wins.get(0), 0, 0);
        assertEquals("1007", started(VentureSuccConfirmActivity.class).getStringExtra("vid"));
    }

    static View step(Activity a, int step, int id) {
        return a.findViewById(step).findViewById(id);
    }

    @Test
    public void claimAPrizeConfirmAnAddressThenTheReceipt() throws Exception {
        signIn();
        buy("1008*10", "");
        act("uaddradd", "name", "钱二", "phone", "13900000000", "province", "上海市", "city", "上海市", "county", "浦东新区", "addr", "世纪大道2号", "defaddr", "0");
        JSONObject other = act("uaddrlist").getJSONArray("result").getJSONObject(1);

        VentureSuccConfirmActivity a = start(VentureSuccConfirmActivity.class, new Intent().putExtra("vid", "1008"));
        waitFor("the win", () -> text(step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_confirmaddress_layout)).contains("赵演示"));
        assertTrue(text(a.findViewById(R.id.vsconfirm_prizedetail_layout)).matches(".*罗马仕.*期号：1008.*参与人次：10人次.*"));
        step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_useother).performClick();
        Intent pick = started(AddressListActivity.class);
        assertEquals("1", pick.getStringExtra("isselect"));
        assertEquals("4", pick.getStringExtra("selectid"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", new AddressInfo(other.toString()).toString()));
        assertTrue(text(step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_confirmaddress_layout)).contains("钱二"));

        step(a, R.id.vsconfirm_prizeinfo2, R.id.vsconfirm_prizeline_adress_confirmbt).performClick();
        waitFor("address confirmed", () -> text(step(a, R.id.vsconfirm_prizeinfo3, R.id.vsconfirm_prizeinfo_info)).contains("请耐心等待"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(a.findViewById(R.id.vsconfirm_addressinfo_layout)).matches(".*钱二.*上海市上海市浦东新区世纪大道2号.*"));
        assertEquals("", text(a.findViewById(R.id.vsconfirm_deliveryinfo_layout)));

        ShopServer.SHIP_DELAY_MS = 0;
        VentureSuccConfirmActivity again = start(VentureSuccConfirmActivity.class, new Intent().putExtra("vid", "1008"));
        waitFor("shipped", () -> text(step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_info)).equals("确认|"));
        assertTrue(text(again.findViewById(R.id.vsconfirm_deliveryinfo_layout)).matches(".*顺丰速运.*快递单号：SF.*"));
        step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_info).performClick();
        waitFor("received", () -> step(again, R.id.vsconfirm_prizeinfo5, R.id.delivery_center_cicle).isSelected());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(text(step(again, R.id.vsconfirm_prizeinfo4, R.id.vsconfirm_prizeinfo_titledesc_layout)).matches("确认收货\\|20\\d\\d-.*"));
    }

    @Test
    public void aClaimNeedsAnAddressAndAPeriod() throws Exception {
        signIn();
        buy("1008*10", "");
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
        assertNull(pick.getStringExtra("selectid"));

        VentureSuccConfirmActivity noVid = start(VentureSuccConfirmActivity.class, new Intent());
        assertEquals("页面参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(noVid.isFinishing());
    }

    static int icon(View row) {
        ImageView state = row.findViewById(R.id.ticket_end_state);
        return state.isShown() ? shadowOf(state.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void myTicketsInTwoTabsWithALink() {
        signIn();
        TicketsActivity a = start(TicketsActivity.class, new Intent().putExtra("title", "我的红包"));
        ListView usable = list(page(a, 0)), ended = list(page(a, 1));
        List<View> rows = rows(usable, 2);
        assertTrue(text(rows.get(0)), text(rows.get(0)).matches("5.0\\|满10元可用\\|新人红包\\|生效：20.*全场通用\\|.*"));
        assertTrue(text(rows.get(1)), text(rows.get(1)).matches("2.0\\|无门槛使用\\|.*"));
        View pending = rows(ended, 1).get(0);
        assertTrue(text(pending).matches("10.0\\|满50元可用\\|周末红包\\|.*"));
        assertEquals(R.drawable.ic_bonus_standby, icon(pending));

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
}
