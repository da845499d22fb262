/*
 * Puts the load-more footer under a GridViewWithHeaderAndFooter; the first child must be one, or
 * the cast in addFooterView fails.
 */
package com.peltevo.duobao.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LoadMoreGridViewContainer extends LoadMoreContainerBase {

	public LoadMoreGridViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addFooterView(View view) {
		((GridViewWithHeaderAndFooter) mAbsListView).addFooterView(view);
	}
}
