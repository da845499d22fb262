/*
 * Covers wallet recharge and data-plan purchase through their screens, the result page a paid
 * order opens, and both record lists. Payment answers unpaid until a test calls alipayPays, which
 * makes the payment task report success and mark the order paid on the server. resultOf then opens
 * PayResultActivity, checks its order type (2 recharge, 3 data plan), and checks that its two
 * buttons open the main screen and the matching record list. Record tests create paid orders
 * directly through NetAdapterC and server.paid, then list opens the record screen and waits for
 * the expected row count.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Wallet recharge, data plans and their records. */
public class ChargeTest extends BuyShopTest {

    /** The result page that a paid recharge or data-plan order opens, once its answer is shown. */
    View resultOf(Activity from, int type) {
        // The payment answer arrives asynchronously. peek waits for the started activity without
        // taking it, so started below can still read it.
        waitFor("the result page", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = started(PayResultActivity.class);
        assertEquals(type, i.getIntExtra("order_type", 0));
        PayResultActivity r = open(PayResultActivity.class, i);
        View v = r.getWindow().getDecorView();
        waitFor("the result", () -> text(v, R.id.pay_state).length() > 0);
        // The first button goes home on tab "0", and the second opens the record list that matches
        // the order type.
        click(v, R.id.pay_result_action1);
        assertEquals("0", started(MainActivity.class).getStringExtra("tabidx"));
        click(v, R.id.pay_result_action2);
        started(type == 2 ? ChargeRecordActivity.class : FlowChargeRecordActivity.class);
        return v;
    }

    <T extends Activity> T list(Class<T> cls, int rows) {
        // Record screens take a "title" extra; list waits for exactly rows items, so 0 also waits
        // for an empty answer.
        T a = open(cls, new Intent(app, cls).putExtra("title", "记录"));
        ListView list = (ListView) a.findViewById(R.id.refresh_list_view);
        waitFor("the records", () -> items(list) == rows);
        return a;
    }

    @Test
    public void rechargeTheWallet() {
        signIn();
        ChargeActivity a = open(ChargeActivity.class, new Intent(app, ChargeActivity.class));
        View v = a.getWindow().getDecorView();
        // With payment still unpaid, the fixed amount of 100 ends in the canceled toast.
        click(v, R.id.charge_100);
        click(v, R.id.btn_ok);
        waitToast(str(R.string.pay_canceled));

        EditText other = (EditText) v.findViewById(R.id.charge_other);
        // Selecting the other-amount field with nothing typed leaves no amount, so the screen asks
        // for one.
        click(v, R.id.charge_other);
        click(v, R.id.btn_ok);
        assertEquals(str(R.string.pls_choose_amount), toast());

        alipayPays();
        other.setText("50");
        click(v, R.id.btn_ok);
        assertEquals("成功充值50元", text(resultOf(a, 2), R.id.pay_state));
        assertEquals(7000, call(h -> NetAdapterC.getMyYingBao(app, h)).optInt("rmb"));
    }

    @Test
    public void rechargeRecords() {
        signIn();
        ChargeRecordActivity empty = list(ChargeRecordActivity.class, 0);
        View e = empty.findViewById(R.id.recommend_view);
        waitFor("the empty state", () -> e.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.no_charge_record_tips), text(e, R.id.empty_text));
        click(empty.getWindow().getDecorView(), R.id.btn_ok);
        started(ChargeActivity.class);

        // Amounts go to chargeOrder in hundredths: 5000 shows as 50.0 in the record.
        server.paid(call(h -> NetAdapterC.chargeOrder(app, "1", 5000, h)).optString("orderid"));
        ChargeRecordActivity a = list(ChargeRecordActivity.class, 1);
        View row = row((ListView) a.findViewById(R.id.refresh_list_view), 0);
        assertEquals("充值50.0元", text(row, R.id.charge_amount));
        assertEquals(str(R.string.ali_pay), text(row, R.id.charge_type));
        assertTrue(text(row, R.id.charge_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void buyADataPlan() {
        // Only created, with no one signed in: the screen shows the login toast, starts the login
        // fragment and finishes itself.
        FlowChargeActivity out = Robolectric.buildActivity(FlowChargeActivity.class).create().get();
        assertEquals(str(R.string.toast_need_login), toast());
        assertEquals("login", started(ShowFragActivity.class).getStringExtra("fragname"));
        assertTrue(out.isFinishing());

        signIn();
        FlowChargeActivity a = open(FlowChargeActivity.class, new Intent(app, FlowChargeActivity.class));
        View v = a.getWindow().getDecorView();
        EditText phone = (EditText) v.findViewById(R.id.edittext);
        // The phone field is filled with the demo user's last used phone.
        assertEquals("the last phone", DEMO_PHONE, phone.getText().toString());
        GridView grid = (GridView) v.findViewById(R.id.grid_view);
        // The packages and the notice load separately, so the wait covers both.
        waitFor("the packages", () -> grid.getAdapter().getCount() == 3
                && text(v, R.id.flow_charge_notice).length() > 0);
        assertEquals("流量充值，即时到账，全国通用", text(v, R.id.flow_charge_notice));
        assertEquals("即时到账", text(v, R.id.current_flow_tip));
        assertEquals("支付：￥10.0", text(v, R.id.cart_foot_tv1));
        assertEquals("到账：全国通用100M流量，当月有效", text(v, R.id.cart_foot_tv2));
        // A click with a null view picks package 1, and the foot shows its price of 30.0.
        grid.performItemClick(null, 1, 1);
        assertEquals("支付：￥30.0", text(v, R.id.cart_foot_tv1));

        phone.setText("139");
        // The short number "139" reloads the packages, and none come back. Buying again then asks
        // for a package, and an empty phone asks for a number.
        click(v, R.id.btn_buy);
        waitFor("the packages for 139", () -> grid.getAdapter().getCount() == 0);
        click(v, R.id.btn_buy);
        assertEquals(str(R.string.pls_choose_flow), toast());
        phone.setText("");
        click(v, R.id.btn_buy);
        assertEquals(str(R.string.pls_input_phone), toast());
        phone.setText("13900139000");
        // Typing a full number reloads the packages without a click. The first package is chosen
        // again, which shows 10.0.
        waitFor("the packages for the typed phone", () -> grid.getAdapter().getCount() == 3);
        assertEquals("支付：￥10.0", text(v, R.id.cart_foot_tv1));

        alipayPays();
        click(v, R.id.btn_buy);
        assertEquals(str(R.string.flow_charge_succ), text(resultOf(a, 3), R.id.pay_state));
    }

    @Test
    public void dataPlanRecords() {
        signIn();
        // A paid data-plan order for package "F1" gives the one record row checked below.
        server.paid(call(h -> NetAdapterC.flowOrder(app, "1", "F1", DEMO_PHONE, h)).optString("orderid"));
        FlowChargeRecordActivity a = list(FlowChargeRecordActivity.class, 1);
        View row = row((ListView) a.findViewById(R.id.refresh_list_view), 0);
        assertEquals("10元", text(row, R.id.charge_amount));
        assertEquals(DEMO_PHONE, text(row, R.id.charge_flow_phone));
        assertEquals("100M流量", text(row, R.id.charge_flow_title));
        assertTrue(text(row, R.id.charge_date).length() > 0);

        // The right title button is visible on the data-plan records and opens the data-plan
        // screen.
        View right = a.findViewById(R.id.flat_title_righttv);
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        started(FlowChargeActivity.class);
    }
}
