/*
 * Turns each load-more callback from the container into one string resource on a single text view.
 * Every callback goes through show(), so whichever state is reported first makes the line visible.
 */
package com.peltevo.duobao.views.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

/**
 * The footer that useDefaultFooter() adds: one line telling the load-more state, hidden until
 * there is a state to tell.
 */
public class LoadMoreDefaultFooterView extends FrameLayout implements LoadMoreUIHandler {

	TextView mTextView;

	public LoadMoreDefaultFooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.load_more_default_footer, this);
		mTextView = (TextView) findViewById(R.id.load_more_default_footer_text_view);
	}

	/**
	 * Visibility is set on each call before the text; resId must be a string resource, since
	 * setText(int) looks it up.
	 */
	void show(int resId) {
		mTextView.setVisibility(VISIBLE);
		mTextView.setText(resId);
	}

	@Override
	public void onLoading(LoadMoreContainer container) {
		show(R.string.load_more_loading);
	}

	@Override
	public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
		// A page with more after it goes back to the tap-to-load prompt; otherwise empty picks
		// between the empty message and the no-more message.
		if (hasMore) {
			onWaitToLoadMore(container);
		} else {
			show(empty ? R.string.load_more_loaded_empty : R.string.load_more_loaded_no_more);
		}
	}

	@Override
	public void onWaitToLoadMore(LoadMoreContainer container) {
		show(R.string.load_more_click_to_load_more);
	}

	@Override
	public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
		show(R.string.load_more_error);
	}
}
