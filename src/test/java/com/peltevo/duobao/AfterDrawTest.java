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
import android.widget.ListView;
import android.widget.TextView;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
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
        signIn();
        NetAdapterC.getUserBean(app).passport = passport;
        NetAdapterC.setUserBean(app, NetAdapterC.getUserBean(app), true, "13800000000");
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

    /** The list of pager page i. */
    static ListView page(Activity a, int i) {
        return a.getFragmentManager().findFragmentByTag("yypager:" + R.id.main_content_frame + ":" + i).getView().findViewById(R.id.refresh_list_view);
    }

    @Test
    public void myRecordsInThreeTabsWithCodesFollowBuyAndBuyAgain() throws Exception {
        signIn();
        buy("1008*10,1002*1", "");
        MyVentureRecordActivity a = start(MyVentureRecordActivity.class, new Intent().putExtra("status", 0).putExtra("title", "夺宝记录"));
        List<View> all = rows(page(a, 0), 2);
        assertTrue(text(all.get(0)), text(all.get(0)).matches(".*罗马仕.*期号：1008.*获得者：演示用户.*我参与了10人次.*查看号码.*再次购买.*"));
        assertTrue(text(all.get(1)), text(all.get(1)).matches(".*小米手环8.*期号：1002.*剩余15.*我参与了1人次.*追加.*"));
        assertEquals(10, ((DuobaoBean) all.get(0).findViewById(R.id.venitem_viewbuynumview).getTag()).code.size());

        ViewGroup tabs = a.findViewById(R.id.indiator_holder);
        tabs.getChildAt(1).performClick();
        View going = rows(page(a, 1), 1).get(0);
        assertTrue(text(going).contains("期号：1002"));
        going.findViewById(R.id.venitem_actionbt).performClick();
        waitFor("cart", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("已加入清单", ShadowToast.getTextOfLatestToast());
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));
        assertEquals(1, act("submitcart").getJSONArray("cart").length());

        tabs.getChildAt(2).performClick();
        View drawn = rows(page(a, 2), 1).get(0);
        assertTrue(text(drawn).contains("期号：1008"));
        drawn.findViewById(R.id.venitem_actionbt).performClick();
        assertEquals("1008", started(DetailActivity.class).getStringExtra("gid"));
    }
}
