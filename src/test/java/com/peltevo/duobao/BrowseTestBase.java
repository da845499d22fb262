package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peltevo.duobao.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import shopserver.ShopServer;

/** Helpers of the browsing tests: opening screens as the app does, reading rows, a paid purchase. */
public abstract class BrowseTestBase extends ShopTest {
    static Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** Starts an activity and lets the first refresh, posted 100 ms after the list is set up, begin. */
    static <T extends Activity> T open(Class<T> cls, String... extras) {
        return start(cls, intent(cls, extras));
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(150);
        return activity;
    }

    /** Starts the activity the app asked for last, as the system would. */
    <T extends Activity> T follow(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    /** The extras of the next started activity, checked to be of the given class. */
    Intent started(Class<?> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Row `pos` of an adapter view (headers included) as its adapter binds it. */
    static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    /** The number of items shown, headers and footers left out. */
    static int items(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) return ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
        int n = 0;
        for (int i = 0; i < a.getCount(); i++) if (((ListAdapter) a).isEnabled(i)) n++;
        return n;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void click(AdapterView<?> list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Lets the clock run on so that pending layouts and animations happen; for use inside waitFor. */
    static boolean idleOn(long ms) {
        idle(ms);
        return true;
    }

    /** Reloads a list screen as a pull down does. */
    static void pull(Activity a) {
        ((PtrFrameLayout) a.findViewById(R.id.refresh_ptr_frame)).autoRefresh();
    }

    /** The demo account buys `num` participations of a period and pays from its wallet. */
    void buy(int issueid, int num) throws Exception {
        act("act=addcart&data=" + issueid + "*" + num);
        String order = act("act=addorder").getString("orderid");
        act("act=getpaydata&ptype=3&wflag=1&orderid=" + order);
    }

    private JSONObject act(String query) throws Exception {
        URL url = new URL("http://" + app.getString(R.string.domain) + "/phone/bao.php?passport=" + DEMO_PASSPORT + "&" + query);
        try (InputStream in = url.openStream()) {
            JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(o.toString(), "succ", o.optString("ret"));
            return o;
        }
    }
}
