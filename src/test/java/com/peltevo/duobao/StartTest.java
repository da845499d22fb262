/*
 * Covers the three launcher outcomes. A first start with the logout flag cleared does a quick
 * registration. A stored passport logs in automatically, or is dropped when the server refuses it.
 * A stored logout skips both. Each case goes through launch, which waits for the network result
 * and then for the delayed jump to MainActivity, and records every controller so destroy can end
 * those screens after the test.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The launcher: quick registration, auto login or neither, then the main screen on its home tab. */
public class StartTest extends ShopTest {
    /**
     * Controllers of every activity a test builds, in the order they were started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        // Each built screen is taken through pause, stop and destroy after the test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** Starts the launcher and runs its clock past the 1.5 s wait; returns the intent it starts. */
    private Intent launch(String what, java.util.function.BooleanSupplier answered) {
        started.add(Robolectric.buildActivity(LaunchActivity.class).setup());
        // The network condition is waited for first; only then is the clock run past the
        // launcher's delay.
        waitFor(what, answered);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Every outcome, whether registered, logged in or neither, ends on MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aFirstStartRegistersAndReachesTheHomeTab() {
        // Clearing the logout flag that ShopTest's sign-out stored is what makes this start
        // register.
        SPUtil.getInstant(app).save("logout", false);
        Intent main = launch("the quick registration", () -> !NetAdapterC.getPassport(app).isEmpty());
        // A quick passport is digits, a dot, then word characters, and it carries no phone, so
        // hasLogin stays false.
        assertTrue(NetAdapterC.getPassport(app).matches("\\d+\\.\\w+"));
        assertFalse("a quick account has no phone", NetAdapterC.hasLogin(app));

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
        started.add(c);
        MainActivity activity = c.get();
        assertEquals("homeFrag", activity.currentShowFrag);
        assertEquals(app.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertTrue(activity.findViewById(R.id.tabbar_cell1).isSelected());
        assertFalse(activity.findViewById(R.id.tabbar_cell5).isSelected());
    }

    @Test
    public void aStoredPassportLogsInAndARefusedOneSignsOut() {
        signIn();
        // The auto login has finished once the fetched user's nick is the seed's demo name.
        launch("the auto login", () -> "演示用户".equals(NetAdapterC.getUserBean(app).nick));
        assertEquals(DEMO_PASSPORT, NetAdapterC.getPassport(app));
        assertTrue(NetAdapterC.hasLogin(app));

        // A passport the server does not know is refused; the app then clears the passport and
        // stores the logout flag.
        signInAs("99999.gone", DEMO_PHONE);
        launch("the refused login", () -> NetAdapterC.getPassport(app).isEmpty());
        assertFalse(NetAdapterC.hasLogin(app));
        assertTrue((Boolean) SPUtil.getInstant(app).get("logout", false));
    }

    @Test
    public void aStoredLogoutSkipsRegistrationAndLogin() {
        // ShopTest signed out: the logout flag is stored and no passport is left
        launch("nothing", () -> true);
        assertEquals("", NetAdapterC.getPassport(app));
        assertEquals("no quick registration was sent", "", SPUtil.getInstant(app).get("UGID", ""));
    }
}
