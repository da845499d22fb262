/*
 * Drives the account screens through Robolectric the way a user would: typing into fields and
 * clicking buttons, then asserting toasts, the intent started next, and the sign-in state that
 * NetAdapterC reports. Each test builds its own activity. Sign-in, register and reset wait on
 * server replies through waitFor, while validation failures are read from the toast at once. The
 * Me tab test signs in as a fixed user, pays a charge through server, then clicks every row and
 * header link of MyFrag.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.frag.MyFrag;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.DotBadgeView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** Sign in, register, reset the password, sign out and the Me tab, as a user reaches each. */
public class AccountJobsTest extends ShopTest {

    /**
     * Replaces the whole text of the EditText with that id; the view must be an EditText, or the
     * cast fails.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void signInFromFragpageMergesTheLocalCart() throws Exception {
        // One cart line holding 5 items, so a count of 1 after sign-in counts the line, not its
        // items.
        DuobaoBean local = new DuobaoBean("{\"issueid\":1009,\"giftid\":1,\"tnum\":5999}");
        local.addcartnum = 5;
        LocalCartUtil.getInstance().addCart(app, local);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the login fragment through the fragpage scheme URL; its title parameter becomes
        // the title bar text checked below.
        YYUtil.jumpUrl(from, YYUtil.insertScheme(YYUtil.SchemeHostFragpage) + "?fragname=login&title=登录");
        Activity a = start(ShowFragActivity.class, next(from));
        assertEquals("登录", text(a, R.id.flat_title_backtv));
        type(a, R.id.edit_name, DEMO_PHONE);
        type(a, R.id.edit_pwd, "secret");
        a.findViewById(R.id.btn_login).performClick();
        // The host finishes only after sign-in and the cart merge, so the asserts below see their
        // final state.
        waitFor("the host to finish after the cart merge", a::isFinishing);

        assertTrue(NetAdapterC.hasLogin(app));
        assertEquals(DEMO_PASSPORT, NetAdapterC.getPassport(app));
        assertEquals("the local line is now in the server cart", 1, LocalCartUtil.getInstance().getCartNum(app));
        // After a successful sign-in the name field is emptied.
        assertEquals("", text(a, R.id.edit_name));
    }

    @Test
    public void signInRefusesEmptyFields() {
        Intent i = new Intent(app, ShowFragActivity.class).putExtra("fragname", "login");
        Activity a = Robolectric.buildActivity(ShowFragActivity.class, i).setup().get();
        a.findViewById(R.id.btn_login).performClick();
        // The empty name is reported first; the second click then fails only on the password.
        assertEquals(app.getString(R.string.pls_input_name), toast());
        type(a, R.id.edit_name, DEMO_PHONE);
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(app.getString(R.string.pls_input_pwd), toast());
        assertFalse(a.isFinishing());
        assertFalse(NetAdapterC.hasLogin(app));

        // Both links are clicked on the same activity, which the failed validation left open.
        a.findViewById(R.id.tv_to_reg).performClick();
        assertEquals(RegistActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.tv_forget_pwd).performClick();
        assertEquals(FindPwdActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void registerWithSmsCode() {
        Activity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(a, R.id.edit_name, "1380013");
        a.findViewById(R.id.tv_send_msg_code).performClick();
        // A 7-digit number is refused before a code is sent, with the name hint as the toast.
        assertEquals("a phone that is not 11 digits", app.getString(R.string.edti_reg_uname_hint), toast());

        type(a, R.id.edit_name, "13912345678");
        View send = a.findViewById(R.id.tv_send_msg_code);
        send.performClick();
        // The send button is disabled once the request is answered and counts down from 60; idling
        // 61000 ms runs past that wait, so it is enabled again with its plain label.
        waitFor("the code request", () -> !send.isEnabled());
        assertEquals(app.getString(R.string.get_msg_code_wait, 60), text(a, R.id.tv_send_msg_code));
        idle(61000);
        assertTrue(send.isEnabled());
        assertEquals(app.getString(R.string.get_msg_code), text(a, R.id.tv_send_msg_code));

        type(a, R.id.edit_pwd, "secret");
        a.findViewById(R.id.btn_reg).performClick();
        // With name and password filled in, the missing SMS code is what blocks registration.
        assertEquals(app.getString(R.string.pls_input_msg_code), toast());

        a.findViewById(R.id.tv_agreen_prot).performClick();
        // The agreement link opens a page from the app's assets.
        assertEquals("file:///android_asset/pro.html", next(a).getStringExtra("url"));

        type(a, R.id.edit_msg_code, "123456");
        a.findViewById(R.id.btn_reg).performClick();
        waitFor("the registration", a::isFinishing);
        assertTrue(NetAdapterC.hasLogin(app));
        // Going by its message, a passport starting with 10004. would not be a new account.
        assertFalse("a new account", NetAdapterC.getPassport(app).startsWith("10004."));
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Registration ends on the main screen's first tab, passed as the string extra tabidx.
        assertEquals("0", main.getStringExtra("tabidx"));
    }

    @Test
    public void resetForgottenPassword() {
        Activity a = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(a, R.id.edit_name, DEMO_PHONE);
        View send = a.findViewById(R.id.tv_send_msg_code);
        send.performClick();
        waitFor("the code request", () -> !send.isEnabled());
        type(a, R.id.edit_msg_code, "123456");
        type(a, R.id.edit_pwd, "new-secret");
        type(a, R.id.edit_pwd_again, "new-secret2");
        a.findViewById(R.id.btn_ok).performClick();
        // Passwords that differ only in their last character are refused with the not-same toast.
        assertEquals(app.getString(R.string.pwd_is_not_same), toast());

        type(a, R.id.edit_pwd_again, "new-secret");
        a.findViewById(R.id.btn_ok).performClick();
        // The success toast comes after the server reply, so the test waits for it instead of
        // reading it at once.
        waitToast(R.string.reset_succ);
        Intent main = next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("tabidx"));
    }

    @Test
    public void signOutClearsUserAndCart() {
        signIn();
        // The online cart gets a count of 3, so the 0 after sign-out shows it was cleared.
        LocalCartUtil.getInstance().setOnLineCartNum(3);
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.setting_logout).performClick();
        assertTrue(a.isFinishing());
        assertFalse(NetAdapterC.hasLogin(app));
        assertEquals("", NetAdapterC.getPassport(app));
        assertEquals(0, LocalCartUtil.getInstance().getCartNum(app));
        // getUserBean still returns an object after sign-out, but its passport is null.
        assertNull("no user is reloaded", NetAdapterC.getUserBean(app).passport);
    }

    @Test
    public void meTabShowsTheSummaryAndLinks() throws Exception {
        // user 10001 takes part in two running periods; a paid recharge leaves an unread notice
        signInAs("10001.a1b2c3d4", "13800000001");
        // call turns the handler-based chargeOrder into its JSON reply; marking that order paid
        // leads to the balance, coins and unread notice checked below.
        JSONObject charge = call(h -> NetAdapterC.chargeOrder(app, "1", 1000, h));
        server.paid(charge.getString("orderid"));

        MyFrag frag = new MyFrag();
        Activity a = host(frag, "myFrag");
        View root = frag.getView();
        // The balance text stays empty until the summary arrives, so the test waits on it.
        waitFor("the summary", () -> text(a, R.id.tv_balance).length() > 0);
        // A charge of 1000 is expected to show as 10.0 in the balance and as 10 coins.
        assertEquals(app.getString(R.string.rmb_format, "10.0"), text(a, R.id.tv_balance));
        assertEquals(app.getString(R.string.my_coin_format, "10"), text(a, R.id.coin));
        assertEquals("幸运小王", text(a, R.id.nickname));
        TextView badge = (TextView) root.findViewById(R.id.badge_ongoing);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge count 2 matches the two running periods that user 10001 takes part in.
        assertEquals("2", badge.getText().toString());
        // The dot state is read from the private field mShowDot by reflection.
        Field dot = DotBadgeView.class.getDeclaredField("mShowDot");
        dot.setAccessible(true);
        assertTrue((Boolean) dot.get(root.findViewById(R.id.notification)));
        assertEquals("the cached user takes the server's nick", "幸运小王", NetAdapterC.getUserBean(app).nick);

        ViewGroup rows = (ViewGroup) root.findViewById(R.id.my_view_root);
        Class<?>[] targets = {MyVentureRecordActivity.class, MyVentureSuccActivity.class, TicketsActivity.class,
                SharePrizePubListActivity.class, ChargeRecordActivity.class, InviteFriendsActivity.class,
                ProfileActivity.class, WebActivity.class};
        // Rows are matched to targets by position, so the row count must equal the number of
        // targets.
        assertEquals(targets.length, rows.getChildCount());
        for (int k = 0; k < targets.length; k++) {
            rows.getChildAt(k).performClick();
            Intent row = next(a);
            assertEquals(targets[k].getName(), row.getComponent().getClassName());
            // Each row passes its own label text as the title extra.
            assertEquals(((TextView) rows.getChildAt(k).findViewById(R.id.tv_content)).getText(), row.getStringExtra("title"));
        }
        int[] heads = {R.id.real_avater, R.id.nickname, R.id.settings, R.id.tv_ongoing, R.id.announced,
                R.id.btn_recharge, R.id.notification};
        Class<?>[] headTargets = {ProfileActivity.class, ProfileActivity.class, SettingActivity.class,
                MyVentureRecordActivity.class, MyVentureRecordActivity.class, ChargeActivity.class, WebActivity.class};
        for (int k = 0; k < heads.length; k++) {
            root.findViewById(heads[k]).performClick();
            Intent head = next(a);
            assertEquals(headTargets[k].getName(), head.getComponent().getClassName());
            // The two participation links differ only by status: k - 2 gives 1 for tv_ongoing at
            // index 3 and 2 for announced at index 4.
            if (k == 3 || k == 4) assertEquals(String.valueOf(k - 2), head.getStringExtra("status"));
            // The notification link opens a WebActivity on the notice page.
            if (k == 6) assertTrue(head.getStringExtra("url").contains("/bao/notice.php"));
        }
    }
}
