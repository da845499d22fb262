/*
 * Combines a ViewPager and a DotView from slider_layout, and onPageSelected keeps the dot on the
 * selected page. Autoplay is the mPlay runnable: beginPlay posts it, it reposts itself every
 * mTimeInterval ms (3000 by default), and stopPlay removes it. The dot count is set apart from the
 * adapter, through setDotNum.
 */
package com.peltevo.duobao.views.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.peltevo.duobao.R;

/**
 * A pager of banner pages with a dot for each; while playing it turns to the next page every
 * time interval, back to the first after the last.
 */
public class SliderBanner extends RelativeLayout implements ViewPager.OnPageChangeListener {

	ViewPager mPager;
	DotView mDots;
	int mTimeInterval;

	public SliderBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SliderBanner);
		mTimeInterval = a.getInt(R.styleable.SliderBanner_slider_banner_time_interval, 3000);
		a.recycle();
		LayoutInflater.from(context).inflate(R.layout.slider_layout, this);
		mPager = (ViewPager) findViewById(R.id.slider_banner_pager);
		mDots = (DotView) findViewById(R.id.slider_banner_indicator);
		mPager.setOnPageChangeListener(this);
	}

	public void setAdapter(BannerAdapter adapter) {
		mPager.setAdapter(adapter);
	}

	public void setDotNum(int num) {
		mDots.setNum(num);
		// Syncs the current dot as well, since a page may already be selected when the count is
		// set.
		mDots.setCurrent(mPager.getCurrentItem());
	}

	private final Runnable mPlay = new Runnable() {
		@Override
		public void run() {
			int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
			// Wraps with modulo, so with 4 pages page 3 goes to 0. With zero or one page it skips
			// turning but still reposts, so playing goes on once pages arrive.
			if (count > 1) mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
			postDelayed(this, mTimeInterval);
		}
	};

	public void beginPlay() {
		// Removing first leaves a single pending mPlay, so repeated calls do not make the pages
		// turn faster.
		removeCallbacks(mPlay);
		postDelayed(mPlay, mTimeInterval);
	}

	public void stopPlay() {
		removeCallbacks(mPlay);
	}

	@Override
	public void onPageSelected(int position) {
		mDots.setCurrent(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
