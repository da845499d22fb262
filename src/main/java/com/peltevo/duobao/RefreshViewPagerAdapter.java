/*
 * Pages a caller-supplied list of ready-made Views, and reports zero pages until setPagerViews
 * gives it a list. Each page's View is added to the container when the page is shown and removed
 * when it is destroyed.
 */
package com.peltevo.duobao;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RefreshViewPagerAdapter extends PagerAdapter {

	protected List<View> mPagerViews;

	@Override
	public int getCount() {
		return mPagerViews != null ? mPagerViews.size() : 0;
	}

	public void setPagerViews(List<View> pagerViews) {
		mPagerViews = pagerViews;
	}

	public List<View> getPagerViews() {
		return mPagerViews;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The View itself is returned as the page key, so isViewFromObject can match pages by
		// identity.
		View view = mPagerViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mPagerViews.get(position));
	}

}
