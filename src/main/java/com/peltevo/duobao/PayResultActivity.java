/*
 * Shows the outcome of a payment and picks one of three modes from the "order_type" extra. Type 2,
 * a recharge, and type 3, a flow charge, each fetch a single status once from initViews and hide
 * the detail list. Any other type is a bet order: the refresh list fetches the per-issue results,
 * fills the header through updateAfterBetPayInfo and renders each issue through
 * PayResultDetailAdapter. The parsed mAfterPayBetResult is shared by the header code and the
 * adapter. Clicks on the action buttons and on views inside the list rows all come back to
 * onClick, which routes them by view id.
 */
package com.peltevo.duobao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.peltevo.duobao.beans.AfterPayBetItemBean;
import com.peltevo.duobao.beans.AfterPayBetResult;
import com.peltevo.duobao.beans.ChargeResultBean;
import com.peltevo.duobao.dialog.UserCodeDialog;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class PayResultActivity extends AbsFlatTitleActivity implements View.OnClickListener, RefreshListener{
	/**
	 * 2 means recharge, 3 means flow charge, and any other value is treated as a bet order; the
	 * checks in initViews, onBackPressed, onClick and startRefresh all branch on this.
	 */
	private int mOrderType;
	private String mOrderid;
	RefreshListViewHelper mRefreshListView;
	PayResultDetailAdapter mPayResultDetailAdapter;
	/**
	 * Latest parsed bet result; stays null until the first successful response, and getCount
	 * returns 0 while it is null or has no issue list.
	 */
	AfterPayBetResult mAfterPayBetResult;
	
	private View list_parent;
	private TextView pay_state, pay_state_tips;
	private View pay_action_layout, pay_result_detail_layout;
	private TextView pay_result_detail_tip;
	/**
	 * Set to the number of issues in the last bet result and passed as the offset of the next
	 * request.
	 */
	int mStartNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras are required; without them the screen shows an error toast and closes before
		// any layout is set.
		if (getIntent() == null || !getIntent().hasExtra("order_type") || !getIntent().hasExtra("order_id")) {
			YYUtil.toastUser(this, R.string.pay_result_state_err);
			finish();
			return;
		}
		mOrderType = getIntent().getIntExtra("order_type", 1);
		mOrderid = getIntent().getStringExtra("order_id");
		addMainContentView(R.layout.pay_result_layout);
		initViews();
	}

	private void initViews() {
		pay_state = (TextView) findViewById(R.id.pay_state);
		pay_state_tips = (TextView) findViewById(R.id.pay_state_tips);
		pay_state_tips = (TextView) findViewById(R.id.pay_state_tips);
		pay_action_layout = findViewById(R.id.pay_action_layout);
		pay_result_detail_layout = findViewById(R.id.pay_result_detail_layout);
		pay_result_detail_tip = (TextView) findViewById(R.id.pay_result_detail_tip);
		list_parent = findViewById(R.id.list_parent);
		mRefreshListView = new RefreshListViewHelper(this, this);
		mRefreshListView.init(true);
		mPayResultDetailAdapter = new PayResultDetailAdapter(this);
		mRefreshListView.mContentView.setAdapter(mPayResultDetailAdapter);
		
		findViewById(R.id.pay_result_action1).setOnClickListener(this);
		findViewById(R.id.pay_result_action2).setOnClickListener(this);
		// Button captions and which sections show depend on the order type, and only the two
		// charge types start their request here; bet orders wait for the refresh list to call
		// startRefresh.
		if (mOrderType == 2) {
			pay_result_detail_layout.setVisibility(View.GONE);
			((TextView) findViewById(R.id.pay_result_action1)).setText(R.string.back_home_page);
			((TextView) findViewById(R.id.pay_result_action2)).setText(R.string.view_charge_record);
			pay_state_tips.setVisibility(View.GONE);
			requestCharegeResult();
		} else if (mOrderType == 3) {
			pay_result_detail_layout.setVisibility(View.GONE);
			((TextView) findViewById(R.id.pay_result_action1)).setText(R.string.back_home_page);
			((TextView) findViewById(R.id.pay_result_action2)).setText(R.string.view_flow_record);
			pay_state_tips.setVisibility(View.GONE);
			requestFlowChargeResult();
		} else {
			pay_result_detail_layout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.pay_result_action1)).setText(R.string.goon_bet);
			((TextView) findViewById(R.id.pay_result_action2)).setText(R.string.view_bet_record);
			pay_state_tips.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Charge results use the normal back; bet results go to the home page instead of returning
		// to the payment screen.
		if (mOrderType == 2) {
			super.onBackPressed();
		} else if (mOrderType == 3) {
			super.onBackPressed();
		} else {
			goToHomePage();
		}
	}
	
	private void goToHomePage() {
		Intent intent = new Intent(); 
		intent.setClass(this, MainActivity.class);
		intent.putExtra("tabidx", "0");
		// CLEAR_TOP makes an existing MainActivity in the task come to the front, finishing the
		// activities above it, this one included.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back key and this button lead to the home page through goToHomePage.
		case R.id.pay_result_action1:
			goToHomePage();
			break;

		case R.id.pay_result_action2:
			if (mOrderType == 2) {
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.my_recharge_list));
				intent.setClass(this, ChargeRecordActivity.class);
				startActivity(intent);
			} else if (mOrderType == 3) {
				Intent intent = new Intent();
				intent.putExtra("title", getString(R.string.my_flow_charge_list));
				intent.setClass(this, FlowChargeRecordActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(this, MyVentureRecordActivity.class);
				intent.putExtra("status", "0");
				startActivity(intent);
			}
			break;
		case R.id.name:
			// The row's name view carries an item bean as its tag only in the success case of
			// setViewHolder; the instanceof check ignores views whose tag is unset.
			if (v.getTag() != null && v.getTag() instanceof AfterPayBetItemBean) {
				AfterPayBetItemBean bean = (AfterPayBetItemBean) v.getTag();
				String url2 = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid=" + bean.issueid;
				YYUtil.jumpUrl((Activity)v.getContext(), url2);
			}
			break;
		// code6 is the "view all codes" link only when its tag is the item bean; otherwise it
		// holds "" and a tap does nothing.
		case R.id.code6:
			if (v.getTag() != null && v.getTag() instanceof AfterPayBetItemBean) {
				AfterPayBetItemBean bean = (AfterPayBetItemBean) v.getTag();
				UserCodeDialog diag = new UserCodeDialog(v.getContext(), bean.usercode);
				diag.show(getFragmentManager(), "user_code_dlg");
			}
			break;
		}
	}

	@Override
	public void startRefresh() {
		// Charge orders fetch their result once in initViews and have no list to refresh.
		if (mOrderType == 2 || mOrderType == 3) {
			return;
		}
		NetAdapterC.getResultAfterBetPay(PayResultActivity.this, mOrderid, mStartNum, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				YYUtil.err("getResultAfterBetPay content:" + content);
				mAfterPayBetResult = new AfterPayBetResult(content);
				// A missing or empty issue list counts as empty; e.g. three issues give isEmpty
				// false and mStartNum 3.
				boolean isEmpty = mAfterPayBetResult.issue == null || mAfterPayBetResult.issue.isEmpty();
				if (mAfterPayBetResult.issue != null) {
					mStartNum = mAfterPayBetResult.issue.size();
				}
				mRefreshListView.refreshComplete();
				mRefreshListView.loadMoreFinish(isEmpty, false);
				// The list is redrawn from whatever was parsed, even if the result reports
				// failure; the header is updated only on success.
				mPayResultDetailAdapter.notifyDataSetChanged();
				if (mAfterPayBetResult.isResultSuccess()) {
					updateAfterBetPayInfo();
				} else {
					YYUtil.toastUser(PayResultActivity.this, mAfterPayBetResult.getShowTip(PayResultActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(PayResultActivity.this, R.string.retry_network_connect);
				mRefreshListView.refreshComplete();
			}
		});
		
	}

	/**
	 * Left empty: the bet result list is not paged.
	 */
	@Override
	public void onLoadMore() {
	}
	
	private void updateAfterBetPayInfo() {
		if (mAfterPayBetResult != null) {
			// res_flg picks the header: 0 failed, 1 succeeded, 2 unknown; other values leave the
			// texts unchanged. The counts are wrapped in font tags and rendered through
			// Html.fromHtml so they appear in the highlight colour.
			switch (mAfterPayBetResult.res_flg) {
			case 0:
				pay_state.setText(R.string.pay_rerult_failed);
				pay_state_tips.setText(R.string.pay_rerult_tips_failed);
				pay_result_detail_tip.setText(Html.fromHtml(getString(R.string.pay_result_detail_tips_failed, 
						"<font color='#dc3c12'>" + mAfterPayBetResult.inum + "</font>")));
				break;

			case 1:
				pay_state.setText(R.string.pay_rerult_succ);
				pay_state_tips.setText(R.string.pay_rerult_tips_succ);
				pay_result_detail_tip.setText(Html.fromHtml(getString(R.string.pay_result_detail_tips_succ, 
						"<font color='#dc3c12'>" + mAfterPayBetResult.inum + "</font>", "<font color='#dc3c12'>" + mAfterPayBetResult.bnum + "</font>")));
				break;
				
			case 2:
				pay_state.setText(R.string.pay_rerult_unkown);
				pay_state_tips.setText(R.string.pay_rerult_tips_unkown);
				pay_result_detail_tip.setText("");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adapter over mAfterPayBetResult.issue with one row per issue; it reads the outer field on
	 * each call, so notifyDataSetChanged after a new response is enough to refresh it.
	 */
	private class PayResultDetailAdapter extends AbsViewHolderAdapter {

		public PayResultDetailAdapter(Context context) {
			super(context, R.layout.pay_result_detail_item);
		}

		@Override
		public int getCount() {
			return mAfterPayBetResult != null && mAfterPayBetResult.issue != null ? mAfterPayBetResult.issue.size() : 0; 
		}

		@Override
		public ViewHolder generateViewHolder(View view) {
			return new PayResultDetailViewHolder(view);
		}

		@Override
		public void setViewHolder(int pos, View baseView,
				ViewHolder holder, boolean isNew) {
			PayResultDetailViewHolder viewHolder = (PayResultDetailViewHolder) holder;
			AfterPayBetItemBean bean = mAfterPayBetResult.issue.get(pos);
			viewHolder.count.setText(Html.fromHtml("<font color='#dc3c12'>" + bean.issue_bnum + "</font>" + getString(R.string.person_count)));
			viewHolder.name.setText(bean.name);
			viewHolder.issueid_str.setText(getString(R.string.issueid_format, bean.issueid));
			// Row layout follows the overall res_flg, not a flag per item.
			switch (mAfterPayBetResult.res_flg) {
			case 0:
				viewHolder.code_layout.setVisibility(View.GONE);
				break;
				
			case 1:
				viewHolder.name.setTag(bean);
				viewHolder.code_layout.setVisibility(View.VISIBLE);
				// Rows are recycled, so code6's tag is reset first; otherwise a reused view could
				// still open the dialog for a previous row's bean.
				viewHolder.code6.setTag("");
				// with more than six codes the last slot becomes a link to the full list
				int size = 6;
				// Example: 8 codes (or a null list) gives 5 code slots plus a blue "view codes"
				// link in code6; 4 codes fill code1 to code4 and leave code5 and code6 invisible
				// through updateCodeText.
				if (bean.usercode == null || bean.usercode.size() > 6) {
					size = 5;
					viewHolder.code6.setVisibility(View.VISIBLE);
					viewHolder.code6.setText(R.string.view_user_code);
					viewHolder.code6.setTextColor(getResources().getColor(R.color.blue_text_color));
					viewHolder.code6.setTag(bean);
				}
				YYUtil.err("size " + size);
				for (int i = 0; i < size; i++) {
					TextView textView = null;
					switch (i) {
					case 0:
						textView = viewHolder.code1;
						break;
						
					case 1:
						textView = viewHolder.code2;
						break;
					
					case 2:
						textView = viewHolder.code3;
						break;
					
					case 3:
						textView = viewHolder.code4;
						break;
					
					case 4:
						textView = viewHolder.code5;
						break;
					
					case 5:
						// When code6 shows a code it gets the grey colour back, undoing the blue
						// link colour a recycled view may still carry.
						viewHolder.code6.setTextColor(0xFF666666);
						textView = viewHolder.code6;
						break;
					default:
						break;
					}
					updateCodeText(textView, bean, i);
				}
				break;
				
			case 2:
				((View) viewHolder.code_layout.getParent()).setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

		private void updateCodeText(TextView textView, AfterPayBetItemBean bean, int pos) {
			YYUtil.err("updateCodeText " + " " + pos);
			if (textView != null) {
				// Slot pos shows usercode[pos] only when that index exists; slots past the end are
				// made INVISIBLE rather than GONE, so they still take their space.
				if (bean.usercode != null && !bean.usercode.isEmpty() && pos <= bean.usercode.size() - 1) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(bean.usercode.get(pos));
				} else {
					textView.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		private class PayResultDetailViewHolder extends ViewHolder {
			TextView count,name;
			TextView issueid_str;
			View code_layout;
			TextView code1,code2,code3,code4,code5,code6;
			public PayResultDetailViewHolder(View convertView) {
				count = (TextView) convertView.findViewById(R.id.count);
				name = (TextView) convertView.findViewById(R.id.name);
				issueid_str = (TextView) convertView.findViewById(R.id.issueid_str);
				code_layout = convertView.findViewById(R.id.code_layout);
				code1 = (TextView) convertView.findViewById(R.id.code1);
				code2 = (TextView) convertView.findViewById(R.id.code2);
				code3 = (TextView) convertView.findViewById(R.id.code3);
				code4 = (TextView) convertView.findViewById(R.id.code4);
				code5 = (TextView) convertView.findViewById(R.id.code5);
				code6 = (TextView) convertView.findViewById(R.id.code6);
				// The row views send clicks to the activity's onClick, which tells them apart by
				// view id and reads the bean from the tag.
				code6.setOnClickListener(PayResultActivity.this);
				name.setOnClickListener(PayResultActivity.this);
			}
		}
	}

	private void requestCharegeResult() {
		NetAdapterC.getChargeResult(PayResultActivity.this, mOrderid, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				ChargeResultBean result = new ChargeResultBean(content);
				YYUtil.err("getChargeResult bean:" + result);
				if (result.isResultSuccess()) {
					YYUtil.err("bean.status:" + result.status);
					// Only status 1 counts as success; any other status, a server error or a
					// network failure all show the same unknown-result text.
					if (result.status == 1) {
						//recharge success
						String tip = PayResultActivity.this.getString(R.string.charge_result_succ, 
								"<font color='#dc3c12'>" + result.prmb + "</font>");
						pay_state.setText(Html.fromHtml(tip));
					} else {
						pay_state.setText(R.string.charge_result_unknown);
					}
				} else {
					pay_state.setText(R.string.charge_result_unknown);
					YYUtil.toastUser(PayResultActivity.this, result.getShowTip(PayResultActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				pay_state.setText(R.string.charge_result_unknown);
			}
		});
		
	}
	
	private void requestFlowChargeResult() {
		NetAdapterC.getFlowChargeResult(PayResultActivity.this, mOrderid, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				ChargeResultBean result = new ChargeResultBean(content);
				if (result.isResultSuccess()) {
					YYUtil.err("bean.status:" + result.status);
					if (result.status == 1) {
						//recharge success
						String tip = getString(R.string.flow_charge_succ);
						// The whole success message is wrapped in the highlight colour, unlike the
						// recharge message, where only the amount is coloured.
						tip = "<font color='#dc3c12'>" + tip + "</font>";
						pay_state.setText(Html.fromHtml(tip));
					} else {
						pay_state.setText(R.string.charge_result_unknown);
					}
				} else {
					pay_state.setText(R.string.charge_result_unknown);
					YYUtil.toastUser(PayResultActivity.this, result.getShowTip(PayResultActivity.this));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				pay_state.setText(R.string.charge_result_unknown);
			}
		});
	}
}
