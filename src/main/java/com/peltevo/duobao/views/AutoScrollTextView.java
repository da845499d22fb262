/*
 * Parses each line as HTML at the moment it is shown, and slides it in with a TranslateAnimation
 * timed by two styleable attributes read once in the constructor. Scrolling runs only between
 * startAutoScroll and stopAutoScroll, through one Runnable posted on the view's own queue.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.peltevo.duobao.R;

import java.util.ArrayList;

/**
 * A one-line ticker: shows the lines of setTextList (HTML) one at a time, the next sliding in
 * from below every scroll duration while scrolling. A tap reports the index of the line shown.
 */
public class AutoScrollTextView extends TextView {

	public interface OnItemClickListener {
		void onItemClick(int pos);
	}

	ArrayList<CharSequence> mTextList = new ArrayList<CharSequence>();
	/**
	 * Index into mTextList of the line now shown; setTextList resets it to 0.
	 */
	int mIndex;
	int mAnimDuration, mScrollDuration;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoScrollHeight);
		if (a.hasValue(R.styleable.autoScrollHeight_textSize)) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.autoScrollHeight_textSize, 0));
		}
		if (a.hasValue(R.styleable.autoScrollHeight_textColor)) {
			setTextColor(a.getColor(R.styleable.autoScrollHeight_textColor, 0));
		}
		// Defaults: each slide lasts 300 ms, and a new line comes every 3000 ms.
		mAnimDuration = a.getInt(R.styleable.autoScrollHeight_animDuration, 300);
		mScrollDuration = a.getInt(R.styleable.autoScrollHeight_scrollDuration, 3000);
		a.recycle();
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setTextList(ArrayList<CharSequence> textList) {
		// The list is kept by reference, not copied.
		mTextList = textList;
		mIndex = 0;
		showCurrent();
	}

	void showCurrent() {
		// toString drops any spans in the item before Html.fromHtml parses its markup; an empty
		// list shows no text.
		setText(mTextList.isEmpty() ? "" : Html.fromHtml(mTextList.get(mIndex).toString()));
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mTextList.isEmpty()) listener.onItemClick(mIndex);
			}
		});
	}

	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mTextList.size() > 1) {
				// Wraps to the first line after the last, so with three lines index 2 goes to 0.
				// With one line or none, only the next tick is scheduled.
				mIndex = (mIndex + 1) % mTextList.size();
				showCurrent();
				// Starts one view height below and moves up into place.
				TranslateAnimation slideIn = new TranslateAnimation(0, 0, getHeight(), 0);
				slideIn.setDuration(mAnimDuration);
				startAnimation(slideIn);
			}
			postDelayed(this, mScrollDuration);
		}
	};

	public void startAutoScroll() {
		// Removing the callback first keeps repeated calls from running two timers at once.
		removeCallbacks(mNext);
		postDelayed(mNext, mScrollDuration);
	}

	public void stopAutoScroll() {
		removeCallbacks(mNext);
	}
}
