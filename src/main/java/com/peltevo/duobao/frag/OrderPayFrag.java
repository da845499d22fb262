/*
 * Shows the payment step for one order passed in the fragment arguments under "data", and lets the
 * user pay with the account balance, an external method, or both. Amounts are kept in fen and
 * converted for display by formatFen. Toggling the balance checkbox recomputes how the total is
 * split and whether the external method group is shown, which in turn decides the pay type sent
 * when the confirm button requests payment data. A countdown built from the order's etime shows
 * time left before automatic cancellation and is cancelled in onDestroy.
 */
package com.peltevo.duobao.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.WaitingTask;
import com.peltevo.duobao.beans.OrderPayBean;
import com.peltevo.duobao.beans.PayDataBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.PayUtil;
import com.peltevo.duobao.util.YYUtil;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.Header;

public class OrderPayFrag extends Fragment implements  View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private OrderPayBean mOrderPayBean;
    TextView tv_total_price;
    TextView order_info;
    TextView tv_balance;
    CheckBox check_balance;
    TextView other_pay_price;
    RadioGroup other_pay_group;
    TextView tv_balance_pay;
    TextView confirm_pay_time_down;
    CancelCountDownTimer mCancelCountDownTimer;
    ImageView total_price_right_arr;
    View balance_layout;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.order_pay_frag_layout, container, false);
        initViews(inflater,root);
        
		return root;
	}

    public OrderPayBean getOrderPayBean() {
        return mOrderPayBean;
    }

	private void initViews(LayoutInflater inflater,View root){
        // Without a valid OrderPayBean there is nothing to show, so the user is told and the
        // hosting activity is closed before any view is wired.
        if(getArguments()==null||!getArguments().containsKey("data")||!(getArguments().getSerializable("data")instanceof OrderPayBean)){
            YYUtil.toastUser(getActivity(),R.string.confirm_pay_get_order_failed);
            getActivity().finish();
            return;
        }
        mOrderPayBean = (OrderPayBean) getArguments().getSerializable("data");

        root.findViewById(R.id.btn_ok).setOnClickListener(this);
        confirm_pay_time_down = (TextView) root.findViewById(R.id.confirm_pay_time_down);

        root.findViewById(R.id.total_price_layout).setOnClickListener(this);

        tv_total_price = (TextView) root.findViewById(R.id.tv_total_price);
        order_info = (TextView) root.findViewById(R.id.order_info);
        tv_balance = (TextView) root.findViewById(R.id.tv_balance);
        check_balance = (CheckBox) root.findViewById(R.id.check_balance);
        check_balance.setOnCheckedChangeListener(this);
        other_pay_price = (TextView) root.findViewById(R.id.other_pay_price);
        other_pay_group = (RadioGroup) root.findViewById(R.id.other_pay_group);
        tv_balance_pay = (TextView) root.findViewById(R.id.tv_balance_pay);
        total_price_right_arr = (ImageView) root.findViewById(R.id.total_price_right_arr);
        balance_layout = root.findViewById(R.id.balance_layout);
        balance_layout.setOnClickListener(this);

        tv_total_price.setText(formatFen(mOrderPayBean.ormb));
        if(!TextUtils.isEmpty(mOrderPayBean.oidstr))order_info.setText(mOrderPayBean.oidstr);
        tv_balance.setText(getString(R.string.confirm_pay_t_balance,""+ YYUtil.fenToYuan(mOrderPayBean.wrmb)));
        if(mOrderPayBean.wrmb>0){
            check_balance.setEnabled(true);
            balance_layout.setEnabled(true);
            // Checking the box fires onCheckedChanged, which already calls updatePayInfo; the
            // explicit call below covers a zero balance, where no change event occurs.
            check_balance.setChecked(true);
        }else{
            check_balance.setEnabled(false);
            balance_layout.setEnabled(false);
        }
        updatePayInfo(check_balance.isChecked());
	    
       // etime is treated as seconds; the long literal keeps the millisecond product in long
       // arithmetic, so an etime of 900 gives a 900000 ms countdown that ticks every second.
       mCancelCountDownTimer = new CancelCountDownTimer( mOrderPayBean.etime*1000l,1000l);
       mCancelCountDownTimer.start();
	}
	
	/**
	 * Returns "3" when the external group is hidden (balance covers everything) or nothing in it
	 * is checked; otherwise returns the tag string of the checked radio button, which must
	 * therefore carry a String tag.
	 */
	private String getSelectedPayType(){
	    YYUtil.err(""+other_pay_group.getCheckedRadioButtonId());
	    if(other_pay_group.getVisibility()!=View.VISIBLE){
	        return "3";
	    }else{
    	    // getCheckedRadioButtonId gives -1 when no button is checked, so only a positive id is
    	    // looked up.
    	    if(other_pay_group.getCheckedRadioButtonId()>0){
    	        View r = other_pay_group.findViewById(other_pay_group.getCheckedRadioButtonId());
    	        return (String) r.getTag();
    	    }else{
    	        return "3";
    	    }
	    }
	}

	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
        case R.id.btn_ok:
            // Read once and final so the same pay type reaches both the request and the payment
            // hand-off in the callback.
            final String payType = getSelectedPayType();
            WaitingTask.showWait(confirm_pay_time_down.getContext());
            NetAdapterC.getPaydata(confirm_pay_time_down.getContext(), mOrderPayBean.orderid,
                    payType,check_balance.isChecked()?"1":"0", new AsyncStringHandler(){
                
                        @Override
                        public void onSuccess(int arg0, Header[] arg1, String response) {
                            if(!TextUtils.isEmpty(response)){
                                PayDataBean data = new PayDataBean(response);
                                if(data.isResultSuccess()){
                                    // A positive prmb means part of the price remains for the
                                    // external method, so the returned paystr is passed on to
                                    // PayUtil; otherwise the balance covered the whole order and
                                    // the success page opens directly.
                                    if(data.prmb>0){
                                        PayUtil.getInstance().doPay(getActivity(), mOrderPayBean.orderid, payType, data.paystr,1);
                                    }else{//余额支付成功
                                        YYUtil.jumpPaySucc(getActivity(),1,mOrderPayBean.orderid);
                                    }
                                }else{
                                    YYUtil.toastUser(confirm_pay_time_down.getContext(), data.tip);
                                }
                            }else{
        	                   YYUtil.toastUser(confirm_pay_time_down.getContext(), R.string.network_connect_failed);
                            }
                            // The waiting dialog is closed on every success path, including the
                            // empty-response and server-error toasts.
                            WaitingTask.closeDialog();
                        }
                    
                        @Override
                        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                            WaitingTask.closeDialog();
                            YYUtil.toastUser(confirm_pay_time_down.getContext(), R.string.network_connect_failed);
                        }
                    });
            
            break;
        case R.id.balance_layout:
    	    // Tapping the row toggles the checkbox, which reaches updatePayInfo through
    	    // onCheckedChanged; the row is disabled when the balance is zero.
    	    check_balance.setChecked(!check_balance.isChecked());
            break;
        case R.id.total_price_layout:
            // Toggles the order detail text and flips the arrow to match.
            if(order_info.getVisibility()==View.VISIBLE){
                order_info.setVisibility(View.GONE);
                total_price_right_arr.setImageResource(R.drawable.ic_arr_down_gray);
            }else{
                order_info.setVisibility(View.VISIBLE);
                total_price_right_arr.setImageResource(R.drawable.ic_arr_up_gray);
            }
            break;
        default:
            break;
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView==check_balance){
            updatePayInfo(isChecked);
        }
	    
	}
	
	/**
	 * Example with ormb 1000 and wrmb 300: balance pays 300, 700 is left for the external group,
	 * which is shown. With wrmb 1500 the balance pays 1000 and the group is hidden. Unchecked, the
	 * full 1000 goes to the external method.
	 */
	private void updatePayInfo(boolean checkBSel){
        if(checkBSel){
            if(mOrderPayBean.wrmb>=mOrderPayBean.ormb){
                other_pay_price.setText("");
                tv_balance_pay.setText(formatFen(mOrderPayBean.ormb));
                other_pay_group.setVisibility(View.GONE);
            }else{
                other_pay_price.setText(formatFen(mOrderPayBean.ormb-mOrderPayBean.wrmb));
                tv_balance_pay.setText(formatFen(mOrderPayBean.wrmb));
                other_pay_group.setVisibility(View.VISIBLE);
            }
        }else{
            other_pay_price.setText(formatFen(mOrderPayBean.ormb));
            tv_balance_pay.setText("");
            other_pay_group.setVisibility(View.VISIBLE);
        }
	    
	}
	


    /**
     * Picks the hour pattern for one hour or more, the minute pattern from one minute up to one
     * hour, and the second pattern below a minute. The duration is formatted as a time after the
     * epoch in GMT so its fields read as elapsed time; for example 125000 ms picks the minute
     * pattern with minute 2 and second 5.
     */
    public String formatTimeDown(long timedown){
        String pattern = getString(R.string.time_down_format_hour);
        if(timedown<1000*60*60&&timedown>=1000*60){
            pattern = getString(R.string.time_down_format_minite);
        }else if(timedown<1000*60){
            pattern = getString(R.string.time_down_format_second);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(timedown);
    }
    
    /**
     * Converts fen with YYUtil.fenToYuan and appends the localized currency unit.
     */
    public String formatFen(int fen){
        return YYUtil.fenToYuan(fen)+getString(R.string.yuan);
    }
	
	private class CancelCountDownTimer extends CountDownTimer{

        public CancelCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Only changes the label; this screen sends no cancellation request when the time runs
            // out.
            confirm_pay_time_down.setText(R.string.confirm_pay_auto_canceled);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            confirm_pay_time_down.setText(getString(R.string.confirm_pay_auto_cancel_time_down_format
                    ,formatTimeDown(millisUntilFinished)));
        }
	    
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer write to this fragment's label after it is destroyed;
        // the timer is null if initViews returned early.
        if(mCancelCountDownTimer!=null)mCancelCountDownTimer.cancel();
    }

  
	

}
