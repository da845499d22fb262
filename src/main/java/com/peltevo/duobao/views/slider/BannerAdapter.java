package com.peltevo.duobao.views.slider;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter that builds each page through getView.
 */
public abstract class BannerAdapter extends PagerAdapter {

	public abstract View getView(LayoutInflater inflater, int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(LayoutInflater.from(container.getContext()), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Pages are built again after notifyDataSetChanged, as the data behind them may have changed.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
