/*
 * Adds a load-more list to the pull-to-refresh base. It finds the load-more container and the
 * ListView by id, and the list is the content view for the pull-down check. init wires both
 * refresh and automatic load-more to the RefreshListener, with an optional default footer. The
 * caller reports each load through loadMoreFinish or loadMoreError, and can also start a refresh
 * through the autoRefresh methods.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.views.loadmore.LoadMoreContainer;
import com.peltevo.duobao.views.loadmore.LoadMoreHandler;
import com.peltevo.duobao.views.loadmore.LoadMoreListViewContainer;

public class RefreshListViewHelper extends RefreshHelperBase<ListView> {

    public LoadMoreListViewContainer mLoadMoreLayout;

    public RefreshListViewHelper(Activity activity, RefreshListener listener) {
        super(activity, listener);
        mLoadMoreLayout = (LoadMoreListViewContainer) activity
                .findViewById(R.id.refresh_list_view_container);
        mContentView = (ListView) activity.findViewById(R.id.refresh_list_view);
    }

    public RefreshListViewHelper(View rootView, RefreshListener listener) {
        super(rootView, listener);
        mLoadMoreLayout = (LoadMoreListViewContainer) rootView.findViewById(R.id.refresh_list_view_container);
        mContentView = (ListView) rootView.findViewById(R.id.refresh_list_view);
        // Only the root-view constructor turns off footer dividers.
        mContentView.setFooterDividersEnabled(false);

    }


    @Override
    public void init(boolean autoRefresh) {
        // The one-argument form always uses the default footer.
        init(autoRefresh , true);
    }

    public void init(boolean autoRefresh , boolean useDefaultFooter) {
        super.init(autoRefresh);
                
        
        mLoadMoreLayout.setAutoLoadMore(true);
        // Passing false skips the default footer.
        if(useDefaultFooter) {
            mLoadMoreLayout.useDefaultFooter();
        }
        mLoadMoreLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                if (listener != null) {
                    listener.onLoadMore();
                } else {
                    // Without a listener the load is reported as finished, empty and without more
                    // data, so the footer stops loading.
                    mLoadMoreLayout.loadMoreFinish(true, false);
                }
            }
        });
    }

    public void loadMoreFinish(boolean emptyResult, boolean hasMoreData){
        mLoadMoreLayout.loadMoreFinish(emptyResult, hasMoreData);
    }
    
    public void loadMoreError(int errorCode, String msg){
        mLoadMoreLayout.loadMoreError(errorCode, msg);
    }

    /**
     * Starts a refresh in code rather than by pulling down, passing atOnce and duration straight
     * to the frame.
     */
    public void autoRefresh(boolean atOnce, int duration){
        mRefreshLayout.autoRefresh(atOnce, duration);
    }

    public void autoRefresh(){
        mRefreshLayout.autoRefresh();
    }
}
