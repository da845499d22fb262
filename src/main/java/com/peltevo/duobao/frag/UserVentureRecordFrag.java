/*
 * Reuses the inherited venture-record list to show the records of the user set with setUserId. It
 * shares the parent's list view, adapter, mBetRecordListBean and mStartNum, and overrides only the
 * network calls. startRefresh fetches from offset 0 and replaces the data. onLoadMore fetches from
 * mStartNum and appends to the list held by mBetRecordListBean. An optional RefreshEndListener is
 * handed the parsed bean after each successful refresh. Failed first loads go through the
 * inherited network-error view, and retryLoadFromNet restarts the refresh from it.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.text.TextUtils;

import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.BetRecordListBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.YYUtil;

import org.apache.http.Header;

public class UserVentureRecordFrag extends MyVentureRecordFrag {

    public interface RefreshEndListener {
        /**
         * Called only after a successful refresh, once the adapter has its new data. Load-more
         * results and failures never reach it.
         */
        void onRefreshSuccessEnd(BetRecordListBean betRecordListBean);
    }

    String mUserId;
    RefreshEndListener mRefreshEndListener;

    public void setRefreshEndListener(RefreshEndListener listener) {
        mRefreshEndListener = listener;
    }

    public RefreshEndListener getRefreshEndListener() {
        return mRefreshEndListener;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void autoRefresh() {
        mRefreshListView.autoRefresh();
    }

    @Override
    public void startRefresh() {
        // TextUtils.isEmpty covers null too. Without an id there is nothing to ask for, so the
        // indicator stops and the list keeps its earlier content.
        if (TextUtils.isEmpty(mUserId)) {
            mRefreshListView.refreshComplete();
            return;
        }

        NetAdapterC.userVentureRecord(mRefreshListView.mContentView.getContext(), 0, "" + mUserId, new AsyncStringHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                YYUtil.err("userBetRecord content:" + content);
                mBetRecordListBean = new BetRecordListBean(content);
                if (mBetRecordListBean.isResultSuccess()) {
                    boolean noMoreData = mBetRecordListBean.record == null || mBetRecordListBean.record.isEmpty();
                    boolean isFull = NetAdapter.isPageFull(mBetRecordListBean.record);
                    // The next load-more starts after the records just received: 20 records make
                    // the next offset 20. A null list leaves mStartNum unchanged.
                    if (mBetRecordListBean.record != null)
                        mStartNum = mBetRecordListBean.record.size();

                    // The user id is passed to the adapter before its data is replaced and
                    // redrawn.
                    mVentureAdapter.setUserInfo("" + mUserId);
                    mRefreshListView.loadMoreFinish(noMoreData, isFull);
                    mVentureAdapter.setData(mBetRecordListBean.record);
                    mVentureAdapter.notifyDataSetChanged();
                    if (mRefreshEndListener != null)
                        mRefreshEndListener.onRefreshSuccessEnd(mBetRecordListBean);
                } else {
                    YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
                }
                // Runs after both branches, so the pull indicator always stops on a parsed
                // response.
                mRefreshListView.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                // Shows the inherited failure handling; retryLoadFromNet below clears it and
                // triggers a new refresh.
                onRequiredNetRequestFailed(mRefreshListView.mContentView.getContext());
                mRefreshListView.refreshComplete();
            }
        });
    }

    @Override
    public void retryLoadFromNet(Context context) {
        removeNetErrorView();
        // Goes through the refresh layout, so the pull-down header shows while startRefresh runs
        // again.
        mRefreshListView.mRefreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore() {
        NetAdapterC.userVentureRecord(getActivity(), mStartNum, "" + mUserId, new AsyncStringHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                YYUtil.err("userBetRecord content:" + content);
                BetRecordListBean tempBetRecordListBean = new BetRecordListBean(content);
                boolean noMoreData = tempBetRecordListBean.record == null || tempBetRecordListBean.record.isEmpty();
                boolean isLoadFull = NetAdapter.isPageFull(tempBetRecordListBean.record);
                if (tempBetRecordListBean.record != null) {
                    mStartNum += tempBetRecordListBean.record.size();
                    // Appends into the record list from the last successful refresh, so that list
                    // must be non-null here. The offset grows by the page size: 20 + 20 gives 40.
                    mBetRecordListBean.record.addAll(tempBetRecordListBean.record);
                }
                mRefreshListView.refreshComplete();
                mRefreshListView.loadMoreFinish(noMoreData, isLoadFull);
                mVentureAdapter.setData(mBetRecordListBean.record);
                mVentureAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                YYUtil.toastUser(getActivity(), R.string.retry_network_connect);
                // A failed page leaves load-more open, and mStartNum is untouched, so a retry asks
                // for the same offset.
                mRefreshListView.loadMoreFinish(false, true);
            }
        });
    }

}
