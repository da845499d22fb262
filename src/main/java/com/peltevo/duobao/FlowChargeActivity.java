/*
 * Lets a logged-in user buy a mobile data package for a phone number. Typing an 11-digit number,
 * or pulling to refresh, requests the package list for that number; a refresh also loads banner
 * pictures and a notice line. FlowChargeAdapter shows the packages in the grid. The package in
 * mCheckedChargeItem drives the price lines and the pay button through updatePayInfos.
 * mFlowChargeList is shared by the grid, the click handlers and the request callbacks, and its
 * phone field gates ordering: an order is placed only when the entered number equals the number
 * the list was loaded for.
 */
package com.peltevo.duobao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peltevo.duobao.beans.ChargeDataBean;
import com.peltevo.duobao.beans.FlowChargeItemBean;
import com.peltevo.duobao.beans.FlowChargeList;
import com.peltevo.duobao.beans.FlowChargePromot;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.DisplayUtil;
import com.peltevo.duobao.util.PayUtil;
import com.peltevo.duobao.util.SPUtil;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.AlwaysMarqueeTextView;
import com.peltevo.duobao.views.RefreshListener;
import com.peltevo.duobao.views.RefreshNoFootHelper;
import com.peltevo.duobao.views.slider.SliderBanner;

import java.util.ArrayList;

import org.apache.http.Header;

public class FlowChargeActivity extends AbsFlatTitleActivity implements RefreshListener, ImageSliderAdapter.OnSliderItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Wraps the pull-to-refresh frame; a pull calls startRefresh, and each request path must end
	 * with refreshComplete so the indicator stops.
	 */
	private RefreshNoFootHelper mRefreshHelper;
	SliderBanner mSliderBanner;
	ImageSliderAdapter mSliderAdapter;
	EditText edittext;
	GridView grid_view;
	FlowChargeAdapter mFlowChargeAdapter;
	private RadioGroup pay_group;
	/**
	 * The package the user has chosen. Null means none is chosen, which blanks the price lines and
	 * disables the pay button. It survives a reload only if its setid is still in the new list.
	 */
	private FlowChargeItemBean mCheckedChargeItem;
	private TextView mBottomLine1, mBottomLine2;
	private Button mBtnPay;
	private TextView current_flow_tip;
	private AlwaysMarqueeTextView flow_charge_notice;
	
	/**
	 * Message 1 only ends the refresh animation. It is posted when requestFlowChargeInfo skips the
	 * network call, so a pull still finishes.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:{
				mRefreshHelper.refreshComplete();
				break;
			}
			default:
				break;
			}
		};
	};
	
	private FlowChargeList mFlowChargeList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMainContentView(R.layout.flow_charge_layout);
		// Without login the user is told, sent to the login page through the app scheme link, and
		// this activity finishes; initViews never runs, so no view fields are set.
		if(NetAdapterC.hasLogin(this)){
			initViews();
			String titleString = getString(R.string.chongzhi);
			// A "title" extra replaces the default title.
			if(getIntent() != null && getIntent().hasExtra("title"))
				titleString = getIntent().getStringExtra("title");
			titleFrag.titleTextView.setText(titleString);
			titleFrag.titleRightTextView.setText(R.string.my_flow_charge_list);
			titleFrag.titleRightTextView.setOnClickListener(this);
			titleFrag.titleRightTextView.setVisibility(View.VISIBLE);
			flow_charge_notice = (AlwaysMarqueeTextView)findViewById(R.id.flow_charge_notice);
		}else {
			YYUtil.toastUser(this, R.string.toast_need_login);
			YYUtil.jumpUrl(this, YYUtil.insertScheme(YYUtil.SchemeHostFragpage)+"?fragname=login&title="+getString(R.string.login));
			finish();
		}
	}
	

	private void initViews(){
		mRefreshHelper = new RefreshNoFootHelper(findViewById(R.id.refresh_ptr_frame), this);
		mSliderBanner = (SliderBanner)findViewById(R.id.slider_banner);
		// 调整轮播banner的高度,  banner是640x180
		int bannerW = DisplayUtil.getDisplayWidthPixels(this);
		// Keeps the banner at 640:180. For example, a 1080 px wide screen gives 1080*180/640 = 303
		// px, because integer division drops the .75.
		int bannerh = bannerW * 180 / 640;
		LinearLayout.LayoutParams bannerLp = (LinearLayout.LayoutParams) mSliderBanner.getLayoutParams();
		bannerLp.height = bannerh;
		bannerLp.width = bannerW;
		mSliderBanner.setLayoutParams(bannerLp);
		
		mSliderAdapter = new ImageSliderAdapter(this, R.drawable.banner_empty180);
		mSliderAdapter.setOnSliderItemClickListener(this);
		mSliderBanner.setAdapter(mSliderAdapter);
		
		edittext = (EditText) findViewById(R.id.edittext);
		View contactsView = findViewById(R.id.img_contacts);
		contactsView.setOnClickListener(this);
		grid_view = (GridView) findViewById(R.id.grid_view);
		mFlowChargeAdapter = new FlowChargeAdapter();
		grid_view.setOnItemClickListener(this);
		grid_view.setAdapter(mFlowChargeAdapter);
		
		pay_group = (RadioGroup) findViewById(R.id.other_pay_group);
		mBottomLine1 = (TextView) findViewById(R.id.cart_foot_tv1);
		mBottomLine2 = (TextView) findViewById(R.id.cart_foot_tv2);
		mBtnPay = (Button) findViewById(R.id.btn_buy);
		mBtnPay.setText(R.string.pay_flow_charge_now);
		mBtnPay.setOnClickListener(this);
		current_flow_tip = (TextView)findViewById(R.id.current_flow_tip);
		//默认填充历史手机号到编辑框
		String lastUsedPhone = (String)SPUtil.getInstant(this).get("phone", "");
		if(!TextUtils.isEmpty(lastUsedPhone)){
			edittext.setText(lastUsedPhone);
			edittext.setSelection(edittext.getText().toString().length());
		}
		edittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				//11位数字的手机号，则请求套餐信息
				String phoneString = edittext.getText().toString().trim();
				// Exactly 11 characters after trimming counts as a full number. The keyboard is
				// hidden before the package list is requested.
				if(phoneString.length() == 11){
					//首先隐藏键盘
					hideInput(FlowChargeActivity.this, edittext);
					requestFlowChargeInfo(phoneString);
				}
				// Longer input is cut to its first 11 characters. That setText runs this watcher
				// again, and the nested call sees 11 characters and makes the request. For
				// example, a pasted 12-digit string makes no request at its own length but does on
				// the truncated text.
				if(s != null && s.toString().length() > 11){
					edittext.setText(s.toString().subSequence(0, 11));
					edittext.setSelection(11);
					hideInput(FlowChargeActivity.this, edittext);
				}
			}
		});
		
		mRefreshHelper.init(true);
	}
	
	private void hideInput(Context context, View view){
	InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(view.getWindowToken(),0);
	}
	
	/**
	 * Starts both requests. The package request uses the untrimmed text and ends the refresh at
	 * once if that number's list is already loaded.
	 */
	@Override
	public void startRefresh() {
		//请求促销信息
		requestPromotionInfo();
		//请求套餐信息
		String phoneString = edittext.getText().toString();
		requestFlowChargeInfo(phoneString);
	}

	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The banner plays only while the page is in the foreground and is stopped in onPause.
		mSliderBanner.beginPlay();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		mSliderBanner.stopPlay();
	}
	
	FlowChargePromot mPromotList;
	protected void requestPromotionInfo(){
		NetAdapter.flowChargePromot(this, new AsyncStringHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable error) {
				YYUtil.toastUser(FlowChargeActivity.this, R.string.retry_network_connect);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				// The number of banner dots comes from the picture list, and only the first notice
				// string is shown. On failure only a toast appears.
				mPromotList = new FlowChargePromot(responseString);
				if(mPromotList != null && mPromotList.pics != null)
					mSliderBanner.setDotNum(mPromotList.pics.size());
				if(mPromotList != null && mPromotList.words != null && mPromotList.words.length > 0)
					flow_charge_notice.setText(mPromotList.words[0]);
				setSliderUrllist();
			}
			
		});
	}
	
	private void requestFlowChargeInfo(String phoneString){
		//如果手机号一致，不用请求，直接结束刷新
		if(mFlowChargeList != null && phoneString != null && phoneString.equals(mFlowChargeList.phone)){
			mHandler.sendEmptyMessage(1);
			return;
		}
		// The waiting dialog is closed in both callbacks.
		WaitingTask.showWait(this);
		NetAdapterC.getFlowChargeInfo(this, phoneString, new AsyncStringHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if(!TextUtils.isEmpty(responseString)){
					// The list is replaced even when the server reports failure, so the grid count
					// follows the new response.
					mFlowChargeList = new FlowChargeList(responseString);
					if(mFlowChargeList!=null && mFlowChargeList.isResultSuccess()){
						mFlowChargeAdapter.notifyDataSetChanged();
						if(mFlowChargeList.flowsets!=null){
							boolean isPreSelectExist = false;
							// Keeps the earlier choice by setid, switching to the new bean for it;
							// if nothing was chosen, it picks default_setid. For example, with a
							// previous choice "A", a new list "B","C" and default "C": "A" is not
							// found and is not the default, so the choice is cleared.
							for(FlowChargeItemBean chargeItem:mFlowChargeList.flowsets){
								if(mCheckedChargeItem!=null && mCheckedChargeItem.setid.equals(chargeItem.setid)){
									mCheckedChargeItem = chargeItem;
									isPreSelectExist = true;
								} 
								if(mCheckedChargeItem==null && !TextUtils.isEmpty(mFlowChargeList.default_setid)  && mFlowChargeList.default_setid.equals(chargeItem.setid)){
									mCheckedChargeItem = chargeItem;
								}
							}
							if(mCheckedChargeItem!=null && !isPreSelectExist && !mFlowChargeList.default_setid.equals(mCheckedChargeItem.setid)){
								mCheckedChargeItem = null;
							}
						}else
							mCheckedChargeItem = null;
					}else{
						mCheckedChargeItem = null;
						YYUtil.toastUser(FlowChargeActivity.this, mFlowChargeList.getShowTip(FlowChargeActivity.this));
					}
				}else{
					mCheckedChargeItem = null;
					YYUtil.toastUser(FlowChargeActivity.this, R.string.network_connect_failed);
				}
				// Runs on every successful response, including an empty body or a server error, so
				// the pay area and grid always match the current state.
				updatePayInfos();
				reLayoutGridHeight();
				mRefreshHelper.refreshComplete();
				WaitingTask.closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable error) {
				YYUtil.toastUser(FlowChargeActivity.this, R.string.network_connect_failed);
				mRefreshHelper.refreshComplete();
				WaitingTask.closeDialog();
			}
		});
	}

	/**
	 * Gives the grid an explicit height covering every row, with three packages per row. For
	 * example, 7 packages make 7/3 = 2 rows, plus 1 for the remainder, so 3 rows. Each row is the
	 * item height plus twice the margin.
	 */
	private void reLayoutGridHeight() {
		int height = 0;
		LinearLayout.LayoutParams lpParams = (LinearLayout.LayoutParams) grid_view.getLayoutParams();
		int itemCount = mFlowChargeAdapter.getCount();
		int rowCount = itemCount/3;
		if(itemCount%3!=0)
			rowCount += 1;
		int itemHeight = getResources().getDimensionPixelSize(R.dimen.flow_charge_item_height) + getResources().getDimensionPixelSize(R.dimen.flow_charge_item_margin)*2;
		height = rowCount * itemHeight;
		lpParams.height = height;
		grid_view.setLayoutParams(lpParams);
	}
	
	void setSliderUrllist() {
		if(mPromotList!=null){
			// The adapter gets the same list reference; notifyDataSetChanged and beginPlay then
			// restart the banner with it.
			ArrayList<String> urllist = mPromotList.pics;
			mSliderAdapter.setUrlList(urllist);
		}
		mSliderAdapter.notifyDataSetChanged();
		mSliderBanner.beginPlay();
	}
	
	@Override
	public void onSliderItemClick(View view, int pos) {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Needs a number and a chosen package. If the number differs from the loaded list's
		// number, the list is reloaded instead, and the user must press pay again.
		case R.id.btn_buy: {
				String flowChargePhone = edittext.getText().toString().trim();
				if(TextUtils.isEmpty(flowChargePhone)){
					YYUtil.toastUser(this, R.string.pls_input_phone);
					return;
				}
				if(mCheckedChargeItem == null){
					YYUtil.toastUser(this, R.string.pls_choose_flow);
					return;
				}
				if(mFlowChargeList!=null && flowChargePhone.equals(mFlowChargeList.phone)){
					//支付充值
					final String payType = getSelectedPayType();
					WaitingTask.showWait(pay_group.getContext());
					NetAdapterC.flowOrder(pay_group.getContext(), payType, mCheckedChargeItem.setid, flowChargePhone, new AsyncStringHandler(){
						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {
							WaitingTask.closeDialog();
							if(TextUtils.isEmpty(arg2)){
								YYUtil.toastUser(pay_group.getContext(), R.string.network_connect_failed);
							}else{
								ChargeDataBean chargeData = new ChargeDataBean(arg2);
								if(chargeData.isResultSuccess()){
									// A positive prmb goes to the payment SDK with the server's
									// paystr. Otherwise the order needs no payment, and the
									// success page opens directly with the order id.
									if(chargeData.prmb > 0)
										PayUtil.getInstance().doPay(FlowChargeActivity.this, chargeData.orderid, payType, chargeData.paystr, 3);
									else{
										YYUtil.jumpPaySucc(FlowChargeActivity.this, 3, chargeData.orderid);
									}
								}else{
									YYUtil.toastUser(pay_group.getContext(), chargeData.tip);
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,
								String arg2, Throwable arg3) {
							WaitingTask.closeDialog();
							YYUtil.toastUser(pay_group.getContext(), R.string.network_connect_failed);
						}
					});
				}else{
					//请求一次套餐
					requestFlowChargeInfo(flowChargePhone);
				}
			}
			break;
			// Opens the record page, passing the title through the "title" extra.
			case R.id.flat_title_righttv:{
				//我的充值记录
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.my_flow_charge_list));
				intent.setClass(this, FlowChargeRecordActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.img_contacts:{
				//默认输出的手机号
				String lastUsedPhone = (String)SPUtil.getInstant(FlowChargeActivity.this).get("phone", "");
				edittext.setText(lastUsedPhone);
				edittext.setSelection(edittext.getText().toString().length());
			}
			default:
				break;
		}
	}
	
	/**
	 * Without a chosen package, the tip and both bottom lines are blanked and paying is disabled.
	 * Otherwise the price frmb is converted from fen to yuan and shown in red through
	 * Html.fromHtml.
	 */
	private void updatePayInfos(){
		if(mCheckedChargeItem == null){
			current_flow_tip.setText("");
			mBottomLine1.setText("");
			mBottomLine2.setText("");
			mBtnPay.setEnabled(false);
			return;
		}
		current_flow_tip.setText(mCheckedChargeItem.snote);
		String pay_tip_format = getString(R.string.flow_charge_pay_format, "<font color='#eb3a19'>￥"+YYUtil.fenToYuan(mCheckedChargeItem.frmb)+"</font>");
		mBottomLine1.setText(Html.fromHtml(pay_tip_format));
		mBottomLine2.setText(getString(R.string.flow_charge_got_format, mCheckedChargeItem.fnote));
		mBtnPay.setEnabled(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Ignores taps outside the loaded list. The grid is redrawn so getView moves the
		// highlight.
		if(mFlowChargeList != null && mFlowChargeList.flowsets != null && pos >= 0 && pos< mFlowChargeList.flowsets.size()){
			mCheckedChargeItem = mFlowChargeList.flowsets.get(pos);
			mFlowChargeAdapter.notifyDataSetChanged();
			updatePayInfos();
		}
	}
	
	private String getSelectedPayType() {
		// A checked id above zero means a radio button is selected, and its String tag is the pay
		// type. With none checked, "1" is used.
		return ((pay_group.getCheckedRadioButtonId() > 0) ? (String) pay_group.findViewById(pay_group.getCheckedRadioButtonId()).getTag() : "1");
	}
	
	private class FlowChargeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports zero rows when no list or package set is loaded, which also gives
			// reLayoutGridHeight zero rows.
			return (mFlowChargeList == null || mFlowChargeList.flowsets == null || mFlowChargeList.flowsets.isEmpty()) ? 0 : mFlowChargeList.flowsets.size();
		}

		@Override
		public Object getItem(int pos) {
			// Only called for positions below getCount, so the list is loaded then.
			return mFlowChargeList.flowsets.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				// Inflates and attaches a ViewHolder only for new views; recycled views reuse the
				// holder stored in their tag.
				convertView = LayoutInflater.from(FlowChargeActivity.this).inflate(R.layout.flow_charge_item_layout, null);
				holder = new ViewHolder();
				holder.textView = (TextView)convertView.findViewById(R.id.flow_charge_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			FlowChargeItemBean chargeItem = mFlowChargeList.flowsets.get(pos);
			holder.textView.setText(chargeItem.name);
			// The highlighted background marks the item whose setid equals the chosen package's
			// setid; all others get the normal background.
			if(mCheckedChargeItem!=null && !TextUtils.isEmpty(mCheckedChargeItem.setid) && chargeItem.setid.equals(mCheckedChargeItem.setid))
				holder.textView.setBackgroundResource(R.drawable.flow_charge_item_bg_h);
			else
				holder.textView.setBackgroundResource(R.drawable.flow_charge_item_bg_n);
			return convertView;
		}
		
		private class ViewHolder{
			public TextView textView;
		}
	}
}
