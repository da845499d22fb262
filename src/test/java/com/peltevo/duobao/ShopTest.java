package com.peltevo.duobao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the shop server stand-in on the port that R.string.domain names, from its seed, and lets
 * the main looper run until the server's answers have arrived.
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
        UserBean user = new UserBean();
        user.passport = DEMO_PASSPORT;
        NetAdapterC.setUserBean(app, user, true, DEMO_PHONE);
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
}
