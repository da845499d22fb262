/*
 * Callback to fetch the next page. The implementation reports back through the given container's
 * loadMoreFinish or loadMoreError.
 */
package com.peltevo.duobao.views.loadmore;

public interface LoadMoreHandler {

	void onLoadMore(LoadMoreContainer loadMoreContainer);
}
