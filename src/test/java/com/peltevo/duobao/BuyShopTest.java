package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.NetBase;
import com.peltevo.duobao.util.LocalCartUtil;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the buying screens: server calls through NetAdapterC, started screens, lists, toasts. */
public abstract class BuyShopTest extends ShopTest {

    @After
    public void restoreBilling() {
        PayTask.service = PayTask.UNPAID;
        WaitingTask.closeDialog();
        LocalCartUtil.getInstance().clearCart(app);
    }

    /** Runs one NetAdapterC act as a screen would and returns its answer. */
    protected JSONObject call(Consumer<AsyncStringHandler> act) {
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

    /** The Alipay stand-in answers paid, and the payment service tells the server so. */
    protected void alipayPays() {
        PayTask.service = orderInfo -> {
            Matcher m = Pattern.compile("out_trade_no=\"(\\w+)\"").matcher(orderInfo);
            m.find();
            server.paid(m.group(1));
            return "resultStatus={9000};memo={};result={}";
        };
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected String str(int id, Object... args) {
        return app.getString(id, args);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the latest alert dialog with its OK button. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The screen that a jump from a started: its intent must name the class. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Starts the screen and lets its first loads (its refresh frame starts one after 100 ms) be answered. */
    protected static <T extends Activity> T open(Class<T> cls, Intent i) {
        T a = Robolectric.buildActivity(cls, i).setup().get();
        idle(200);
        settle();
        return a;
    }

    /** Waits until no request is in flight and every answer has been handled. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetBase.getClient().getThreadPool();
        waitFor("the answers", () -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Rows of the list, without its header and footer views. */
    protected static int items(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Lays out the list and returns its row at position, as shown. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
