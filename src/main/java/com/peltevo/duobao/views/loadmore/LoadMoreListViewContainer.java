/*
 * Puts the load-more footer under a ListView first child, added as not selectable with no data
 * object, so list item clicks skip it.
 */
package com.peltevo.duobao.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class LoadMoreListViewContainer extends LoadMoreContainerBase {

	public LoadMoreListViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addFooterView(View view) {
		((ListView) mAbsListView).addFooterView(view, null, false);
	}
}
