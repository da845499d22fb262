/*
 * Exercises the cart: the detail dialog's count controls and add button, the local cart kept while
 * signed out, its merge into the server cart after sign-in, and the cart screen's count editing,
 * totals, edit mode and deletion. period builds a DuobaoBean from JSON, and dialog shows a
 * DetailDialog whose listener passes the chosen count to YYUtil.addCart. Signed out, adds go to
 * LocalCartUtil's local data, kept as issue*count pairs joined by commas. Signed in, they go to
 * the server and set the badge count. After each test, restoreBilling in the base clears the cart.
 */
package com.peltevo.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.dialog.DetailDialog;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.AnimUtil;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Putting chances in the cart and editing it; the local cart and its merge. */
public class CartTest extends BuyShopTest {

    /**
     * The cart is the ShowFragActivity fragment chosen by fragname "buycart"; the base open lets
     * its first loads settle before rows are read.
     */
    ShowFragActivity openCart() {
        Intent i = new Intent(app, ShowFragActivity.class).putExtra("fragname", "buycart").putExtra("title", "清单");
        return open(ShowFragActivity.class, i);
    }

    static ListView list(ShowFragActivity a) {
        return (ListView) a.findViewById(R.id.refresh_list_view);
    }

    /**
     * tnum is the total needed, unum the number taken and isten the ten-coin flag. The name is "g"
     * plus the gift id.
     */
    static DuobaoBean period(int issueid, int giftid, int tnum, int unum, int isten) {
        return new DuobaoBean("{\"issueid\":" + issueid + ",\"giftid\":" + giftid + ",\"name\":\"g" + giftid
                + "\",\"tnum\":" + tnum + ",\"unum\":" + unum + ",\"isten\":" + isten + "}");
    }

    /** The detail page's dialog, with the detail page's listener: the chosen count goes to YYUtil.addCart. */
    static View dialog(Activity a, int type, DuobaoBean bean) {
        // The unit is 10 for ten-mark goods and 1 otherwise. Add-to-list starts at min(10, left)
        // and take-in-now at one unit. For example, 30 needed and 0 taken leaves 30, so the start
        // is 10.
        int unit = bean.isTenMark() ? 10 : 1;
        int start = type == DetailDialog.TypeAddToList ? Math.min(10, bean.getLeftNum()) : unit;
        DetailDialog dlg = new DetailDialog(a, type, start, bean.getLeftNum(), unit, v -> {
            // The dialog passes the chosen count as the clicked view's tag.
            bean.addcartnum = (Integer) v.getTag();
            YYUtil.addCart(a, bean, null);
        });
        dlg.show(a.getFragmentManager(), "detaildialog");
        // Runs the show transaction at once, so getView returns the dialog's view and not null.
        a.getFragmentManager().executePendingTransactions();
        return dlg.getView();
    }

    @Test
    public void putChancesInTheLocalCartThenTheServerCart() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View dlg = dialog(a, DetailDialog.TypeAddToList, period(1011, 5, 30, 0, 0));
        EditText count = (EditText) dlg.findViewById(R.id.dlgdetail_inputview);
        assertEquals("10", count.getText().toString());
        // One add makes 11, and two minus clicks bring it back to 9.
        click(dlg, R.id.dlgdetail_addbt);
        click(dlg, R.id.dlgdetail_minusbt);
        click(dlg, R.id.dlgdetail_minusbt);
        assertEquals("9", count.getText().toString());
        count.setText("99");
        click(dlg, R.id.dlgdetail_addtolist);
        assertEquals(str(R.string.add_cart_succ), toast());
        // The badge counts periods, not participations, so one period of 30 gives 1.
        assertEquals("the badge", 1, LocalCartUtil.getInstance().getCartNum(app));
        // The typed 99 is cut down to the 30 still left when the period is added.
        assertEquals("clamped to what is left", "1011*30", LocalCartUtil.getInstance().getLocalCountDataForAddCart());

        // The fly animation adds an overlay window holding a copy of the view. Idling 1100 ms lets
        // the animation end and the overlay be removed, which returns the window count to its old
        // value.
        int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
        AnimUtil.startFlyAnimation(a, dlg.findViewById(R.id.dlgdetail_addtolist), dlg.findViewById(R.id.dlgdetail_close));
        assertEquals("the flying copy's overlay", windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
        idle(1100);
        assertEquals(windows, WindowManagerGlobal.getInstance().getViewRootNames().length);

        signIn();
        // A ten-mark period starts at one unit of 10, and minus is disabled because that is the
        // lowest count.
        View takein = dialog(a, DetailDialog.TypeTakeInNow, period(1010, 4, 4990, 200, 1));
        assertEquals("10", text(takein, R.id.dlgdetail_inputview));
        assertFalse(takein.findViewById(R.id.dlgdetail_minusbt).isEnabled());
        // Clears the earlier toast so waitToast only matches the one the server's answer brings.
        ShadowToast.reset();
        click(takein, R.id.dlgdetail_takein);
        waitToast(str(R.string.add_cart_succ));
        assertEquals("the server cart's badge", 1, LocalCartUtil.getInstance().getCartNum(app));
    }

    @Test
    public void theLocalCartIsMergedOnSignIn() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        YYUtil.addCart(a, period(1011, 5, 30, 0, 0), null);
        YYUtil.addCart(a, period(1009, 1, 5999, 476, 0), null);
        ShowFragActivity cart = openCart();
        ListView list = list(cart);
        assertEquals(2, list.getAdapter().getCount());
        // A signed-out add with no chosen count puts 10 in the cart.
        assertEquals("10", text(row(list, 0), R.id.count_edit));
        click(row(list, 1), R.id.count_decrease);
        // Adding period 1009 again adds 10 to the 9 left after the decrease, giving 19.
        YYUtil.addCart(a, period(1009, 1, 5999, 476, 0), null);

        signIn();
        String local = LocalCartUtil.getInstance().getLocalCountDataForAddCart();
        assertEquals("added once more: 9 + 10", "1011*10,1009*19", local);
        // The local pairs go to the server in one addCart. The answer's cart_num becomes the
        // badge, and the local data is cleared so the cart then loads from the server.
        JSONObject merged = call(h -> NetAdapterC.addCart(app, local, h));
        LocalCartUtil.getInstance().setOnLineCartNum(merged.optInt("cart_num"));
        LocalCartUtil.getInstance().clearCart(app);

        cart = openCart();
        ListView server = list(cart);
        waitFor("the server cart", () -> server.getAdapter().getCount() == 2);
        // The server caps the first period's 10 at its per-user maximum of 5.
        assertEquals("the per-user maximum", "5", text(row(server, 0), R.id.count_edit));
        assertEquals("19", text(row(server, 1), R.id.count_edit));
    }

    @Test
    public void reviewAndEditTheCart() {
        signIn();
        call(h -> NetAdapterC.addCart(app, "1011*3,1009*2", h));
        ShowFragActivity a = openCart();
        ListView list = list(a);
        waitFor("the cart", () -> list.getAdapter().getCount() == 2);
        View first = row(list, 0);
        assertEquals("罗技 M330 静音无线鼠标", text(first, R.id.cart_name));
        assertEquals("3", text(first, R.id.count_edit));
        assertEquals("总需30人次，剩余30人次", text(first, R.id.cart_info));
        // The total is the sum of the counts: 3 + 2 = 5 coins.
        assertEquals("共2件商品，总计：5夺宝币", text(a.findViewById(R.id.cart_foot), R.id.cart_foot_tv1));

        click(first, R.id.count_increase);
        click(first, R.id.count_increase);
        assertEquals("5", text(first, R.id.count_edit));
        // A sixth participation is over the per-user maximum of 5, so the count stays and a toast
        // explains it. The total is now 5 + 2 = 7.
        click(first, R.id.count_increase);
        assertEquals("the per-user maximum holds", "5", text(first, R.id.count_edit));
        assertEquals(str(R.string.large_than_maxb), toast());
        assertEquals("共2件商品，总计：7夺宝币", text(a.findViewById(R.id.cart_foot), R.id.cart_foot_tv1));

        // The right title button switches to edit mode and turns into the done label. The foot
        // button then deletes instead of buying.
        click(a.getWindow().getDecorView(), R.id.flat_title_righttv);
        assertEquals(str(R.string.done), text(a.getWindow().getDecorView(), R.id.flat_title_righttv));
        click(a.findViewById(R.id.cart_foot), R.id.btn_buy);
        // Deleting with no row checked only shows a toast.
        assertEquals(str(R.string.no_cart_to_del), toast());

        ((CheckBox) row(list, 1).findViewById(R.id.cart_check)).setChecked(true);
        click(a.findViewById(R.id.cart_foot), R.id.btn_buy);
        // Deletion waits for the confirm dialog's OK; the list then reloads with one row.
        confirmDialog();
        waitFor("the deletion", () -> list.getAdapter().getCount() == 1);
        assertEquals("删除成功", toast());

        ((CheckBox) a.findViewById(R.id.check_all)).setChecked(true);
        click(a.findViewById(R.id.cart_foot), R.id.btn_buy);
        confirmDialog();
        waitFor("the empty cart", () -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.recommend_view).getVisibility());
        assertEquals(str(R.string.your_buycart_empty), text(a.findViewById(R.id.recommend_view), R.id.empty_text));
        assertTrue(toast().contains("清空"));
    }
}
