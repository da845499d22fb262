package com.peltevo.duobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.peltevo.duobao.net.NetBase;
import com.peltevo.duobao.util.LocalCartUtil;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Helpers for the buying screens: billing, opening a screen once its loads are answered, dialogs, laid-out rows. */
public abstract class BuyShopTest extends ShopTest {

    @After
    public void restoreBilling() {
        PayTask.service = PayTask.UNPAID;
        WaitingTask.closeDialog();
        LocalCartUtil.getInstance().clearCart(app);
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

    protected String str(int id, Object... args) {
        return app.getString(id, args);
    }

    /** Answers the latest alert dialog with its OK button. */
    protected static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Starts the screen and lets its first loads (its refresh frame starts one after 100 ms) be answered. */
    protected static <T extends Activity> T open(Class<T> cls, Intent i) {
        T a = start(cls, i);
        idle(200);
        settle();
        return a;
    }

    /** Waits until no request is in flight and every answer has been handled. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) NetBase.getClient().getThreadPool();
        waitFor("the answers", () -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Lays out the list and returns its row at position, as shown. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
