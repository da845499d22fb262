/*
 * Lists the user's coupons in one of three modes chosen by the ext_action argument: usable
 * coupons, ended ones, or picking one coupon for an order and returning it to the calling
 * activity. startRefresh resets the paging offset and loads the first page. onLoadMore appends
 * later pages by passing mStartNum, the count already held, as the offset. The network callbacks
 * replace or extend mTickets, which TicketAdapter and onItemClick read by position, and then tell
 * the RefreshListViewHelper whether more pages remain. In pick mode the whole list comes in one
 * request along with a ConfirmCartBean, which is handed back whether a coupon is chosen or picking
 * is cancelled from the title's right text.
 */
package com.peltevo.duobao.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevo.duobao.AbsViewHolderAdapter;
import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.ConfirmCartBean;
import com.peltevo.duobao.beans.TicketBean;
import com.peltevo.duobao.beans.TicketBeanWrap;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import java.util.ArrayList;

import org.apache.http.Header;

public class TicketListFrag extends BaseFragment implements RefreshListener,AdapterView.OnItemClickListener, View.OnClickListener{
	
	/**
	 * Mode values; mAction must lie between 0 and 2, and it defaults to 0 when no argument is
	 * given.
	 */
	public static final int ACTION_LIST_NORMAL=0;
	public static final int ACTION_LIST_ENDED=1;
	public static final int ACTION_PICK_TICKET=2;
	
	public static final String EXT_ACTION	 = "ext_action";

	RefreshListViewHelper mRefreshListView;
	private TicketAdapter mTicketAdapter;
	private ArrayList<TicketBean> mTickets;
	/**
	 * Paging offset equal to the number of tickets currently held, so after the first 20 arrive
	 * the next request starts at 20.
	 */
	int mStartNum;
	private int mAction;
	private TextView mTitleRightTv;
	/**
	 * Id of the coupon already chosen for the order; a row whose ticket id equals it shows as
	 * checked.
	 */
	private String mCheckedTid;
	/**
	 * Cart data from the pick request, put into both result intents; it stays null if that request
	 * never succeeded.
	 */
	ConfirmCartBean mConfirmCartBean;

	private RecommendGiftView mRecommendGiftView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.normal_list_frag_layout, container,false);
		mFragRoot = v;
		mRefreshListView = new RefreshListViewHelper(v, this);
		mRefreshListView.init(true);
		
		mTicketAdapter = new TicketAdapter(v.getContext());
		mRefreshListView.mContentView.setAdapter(mTicketAdapter);
		mRefreshListView.mContentView.setOnItemClickListener(this);
		
		if(getArguments() !=null && getArguments().containsKey(EXT_ACTION)){
			 mAction = getArguments().getInt(EXT_ACTION);
		}
		
		// A mode outside 0 to 2 shows an error toast and finishes the host activity.
		if(mAction < ACTION_LIST_NORMAL || mAction > ACTION_PICK_TICKET){
			YYUtil.toastUser(v.getContext(), R.string.ticket_action_err);
			getActivity().finish();
		}
		
		mRecommendGiftView = (RecommendGiftView) v.findViewById(R.id.recommend_view);
		
		mRecommendGiftView.setEmptyTips(R.drawable.round_no_coupon, R.string.no_ticket_tips, R.string.bet_now);
		
		if(mAction == ACTION_PICK_TICKET){
			// The chosen id is read only when the arguments also hold a data entry; otherwise it
			// stays null and no row is checked, since equals(null) is false.
			if(getArguments() !=null && getArguments().containsKey("data")){
				mCheckedTid = getArguments().getString("checked_tid");
			}
		}
		
		return v;
	}
	
	/**
	 * The host passes its right-hand title view here. The view becomes visible, with cancel text,
	 * only after a pick-mode load succeeds, and its clicks go to onClick.
	 */
	public void setTitleRightTv(TextView titleRightTv){
		this.mTitleRightTv = titleRightTv;
		mTitleRightTv.setOnClickListener(this);
	}
	
	@Override
	public void startRefresh() {
		// Reset the offset so the reload starts from the first item and replaces the list.
		mStartNum = 0;

		if(mAction == ACTION_PICK_TICKET){
			NetAdapterC.getCanPickTickets(mRefreshListView.mContentView.getContext(),new AsyncStringHandler(this){
				public void onSuccess(int statusCode, Header[] headers,	String content){
					YYUtil.err("getCanPickTickets content:"+content);
					
					mConfirmCartBean = new ConfirmCartBean(content);
					
					mTickets = mConfirmCartBean.ticket;
					// Pick mode gets its list in one response, so the full-page flag is always
					// false here, and onLoadMore has no branch for this mode.
					boolean isLastPage = mTickets == null || mTickets.isEmpty();
					if(mTickets !=null){
						mStartNum = mTickets.size();
					}
					mRefreshListView.refreshComplete();
					mRefreshListView.loadMoreFinish(isLastPage, false);
					
					mTicketAdapter.notifyDataSetChanged();
					
					if(mTitleRightTv !=null){
						mTitleRightTv.setText(R.string.cancel_ticket);
						mTitleRightTv.setVisibility(View.VISIBLE);
					}
					
					// Toast only when the server reported success but offered no usable coupon,
					// not when the result itself failed.
					if(mConfirmCartBean != null && mConfirmCartBean.isResultSuccess() && (mTickets == null || mTickets.size() == 0) ){
						YYUtil.toastUser(mRefreshListView.mContentView.getContext(), R.string.no_avaliable_lunck_money);
					}
				}
				
			    public void onFailure(int statusCode, Header[] headers, String content,Throwable error) {
			    	// A failed first load is reported through onRequiredNetRequestFailed, and the
			    	// pull-to-refresh indicator is stopped.
			    	onRequiredNetRequestFailed(mRefreshListView.mContentView.getContext());			    	
			        mRefreshListView.refreshComplete();
				}
			});
		}else{
			// mAction is sent as the list type string, which is "0" or "1" on this path.
			NetAdapterC.getTickets(mRefreshListView.mContentView.getContext(), mStartNum, mAction+"", new AsyncStringHandler(this){
				public void onSuccess(int statusCode, Header[] headers,	String content){
					YYUtil.err("getTickets content:"+content);
					
					TicketBeanWrap ticketBeanWrap = new TicketBeanWrap(content);
					mTickets = ticketBeanWrap.ticket;
					
					YYUtil.err("ticketBeanWrap:"+ticketBeanWrap);
					
					boolean isLastPage = ticketBeanWrap.ticket == null || ticketBeanWrap.ticket.isEmpty();
					
					boolean isFullPage = NetAdapter.isPageFull(ticketBeanWrap.ticket);
					if(mTickets !=null){
						mStartNum = mTickets.size();
					}
					// The recommend view with its empty tips is shown only when the first page
					// comes back empty, and hidden otherwise.
					if(isLastPage){
						mRecommendGiftView.setVisibility(View.VISIBLE);
					}else{
						mRecommendGiftView.setVisibility(View.GONE);
					}
					
					mRefreshListView.refreshComplete();
					mRefreshListView.loadMoreFinish(isLastPage, isFullPage);
					
					mTicketAdapter.notifyDataSetChanged();
				}
				
			    public void onFailure(int statusCode, Header[] headers, String content,Throwable error) {
			    	onRequiredNetRequestFailed(mRefreshListView.mContentView.getContext());			    	
			        mRefreshListView.refreshComplete();
				}
			});
		}
	}
	
	@Override
	public void retryLoadFromNet(Context context) {
		removeNetErrorView();
		// Drop the error view first, then start a pull-to-refresh programmatically to reload.
		mRefreshListView.mRefreshLayout.autoRefresh();
	}
	
	public void finishWithTicket(TicketBean ticketBean){
		Intent intent = new Intent();
		// The ticket extra is left out for a null bean, while the cart data is always put, even
		// when null.
		if(ticketBean != null){
			intent.putExtra("ticket", ticketBean);
		}
		intent.putExtra("data",  mConfirmCartBean);
		getActivity().setResult(Activity.RESULT_OK,intent);
		getActivity().finish();
	}
	
	@Override
	public void onLoadMore() {
		
		// Pick mode has no further pages, so load-more does nothing there.
		if(mAction != ACTION_PICK_TICKET){
			NetAdapterC.getTickets(mRefreshListView.mContentView.getContext(), mStartNum, mAction+"", new AsyncStringHandler(this){
				public void onSuccess(int statusCode, Header[] headers,	String content){
					YYUtil.err("getTickets content \"ticket\":"+content);
					
					TicketBeanWrap ticketBeanWrap = new TicketBeanWrap(content);
					// Append rather than replace; a null page leaves the held list as it was.
					if(ticketBeanWrap.ticket != null){
						mTickets.addAll(ticketBeanWrap.ticket);
					}
					
					YYUtil.err("ticketBeanWrap:"+ticketBeanWrap);
					
					boolean isLastPage = ticketBeanWrap.ticket == null || ticketBeanWrap.ticket.isEmpty();
					
					boolean isFullPage = NetAdapter.isPageFull(ticketBeanWrap.ticket);
					// The offset becomes the new total, so 20 held plus 10 returned gives 30 for
					// the next call.
					if(mTickets !=null){
						mStartNum = mTickets.size();
					}
					mRefreshListView.refreshComplete();
					mRefreshListView.loadMoreFinish(isLastPage, isFullPage);
					
					mTicketAdapter.notifyDataSetChanged();
				}
				
			    public void onFailure(int statusCode, Header[] headers, String content,Throwable error) {
			    	YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
			        // A failed page keeps the old offset and reports not-last and full-page, so
			        // the same offset is requested again next time.
			        mRefreshListView.loadMoreFinish(false,true);
				}
			});
		}
	}
	
	/**
	 * Binds rows from mTickets and styles them according to the current mode.
	 */
	class TicketAdapter extends AbsViewHolderAdapter{

		public TicketAdapter(Context context) {
			super(context, R.layout.ticket_item);
		}

		@Override
		public int getCount() {
			// Zero rows until the first successful load, since mTickets starts null.
			return mTickets != null ? mTickets.size():0;
		}

		@Override
		public ViewHolder generateViewHolder(View view) {
			return new TicketViewHolder(view);
		}
		
		private class TicketViewHolder extends AbsViewHolderAdapter.ViewHolder{
			TextView ticket_money;
			TextView ticket_limit;
			TextView ticket_name;
			TextView ticket_stime;
			TextView ticket_etime;
			TextView ticket_info;
			View	 ticket_root;
			TextView user_ticket;
			ImageView	ticket_end_state;
			CheckBox	ticket_check;
			public TicketViewHolder(View view) {
				ticket_root = view.findViewById(R.id.ticket_root);
				ticket_money = (TextView) view.findViewById(R.id.ticket_money);
				ticket_limit = (TextView) view.findViewById(R.id.ticket_limit);
				ticket_check = (CheckBox) view.findViewById(R.id.ticket_check);
				ticket_name = (TextView) view.findViewById(R.id.ticket_name);
				ticket_stime = (TextView) view.findViewById(R.id.ticket_stime);
				ticket_etime = (TextView) view.findViewById(R.id.ticket_etime);
				ticket_info = (TextView) view.findViewById(R.id.ticket_info);
				user_ticket = (TextView) view.findViewById(R.id.user_ticket);
				ticket_end_state = (ImageView) view.findViewById(R.id.ticket_end_state);
			}
		}

		

		@Override
		public void setViewHolder(int position, View convertView,
				ViewHolder holder, boolean isNew) {
			final TicketViewHolder h = (TicketViewHolder) holder;
			TicketBean bean = mTickets.get(position);
			
			// Amounts arrive in fen and are shown in yuan.
			h.ticket_money.setText(""+YYUtil.fenToYuan(bean.money));
			h.ticket_limit.setText(bean.limit_str);
			h.ticket_name.setText(bean.name);
			
			h.ticket_stime.setText(h.ticket_stime.getResources().getString(R.string.stime_format, bean.sdate));
			
			h.ticket_etime.setText(h.ticket_etime.getResources().getString(R.string.etime_format, bean.edate));
			h.ticket_info.setText(bean.info);
			
			// Rows are recycled, so each branch sets the visibility of all three mode-dependent
			// views and the row background.
			switch(mAction){
			case ACTION_LIST_NORMAL:
				//可用的券
				h.user_ticket.setVisibility(View.VISIBLE);
				h.ticket_end_state.setVisibility(View.GONE);
				h.ticket_check.setVisibility(View.GONE);
				h.ticket_root.setBackgroundColor(h.ticket_root.getResources().getColor(R.color.ticket_color_normal));
				break;
								
			case ACTION_LIST_ENDED:
				//已失效
				h.user_ticket.setVisibility(View.GONE);
				h.ticket_end_state.setVisibility(View.VISIBLE);
				h.ticket_check.setVisibility(View.GONE);
				h.ticket_root.setBackgroundColor(h.ticket_root.getResources().getColor(R.color.ticket_color_normal));
				// Any d_status other than 0, 1 or 3 hides the state icon.
				if(bean.d_status==0){//已过期	
					h.ticket_end_state.setImageResource(R.drawable.ic_bonus_overdue);
				}else if(bean.d_status==1){//已使用
					h.ticket_end_state.setImageResource(R.drawable.ic_bonus_used);
				}else if(bean.d_status==3){//待启用
					h.ticket_end_state.setImageResource(R.drawable.ic_bonus_standby);
				}else{
					h.ticket_end_state.setVisibility(View.GONE);
				}
				break;
								
			case ACTION_PICK_TICKET:
				//选择优惠券
				h.user_ticket.setVisibility(View.GONE);
				h.ticket_end_state.setVisibility(View.GONE);
				h.ticket_check.setVisibility(View.VISIBLE);
				h.ticket_check.setChecked(bean.ticket.equals(mCheckedTid));
				
				// The checked colour needs both an id match and match_flag 1. A checked row with
				// match_flag 0 gets the disabled colour, and any other flag falls back to normal.
				if(bean.ticket.equals(mCheckedTid) && bean.match_flag == 1){
					h.ticket_root.setBackgroundColor(h.ticket_root.getResources().getColor(R.color.ticket_color_checked));
				}else{
					//match_flag为1的为可用，0为不可用
					if(bean.match_flag == 0){
						h.ticket_root.setBackgroundColor(h.ticket_root.getResources().getColor(R.color.ticket_color_disabled));
					} else {
						h.ticket_root.setBackgroundColor(h.ticket_root.getResources().getColor(R.color.ticket_color_normal));
					}
				}
								
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		YYUtil.err("onItemClick "+mAction);
		// The position indexes mTickets directly, just as the adapter does.
		TicketBean ticketBean = mTickets.get(position);
		switch(mAction){
		// Normal mode opens the coupon's action link when one is set; taps on ended coupons do
		// nothing.
		case ACTION_LIST_NORMAL:
			YYUtil.err("ACTION_LIST_NORMAL "+ticketBean.action);
			if(ticketBean != null && !TextUtils.isEmpty(ticketBean.action)){
				YYUtil.jumpUrl(getActivity(), ticketBean.action);
			}
			break;
		case ACTION_PICK_TICKET:
			YYUtil.err(ticketBean.match_flag+"  === "+ticketBean.status);
			// Only a usable coupon (match_flag 1) whose status is 0 can be picked; other taps are
			// ignored.
			if(ticketBean.match_flag == 1 && ticketBean.status == 0 ){
				finishWithTicket(ticketBean);
			}
			break;
		}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Cancelling in pick mode returns the cart data with no ticket, using the order
			// screen's canceled result code instead of RESULT_OK.
			case R.id.flat_title_righttv:
				if(mAction == ACTION_PICK_TICKET){
					Intent intent = new Intent();
					intent.putExtra("data", mConfirmCartBean);
					getActivity().setResult(ConfirmOrderFrag.RESULT_TICKET_CANCELED, intent);
					getActivity().finish();
				}
				break;	
		}
	}

}
