/*
 * Lists the success records of the user set with setUserId in a paged pull-to-refresh list.
 * Tapping a row opens the issue's detail page through an in-app scheme URL. No refresh starts on
 * its own here; a host calls autoRefresh, and the helper then calls startRefresh and onLoadMore.
 * mStartNum counts the records received so far and is the offset for the next page. A refresh
 * replaces the adapter's list, and a load-more merges the new page into it. A failed first load
 * shows the inherited network-error view, which retryLoadFromNet clears before refreshing again.
 */
package com.peltevo.duobao.frag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.VentureSuccAdapter;
import com.peltevo.duobao.beans.VentureSuccBean;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapter;
import com.peltevo.duobao.util.YYUtil;
import com.peltevo.duobao.views.RefreshListViewHelper;
import com.peltevo.duobao.views.RefreshListener;

import org.apache.http.Header;

public class UserVentureSuccRecordFrag extends BaseFragment implements RefreshListener, AdapterView.OnItemClickListener {
    String mUserId;
    int mStartNum = 0;//颠覆成功从0 开始增加
    RefreshListViewHelper mRefreshListHelper;
    VentureSuccAdapter mVentureSuccAdapter;

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.normal_list_frag_layout, container, false);
        mFragRoot = rootView;

        mRefreshListHelper = new RefreshListViewHelper(rootView, this);
        mRefreshListHelper.init(true);

        mVentureSuccAdapter = new VentureSuccAdapter(rootView.getContext());
        mRefreshListHelper.mContentView.setAdapter(mVentureSuccAdapter);
        mRefreshListHelper.mContentView.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * mRefreshListHelper exists only after onCreateView, so this must not be called earlier.
     */
    public void autoRefresh() {
        mRefreshListHelper.autoRefresh();
    }

    @Override
    public void startRefresh() {
        NetAdapter.venturesuccRecord(getActivity(), 0, mUserId, new AsyncStringHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                // The indicator stops before parsing, so it closes even when the server reports
                // failure. In that case loadMoreFinish is not called.
                mRefreshListHelper.refreshComplete();
                VentureSuccBean.VentureSuccList succList = new VentureSuccBean.VentureSuccList(content);
                if (succList.isResultSuccess()) {
                    boolean noMoreData = succList.record == null || succList.record.isEmpty();
                    boolean isLoadFull = NetAdapter.isPageFull(succList.record);
                    // Resets the offset to the size of the first page: 20 records make the next
                    // load-more start at 20.
                    mStartNum = succList.getRecordSize();//颠覆成功的传入的是starnum值
                    mVentureSuccAdapter.setVentureSuccList(succList);
                    mRefreshListHelper.loadMoreFinish(noMoreData, isLoadFull);
                } else
                    YYUtil.toastUser(getActivity(), succList.getShowTip(getActivity()));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                // Network failure on the first page shows the error view instead of a toast, and
                // retryLoadFromNet is its way back.
                onRequiredNetRequestFailed(mRefreshListHelper.mContentView.getContext());
                mRefreshListHelper.refreshComplete();
            }
        });
    }

    @Override
    public void retryLoadFromNet(Context context) {
        removeNetErrorView();
        // Refreshes through the layout, so the pull header appears while startRefresh runs.
        mRefreshListHelper.mRefreshLayout.autoRefresh();
    }

    @Override
    public void onLoadMore() {
        NetAdapter.venturesuccRecord(getActivity(), mStartNum, mUserId, new AsyncStringHandler(this) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                VentureSuccBean.VentureSuccList succList = new VentureSuccBean.VentureSuccList(content);
                if (succList.isResultSuccess()) {
                    // The new page is merged into the list object the adapter already holds. If
                    // the adapter has none yet, the page itself becomes the list.
                    VentureSuccBean.VentureSuccList originVentureSuccList = mVentureSuccAdapter.getVentureSuccList();
                    boolean noMoreData = succList.record == null || succList.record.isEmpty();
                    boolean isLoadFull = NetAdapter.isPageFull(succList.record);
                    if (originVentureSuccList != null) {
                        originVentureSuccList.appendList(succList);
                    } else {
                        originVentureSuccList = succList;
                    }
                    // Advances by the size of this page: 20 then 20 more gives offset 40 for the
                    // next request.
                    mStartNum += succList.getRecordSize();
                    mRefreshListHelper.loadMoreFinish(noMoreData, isLoadFull);
                    // Set after the merge so the adapter sees the combined list.
                    mVentureSuccAdapter.setVentureSuccList(originVentureSuccList);
                } else {
                    YYUtil.toastUser(getActivity(), succList.getShowTip(getActivity()));
                    // A server-side failure keeps load-more open, and mStartNum is unchanged, so a
                    // retry requests the same page.
                    mRefreshListHelper.loadMoreFinish(false, true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable throwable) {
                YYUtil.toastUser(getActivity(), R.string.network_connect_failed);
                mRefreshListHelper.loadMoreFinish(false, true);
            }
        });
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes the adapter directly.
        VentureSuccBean data = mVentureSuccAdapter.getItem(position);
        // Builds the detail-page URL from the scheme host plus the issue id, so issueid 57 gives a
        // URL ending in "?gid=57". jumpUrl then handles navigation inside the app.
        YYUtil.jumpUrl(getActivity(), YYUtil.insertScheme(YYUtil.SchemeHostDetailPage) + "?gid=" + data.issueid);
    }
}
