/*
 * Shows a paged, pull-to-refresh list of prize-sharing posts for one gift id read from the
 * launching intent, and opens a detail screen for a tapped post. onCreate connects a
 * RefreshListViewHelper to this activity as its RefreshListener and posts an automatic refresh 600
 * ms later. startRefresh asks for offset 0 and replaces the adapter's list, while onLoadMore asks
 * from the adapter's current count and appends. Both report to the helper through loadMoreFinish.
 * The adapter is the only store of loaded rows, so paging offsets come from its count.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.peltevo.duobao.beans.SharePrizeDetailBean;
import com.peltevo.duobao.beans.SharePrizeDetailBean.SharePrizeList;
import com.peltevo.duobao.frag.FlatTitleFrag;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class SharePrizeActivity extends AbsFlatTitleActivity implements
		RefreshListener, OnItemClickListener {

	/**
	 * Read from the "gid" extra in getDataFromIntent and passed to every sharelist request;
	 * getStringExtra gives null when the extra is absent.
	 */
	public String mGiftid;
	
	RefreshListViewHelper mRefreshListViewHelper;
	
	SharePrizeAdapter mSharePrizeAdapter;
	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		mGiftid = this.getIntent().getStringExtra("gid");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleFrag = (FlatTitleFrag) getFragmentManager()
				.findFragmentById(R.id.flat_title_frag);
		titleFrag.titleTextView.setText(R.string.shareorder_title);
		this.addMainContentView(R.layout.refresh_listview);
		mRefreshListViewHelper = new RefreshListViewHelper(this, this);
		mRefreshListViewHelper.init(true);
		
		mSharePrizeAdapter = new SharePrizeAdapter(this);
		mRefreshListViewHelper.mContentView.setAdapter(mSharePrizeAdapter);
		
		// The first load goes through the helper's autoRefresh, posted 600 ms later on the list
		// view, rather than a direct call to startRefresh.
		mRefreshListViewHelper.mContentView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mRefreshListViewHelper.autoRefresh();				
			}
		}, 600);
		mRefreshListViewHelper.mContentView.setOnItemClickListener(this);
	}

	@Override
	public void startRefresh() {
		// Offset 0 requests the first page, and the result replaces whatever the adapter held.
		NetAdapter.sharelist(this, mGiftid, 0, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// The defaults stand when the server reports failure, so loadMoreFinish then gets
				// isEmpty true and pageIsFull false.
				boolean isEmpty = true;
				boolean pageIsFull = false;
				mRefreshListViewHelper.refreshComplete();
				SharePrizeList list = new SharePrizeList(responseBody);
				if (list.isResultSuccess()) {					
					isEmpty = list.list == null || list.list.isEmpty();
					pageIsFull = NetAdapter.isPageFull(list.list);
					mSharePrizeAdapter.setSharePrizeList(list);
					// The adapter count is checked after the list is set; zero rows overrides
					// nothing but adds the no-posts toast.
					if (mSharePrizeAdapter.getCount() > 0) {
						isEmpty = false;
					} else {
						YYUtil.toastUser(SharePrizeActivity.this, getString(R.string.no_shareprize_tips));	
					}					
				} else {
					YYUtil.toastUser(SharePrizeActivity.this, list.getShowTip(SharePrizeActivity.this));
				}
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				// Only the refresh indicator is stopped on network failure; loadMoreFinish is not
				// called here.
				mRefreshListViewHelper.refreshComplete();
				YYUtil.toastUser(SharePrizeActivity.this, R.string.network_connect_failed);
			}
		});
	}

	@Override
	public void onLoadMore() {
		// The next page starts at the number of rows already loaded; with 20 rows the request uses
		// offset 20.
		NetAdapter.sharelist(this, mGiftid, mSharePrizeAdapter.getCount(), new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				SharePrizeList list = new SharePrizeList(responseBody);
				if (list.isResultSuccess()) {
					mSharePrizeAdapter.addSharePrizeList(list);
				} else {
					YYUtil.toastUser(SharePrizeActivity.this, list.getShowTip(SharePrizeActivity.this));
				}
				// Computed whether or not the result succeeded, from whatever list.list holds
				// after parsing.
				boolean isEmpty = list.list == null || list.list.isEmpty();
				boolean pageIsFull = NetAdapter.isPageFull(list.list);
				mRefreshListViewHelper.loadMoreFinish(isEmpty, pageIsFull);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody,
					Throwable error) {
				// A failed page is reported as not empty and full.
				mRefreshListViewHelper.loadMoreFinish(false, true);
				YYUtil.toastUser(SharePrizeActivity.this, R.string.network_connect_failed);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the loaded row count are ignored, so getItem is only called with a
		// valid index.
		if (mSharePrizeAdapter != null && position < mSharePrizeAdapter.getCount()) {
			SharePrizeDetailBean bean = mSharePrizeAdapter.getItem(position);
			Intent intent = new Intent();
			intent.setClass(this, SharePrizeDetailActivity.class);
			intent.putExtra("issueid", bean.issueid);
			intent.putExtra("uid", bean.uid);
			startActivity(intent);
		}
	}

}
