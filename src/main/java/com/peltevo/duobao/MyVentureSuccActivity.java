/*
 * Shows the signed-in user's list of winning records as a pull-to-refresh list that pages in more
 * rows on demand. The refresh helper drives the activity through the RefreshListener callbacks.
 * startRefresh loads from offset 0 and replaces the adapter's list. onLoadMore asks for the next
 * page starting at mStartNum and appends it. mStartNum is the running record count that the two
 * loaders share. A refresh that comes back empty shows the recommendation panel instead of the
 * list, and tapping a row opens the confirm screen for that issue.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.peltevo.duobao.beans.VentureSuccBean;
import com.peltevo.duobao.beans.VentureSuccBean.VentureSuccList;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RecommendGiftView;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class MyVentureSuccActivity extends
		AbsFlatTitleActivity implements RefreshListener,
		AdapterView.OnItemClickListener{
	RefreshListViewHelper mRefreshListHelper;
	VentureSuccAdapter mVentureSuccAdapter;
	/**
	 * Number of records loaded so far, used as the server offset for the next page; reset by every
	 * refresh and increased by each page that is appended.
	 */
	int mStartNum;
	private RecommendGiftView mRecommendGiftView;

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.venture_succ_record);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMainContentView(R.layout.normal_list_frag_layout);
		mRefreshListHelper = new RefreshListViewHelper(this, this);
		mRefreshListHelper.init(true);
		mVentureSuccAdapter = new VentureSuccAdapter(this);
		mVentureSuccAdapter.setSelfRecord(true);
		mRefreshListHelper.mContentView.setAdapter(mVentureSuccAdapter);
		mRefreshListHelper.mContentView.setOnItemClickListener(this);
		
		mRecommendGiftView = (RecommendGiftView) findViewById(R.id.recommend_view);
		// The recommendation view doubles as the empty-state panel, with its own icon, tip text
		// and call-to-action label; startRefresh toggles its visibility.
		mRecommendGiftView.setEmptyTips(R.drawable.round_no_winrecord, R.string.no_bet_win_tips, R.string.bet_now);
	}

	@Override
	public void startRefresh() {
		// A refresh always requests offset 0, so the result replaces whatever list the adapter
		// held rather than adding to it.
		NetAdapter.myventuresuccRecord(this, 0, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				boolean isEmpty = true;
				boolean isPageFull = false;
				// The pull indicator is stopped first, so it ends even when the server reports an
				// error.
				mRefreshListHelper.refreshComplete();
				VentureSuccList ventureSuccList = new VentureSuccList(content);
				if (ventureSuccList.isResultSuccess()) {
					// The offset restarts from this page's size, e.g. a first page of 20 records
					// sets mStartNum to 20 for the next onLoadMore.
					mStartNum = ventureSuccList.getRecordSize();
					isEmpty = mStartNum <= 0;
					isPageFull = NetAdapter.isPageFull(ventureSuccList.record);
					mVentureSuccAdapter.setVentureSuccList(ventureSuccList);
					if (isEmpty) {
						mRecommendGiftView.setVisibility(View.VISIBLE);
					} else {
						mRecommendGiftView.setVisibility(View.GONE);
					}
				} else {
					YYUtil.toastUser(MyVentureSuccActivity.this, ventureSuccList.getShowTip(
							MyVentureSuccActivity.this));
				}
				// Runs on both branches; on a server error isEmpty stays true and isPageFull
				// false, so the helper treats the list as ended.
				mRefreshListHelper.loadMoreFinish(isEmpty, isPageFull);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				mRefreshListHelper.refreshComplete();
				// A failed first load goes to the shared network-failure handling;
				// retryLoadFromNet below is the way back from it.
				onRequiredNetRequestFailed();
			}
		});
	}

	@Override
	public void retryLoadFromNet() {
		// The error view is removed before refreshing again, so the list is visible while the
		// reload runs.
		removeNetErrorView();
		mRefreshListHelper.autoRefresh();
	}

	@Override
	public void onLoadMore() {
		// Continues from mStartNum, the count already shown, so each request returns only records
		// after those.
		NetAdapter.myventuresuccRecord(this, mStartNum, new AsyncStringHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				boolean isEmpty = true;
				boolean isPageFull = false;
				VentureSuccList ventureSuccList = new VentureSuccList(content);
				if (ventureSuccList.isResultSuccess()) {
					// The new page is appended in place to the list the adapter already holds; if
					// the adapter has none yet, the page itself becomes the list. Re-setting it
					// below makes the adapter redraw.
					VentureSuccList list = mVentureSuccAdapter.getVentureSuccList();
					if (list != null) {
						list.appendList(ventureSuccList);
					} else {
						list = ventureSuccList;
					}
					// Example: 20 records loaded and a page of 20 returned makes mStartNum 40.
					// isEmpty is then computed from this running total, not from this page alone.
					mStartNum += ventureSuccList.getRecordSize();
					isEmpty = mStartNum <= 0;
					isPageFull = NetAdapter.isPageFull(ventureSuccList.record);
					mVentureSuccAdapter.setVentureSuccList(list);
				} else {
					YYUtil.toastUser(MyVentureSuccActivity.this, ventureSuccList.getShowTip(MyVentureSuccActivity.this));
				}
				mRefreshListHelper.loadMoreFinish(isEmpty, isPageFull);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String content, Throwable error) {
				YYUtil.toastUser(MyVentureSuccActivity.this, R.string.network_connect_failed);
				// A failed page only stops the indicator and leaves the rows already shown
				// untouched.
				mRefreshListHelper.refreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VentureSuccBean bean = mVentureSuccAdapter.getItem(position);
		Intent intent = new Intent();
		intent.setClass(this, VentureSuccConfirmActivity.class);
		// The issue id travels as a String extra under "vid", so the receiving screen must read it
		// with getStringExtra.
		intent.putExtra("vid", ""+bean.issueid);
		startActivity(intent);
	}
}
