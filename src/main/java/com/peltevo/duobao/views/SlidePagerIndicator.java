/*
 * Provides a tab strip for a ViewPager. setTitles builds one equal-width, clickable TextView per
 * title and sizes the underline to one tab. As a page-change listener, it slides the underline
 * with the pager's scroll and recolors the selected title. setTitles does not register the
 * listener, so the caller must add it to the pager. itemWidth stays 0 until setTitles runs.
 */
package com.peltevo.duobao.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;
import com.peltevo.duobao.util.DisplayUtil;

public class SlidePagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {

	LinearLayout mIndicatorHolder;
	View mIndicatorLine;
	int itemWidth;
	/**
	 * These defaults are replaced by color resources in onFinishInflate.
	 */
	int colorNormal = 0x111111;
	int colorHighLight = 0xdc3c12;

	public SlidePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pager_indicator_layout, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mIndicatorHolder = (LinearLayout) findViewById(R.id.indiator_holder);
		mIndicatorLine = findViewById(R.id.indiator_line);
		colorNormal = getResources().getColor(R.color.pager_indicator_color_n);
		colorHighLight = getResources().getColor(R.color.pager_indicator_color_h);
	}

	public void setTitles(final ViewPager pager, String[] titles) {
		// Each title's tag holds its index (set below), so a click jumps the pager to that page.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem((Integer)v.getTag());
			}
		};
		mIndicatorHolder.removeAllViews();
		// For example, 1080 px / 3 titles = 360 px per tab. An empty titles array divides by zero
		// here.
		itemWidth = DisplayUtil.getDisplayWidthPixels((Activity)getContext())/titles.length;
		for(int i=0; i<titles.length; i++) {
			TextView view = new TextView(getContext());
			view.setText(titles[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setGravity(Gravity.CENTER);
			mIndicatorHolder.addView(view, params);
			// The first tab starts highlighted, which matches the underline starting at left
			// margin 0.
			if (i == 0) {
				view.setTextColor(colorHighLight);
			}
			else {
				view.setTextColor(colorNormal);
			}
			view.setTag(i);
			view.setOnClickListener(listener);
		}
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine.getLayoutParams();
		params.width = itemWidth;
		mIndicatorLine.setLayoutParams(params);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The underline follows the scroll continuously. For example, position 1 at offset 0.5
		// with 360 px tabs gives 360 * 0.5 + 360 = 540 px.
		int left = (int) (itemWidth*positionOffset + itemWidth*position);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine.getLayoutParams();
		params.leftMargin = left;
		mIndicatorLine.setLayoutParams(params);
	}

	@Override
	public void onPageSelected(int position) {
		// On selection, the underline snaps to the selected tab's exact left edge.
		int left = itemWidth*position;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mIndicatorLine.getLayoutParams();
		params.leftMargin = left;
		mIndicatorLine.setLayoutParams(params);
		// Every child must be a TextView, as built by setTitles. Only the selected index gets the
		// highlight color.
		for(int i=0; i<mIndicatorHolder.getChildCount(); i++) {
			if (position == i) {
				((TextView)mIndicatorHolder.getChildAt(i)).setTextColor(colorHighLight);
			}
			else {
				((TextView)mIndicatorHolder.getChildAt(i)).setTextColor(colorNormal);
			}
		}
	}
}
