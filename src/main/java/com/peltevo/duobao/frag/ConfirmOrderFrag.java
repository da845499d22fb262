/*
 * Lets the user confirm a cart order, optionally apply one lucky-money ticket, and submit it. A
 * ConfirmCartBean can come from the fragment arguments, the ticket picker's result or a reload via
 * requestInfo, and every one is funnelled through updateData. updateData keeps the last good bean,
 * recomputes the selected ticket, fills the two group titles and the price footer, and redraws
 * ConfirmOrderAdapter. The adapter lists the cart gifts under the first group and shows the ticket
 * choice on the second group row, whose tap opens PickTicketActivity for a result. btn_ok sends
 * the order with the selected ticket id and then either moves on to payment or, if the order is
 * rejected, reloads the cart data.
 */
package com.peltevo.duobao.frag;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.OrderPayActivity;
import com.peltevo.duobao.PickTicketActivity;
import com.peltevo.duobao.R;
import com.peltevo.duobao.WaitingTask;
import com.peltevo.duobao.beans.ConfirmCartBean;
import com.peltevo.duobao.beans.GiftBean;
import com.peltevo.duobao.beans.OrderPayBean;
import com.peltevo.duobao.beans.TicketBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.LocalCartUtil;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class ConfirmOrderFrag extends Fragment implements View.OnClickListener {
    /**
     * Last successful cart bean; the views, the picker intent and the price footer all read from
     * it.
     */
    ConfirmCartBean mConfirmCartBean;
    /**
     * Titles of the two list groups, gifts first and lucky money second. Their count is the
     * adapter's group count.
     */
    String[] mGroupTitles = new String[2];
    private ConfirmOrderAdapter mConfirmOrderAdapter;
    /**
     * Request code for the ticket picker, matched in onActivityResult.
     */
    private final static int REQUEST_PICK_TICKET = 98;
    /**
     * Result code meaning the ticket choice was cleared; onActivityResult then drops mCheckTicket.
     */
    public final static int RESULT_TICKET_CANCELED = 10;
    /**
     * Currently selected ticket, or null for none. Its ticket id goes into the order request and
     * its money into the price footer.
     */
    private TicketBean mCheckTicket;
    TextView confirm_cart_t_price;
    TextView confirm_cart_lucky_monkey_num;
    TextView tv_foot_content;
    /**
     * Number of tickets with match_flag 1. The ticket row only offers a choice, and a tap only
     * opens the picker, when this is above zero.
     */
    private int mMatchTicketCount = 0;
    ExpandableListView mListView;

    // last seen cart price (to notice price changes on refresh)
    private int mLastPrice = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_order_frag_layout, container, false);
        initViews(inflater, view);
        return view;
    }

    private void initViews(LayoutInflater inflater, View view) {
        mListView = (ExpandableListView) view.findViewById(R.id.expandable_list);

        // Footer holding the total, the ticket deduction and the amount to pay, all filled by
        // updatePayInfo.
        View footer = inflater.inflate(R.layout.confirm_cart_total_info, null);
        mListView.addFooterView(footer);
        // The built-in indicator is removed; getGroupView draws its own right_arror image instead.
        mListView.setGroupIndicator(null);

        mConfirmOrderAdapter = new ConfirmOrderAdapter();
        mListView.setAdapter(mConfirmOrderAdapter);

        confirm_cart_t_price = (TextView) view.findViewById(R.id.confirm_cart_t_price);
        confirm_cart_lucky_monkey_num = (TextView) view
                .findViewById(R.id.confirm_cart_lucky_monkey_num);
        tv_foot_content = (TextView) view.findViewById(R.id.tv_foot_content);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        // Arguments without a "data" bean leave the screen unfilled until a later updateData.
        if (getArguments() != null && getArguments().containsKey("data")) {
            updateData(getArguments());
        }
    }

    private void updateData(Bundle b) {
        if (b != null && b.containsKey("data")) {
            ConfirmCartBean ccb = (ConfirmCartBean) b.getSerializable("data");

            // A null or failed bean is ignored, and the previous mConfirmCartBean is reused for
            // the rest of this update.
            if (ccb != null && ccb.isResultSuccess()) {
                mConfirmCartBean = ccb;
            }

            // The ticket selection is recomputed before the footer because updatePayInfo reads
            // mCheckTicket.
            computeDefaultTicket();

            mGroupTitles[0] = getString(R.string.confirm_cart_group_title_gifts_info,
                    mConfirmCartBean.cart_num);
            mGroupTitles[1] = getString(R.string.my_lucky_money);

            updatePayInfo();
            if (mConfirmOrderAdapter != null) {
                mConfirmOrderAdapter.notifyDataSetChanged();
            }

            // also check if sell out
            if (mConfirmCartBean.cart_price == 0) {
                // A cart price of 0 is taken as sold out: the user is told and the activity
                // closes.
                YYUtil.toastUser(confirm_cart_t_price.getContext(),
                        R.string.buycart_info_sell_out);
                getActivity().finish();
            } else if (mLastPrice != -1 && mLastPrice != mConfirmCartBean.cart_price) {
                // A price that changes after the first fill, e.g. 10 then 12, only triggers a
                // toast; the footer already shows the new price.
                YYUtil.toastUser(confirm_cart_t_price.getContext(),
                        R.string.buycart_info_auto_changed);
            }
            // Recorded after the checks so the next update compares against this price.
            mLastPrice = mConfirmCartBean.cart_price;
        }
    }

    /**
     * Counts matching tickets (match_flag 1). On the first fill it selects the server's
     * default_ticket when it is among them; later a picked or dropped ticket stays. It clears the
     * selection when no matching ticket has the selected id.
     */
    private void computeDefaultTicket() {
        // Set to true only if the current selection is found among the matching tickets; otherwise
        // the selection is cleared at the end.
        boolean hasChecked = false;
        // we have default ticket from server
        // see if in available list
        if (mConfirmCartBean != null && mConfirmCartBean.ticket != null
                && mConfirmCartBean.ticket.size() != 0) {
            int match = 0;
            for (TicketBean tb : mConfirmCartBean.ticket) {
                if (tb.match_flag == 1) {
                    // E.g. tickets A (match 1), B (match 0) and C (match 1) with default A give A
                    // selected and a count of 2 on the first fill.
                    if (mLastPrice == -1 && tb.ticket.equals(mConfirmCartBean.default_ticket)) {
                        mCheckTicket = tb;
                    }
                    match++;
                }
                // A choice made in the picker survives a reload only if a matching ticket with the
                // same id is still listed. In the example above, a picked B would be cleared.
                if (tb.ticket != null && mCheckTicket != null
                        && tb.ticket.equals(mCheckTicket.ticket) && tb.match_flag == 1)
                    hasChecked = true;
            }
            mMatchTicketCount = match;
        } else {
            // With no tickets at all, nothing can be selected.
            mCheckTicket = null;
        }

        if (hasChecked == false)
            mCheckTicket = null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.confirm_order_group_root:
            // The picker gets the full ticket list plus the selected id to mark.
            if (mMatchTicketCount > 0) {
                Intent intent = new Intent();
                intent.putExtra("data", mConfirmCartBean.ticket);
                if (mCheckTicket != null) {
                    intent.putExtra("checked_tid", mCheckTicket.ticket);
                }
                intent.putExtra("title", getString(R.string.choose_ticket));
                intent.putExtra("ext_action", TicketListFrag.ACTION_PICK_TICKET);
                intent.setClass(mListView.getContext(), PickTicketActivity.class);
                startActivityForResult(intent, REQUEST_PICK_TICKET);
            }
            break;
        case R.id.btn_ok:
            // The wait dialog is closed in both callbacks.
            WaitingTask.showWait(v.getContext());
            // Sends the selected ticket id, or null to order without a ticket.
            NetAdapterC.addOrder(mListView.getContext(),
                    mCheckTicket == null ? null : mCheckTicket.ticket,
                    new AsyncStringHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String content) {
                            WaitingTask.closeDialog();
                            // An empty body is reported as a network failure.
                            if (TextUtils.isEmpty(content)) {
                                YYUtil.toastUser(mListView.getContext(),
                                        R.string.network_connect_failed);
                            } else {
                                OrderPayBean opf = new OrderPayBean(content);

                                if (opf.isResultSuccess()) {
                                    // The local cart is cleared as soon as the server accepts the
                                    // order, before any payment.
                                    LocalCartUtil.getInstance().clearCart(v.getContext());

                                    // A positive ormb is an amount still to pay in
                                    // OrderPayActivity; otherwise jumpPaySucc shows success with
                                    // the order id.
                                    if (opf.ormb > 0) {
                                        // goto orderpay page to continue paying
                                        Intent intent = new Intent(mListView.getContext(),
                                                OrderPayActivity.class);
                                        intent.putExtra("data", opf);
                                        startActivity(intent);
                                    } else {
                                        // already pay with lucky money
                                        YYUtil.jumpPaySucc(getActivity(), 1, opf.orderid);
                                    }

                                } else {
                                    if (opf != null) {
                                        YYUtil.toastUser(mListView.getContext(),
                                                opf.getShowTip(mListView.getContext()));
                                    } else {
                                        YYUtil.toastUser(mListView.getContext(),
                                                mListView.getContext().getString(
                                                        R.string.network_connect_failed));
                                    }
                                    // A rejected order reloads the cart and tickets, so changed
                                    // prices or tickets reach the screen through updateData and
                                    // its price-change toast.
                                    requestInfo();
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable throwable) {
                            WaitingTask.closeDialog();
                            YYUtil.toastUser(mListView.getContext(),
                                    R.string.network_connect_failed);
                        }
                    });
            break;
        default:
            break;
        }
    }

    private class ConfirmOrderAdapter extends BaseExpandableListAdapter {

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // Group views are reused across both positions, so each branch below resets the arrow,
            // right-hand text and red badge.
            GroupViewHolder tholder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mListView.getContext()).inflate(
                        R.layout.confirm_order_group_item, null);

                tholder = new GroupViewHolder();
                tholder.right_arror = (ImageView) convertView.findViewById(R.id.right_arror);
                tholder.tv_right = (TextView) convertView.findViewById(R.id.tv_right);
                tholder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                tholder.tv_red = (TextView) convertView.findViewById(R.id.tv_red);
                // Every group row sends its clicks to onClick, but only the second row is made
                // clickable below.
                convertView.setOnClickListener(ConfirmOrderFrag.this);
                convertView.setTag(tholder);
            } else {
                tholder = (GroupViewHolder) convertView.getTag();
            }

            tholder.tv_content.setText(mGroupTitles[groupPosition]);

            if (groupPosition == 0) {
                // The gifts group stays non-clickable so the list's own expand and collapse
                // handles its taps; the arrow points up or down to match.
                convertView.setClickable(false);
                tholder.right_arror.setVisibility(View.VISIBLE);
                if (tholder.right_arror.getVisibility() == View.VISIBLE) {
                    if (isExpanded) {
                        tholder.right_arror.setImageResource(R.drawable.ic_arr_up_gray);
                    } else {
                        tholder.right_arror.setImageResource(R.drawable.ic_arr_down_gray);
                    }
                }
                tholder.tv_right.setText("");
                tholder.tv_red.setVisibility(View.GONE);
            } else if (groupPosition == 1) {
                // The ticket row is clickable so its taps reach onClick, which opens the picker.
                convertView.setClickable(true);
                // With no tickets, or none matching, the row shows the no-lucky-money text and
                // hides the arrow and the badge.
                if (mConfirmCartBean == null || mConfirmCartBean.ticket == null
                        || mConfirmCartBean.ticket.size() == 0 || mMatchTicketCount == 0) {
                    tholder.right_arror.setVisibility(View.INVISIBLE);
                    tholder.tv_right.setText(R.string.no_avaliable_lunck_money);
                    tholder.tv_red.setText("");
                    tholder.tv_red.setVisibility(View.GONE);
                } else {
                    tholder.right_arror.setVisibility(View.VISIBLE);
                    if (mCheckTicket == null) {
                        tholder.tv_right.setText(R.string.pls_check_ticket);
                    } else {
                        tholder.tv_right.setText(mCheckTicket.info_short);
                    }
                    tholder.tv_red.setVisibility(View.VISIBLE);
                    // The badge shows the matching-ticket count from computeDefaultTicket.
                    tholder.tv_red.setText(getString(R.string.available_ticket_format,
                            mMatchTicketCount));
                    tholder.right_arror.setImageResource(R.drawable.ic_more);
                }
            }

            return convertView;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            // Always 2, the length of mGroupTitles.
            return mGroupTitles.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Only the gifts group has children, one per cart entry. The ticket group has none, so
            // getChildView is only asked for group 0.
            if (groupPosition == 0 && mConfirmCartBean != null && mConfirmCartBean.cart != null) {
                return mConfirmCartBean.cart.size();
            }
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View v = null;
            if (groupPosition == 0) {
                GiftViewHolder holder = null;
                if (convertView != null) {
                    holder = (GiftViewHolder) convertView.getTag();
                    v = convertView;
                } else {
                    v = LayoutInflater.from(mListView.getContext()).inflate(
                            R.layout.confirm_order_gift_item, null);
                    holder = new GiftViewHolder();
                    holder.tv_count = (TextView) v.findViewById(R.id.tv_count);
                    holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
                    holder.tv_root = v.findViewById(R.id.tv_root);
                    v.setTag(holder);
                }

                GiftBean gb = mConfirmCartBean.cart.get(childPosition);
                holder.tv_name.setText(gb.name);

                // The gift count is wrapped in a coloured font tag and rendered through
                // Html.fromHtml.
                String count = getString(R.string.count_format, "<font color ='#dc3c12'>" + gb.num
                        + "</font>");
                holder.tv_count.setText(Html.fromHtml(count));

                // The last gift in the group gets its own background.
                if (isLastChild) {
                    holder.tv_root.setBackgroundResource(R.drawable.confirm_cart_gift_bg_last);
                } else {
                    holder.tv_root.setBackgroundResource(R.drawable.confirm_cart_gift_bg);
                }
            }

            return v;
        }

        class GroupViewHolder {

            ImageView right_arror;
            TextView tv_right;
            TextView tv_content;
            TextView tv_red;
        }

        class GiftViewHolder {
            TextView tv_name;
            TextView tv_count;
            View tv_root;
        }
    }

    private void updatePayInfo() {
        // Fills the footer: cart_price with the yingbaobi unit, the ticket money shown as a
        // deduction, and the amount left to pay.
        int cMony = 0;
        if (mCheckTicket != null) {
            cMony = mCheckTicket.money;
        }
        confirm_cart_t_price.setText(mConfirmCartBean.cart_price + getString(R.string.yingbaobi));
        confirm_cart_lucky_monkey_num.setText("-" + YYUtil.fenToYuan(cMony)
                + getString(R.string.yuan));

        // cart_price is multiplied by 100 before the ticket money is subtracted, and the
        // difference is passed to fenToYuan. E.g. cart_price 10 with ticket money 300 gives 1000 -
        // 300 = 700. A ticket worth more than the cart gives a negative difference, which the next
        // line clamps to 0.
        double lastPay = YYUtil.fenToYuan(mConfirmCartBean.cart_price * 100 - cMony);
        lastPay = lastPay < 0 ? 0 : lastPay;

        String payStr = getString(R.string.pay_count_format) + "<font color ='#dc3c12'>" + lastPay
                + getString(R.string.yuan) + "</font>";
        tv_foot_content.setText(Html.fromHtml(payStr));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_PICK_TICKET == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The picked ticket is stored first so that computeDefaultTicket, run by
                // updateData, can keep it if it still matches.
                if (data.hasExtra("ticket")) {
                    mCheckTicket = (TicketBean) data.getSerializableExtra("ticket");
                }
                // updateData only re-renders if the extras carry a "data" cart bean.
                updateData(data.getExtras());
            } else if (RESULT_TICKET_CANCELED == resultCode) {
                mCheckTicket = null;
                updateData(data.getExtras());
                // Redraws the ticket row even when the extras carry no "data" bean, in which case
                // updateData does nothing.
                mConfirmOrderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void requestInfo() {
        // Reloads the cart and its tickets. A successful bean is wrapped in a Bundle under "data"
        // so it takes the same updateData path as the arguments, and a failure leaves the screen
        // as it is.
        NetAdapterC.getCanPickTickets(mListView.getContext(), new AsyncStringHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                ConfirmCartBean ccb = new ConfirmCartBean(content);
                if (ccb != null && ccb.isResultSuccess()) {
                    Bundle b = new Bundle();
                    b.putSerializable("data", ccb);
                    updateData(b);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                // just silent
            }
        }
                );
    }
}
