package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import shopserver.ShopServer;

/**
 * Runs the shop server stand-in on the port that R.string.domain names, from its seed, and lets
 * the main looper run until the server's answers have arrived; the helpers that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    /** The seed's demo account, signed in with a phone. */
    public static final String DEMO_PASSPORT = "10004.d4e5f6a7";
    public static final String DEMO_PHONE = "13800138000";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ShopServer server;

    @Before
    public void startServer() {
        String domain = app.getString(R.string.domain);
        server = ShopServer.start(Integer.parseInt(domain.substring(domain.indexOf(':') + 1)));
        server.reset();
        NetAdapterC.setUserBean(app, null, true, "");
        // a wait dialog left by an earlier test belongs to a window that is gone
        WaitingTask.dialog = null;
    }

    /** Signs the demo account in, as LoginFrag stores a password login. */
    protected void signIn() {
        signInAs(DEMO_PASSPORT, DEMO_PHONE);
    }

    protected void signInAs(String passport, String phone) {
        UserBean user = new UserBean();
        user.passport = passport;
        NetAdapterC.setUserBean(app, user, true, phone);
    }

    /** Runs the main looper until the condition holds, failing after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with the given text. */
    static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    static void waitToast(int res) {
        waitToast(RuntimeEnvironment.getApplication().getString(res));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** The screen that a jump started: its intent must name the class. */
    Intent started(Class<?> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Hosts a tab fragment in a content frame, as MainActivity.setContentFrag does. */
    static Activity host(Fragment frag, String tag) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(a);
        content.setId(R.id.content_layout);
        a.setContentView(content);
        a.getFragmentManager().beginTransaction().add(R.id.content_layout, frag, tag).commit();
        a.getFragmentManager().executePendingTransactions();
        return a;
    }

    /** The positions that hold items (not the header, footer or filler cells of a grid). */
    static List<Integer> goods(AdapterView<?> list) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        List<Integer> out = new ArrayList<>();
        for (int pos = 0; pos < a.getCount(); pos++) {
            if (a.isEnabled(pos)) out.add(pos);
        }
        return out;
    }

    /** The number of items shown, headers and footers left out. */
    static int items(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) return ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
        return goods(list).size();
    }

    /** Runs one NetAdapterC act as a screen would and returns its answer. */
    static JSONObject call(Consumer<AsyncStringHandler> act) {
        final String[] out = new String[1];
        act.accept(new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                out[0] = content;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                out[0] = "{\"ret\":\"fail\"}";
            }
        });
        waitFor("the server's answer", () -> out[0] != null);
        try {
            return new JSONObject(out[0]);
        } catch (Exception e) {
            throw new AssertionError(out[0], e);
        }
    }

    /** One act of the stand-in over HTTP, as the signed-in user; it must succeed. */
    JSONObject act(String act, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("act=" + act + "&passport=" + NetAdapterC.getPassport(app));
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + app.getString(R.string.domain) + "/phone/bao.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(o.toString(), "succ", o.optString("ret"));
        return o;
    }
}
