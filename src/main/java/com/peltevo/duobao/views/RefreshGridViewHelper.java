/*
 * Adds a load-more grid to the pull-to-refresh base. The constructors find the load-more container
 * and the grid by id. The grid becomes the content view that the base checks before allowing a
 * pull-down. After construction, init wires pull-to-refresh and automatic load-more to the shared
 * RefreshListener. After each onLoadMore, the caller must report back through loadMoreFinish or
 * loadMoreError.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.view.View;

import com.peltevo.duobao.R;
import com.peltevo.duobao.views.loadmore.GridViewWithHeaderAndFooter;
import com.peltevo.duobao.views.loadmore.LoadMoreContainer;
import com.peltevo.duobao.views.loadmore.LoadMoreGridViewContainer;
import com.peltevo.duobao.views.loadmore.LoadMoreHandler;

public class RefreshGridViewHelper extends RefreshHelperBase<GridViewWithHeaderAndFooter>{


    public LoadMoreGridViewContainer mLoadMoreLayout;

          public RefreshGridViewHelper(Activity activity, RefreshListener listener) {
        super(activity, listener);
        mLoadMoreLayout = (LoadMoreGridViewContainer) activity
                .findViewById(R.id.refresh_grid_view_container);
        // Set after super, so it is in place before init creates the refresh handler that reads
        // mContentView.
        mContentView = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.refresh_grid_view);
    }

    public RefreshGridViewHelper(View rootView, RefreshListener listener) {
        super(rootView, listener);
        mLoadMoreLayout = (LoadMoreGridViewContainer) rootView
                .findViewById(R.id.refresh_grid_view_container);
        mContentView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.refresh_grid_view);
    }


    public void init(boolean autoRefresh) {
        super.init(autoRefresh);
       
        mLoadMoreLayout.setAutoLoadMore(true);
        mLoadMoreLayout.useDefaultFooter();
        mLoadMoreLayout.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Without a listener the load is reported as finished, empty and without more
                // data, so the footer stops loading.
                if (listener != null) {
                    listener.onLoadMore();
                } else {
                    mLoadMoreLayout.loadMoreFinish(true, false);
                }
            }
        });
    }

    /**
     * Forwards to the container; emptyResult and hasMoreData decide the footer state, for example
     * (false, false) for a last page that still had items.
     */
    public void loadMoreFinish(boolean emptyResult, boolean hasMoreData){
        mLoadMoreLayout.loadMoreFinish(emptyResult, hasMoreData);
    }

    public void loadMoreError(int errorCode, String msg){
        mLoadMoreLayout.loadMoreError(errorCode, msg);
    }
}
