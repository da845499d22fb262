/*
 * Shows one user's share-prize posts in a paged pull-to-refresh list, and opens a detail screen
 * when a row is tapped. onCreateView builds the list helper with this fragment as its
 * RefreshListener, attaches the adapter and schedules an automatic refresh 600 ms later. The
 * helper then calls startRefresh for the first page and onLoadMore for each later page. The id
 * given to setUserId goes into every request, so it should be set before that delayed refresh
 * fires. A refresh replaces the adapter's content, and a load-more appends to it.
 */
package com.peltevo.duobao.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.SharePrizeAdapter;
import com.peltevo.duobao.SharePrizeDetailActivity;
import com.peltevo.duobao.beans.SharePrizeDetailBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class UserSharePrizeRecordFrag extends BaseFragment implements RefreshListener, AdapterView.OnItemClickListener {
    String mUserId;
    int mStartNum = 0;
    RefreshListViewHelper mRefreshListViewHelper;
    SharePrizeAdapter mSharePrizeAdapter;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.normal_list_frag_layout, container, false);
        mFragRoot = rootView;

        mRefreshListViewHelper = new RefreshListViewHelper(rootView, this);
        mRefreshListViewHelper.init(true);

        mSharePrizeAdapter = new SharePrizeAdapter(rootView.getContext());
        mRefreshListViewHelper.mContentView.setAdapter(mSharePrizeAdapter);
        // The delay runs after the view is returned, so the list is attached before the helper
        // starts its refresh.
        mRefreshListViewHelper.mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // trigger pull-down to refresh
                mRefreshListViewHelper.autoRefresh();
            }
        }, 600);
        mRefreshListViewHelper.mContentView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Lets a host start the same pull-down refresh from outside; mRefreshListViewHelper exists
     * only after onCreateView has run.
     */
    public void autoRefresh() {
        mRefreshListViewHelper.autoRefresh();
    }

    @Override
    public void startRefresh() {
        // Offset 0 asks for the first page, and a successful result replaces whatever the adapter
        // held.
        NetAdapter.userSharelist(mRefreshListViewHelper.mContentView.getContext(), mUserId, 0, new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // These defaults reach loadMoreFinish when the server reports failure, so a failed
                // refresh marks the list as having no more data.
                boolean noMoreData = true;
                boolean isLoadFull = false;
                // Stops the pull-down indicator first, whatever the outcome of the response.
                mRefreshListViewHelper.refreshComplete();
                SharePrizeDetailBean.SharePrizeList sharePrizeList = new SharePrizeDetailBean.SharePrizeList(content);
                if (sharePrizeList.isResultSuccess()) {
                    // An empty or missing list counts as the end of the data; isPageFull's answer
                    // is passed to the helper alongside it.
                    noMoreData = sharePrizeList.list == null || sharePrizeList.list.isEmpty();
                    isLoadFull = NetAdapter.isPageFull(sharePrizeList.list);
                    mSharePrizeAdapter.setSharePrizeList(sharePrizeList);
                    // Checks the adapter after setSharePrizeList, so an empty first page shows a
                    // tip instead of a silent blank list.
                    if (mSharePrizeAdapter.getCount() <= 0) {
                        YYUtil.toastUser(mRefreshListViewHelper.mContentView.getContext(), getString(R.string.no_shareprize_tips));
                    }
                } else
                    YYUtil.toastUser(mRefreshListViewHelper.mContentView.getContext(), sharePrizeList.getShowTip(mRefreshListViewHelper.mContentView.getContext()));
                mRefreshListViewHelper.loadMoreFinish(noMoreData, isLoadFull);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                mRefreshListViewHelper.refreshComplete();
                YYUtil.toastUser(mRefreshListViewHelper.mContentView.getContext(), R.string.network_connect_failed);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The start offset is the adapter's current item count: with 20 rows shown, the request
        // starts at 20. mStartNum plays no part.
        NetAdapter.userSharelist(mRefreshListViewHelper.mContentView.getContext(), mUserId, mSharePrizeAdapter.getCount(), new AsyncStringHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                SharePrizeDetailBean.SharePrizeList sharePrizeList = new SharePrizeDetailBean.SharePrizeList(content);
                if (sharePrizeList.isResultSuccess()) {
                    mSharePrizeAdapter.addSharePrizeList(sharePrizeList);
                } else
                    YYUtil.toastUser(mRefreshListViewHelper.mContentView.getContext(), sharePrizeList.getShowTip(mRefreshListViewHelper.mContentView.getContext()));
                // Computed from whatever list was parsed, even after a server-side failure, so the
                // helper's load-more state is always updated.
                boolean noMoreData = sharePrizeList.list == null || sharePrizeList.list.isEmpty();
                boolean isLoadFull = NetAdapter.isPageFull(sharePrizeList.list);
                mRefreshListViewHelper.loadMoreFinish(noMoreData, isLoadFull);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                // A network failure passes noMoreData false, so the list is not marked as finished
                // and load-more can be tried again.
                mRefreshListViewHelper.loadMoreFinish(false, true);
                YYUtil.toastUser(mRefreshListViewHelper.mContentView.getContext(), R.string.network_connect_failed);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The row position indexes the adapter directly. The item's issueid and uid travel as the
        // "issueid" and "uid" extras the detail activity receives.
        SharePrizeDetailBean sharePrizeBean = mSharePrizeAdapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(mRefreshListViewHelper.mContentView.getContext(), SharePrizeDetailActivity.class);
        intent.putExtra("issueid", sharePrizeBean.issueid);
        intent.putExtra("uid", sharePrizeBean.uid);
        startActivity(intent);
    }

}
