/*
 * Display callbacks for each load-more state: loading, finished, waiting for more, and error. Each
 * receives the container it concerns.
 */
package com.peltevo.duobao.views.loadmore;

public interface LoadMoreUIHandler {

	void onLoading(LoadMoreContainer container);

	void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

	void onWaitToLoadMore(LoadMoreContainer container);

	void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
