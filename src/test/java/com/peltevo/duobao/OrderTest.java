/*
 * Covers checkout, discount tickets, payment and the payment result against the demo shop server.
 * Three helpers build the pages as the app would reach them. confirm() turns the server's
 * submitCart answer into the confirm page's data. pay() fills the cart, places an order and opens
 * the pay page with it. result() opens the result page for an order id and waits until a state is
 * shown. Cart strings are "gid*count" items joined by commas, and amounts from the server count
 * hundredths, so 1800 shows as 18.0.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.peltevo.duobao.beans.ConfirmCartBean;
import com.peltevo.duobao.beans.OrderPayBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Check out, tickets, paying and the payment result. */
public class OrderTest extends BuyShopTest {

    /** The confirm page as the cart's checkout opens it. */
    ConfirmOrderActivity confirm() {
        // The cart must already hold items on the server; this only asks for the checkout data and
        // passes it unchanged.
        JSONObject cart = call(h -> NetAdapterC.submitCart(app, null, h));
        return open(ConfirmOrderActivity.class,
                new Intent(app, ConfirmOrderActivity.class).putExtra("data", new ConfirmCartBean(cart.toString())));
    }

    OrderPayActivity pay(String cart) {
        // Adds the goods, then places an order from the whole cart with no ticket (null), so the
        // order covers everything added.
        call(h -> NetAdapterC.addCart(app, cart, h));
        JSONObject order = call(h -> NetAdapterC.addOrder(app, null, h));
        return open(OrderPayActivity.class,
                new Intent(app, OrderPayActivity.class).putExtra("data", new OrderPayBean(order.toString())));
    }

    PayResultActivity result(String orderid) {
        // order_type 1 is the type the pay page itself passes on, as checked in
        // payAnOrderFromTheWallet.
        PayResultActivity a = open(PayResultActivity.class, new Intent(app, PayResultActivity.class)
                .putExtra("order_type", 1).putExtra("order_id", orderid));
        waitFor("the result", () -> text(a.getWindow().getDecorView(), R.id.pay_state).length() > 0);
        return a;
    }

    @Test
    public void checkOutTheCartAndPlaceTheOrder() {
        signIn();
        // Item 1010 is a ten-coin good, which is why its count is rounded to tens below.
        call(h -> NetAdapterC.addCart(app, "1011*3,1010*10", h));
        ShowFragActivity cart = open(ShowFragActivity.class,
                new Intent(app, ShowFragActivity.class).putExtra("fragname", "buycart"));
        ListView list = (ListView) cart.findViewById(R.id.refresh_list_view);
        waitFor("the cart", () -> list.getAdapter().getCount() == 2);
        EditText ten = (EditText) row(list, 1).findViewById(R.id.count_edit);
        ten.requestFocus();
        ten.setText("23");
        ten.clearFocus();
        // 23 drops to 20 when focus leaves the field, not while typing, so the focus calls are
        // needed for the check to mean anything.
        assertEquals("rounded down to tens on leaving the field", "20", ten.getText().toString());
        click(cart.findViewById(R.id.cart_foot), R.id.btn_buy);
        waitFor("the confirm page", () -> shadowOf(cart).peekNextStartedActivity() != null);

        ConfirmOrderActivity c = open(ConfirmOrderActivity.class, started(ConfirmOrderActivity.class));
        ExpandableListView el = (ExpandableListView) c.findViewById(R.id.expandable_list);
        el.expandGroup(0);
        assertEquals("商品清单（共2件）", text(row(el, 0), R.id.tv_content));
        assertEquals("20人次", text(row(el, 2), R.id.tv_count));
        assertEquals("满10减5", text(row(el, 3), R.id.tv_right));
        assertEquals("2个红包可用", text(row(el, 3), R.id.tv_red));
        // The cart totals 3 + 20 = 23 coins.
        assertEquals("23夺宝币", text(c.findViewById(R.id.expandable_list), R.id.confirm_cart_t_price));
        assertEquals("-5.0元", text(el, R.id.confirm_cart_lucky_monkey_num));
        // 23 coins minus the 5 taken off by the over-10 ticket leaves 18.0.
        assertEquals("实付款：18.0元", text(c.getWindow().getDecorView(), R.id.tv_foot_content));

        click(c.getWindow().getDecorView(), R.id.btn_ok);
        waitFor("the pay page", () -> shadowOf(c).peekNextStartedActivity() != null);
        OrderPayBean order = (OrderPayBean) started(OrderPayActivity.class).getSerializableExtra("data");
        // ormb counts hundredths: 18.0 is 1800.
        assertEquals(1800, order.ormb);
    }

    @Test
    public void noticesWhenTheCartChangesUnderTheConfirmPage() {
        signIn();
        // The first six of period 1008 go into an order that stays unpaid until the confirm page
        // is already open.
        call(h -> NetAdapterC.addCart(app, "1008*6", h));
        String other = call(h -> NetAdapterC.addOrder(app, null, h)).optString("orderid");
        call(h -> NetAdapterC.addCart(app, "1008*10", h));
        ConfirmOrderActivity c = confirm();
        // Paying that other order takes six units of the period while the confirm page still shows
        // the older cart, so its data no longer matches the server.
        call(h -> NetAdapterC.getPaydata(app, other, "3", "1", h));

        click(c.getWindow().getDecorView(), R.id.btn_ok);
        // On confirm, the server trims the cart to what is left and the page shows the change
        // instead of placing the order.
        waitToast(str(R.string.buycart_info_auto_changed));
        ExpandableListView el = (ExpandableListView) c.findViewById(R.id.expandable_list);
        // Only 4 remain of what the cart held, so the total drops to 4 coins and falls under the
        // ticket's 10-coin minimum.
        assertEquals("4夺宝币", text(el, R.id.confirm_cart_t_price));
        assertEquals("the ticket no longer fits", str(R.string.pls_check_ticket), text(row(el, 1), R.id.tv_right));

        // Buys those last units through another paid order, so the next confirm finds the period
        // sold out and the page closes.
        String last = call(h -> NetAdapterC.addOrder(app, null, h)).optString("orderid");
        call(h -> NetAdapterC.getPaydata(app, last, "3", "1", h));
        click(c.getWindow().getDecorView(), R.id.btn_ok);
        waitToast(str(R.string.buycart_info_sell_out));
        assertTrue(c.isFinishing());
    }

    @Test
    public void pickAndDropATicket() {
        signIn();
        call(h -> NetAdapterC.addCart(app, "1009*12", h));
        ConfirmOrderActivity c = confirm();
        ExpandableListView el = (ExpandableListView) c.findViewById(R.id.expandable_list);
        // Row 1 of the list is the ticket line; tapping it opens the ticket picker for a result.
        row(el, 1).performClick();
        Intent pick = started(PickTicketActivity.class);
        PickTicketActivity p = open(PickTicketActivity.class, pick);
        ListView tickets = (ListView) p.findViewById(R.id.refresh_list_view);
        waitFor("the tickets", () -> items(tickets) == 2);
        // The picker opens with the first ticket already checked.
        assertTrue(((CheckBox) row(tickets, 0).findViewById(R.id.ticket_check)).isChecked());
        assertEquals("2.0", text(row(tickets, 1), R.id.ticket_money));
        tickets.performItemClick(row(tickets, 1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Hands the picker's result back by hand, since the picker and the confirm page are only
        // linked through the result intent.
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        assertEquals("立减2元", text(row(el, 1), R.id.tv_right));
        // 12 coins minus the 2-yuan ticket is 10.0.
        assertEquals("实付款：10.0元", text(c.getWindow().getDecorView(), R.id.tv_foot_content));

        row(el, 1).performClick();
        pick = started(PickTicketActivity.class);
        p = open(PickTicketActivity.class, pick);
        // The title's right button closes the picker with no ticket, and the confirm page returns
        // to asking for one and the full 12.0.
        click(p.getWindow().getDecorView(), R.id.flat_title_righttv);
        shadowOf(c).receiveResult(pick, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(str(R.string.pls_check_ticket), text(row(el, 1), R.id.tv_right));
        assertEquals("实付款：12.0元", text(c.getWindow().getDecorView(), R.id.tv_foot_content));

        JSONObject mine = call(h -> NetAdapterC.getCanPickTickets(app, h));
        // Spends each of the two usable tickets on its own twelve-coin order, leaving none.
        for (int i = 0; i < 2; i++) {
            String ticket = mine.optJSONArray("ticket").optJSONObject(i).optString("ticket");
            call(h -> NetAdapterC.addCart(app, "1009*12", h));
            call(h -> NetAdapterC.addOrder(app, ticket, h));
        }
        open(PickTicketActivity.class, pick);
        // With no tickets left, opening the picker only shows a toast.
        waitToast(str(R.string.no_avaliable_lunck_money));
    }

    @Test
    public void payAnOrderFromTheWallet() {
        signIn();
        OrderPayActivity p = pay("1009*18");
        View v = p.getWindow().getDecorView();
        // 18 coins fit inside the 20.0 wallet, so the wallet is ticked, pays all of it, and the
        // other pay ways stay hidden.
        assertEquals("18.0元", text(v, R.id.tv_total_price));
        assertEquals("余额支付（余额20.0元）", text(v, R.id.tv_balance));
        assertTrue(((CheckBox) v.findViewById(R.id.check_balance)).isChecked());
        assertEquals("18.0元", text(v, R.id.tv_balance_pay));
        assertEquals(View.GONE, v.findViewById(R.id.other_pay_group).getVisibility());
        idle(1000);
        // The order must be paid within 15 minutes; after about one second the countdown reads 14
        // minutes and fifty-odd seconds.
        assertTrue(text(v, R.id.confirm_pay_time_down).matches("请在14分5\\d秒内完成支付，超时订单将自动取消"));

        click(v, R.id.btn_ok);
        waitFor("the result page", () -> shadowOf(p).peekNextStartedActivity() != null);
        Intent done = started(PayResultActivity.class);
        assertEquals(1, done.getIntExtra("order_type", 0));
        // 900,000 ms is the full 15 minutes, after which the countdown text reports the order
        // cancelled.
        idle(900_000);
        assertEquals(str(R.string.confirm_pay_auto_canceled), text(v, R.id.confirm_pay_time_down));
    }

    @Test
    public void walletAndOtherPartBillingAndGivingUp() {
        signIn();
        OrderPayActivity p = pay("1009*30");
        View v = p.getWindow().getDecorView();
        // 30 coins against a 20.0 wallet: the wallet pays 20 and another way must pay the other
        // 10.
        assertEquals("20.0元", text(v, R.id.tv_balance_pay));
        assertEquals("10.0元", text(v, R.id.other_pay_price));
        click(v, R.id.balance_layout);
        // Unticking the wallet moves the whole 30 to the other pay way and blanks the wallet
        // amount.
        assertEquals("30.0元", text(v, R.id.other_pay_price));
        assertEquals("", text(v, R.id.tv_balance_pay));
        click(v, R.id.balance_layout);

        click(v, R.id.pay_way_weixin);
        click(v, R.id.btn_ok);
        // The first app pay way is refused before any order change, because its app is not
        // installed here.
        waitToast(str(R.string.wx_pay_not_installed));
        click(v, R.id.pay_way_alipay);
        click(v, R.id.btn_ok);
        // A cancelled app payment goes to tab 3 of the main screen and, once the server settles,
        // gives the wallet share back: rmb 2000 is 20.0.
        waitToast(str(R.string.pay_canceled));
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));
        waitFor("the wallet part back", () -> call(h -> NetAdapterC.getMyYingBao(app, h)).optInt("rmb") == 2000);

        OrderPayActivity back = pay("1009*5");
        assertEquals("余额支付（余额20.0元）", text(back.getWindow().getDecorView(), R.id.tv_balance));
        // Leaving the pay page asks first, and confirming goes to the same tab 3.
        back.onBackPressed();
        confirmDialog();
        assertEquals("3", started(MainActivity.class).getStringExtra("tabidx"));

        // Without its "data" extra, the pay page shows a failure toast and closes.
        OrderPayActivity missing = open(OrderPayActivity.class, new Intent(app, OrderPayActivity.class));
        assertEquals(str(R.string.confirm_pay_get_order_failed), toast());
        assertTrue(missing.isFinishing());
    }

    @Test
    public void thePaymentResultOfAnOrder() {
        signIn();
        alipayPays();
        OrderPayActivity p = pay("1009*10,1011*2");
        // Unticking the wallet sends the whole sum to the other pay way, which alipayPays() set up
        // to succeed.
        click(p.getWindow().getDecorView(), R.id.balance_layout);
        click(p.getWindow().getDecorView(), R.id.btn_ok);
        waitFor("the result page", () -> shadowOf(p).peekNextStartedActivity() != null);
        PayResultActivity r = open(PayResultActivity.class, started(PayResultActivity.class));
        View v = r.getWindow().getDecorView();
        ListView list = (ListView) r.findViewById(R.id.refresh_list_view);
        waitFor("the codes", () -> items(list) == 2);
        assertEquals(str(R.string.pay_rerult_succ), text(v, R.id.pay_state));
        // 10 of 1009 plus 2 of 1011 is 12 times over 2 goods.
        assertEquals("你成功参与了2件商品，共12人次", text(v, R.id.pay_result_detail_tip));
        View first = row(list, 0);
        assertEquals("期号：1009", text(first, R.id.issueid_str));
        assertTrue(text(first, R.id.code1).matches("1\\d{7}"));
        // The first row has ten codes; past six, the sixth slot becomes a link to the full list.
        assertEquals("more than six codes link to the list", str(R.string.view_user_code), text(first, R.id.code6));
        View second = row(list, 1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.code2).getVisibility());
        // The second row has two codes, so slots after the second are INVISIBLE, keeping the grid
        // layout.
        assertEquals(View.INVISIBLE, second.findViewById(R.id.code3).getVisibility());

        click(first, R.id.name);
        assertEquals("1009", started(DetailActivity.class).getStringExtra("gid"));
        // The two actions go to the main screen's tab 0 and to the venture record page with status
        // 0.
        click(v, R.id.pay_result_action1);
        assertEquals("0", started(MainActivity.class).getStringExtra("tabidx"));
        click(v, R.id.pay_result_action2);
        assertEquals("0", started(MyVentureRecordActivity.class).getStringExtra("status"));
    }

    @Test
    public void paymentResultStates() {
        signIn();
        call(h -> NetAdapterC.addCart(app, "1009*30", h));
        String order = call(h -> NetAdapterC.addOrder(app, null, h)).optString("orderid");
        PayResultActivity pending = result(order);
        // An order that is placed but not paid shows the unknown state.
        assertEquals(str(R.string.pay_rerult_unkown), text(pending.getWindow().getDecorView(), R.id.pay_state));

        call(h -> NetAdapterC.payFailed(app, order, h));
        PayResultActivity failed = result(order);
        View v = failed.getWindow().getDecorView();
        assertEquals(str(R.string.pay_rerult_failed), text(v, R.id.pay_state));
        assertEquals("1件商品参与失败", text(v, R.id.pay_result_detail_tip));
        ListView list = (ListView) failed.findViewById(R.id.refresh_list_view);
        // A failed order shows its goods but hides the code block.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.code_layout).getVisibility());

        ShadowToast.reset();
        // Without order_type, the result page rejects the intent with a toast and closes.
        PayResultActivity wrong = open(PayResultActivity.class, new Intent(app, PayResultActivity.class).putExtra("order_id", order));
        assertEquals(str(R.string.pay_result_state_err), toast());
        assertTrue(wrong.isFinishing());
    }
}
