package com.peltevo.duobao.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps the list that is its first child and owns the list's scroll listener. Reaching the end
 * of the list (with auto load) or tapping the footer asks the handler for the next page, one at a
 * time, until a page reports that there is no more.
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer, AbsListView.OnScrollListener {

	AbsListView mAbsListView;
	AbsListView.OnScrollListener mOnScrollListener;
	LoadMoreHandler mLoadMoreHandler;
	LoadMoreUIHandler mLoadMoreUIHandler;
	boolean mAutoLoadMore = true, mShowLoadingForFirstPage, mLoading, mHasMore, mError, mAtEnd;

	public LoadMoreContainerBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAbsListView = (AbsListView) getChildAt(0);
		mAbsListView.setOnScrollListener(this);
	}

	protected abstract void addFooterView(View view);

	public void useDefaultFooter() {
		LoadMoreDefaultFooterView footer = new LoadMoreDefaultFooterView(getContext());
		setLoadMoreView(footer);
		setLoadMoreUIHandler(footer);
	}

	@Override
	public void setLoadMoreView(View loadMoreView) {
		addFooterView(loadMoreView);
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing to load once the last page has come, unless the last try failed.
				if (mHasMore || mError) loadMore();
			}
		});
	}

	void loadMore() {
		if (mLoading) return;
		mLoading = true;
		mError = false;
		if (mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoading(this);
		if (mLoadMoreHandler != null) mLoadMoreHandler.onLoadMore(this);
	}

	@Override
	public void setShowLoadingForFirstPage(boolean showLoading) {
		mShowLoadingForFirstPage = showLoading;
	}

	@Override
	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	@Override
	public void loadMoreFinish(boolean emptyResult, boolean hasMoreData) {
		mLoading = false;
		mError = false;
		mHasMore = hasMoreData;
		if (mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMoreData);
	}

	@Override
	public void loadMoreError(int errorCode, String errorMessage) {
		mLoading = false;
		mError = true;
		if (mLoadMoreUIHandler != null) mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	@Override
	public void setLoadMoreHandler(LoadMoreHandler loadMoreHandler) {
		mLoadMoreHandler = loadMoreHandler;
	}

	@Override
	public void setLoadMoreUIHandler(LoadMoreUIHandler loadMoreUIHandler) {
		mLoadMoreUIHandler = loadMoreUIHandler;
		if (mShowLoadingForFirstPage) loadMoreUIHandler.onLoading(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) mOnScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads when the end comes into sight, not on every layout while it stays there: a failed
		// page does not retry by itself.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		if (atEnd && !mAtEnd && mAutoLoadMore && mHasMore && !mError) loadMore();
		mAtEnd = atEnd;
		if (mOnScrollListener != null) mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
