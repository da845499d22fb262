package com.peltevo.duobao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.peltevo.duobao.R;

/**
 * Lays its children out left to right, starting a new line where the next one does not fit.
 */
public class FlowLayout extends ViewGroup {

	int mHorizontalSpacing, mVerticalSpacing;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
		mHorizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0);
		mVerticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0);
		a.recycle();
	}

	/**
	 * Places the measured children within maxRight, laying them out if layout is set. Returns the
	 * right edge of the widest line and the bottom of the last.
	 */
	int[] flow(int maxRight, boolean layout) {
		int left = getPaddingLeft(), x = left, y = getPaddingTop(), lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > left && x + w > maxRight) {
				x = left;
				y += lineHeight + mVerticalSpacing;
				lineHeight = 0;
			}
			if (layout) child.layout(x, y, x + w, y + h);
			widest = Math.max(widest, x + w);
			lineHeight = Math.max(lineHeight, h);
			x += w + mHorizontalSpacing;
		}
		return new int[] {widest, y + lineHeight};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
		int[] size = flow(maxRight, false);
		setMeasuredDimension(resolveSize(size[0] + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		flow(r - l - getPaddingRight(), true);
	}
}
