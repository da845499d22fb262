/*
 * A charge screen where the user picks a preset amount or types one, picks a payment type and
 * places a charge order. The amount fields act as selectable tiles: onClick and the focus listener
 * pass the chosen field to handleAmountClick, which moves the highlight and keeps the field in
 * checked_amount. On OK the amount is read and sent with the pay type through
 * NetAdapterC.chargeOrder while a wait dialog shows. The response then starts a payment through
 * PayUtil, jumps straight to the success page, or shows the server's tip.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.peltevo.duobao.R;
import com.peltevo.duobao.WaitingTask;
import com.peltevo.duobao.beans.ChargeDataBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.PayUtil;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class ChargeFrag extends Fragment implements View.OnClickListener {
    private EditText charge_20;
    private EditText charge_50;
    private EditText charge_100;
    private EditText charge_200;
    private EditText charge_500;
    private EditText charge_other;
    private EditText checked_amount;
    private RadioGroup pay_group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charge_frag_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        charge_20 = (EditText) view.findViewById(R.id.charge_20);
        charge_50 = (EditText) view.findViewById(R.id.charge_50);
        charge_100 = (EditText) view.findViewById(R.id.charge_100);
        charge_200 = (EditText) view.findViewById(R.id.charge_200);
        charge_500 = (EditText) view.findViewById(R.id.charge_500);
        charge_other = (EditText) view.findViewById(R.id.charge_other);
        pay_group = (RadioGroup) view.findViewById(R.id.other_pay_group);

        charge_20.setOnClickListener(this);
        charge_50.setOnClickListener(this);
        charge_100.setOnClickListener(this);
        charge_200.setOnClickListener(this);
        charge_500.setOnClickListener(this);
        charge_other.setOnClickListener(this);
        // The 20 tile is selected by default, so handleAmountClick always has a previous tile to
        // reset.
        checked_amount = charge_20;
        // hide input in default
        view.findViewById(R.id.hide_text).requestFocus();
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        ((Button) view.findViewById(R.id.btn_ok)).setText(R.string.charge_now);
        charge_other.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the free-amount field selects it, just as tapping it does.
                if (hasFocus) {
                    handleAmountClick((EditText) v);
                }
            }
        });
        // 限制最多7位
        charge_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                String more = s.toString();
                // Setting the text runs this watcher again, but the text then has 7 characters, so
                // it doesn't loop. Seven digits times 100 is at most 999,999,900, which still fits
                // in an int.
                if (more.length() > 7) {
                    charge_other.setText(s.toString().subSequence(0, 7));
                    charge_other.setSelection(charge_other.getText().length());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.charge_20:
        case R.id.charge_50:
        case R.id.charge_100:
        case R.id.charge_200:
        case R.id.charge_500:
            handleAmountClick((EditText) v);
            break;
        case R.id.charge_other:
            handleAmountClick((EditText) v);
            break;
        case R.id.btn_ok:
            int amount = 0;
            // Empty text, a non-number or a preset without a tag throws here, which leaves amount
            // at 0.
            try {
                if (checked_amount != null) {
                    if (checked_amount == charge_other) {
                        // The free amount is multiplied by 100, so entering 15 gives 1500; a
                        // preset's tag is used as it is, so it must already be in that unit.
                        amount = Integer.parseInt(checked_amount.getText().toString()) * 100;
                    } else {
                        amount = Integer.parseInt(checked_amount.getTag().toString());
                    }
                }
            } catch (Exception e) {
            }
            // Zero or negative amounts stop here with a prompt.
            if (amount < 1) {
                // 请选择充值金额
                YYUtil.toastUser(pay_group.getContext(), R.string.pls_choose_amount);
                return;
            }
            // This is final because the response callback reads it.
            final String payType = getSelectedPayType();
            // Both callbacks close this wait dialog before doing anything else.
            WaitingTask.showWait(pay_group.getContext());
            NetAdapterC.chargeOrder(pay_group.getContext(), payType, amount, new AsyncStringHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    WaitingTask.closeDialog();
                    // An empty body is reported the same way as a network failure.
                    if (TextUtils.isEmpty(responseBody)) {
                        YYUtil.toastUser(pay_group.getContext(), R.string.network_connect_failed);
                    } else {
                        ChargeDataBean mData = new ChargeDataBean(responseBody);
                        if (mData.isResultSuccess()) {
                            // A positive prmb means money is still due, so payment starts with the
                            // order's paystr; otherwise the charge is already complete.
                            if (mData.prmb > 0) {
                                PayUtil.getInstance().doPay(getActivity(), mData.orderid, payType, mData.paystr, 2);
                            } else {
                                // 支付成功
                                YYUtil.jumpPaySucc(getActivity(), 2, mData.orderid);
                            }
                        } else {
                            // 充值失败 提示
                            YYUtil.toastUser(pay_group.getContext(), mData.tip);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                    WaitingTask.closeDialog();
                    YYUtil.toastUser(pay_group.getContext(), R.string.network_connect_failed);
                }
            });
            break;

        default:
            break;
        }
    }

    private void handleAmountClick(EditText view) {
        // The old tile's background is reset before the new one is highlighted; clicking the
        // selected tile again just leaves it highlighted.
        checked_amount.setBackgroundResource(R.drawable.charge_amount_bg_n);
        view.setBackgroundResource(R.drawable.charge_amount_bg_h);
        checked_amount = view;
    }

    private String getSelectedPayType() {
        YYUtil.err(pay_group.getCheckedRadioButtonId() + "");
        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls back to the pay
        // type "1".
        if (pay_group.getCheckedRadioButtonId() > 0) {
            // Each radio button carries its pay type as a string tag.
            return (String) pay_group.findViewById(pay_group.getCheckedRadioButtonId()).getTag();
        }
        return "1";
    }
}
