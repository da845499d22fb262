/*
 * Shows a paged list of the user's bet records, filtered by a status read from the fragment
 * arguments, and shows a recommendation view when the list is empty. startRefresh requests from
 * offset zero and replaces the stored list bean. onLoadMore requests from mStartNum and appends
 * into that same bean's record list, so a successful refresh must come before any load-more.
 * Tapping an item opens the detail page for that record's issueid.
 */
package com.peltevo.duobao.frag;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.VentureAdapter;
import com.peltevo.duobao.beans.BetRecordListBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class MyVentureRecordFrag extends BaseFragment implements RefreshListener,AdapterView.OnItemClickListener{

	RefreshListViewHelper mRefreshListView;
	VentureAdapter mVentureAdapter;
	/**
	 * Status filter parsed from the arguments and sent as a string with every request.
	 */
	int mViewStatus;
	/**
	 * Count of records loaded so far, which is also the offset of the next request. For example,
	 * it is 20 after a 20-row first page and 35 after a 15-row second page.
	 */
	int mStartNum;
	BetRecordListBean mBetRecordListBean;
	private RecommendGiftView mRecommendGiftView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View frag=inflater.inflate(R.layout.normal_list_frag_layout, container,false);
		mFragRoot=frag;

		mRefreshListView=new RefreshListViewHelper(frag,this);
		mRefreshListView.init(true);
		
		mVentureAdapter=new VentureAdapter(frag.getContext());
		mRefreshListView.mContentView.setAdapter(mVentureAdapter);
		mRefreshListView.mContentView.setOnItemClickListener(this);

		// A missing bundle, a missing key or non-numeric text all make parseInt throw, which
		// leaves mViewStatus at its default of 0.
		String status="";
		if(getArguments()!=null){
			status=getArguments().getString("status");
		}
		try{
			mViewStatus=Integer.parseInt(status);
		}catch(NumberFormatException e){/*ignore*/}
		mRecommendGiftView=(RecommendGiftView) frag.findViewById(R.id.recommend_view);
		mRecommendGiftView.setEmptyTips(R.drawable.round_no_duobaorecord, R.string.no_betrecord_tips, R.string.bet_now);
				
		return frag;
	}
	
	@Override
	public void startRefresh() {
		mStartNum=0;
		// 不要用getActivity() 了
		final Context context = mRefreshListView.mContentView.getContext();
		NetAdapterC.myBetRecord(context, mStartNum, ""+mViewStatus, new AsyncStringHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				boolean noData = true;
    			boolean pageFull = false;
				YYUtil.err("userBetRecord content:"+content);
				mBetRecordListBean=new BetRecordListBean(content);
				if(mBetRecordListBean.isResultSuccess()){
					
					// noData decides whether the recommendation view is shown and is passed to
					// loadMoreFinish. pageFull comes from NetAdapter.isPageFull on the returned
					// records.
					noData = (mBetRecordListBean.record == null || mBetRecordListBean.record.isEmpty());
					pageFull = NetAdapter.isPageFull(mBetRecordListBean.record);
					if (mBetRecordListBean.record!=null) {
						// Unlike onLoadMore, this sets the offset to the page size instead of
						// adding to it, because a refresh restarts from zero.
						mStartNum=mBetRecordListBean.record.size();
					}
					mVentureAdapter.setUserInfo(YYUtil.getUidFromPassPort(NetAdapterC.getPassport(context)));
					if (noData) {
						mRecommendGiftView.setVisibility(View.VISIBLE);
					}else {
						mRecommendGiftView.setVisibility(View.GONE);
					}
				}else{
					YYUtil.toastUser(context,mBetRecordListBean.getShowTip(context));
				}
				// These steps also run after an unsuccessful result, so the adapter is reset to
				// whatever record list the new bean holds.
				mRefreshListView.refreshComplete();
				mRefreshListView.loadMoreFinish(noData, pageFull);
				mVentureAdapter.setData(mBetRecordListBean.record);
				mVentureAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				// A failed first load shows the base fragment's network-error handling;
				// retryLoadFromNet is the way back from it.
				onRequiredNetRequestFailed(mRefreshListView.mContentView.getContext());
				mRefreshListView.refreshComplete();
			}
		});
	}
	
	@Override
	public void retryLoadFromNet(Context context) {
		removeNetErrorView();
		// Removes the error view first, then triggers the refresh layout's automatic refresh.
		mRefreshListView.mRefreshLayout.autoRefresh();
	}
	
	@Override
	public void onLoadMore() {
		// 不要用getActivity() 了
		final Context context = mRefreshListView.mContentView.getContext();
		NetAdapterC.myBetRecord(context, mStartNum, ""+mViewStatus, new AsyncStringHandler(this) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				boolean noData = true;
    			boolean pageFull = false;
				YYUtil.err("userBetRecord content:"+content);
				BetRecordListBean betRecordListBean=new BetRecordListBean(content);
				if(betRecordListBean.isResultSuccess()){
					
					noData = (betRecordListBean.record == null || betRecordListBean.record.isEmpty());
					pageFull = NetAdapter.isPageFull(betRecordListBean.record);
					if (betRecordListBean.record!=null) {
						// The offset advances only when records come back; a null list adds
						// nothing and leaves noData true.
						mStartNum+=betRecordListBean.record.size();
						mBetRecordListBean.record.addAll(betRecordListBean.record);
					}
				}else{
					YYUtil.toastUser(context,betRecordListBean.getShowTip(context));
				}
				mRefreshListView.refreshComplete();
				mRefreshListView.loadMoreFinish(noData, pageFull);
				mVentureAdapter.setData(mBetRecordListBean.record);
				mVentureAdapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
				YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
				// Passes the same flag pair that a full, non-empty page would produce.
				mRefreshListView.loadMoreFinish(false, true);
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The size check ignores taps on positions beyond the stored list.
		if(mBetRecordListBean!=null && mBetRecordListBean.record!=null 
				&& mBetRecordListBean.record.size()>position){
			String url = YYUtil.insertScheme(YYUtil.SchemeHostDetailPage)+"?gid="+mBetRecordListBean.record.get(position).issueid; 
			YYUtil.jumpUrl((Activity)view.getContext(), url);
		}
	}
	
	
}
