/*
 * Drives account and app-wide screens under Robolectric against ShopServer: another user's centre
 * and its paging, the invite page, the version check with its download and install, the picture
 * cache, the about page, the win and ticket notice dialogs, and the start logo. Tests open
 * activities with start, follow launched intents with next, wait on asynchronous answers with
 * waitFor and read the latest toast. The update tests share UpdateUtil's static instance, so
 * freshUpdateUtil clears it before they start. updateRules changes the static
 * Accounts.CURRENT_VERSION_CODE and restores it in a finally block, so a failure cannot leak the
 * value into later tests.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mars.util.MUtil;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.beans.WinOrTicketPushBean;
import com.peltevo.duobao.dialog.WinOrTicketDialog;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.UpdateUtil;
import com.peltevo.duobao.util.YYUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shopserver.Accounts;
import shopserver.ShopServer;

/** Another user's centre, invites, updates, the cache, about, and the background notices. */
public class AccountMoreJobsTest extends ShopTest {

    /**
     * The fragment's view must already exist, because getView() returns null before onCreateView
     * and the lookup would then throw.
     */
    static ListView list(Fragment frag) {
        return (ListView) frag.getView().findViewById(R.id.refresh_list_view);
    }

    /**
     * Reads the whole asset as UTF-8; try-with-resources closes the stream even when reading
     * throws.
     */
    static String asset(String name) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** UpdateUtil keeps the first context it is given; each test starts from a fresh one. */
    static void freshUpdateUtil() throws Exception {
        // The static field is found by its exact name, so renaming it in UpdateUtil makes this
        // throw NoSuchFieldException.
        Field f = UpdateUtil.class.getDeclaredField("mUpdateUtil");
        f.setAccessible(true);
        f.set(null, null);
    }

    static AlertDialog waitDialog() {
        // ProgressDialog extends AlertDialog, so the second test keeps a progress dialog shown
        // during the check from ending the wait early; it must also be showing.
        waitFor("the upgrade dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void anotherUsersCentre() {
        // A bare activity is the launch point: jumpUrl turns the scheme URL into a started intent,
        // which next(from) hands to the user centre.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YYUtil.jumpUrl(from, "DkJsScheme://usercenter?uid=10001");
        UserCenterActivity a = start(UserCenterActivity.class, next(from));
        waitFor("the user's records", () -> text(a, R.id.ucenter_uname).length() > 0);
        assertEquals("幸运小王", text(a, R.id.ucenter_uname));
        assertEquals("10001", text(a, R.id.ucenter_uid));
        ViewPager pager = (ViewPager) a.findViewById(R.id.ucenter_viewpager);
        // Two pages: the participation records and the win records, whose tab is the second child
        // of the indicator.
        assertEquals(2, pager.getAdapter().getCount());
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.indiator_holder);
        assertEquals(app.getString(R.string.venture_succ_record), ((TextView) tabs.getChildAt(1)).getText());
        // The first page's list is filled by the time the name shows, but the win records load
        // separately, so they are awaited.
        assertTrue(list(a.mVentureFrag).getAdapter().getCount() > 0);
        waitFor("the win records", () -> list(a.mVentureSuccFrag).getAdapter().getCount() > 0);

        // Without a uid extra the page toasts a parameter error and finishes at once.
        UserCenterActivity none = start(UserCenterActivity.class, new Intent(app, UserCenterActivity.class));
        assertEquals(app.getString(R.string.ucenter_paramerror), toast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void aUsersCentreLoadsTheRecordsAfterItsFirstPage() throws Exception {
        signIn();
        // Tops up the wallet and marks the charge paid, so the wallet payment below (ptype 3,
        // wflag 1) succeeds.
        server.paid(call(h -> NetAdapterC.chargeOrder(app, "1", 5000, h)).optString("orderid"));
        // Eleven periods are bought, so user 10004 has 11 records: one full page of 10 plus one
        // more.
        act("addcart", "data", "1002*1,1004*1,1006*1,1008*1,1009*1,1011*1,1013*1,1010*10,1012*10,1014*10,1015*10");
        act("getpaydata", "ptype", "3", "wflag", "1", "orderid", act("addorder").getString("orderid"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        YYUtil.jumpUrl(from, "DkJsScheme://usercenter?uid=10004");
        UserCenterActivity a = start(UserCenterActivity.class, next(from));
        ListView records = list(a.mVentureFrag);
        waitFor("the first page", () -> items(records) == 10);
        // Selecting row 9, the last of the first page, is what makes the list ask for the next
        // page; the 11th record then arrives.
        records.setSelection(9);
        waitFor("the next page", () -> items(records) > 10);
        assertEquals(11, items(records));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void inviteFriends() {
        // When no user is signed in, the page toasts, starts the login fragment through
        // ShowFragActivity and finishes.
        InviteFriendsActivity out = start(InviteFriendsActivity.class, new Intent(app, InviteFriendsActivity.class));
        assertEquals(app.getString(R.string.toast_need_login), toast());
        Intent login = next(out);
        assertEquals(ShowFragActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("login", login.getStringExtra("fragname"));
        assertTrue(out.isFinishing());

        signIn();
        InviteFriendsActivity a = start(InviteFriendsActivity.class, new Intent(app, InviteFriendsActivity.class));
        ViewGroup code = (ViewGroup) a.findViewById(R.id.friend_tv_code);
        waitFor("the invite code", () -> code.getChildCount() > 0);
        // The code is laid out one TextView per cell, so the cells' texts are joined before
        // comparing.
        StringBuilder cells = new StringBuilder();
        for (int k = 0; k < code.getChildCount(); k++) cells.append(((TextView) code.getChildAt(k)).getText());
        assertEquals("YB10004", cells.toString());
        // Under xhdpi the density is 2, so a 10sp size at font scale 1 becomes 20px.
        assertEquals("10 scaled pixels", 20f, ((TextView) code.getChildAt(0)).getTextSize(), 0f);
        ImageView qr = (ImageView) a.findViewById(R.id.firend_qr_code);
        waitFor("the QR code", () -> qr.getDrawable() != null);

        // Neither share target's app is installed in the test environment: one share answers with
        // a toast, the other leaves the page open.
        a.findViewById(R.id.friend_share_weixin_friend).performClick();
        assertEquals(app.getString(R.string.install_weixin_first), toast());
        a.findViewById(R.id.friend_share_qq).performClick();
        assertFalse("QQ is missing: the page stays", a.isFinishing());
    }

    /**
     * Reads the description text inside a settings row found by the row's id.
     */
    static String desc(Activity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.profile_line_desc)).getText().toString();
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        freshUpdateUtil();
        SettingActivity a = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        // The installed version name, shown before any check.
        assertEquals("1.0", desc(a, R.id.setting_update_layout));
        a.findViewById(R.id.setting_update_layout).performClick();
        AlertDialog dialog = waitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增流量充值"));
        idle(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running only one task checks the progress notification before the download's answer
        // finishes and removes it.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the button's click, before the download's answer
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is the download's progress notification, built on the custom layout.
        assertEquals(R.layout.layout_notification, shadowOf(nm).getNotification(0).contentView.getLayoutId());

        waitFor("the installer", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = next(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The APK is saved in the cache folder under the new version's name, 1.1.
        assertEquals(MUtil.getCacheFolder(app) + "duobao-1.1.apk", apk.getPath());
        // An APK is a zip and starts with the bytes "PK"; ISO-8859-1 maps each byte to one char,
        // so the prefix test is exact.
        assertTrue("a zip from the stand-in", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.ISO_8859_1).startsWith("PK"));
        assertEquals("the progress notification is gone", 0, shadowOf(nm).size());
    }

    @Test
    public void updateRules() throws Exception {
        freshUpdateUtil();
        ActivityAbout a = start(ActivityAbout.class, new Intent(app, ActivityAbout.class));
        a.findViewById(R.id.about_version_line).performClick();
        AlertDialog dialog = waitDialog();
        // With no active network, pressing download ends in the network-failure toast instead of a
        // download.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("offline", app.getString(R.string.network_connect_failed), toast());

        int current = Accounts.CURRENT_VERSION_CODE;
        // With the server's current version code lowered to 1, the check finds nothing newer than
        // the app and toasts no_new_version.
        Accounts.CURRENT_VERSION_CODE = 1;
        try {
            a.findViewById(R.id.about_version_line).performClick();
            waitToast(R.string.no_new_version);
        } finally {
            Accounts.CURRENT_VERSION_CODE = current;
        }
    }

    @Test
    public void clearPictureCache() throws Exception {
        File dir = ImgLoaderUtil.getImageLoader(app).getDiskCache().getDirectory();
        dir.mkdirs();
        File cached = new File(dir, "cached-picture");
        // 2 MiB plus 10 bytes (2,097,162 bytes); the settings row shows this as "2MB", so the
        // extra bytes don't change the shown size.
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024 + 10]);
        SettingActivity a = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        assertEquals("2MB", desc(a, R.id.setting_clearcache_layout));
        // Clicking empties the disk cache, deletes the file and resets the row to "0".
        a.findViewById(R.id.setting_clearcache_layout).performClick();
        assertEquals("0", desc(a, R.id.setting_clearcache_layout));
        assertFalse(cached.exists());
    }

    @Test
    public void aboutAndSupport() throws Exception {
        SettingActivity s = start(SettingActivity.class, new Intent(app, SettingActivity.class));
        s.findViewById(R.id.setting_about_layout).performClick();
        ActivityAbout a = start(ActivityAbout.class, next(s));
        assertEquals(app.getString(R.string.about_app), text(a, R.id.flat_title_backtv));
        assertEquals("1.0", text(a, R.id.about_version_tv));

        // This row copies the support contact text to the clipboard and confirms with a toast.
        a.findViewById(R.id.about_lay_qq_group).performClick();
        assertEquals(app.getString(R.string.qq_have_copy), toast());
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.kefu_qq_msg), clip.getText().toString());

        // The phone row opens the dialler with a tel: URI, so no call is placed without the user.
        a.findViewById(R.id.about_lay_phone).performClick();
        Intent dial = next(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + app.getString(R.string.kefu_phone_msg), dial.getDataString());

        View icon = a.findViewById(R.id.about_icon);
        // Fifty taps on the icon start nothing; the 51st opens the web page with the bundled
        // test.html asset.
        for (int k = 0; k < 50; k++) icon.performClick();
        assertEquals(null, next(a));
        icon.performClick();
        assertEquals("file:///android_asset/test.html", next(a).getStringExtra("url"));
        assertTrue(asset("test.html").contains("<title>"));
    }

    @Test
    public void winAndTicketNotices() {
        signIn();
        // the demo buys all ten participations of period 1008 from its wallet; the stand-in draws it a minute later
        call(h -> NetAdapterC.addCart(app, "1008*10", h));
        // An empty ticket string orders without a ticket; the pay call then takes the wallet path
        // (ptype 3, wflag 1).
        String order = call(h -> NetAdapterC.addOrder(app, "", h)).optString("orderid");
        call(h -> NetAdapterC.getPaydata(app, order, "3", "1", h));
        // Moving the server clock past its draw delay draws period 1008, which this user filled
        // alone and so wins.
        ShopServer.passTime(ShopServer.DRAW_DELAY_MS);
        WinOrTicketPushBean tips = new WinOrTicketPushBean(call(h -> NetAdapterC.getUserTip(app, h)).toString());
        assertTrue(tips.hasNewWin());
        assertFalse(tips.hasNewTicket());
        // Any hosted activity supplies the FragmentManager that the dialogs are shown through.
        Activity main = host(new Fragment(), "homeFrag");
        // Type 1 is the win notice; getIssueidAndNameStr gives the period id at index 0 and the
        // prize name at index 1.
        WinOrTicketDialog win = new WinOrTicketDialog(1,
                app.getString(R.string.user_tip_win_issue_format, tips.getIssueidAndNameStr()[0]), tips.getIssueidAndNameStr()[1]);
        win.show(main.getFragmentManager(), "new_win");
        // show() only queues a transaction; executing it now builds the dialog's view so it can be
        // read at once.
        main.getFragmentManager().executePendingTransactions();
        View v = win.getView();
        assertEquals("恭喜你在第1008期中奖了！", ((TextView) v.findViewById(R.id.win_line1)).getText().toString());
        assertEquals("罗马仕 10000毫安 充电宝", ((TextView) v.findViewById(R.id.win_line2)).getText().toString());
        assertEquals(View.GONE, v.findViewById(R.id.ticket_layout).getVisibility());
        // The win notice can't be cancelled by back or an outside tap; only its close button ends
        // it.
        assertFalse(win.isCancelable());
        // a rotation re-creates the dialog from its class and arguments
        WinOrTicketDialog again = (WinOrTicketDialog) Fragment.instantiate(main, WinOrTicketDialog.class.getName(), win.getArguments());
        again.show(main.getFragmentManager(), "again");
        main.getFragmentManager().executePendingTransactions();
        assertEquals("罗马仕 10000毫安 充电宝", ((TextView) again.getView().findViewById(R.id.win_line2)).getText().toString());
        again.dismiss();
        // The close button removes the fragment once the queued transaction has run.
        v.findViewById(R.id.dlg_close).performClick();
        main.getFragmentManager().executePendingTransactions();
        assertFalse(win.isAdded());

        // a new account has new tickets
        UserBean fresh = new UserBean(call(h -> NetAdapterC.reg(app, h)).toString());
        // Switches the app to the newly registered account, so the next tip query is made for it.
        NetAdapterC.setUserBean(app, fresh, true, "13900000009");
        tips = new WinOrTicketPushBean(call(h -> NetAdapterC.getUserTip(app, h)).toString());
        assertTrue(tips.hasNewTicket());
        // Type 2 is the ticket notice; it needs no texts and shows the ticket layout instead.
        WinOrTicketDialog ticket = new WinOrTicketDialog(2, null, null);
        ticket.show(main.getFragmentManager(), "new_ticket");
        main.getFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, ticket.getView().findViewById(R.id.ticket_layout).getVisibility());
        ticket.getView().findViewById(R.id.view_ticket).performClick();
        assertEquals(TicketsActivity.class.getName(), next(main).getComponent().getClassName());
        // After the tip has been read and the tickets viewed, a further query no longer reports a
        // new ticket.
        assertFalse(new WinOrTicketPushBean(call(h -> NetAdapterC.getUserTip(app, h)).toString()).hasNewTicket());
    }

    @Test
    public void startLogoDownload() throws Exception {
        signIn();
        // The activity is built but not created, so no lifecycle code runs; getStartLogo is called
        // directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        File folder = new File(MUtil.getCacheFolder(main) + "startLogo");
        folder.mkdirs();
        File stale = new File(folder, "old-logo.png");
        // A leftover file in the logo folder; the download must remove it as well as write the new
        // logo.
        Files.write(stale.toPath(), new byte[] {1});
        main.getStartLogo();
        // The logo's file name is the URL-encoded full image URL.
        File logo = new File(folder, URLEncoder.encode("https://" + app.getString(R.string.domain) + "/img/splash1.png", "UTF-8"));
        waitFor("the start logo", () -> logo.length() > 0 && !stale.exists());
        // Decoding proves the saved bytes form a real image, not just a non-empty file.
        assertNotNull(android.graphics.BitmapFactory.decodeFile(logo.getPath()));
    }
}
