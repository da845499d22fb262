/*
 * Drives the profile pages against the demo shop server: avatar, nickname and delivery addresses.
 * Pages opened for a result never report back on their own here. Each test reads the started
 * intent, starts the next page itself, and hands its result intent back with receiveResult, so the
 * order of steps follows what the real framework would do. Context menus and place pickers are
 * AlertDialogs, driven through pickMenu on the latest dialog. Form checks are asserted through the
 * toast each refusal shows.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.peltevo.duobao.beans.AddressInfo;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The profile: avatar, nickname and delivery addresses. */
public class ProfileJobsTest extends ShopTest {
    /**
     * A real picture inside the module, used both as the picked image and as the camera's output.
     */
    static final String PICTURE = "src/main/res/drawable/launch_logo.png";

    /** Picks the given line of the context menu that the last tap opened. */
    static void pickMenu(int line) {
        // The menu must be the most recent dialog shown; an earlier one would be picked otherwise.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null view is enough, since the list's click listener reads only the position and id.
        menu.getListView().performItemClick(null, line, line);
    }

    ProfileActivity profile() {
        return start(ProfileActivity.class, new Intent(app, ProfileActivity.class));
    }

    @Test
    public void changeAvatar() {
        signIn();
        ProfileActivity a = profile();
        // The id row shows the signed-in user's id, 10004.
        assertEquals("10004", ((TextView) a.findViewById(R.id.profile_idlayout).findViewById(R.id.profile_line_desc)).getText().toString());
        a.findViewById(R.id.profile_headlayout).performClick();
        pickMenu(0);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri picture = Uri.fromFile(new File(PICTURE).getAbsoluteFile());
        // The gallery answers with a file Uri to the picture.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picture, crop.intent.getData());
        // The crop is started on that same Uri and asks for a 200-pixel wide result.
        assertEquals(200, crop.intent.getIntExtra("outputX", 0));

        // the crop app answers with the cropped picture, as return-data asked
        Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(PICTURE), 200, 200, true);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The cropped bitmap is saved, uploaded, and reported with the success toast.
        waitToast(R.string.operate_succ);
        // The saved file must exist and be non-empty in the app's data directory.
        assertTrue(new File(YYUtil.appDataDir(app), "head.jpg").length() > 0);
        ImageView head = (ImageView) a.findViewById(R.id.profile_headimgview);
        waitFor("the new round avatar", () -> head.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        String logo = call(h -> NetAdapterC.getMyYingBao(app, h)).optString("avater");
        // The server now holds an avatar on its own upload path.
        assertTrue(logo, logo.startsWith("https://" + app.getString(R.string.domain) + "/up/"));
    }

    @Test
    public void avatarRefusesMissingPictures() throws Exception {
        signIn();
        ProfileActivity a = profile();
        a.findViewById(R.id.profile_headlayout).performClick();
        pickMenu(1);
        assertEquals("no SD card for the camera", app.getString(R.string.external_storage_unavaiable), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.profile_headlayout).performClick();
        pickMenu(1);
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        // The camera is asked to write to a file Uri given in EXTRA_OUTPUT; the page later reads
        // that file, not the returned intent.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A null result intent with nothing written at that path gives the failure toast.
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("the camera wrote no photo", app.getString(R.string.select_image_failed), toast());

        // With the photo now on disk, the same camera result moves on to cropping that file.
        Files.copy(new File(PICTURE).toPath(), new File(photo.getPath()).toPath());
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(photo, crop.intent.getData());
        ShadowToast.reset();
        // A crop result without a "data" bitmap is refused, whether the intent has no extras or
        // holds other extras.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals("the crop gave no picture", app.getString(R.string.select_image_failed), toast());
        ShadowToast.reset();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("outputX", 200));
        assertEquals("extras without the picture", app.getString(R.string.select_image_failed), toast());

        // With the user bean set to null, opening the profile shows the not-logged-in toast and
        // closes the page.
        NetAdapterC.setUserBean(app, null, true, "");
        ProfileActivity out = profile();
        assertEquals(app.getString(R.string.user_not_login), toast());
        assertTrue(out.isFinishing());
    }

    @Test
    public void changeNickname() {
        signIn();
        ProfileActivity p = profile();
        p.findViewById(R.id.profile_nicklayout).performClick();
        IntentForResult open = shadowOf(p).getNextStartedActivityForResult();
        // The nickname page is opened with RequestChangeNick, which is the code the result is
        // later matched on.
        assertEquals(ProfileActivity.RequestChangeNick, open.requestCode);
        ChangeNickActivity a = start(ChangeNickActivity.class, open.intent);
        a.findViewById(R.id.flat_title_righttv).performClick();
        // An empty nickname is refused before any request.
        assertEquals(app.getString(R.string.please_input_nick), toast());

        ((EditText) a.findViewById(R.id.edittext_line_input)).setText("夺宝新人");
        a.findViewById(R.id.flat_title_righttv).performClick();
        waitToast(R.string.operate_succ);
        // The page closes shortly after the success toast, so the idle lets that delayed finish
        // run.
        idle(200);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(p).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // The profile row takes the new nickname from the handed-back result.
        assertEquals("夺宝新人", ((TextView) p.findViewById(R.id.profile_nicklayout)
                .findViewById(R.id.profile_line_desc)).getText().toString());
        assertEquals("夺宝新人", call(h -> NetAdapterC.getMyYingBao(app, h)).optString("nick"));
    }

    /**
     * Flattens an address row to "receiver|detail" so one assert checks both fields and the
     * default tag.
     */
    static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.addritem_username_tv)).getText() + "|"
                + ((TextView) v.findViewById(R.id.addritem_detail_tv)).getText();
    }

    static void fill(Activity a, int line, String value) {
        ((EditText) a.findViewById(line).findViewById(R.id.edittext_line_input)).setText(value);
    }

    /** Taps a place picker and picks a line of its menu; a tap before the lists are loaded waits for them. */
    static void pickPlace(Activity a, int picker, int line) {
        a.findViewById(picker).performClick();
        idle(200);
        // A tap before the place lists are loaded shows no menu yet, so this waits until a list
        // dialog is up.
        waitFor("the place menu", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        pickMenu(line);
    }

    /**
     * Both the list's add button and a form's save share the title's right text view.
     */
    static void save(Activity a) {
        a.findViewById(R.id.flat_title_righttv).performClick();
    }

    /** Waits for the page's result, then hands it to the list as the framework would. */
    void returnTo(Activity list, IntentForResult open, Activity page) {
        // Waits for the success toast that comes before the page finishes, then the idle lets the
        // delayed finish run.
        waitToast(R.string.operate_succ);
        idle(500);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Clears old toasts so the next page's first toast is the one checked.
        ShadowToast.reset();
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
    }

    @Test
    public void manageAddresses() {
        signIn();
        ProfileActivity p = profile();
        p.findViewById(R.id.profile_addrlayout).performClick();
        AddressListActivity list = start(AddressListActivity.class, next(p));
        ListView rows = (ListView) list.findViewById(R.id.allcat_list_view);
        waitFor("the list", () -> rows.getAdapter().getCount() == 1);
        // The starting account has one address, marked default.
        assertEquals("赵演示|[默认]北京市北京市海淀区中关村大街1号", row(rows, 0));

        save(list);
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        AddAddressActivity a = start(AddAddressActivity.class, add.intent);
        pickPlace(a, R.id.addaddr_provinceview, 9);
        pickPlace(a, R.id.addaddr_cityview, 1);
        pickPlace(a, R.id.addaddr_areaview, 11);
        assertEquals("上海市", ((TextView) a.findViewById(R.id.addaddr_cityview).findViewById(R.id.selectline_desc)).getText().toString());
        fill(a, R.id.addaddr_receiverview, "王新");
        fill(a, R.id.addaddr_phoneview, "13700000000");
        fill(a, R.id.addaddr_detailview, "科技园1号");
        // Ticking default on the new address removes the tag from the old one, so only one row is
        // default.
        a.findViewById(R.id.addaddr_setasdefault_layout).performClick();
        save(a);
        returnTo(list, add, a);
        waitFor("the list with the new address", () -> rows.getAdapter().getCount() == 2);
        assertEquals("赵演示|北京市北京市海淀区中关村大街1号", row(rows, 0));
        // The new default address is added after the old one, so rows are not ordered by the
        // default flag.
        assertEquals("王新|[默认]上海市上海市浦东新区科技园1号", row(rows, 1));

        rows.performItemClick(null, 0, 0);
        IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        // Editing the first row opens the same form with its fields filled in.
        a = start(AddAddressActivity.class, edit.intent);
        assertEquals("赵演示", ((EditText) a.findViewById(R.id.addaddr_receiverview)
                .findViewById(R.id.edittext_line_input)).getText().toString());
        fill(a, R.id.addaddr_receiverview, "赵改名");
        // Setting it as default again moves the tag back from the second row.
        a.findViewById(R.id.addaddr_setasdefault_layout).performClick();
        save(a);
        returnTo(list, edit, a);
        waitFor("the edited list", () -> row(rows, 0).startsWith("赵改名|[默认]"));
        assertEquals("王新|上海市上海市浦东新区科技园1号", row(rows, 1));

        rows.performItemClick(null, 1, 1);
        edit = shadowOf(list).getNextStartedActivityForResult();
        a = start(AddAddressActivity.class, edit.intent);
        a.findViewById(R.id.addaddr_delete_tv).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_delete_addr), shadowOf(confirm).getMessage().toString());
        // Deleting needs the confirm dialog's positive button; the page then returns its result
        // like a save.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(list, edit, a);
        waitFor("the list without it", () -> rows.getAdapter().getCount() == 1);
        assertTrue(row(rows, 0).startsWith("赵改名|"));
    }

    @Test
    public void selectModeReturnsTheAddress() {
        signIn();
        // Reads the account's first address so the list can be opened in select mode with that id
        // chosen.
        JSONObject mine = call(h -> NetAdapter.addrlist(app, h)).optJSONArray("result").optJSONObject(0);
        Intent i = new Intent(app, AddressListActivity.class).putExtra("isselect", "1")
                .putExtra("selectid", mine.optString("addrid"));
        AddressListActivity list = start(AddressListActivity.class, i);
        ListView rows = (ListView) list.findViewById(R.id.allcat_list_view);
        waitFor("the list", () -> rows.getAdapter().getCount() == 1);
        // In select mode, the chosen row shows the selection mark.
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows)
                .findViewById(R.id.addritem_select_imgview).getVisibility());
        rows.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        // Tapping a row closes the list and returns that address as JSON in "address".
        AddressInfo chosen = new AddressInfo(shadowOf(list).getResultIntent().getStringExtra("address"));
        assertEquals(mine.optInt("addrid"), chosen.addrid);
        assertEquals("中关村大街1号", chosen.addr);

        list = start(AddressListActivity.class, i);
        list.findViewById(R.id.addresslist_addbt).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        // Adding from select mode passes isselect on to the add form.
        assertEquals("1", add.intent.getStringExtra("isselect"));
        Intent added = new Intent().putExtra("address", "{\"addrid\":9}");
        // The form's answer is handed to the list, which sends that same intent back as its own
        // result and closes.
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, added);
        assertTrue("a new address goes straight back", list.isFinishing());
        assertEquals(added, shadowOf(list).getResultIntent());
    }

    @Test
    public void addressRefusesEmptyFields() {
        signIn();
        AddAddressActivity a = start(AddAddressActivity.class, new Intent(app, AddAddressActivity.class));
        // A new address has nothing to delete, so the delete button is GONE.
        assertEquals(View.GONE, a.findViewById(R.id.addaddr_delete_tv).getVisibility());
        String ask = app.getString(R.string.please_select);
        save(a);
        // Each save names the first missing field, in the order province, city, area, receiver,
        // phone and detail.
        assertEquals(ask + app.getString(R.string.province), toast());
        pickPlace(a, R.id.addaddr_provinceview, 1);
        assertEquals("a province with one city takes it", "北京市",
                ((TextView) a.findViewById(R.id.addaddr_cityview).findViewById(R.id.selectline_desc)).getText().toString());
        save(a);
        assertEquals(ask + app.getString(R.string.area), toast());
        pickPlace(a, R.id.addaddr_areaview, 2);
        int[] lines = {R.id.addaddr_receiverview, R.id.addaddr_phoneview, R.id.addaddr_detailview};
        int[] names = {R.string.receiver, R.string.phone_number, R.string.detail_address};
        // Each pass saves, checks the prompt for the next empty field, then fills it with "x" so
        // the following save moves on.
        for (int k = 0; k < lines.length; k++) {
            save(a);
            assertEquals(ask + app.getString(names[k]), toast());
            fill(a, lines[k], "x");
        }
        // Choosing another province clears the city picked for the old one, so saving asks for the
        // city again.
        pickPlace(a, R.id.addaddr_provinceview, 3);
        save(a);
        assertEquals("a new province drops the old city", ask + app.getString(R.string.city), toast());
    }
}
