/*
 * Contract for a list container that loads further pages on demand. It takes a status view,
 * delegates fetching to a LoadMoreHandler and status display to a LoadMoreUIHandler, and receives
 * results back through loadMoreFinish or loadMoreError.
 */
package com.peltevo.duobao.views.loadmore;

import android.view.View;
import android.widget.AbsListView;

public interface LoadMoreContainer {

	void setLoadMoreView(View loadMoreView);

	void setShowLoadingForFirstPage(boolean showLoading);

	void setAutoLoadMore(boolean autoLoadMore);

	/**
	 * emptyResult marks a page with no items, and hasMoreData says whether another page may
	 * follow.
	 */
	void loadMoreFinish(boolean emptyResult, boolean hasMoreData);

	void loadMoreError(int errorCode, String errorMessage);

	/**
	 * set an external {@link AbsListView.OnScrollListener} for AbsListView.
	 * 
	 */
	void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

	void setLoadMoreHandler(LoadMoreHandler loadMoreHandler);

	void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler);
}
