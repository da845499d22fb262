package com.peltevo.duobao;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.peltevo.duobao.views.ptr.PtrFrameLayout;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the browsing tests: opening screens as the app does, reading rows, a paid purchase. */
public abstract class BrowseTestBase extends ShopTest {
    static Intent intent(Class<?> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k + 1 < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return i;
    }

    /** Starts an activity and lets the first refresh, posted 100 ms after the list is set up, begin. */
    static <T extends Activity> T open(Class<T> cls, String... extras) {
        return open(cls, intent(cls, extras));
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = start(cls, intent);
        idle(150);
        return activity;
    }

    /** Starts the activity the app asked for last, as the system would. */
    <T extends Activity> T follow(Class<T> cls) {
        return open(cls, started(cls));
    }

    /** Row `pos` of an adapter view (headers included) as its adapter binds it. */
    static View row(AdapterView<?> list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    static void click(AdapterView<?> list, int pos) {
        list.performItemClick(row(list, pos), pos, pos);
    }

    /** Reloads a list screen as a pull down does. */
    static void pull(Activity a) {
        ((PtrFrameLayout) a.findViewById(R.id.refresh_ptr_frame)).autoRefresh();
    }

    /** The signed-in user (the demo in these tests) buys `num` participations of a period and pays from its wallet. */
    void buy(int issueid, int num) throws Exception {
        act("addcart", "data", issueid + "*" + num);
        String order = act("addorder").getString("orderid");
        act("getpaydata", "ptype", "3", "wflag", "1", "orderid", order);
    }
}
