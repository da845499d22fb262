/*
 * Draws mNum circles of radius mRadius in one row, mSpan apart, with the current one in the
 * selected colour. Radius and span default to 3 and 6 dp, scaled by the screen density. setNum
 * asks for a new layout because the width depends on the count, while setCurrent only redraws.
 */
package com.peltevo.duobao.views.slider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.peltevo.duobao.R;

/**
 * A row of dots, one for each page, the current one in its own colour.
 */
public class DotView extends View {

	int mNum, mCurrent;
	float mRadius, mSpan;
	int mSelectedColor, mUnselectedColor;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotView);
		mRadius = a.getDimension(R.styleable.DotView_dot_radius, 3 * density);
		mSpan = a.getDimension(R.styleable.DotView_dot_span, 6 * density);
		mSelectedColor = a.getColor(R.styleable.DotView_dot_selected_color, 0xffffffff);
		mUnselectedColor = a.getColor(R.styleable.DotView_dot_unselected_color, 0x80ffffff);
		a.recycle();
	}

	public void setNum(int num) {
		mNum = num;
		requestLayout();
		invalidate();
	}

	public void setCurrent(int current) {
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the diameters plus the gaps: 5 dots of radius 3 with span 6 give 5*6 + 4*6 = 54
		// px before padding. Zero dots give zero width, not a negative gap.
		int w = mNum == 0 ? 0 : (int) Math.ceil(mNum * 2 * mRadius + (mNum - 1) * mSpan);
		setMeasuredDimension(w + getPaddingLeft() + getPaddingRight(), (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < mNum; i++) {
			mPaint.setColor(i == mCurrent ? mSelectedColor : mUnselectedColor);
			// Each centre is one radius in from the left padding, then one diameter plus one span
			// further per dot; an mCurrent outside 0..mNum-1 leaves every dot unselected.
			canvas.drawCircle(getPaddingLeft() + mRadius + i * (2 * mRadius + mSpan), getPaddingTop() + mRadius, mRadius, mPaint);
		}
	}
}
