/*
 * A main-looper Handler keeps reposting mTick, which recomputes the time left from mEndTime and
 * redraws until it reaches zero. parts splits the shown value into two-digit strings, which
 * onMeasure and onDraw lay out as boxes joined by the suffix. stop cancels the pending tick, so
 * the listener is then not called.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.peltevo.duobao.R;

import java.util.ArrayList;

/**
 * Draws the time left as hh:mm:ss (and hundredths of a second if shown), counts it down from
 * start(millis) to zero and then tells its listener once.
 */
public class CountdownView extends View {

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}

	OnCountdownEndListener mListener;
	/**
	 * mEndTime is on the uptimeMillis clock; mLeft is the value being drawn, already rounded by
	 * show.
	 */
	long mEndTime, mLeft;
	boolean mShowHour, mShowMillisecond, mHideTimeBackground;
	String mSuffix;
	float mBgRadius, mSuffixMargin;
	/**
	 * Total characters in the last shown parts, used to tell when the width must be measured
	 * again.
	 */
	int mShownLength;
	final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG), mSuffixPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Handler mHandler = new Handler(Looper.getMainLooper());

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
		mHideTimeBackground = a.getBoolean(R.styleable.CountdownView_isHideTimeBackground, false);
		mBgPaint.setColor(a.getColor(R.styleable.CountdownView_timeBgColor, 0xff444444));
		mBgRadius = a.getDimension(R.styleable.CountdownView_timeBgRadius, 2 * density);
		mTimePaint.setTextSize(a.getDimension(R.styleable.CountdownView_timeTextSize, 12 * density));
		mTimePaint.setColor(a.getColor(R.styleable.CountdownView_timeTextColor, mHideTimeBackground ? 0xff000000 : 0xffffffff));
		mShowHour = a.getBoolean(R.styleable.CountdownView_isShowHour, true);
		mShowMillisecond = a.getBoolean(R.styleable.CountdownView_isShowMillisecond, false);
		mSuffix = a.hasValue(R.styleable.CountdownView_suffix) ? a.getString(R.styleable.CountdownView_suffix) : ":";
		mSuffixPaint.setTextSize(a.getDimension(R.styleable.CountdownView_suffixTextSize, mTimePaint.getTextSize()));
		mSuffixPaint.setColor(a.getColor(R.styleable.CountdownView_suffixTextColor, 0xff000000));
		mSuffixMargin = a.getDimension(R.styleable.CountdownView_suffixLRMargin, 2 * density);
		a.recycle();
	}

	public void setOnCountdownEndListener(OnCountdownEndListener listener) {
		mListener = listener;
	}

	/**
	 * Counts down from millis; the listener is told on a later pass of the main looper, so it may
	 * be set after this call.
	 */
	public void start(long millis) {
		// Cancels any earlier tick so that a restart never runs two timers.
		mHandler.removeCallbacks(mTick);
		// uptimeMillis does not advance in deep sleep, so time spent asleep is not counted down.
		mEndTime = SystemClock.uptimeMillis() + millis;
		// A negative millis shows zero and gets a zero delay, so the first tick calls the
		// listener.
		show(Math.max(0, millis));
		mHandler.postDelayed(mTick, nextDelay(millis));
	}

	public void stop() {
		mHandler.removeCallbacks(mTick);
	}

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			long left = Math.max(0, mEndTime - SystemClock.uptimeMillis());
			show(left);
			if (left > 0) {
				mHandler.postDelayed(this, nextDelay(left));
			} else if (mListener != null) {
				mListener.onEnd(CountdownView.this);
			}
		}
	};

	/** Time until the shown text changes. Whole seconds are rounded up, so 00 shows at the end. */
	long nextDelay(long left) {
		// For left 2500 without hundredths, (2499 % 1000) + 1 = 500, so the next tick lands at
		// 2000, when 03 turns to 02. At 1 ms left the delay is 1, which ends exactly at 0.
		return left <= 0 ? 0 : mShowMillisecond ? 10 : (left - 1) % 1000 + 1;
	}

	void show(long left) {
		// Rounds up to whole seconds: 2500 becomes 3000 and shows 03, while 0 stays 0.
		mLeft = mShowMillisecond ? left : (left + 999) / 1000 * 1000;
		int length = 0;
		for (String part : parts()) length += part.length();
		// Only a change in digit count, such as hours passing 99, alters the width; other ticks
		// just redraw.
		if (length != mShownLength) {
			mShownLength = length;
			requestLayout();
		}
		invalidate();
	}

	ArrayList<String> parts() {
		ArrayList<String> parts = new ArrayList<String>();
		// For 3723000 ms with hours shown, 62 minutes give 01 hours and 02 minutes, and seconds
		// are 03. Without hours, minutes are not wrapped, so 62 is drawn.
		long minutes = mLeft / 60000;
		if (mShowHour) {
			parts.add(twoDigits(minutes / 60));
			minutes %= 60;
		}
		parts.add(twoDigits(minutes));
		parts.add(twoDigits(mLeft / 1000 % 60));
		// Hundredths of a second: 1234 ms gives 23.
		if (mShowMillisecond) parts.add(twoDigits(mLeft % 1000 / 10));
		return parts;
	}

	static String twoDigits(long n) {
		// Pads only below 10, so 100 hours is drawn as 100.
		return n < 10 ? "0" + n : String.valueOf(n);
	}

	float padding() {
		// Each box gets padding of a quarter of the text size on every side; without boxes there
		// is none.
		return mHideTimeBackground ? 0 : mTimePaint.getTextSize() / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ArrayList<String> parts = parts();
		// Suffixes sit only between parts, each with its margin on both sides; the height comes
		// from the time font alone.
		float w = (parts.size() - 1) * (mSuffixPaint.measureText(mSuffix) + 2 * mSuffixMargin);
		for (String part : parts) w += mTimePaint.measureText(part) + 2 * padding();
		Paint.FontMetrics fm = mTimePaint.getFontMetrics();
		float h = fm.descent - fm.ascent + 2 * padding();
		setMeasuredDimension(resolveSize((int) Math.ceil(w) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize((int) Math.ceil(h) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		ArrayList<String> parts = parts();
		Paint.FontMetrics fm = mTimePaint.getFontMetrics();
		float pad = padding(), x = getPaddingLeft(), top = getPaddingTop();
		// ascent is negative, so the baseline sits pad plus the ascent's size below the box top,
		// leaving pad above and below the text.
		float bottom = top + fm.descent - fm.ascent + 2 * pad, baseline = top + pad - fm.ascent;
		for (int i = 0; i < parts.size(); i++) {
			float w = mTimePaint.measureText(parts.get(i)) + 2 * pad;
			if (!mHideTimeBackground) canvas.drawRoundRect(new RectF(x, top, x + w, bottom), mBgRadius, mBgRadius, mBgPaint);
			canvas.drawText(parts.get(i), x + pad, baseline, mTimePaint);
			x += w;
			if (i < parts.size() - 1) {
				canvas.drawText(mSuffix, x + mSuffixMargin, baseline, mSuffixPaint);
				x += mSuffixPaint.measureText(mSuffix) + 2 * mSuffixMargin;
			}
		}
	}
}
