/*
 * Draws the dot in dispatchDraw, after the children, so it sits on top of them; this hook runs
 * even when a FrameLayout with no background skips onDraw.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.peltevo.duobao.R;

/**
 * Shows a small red dot over the top right corner of its content (the child dot_badge_content,
 * or else itself) while setShowDot(true).
 */
public class DotBadgeView extends FrameLayout {

	boolean mShowDot;
	final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xffe0312a);
	}

	public void setShowDot(boolean showDot) {
		mShowDot = showDot;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!mShowDot) return;
		// Radius is 4dp, and the centre is inset by the radius on both axes, so the dot just
		// touches the content's right and top edges.
		float r = 4 * getResources().getDisplayMetrics().density;
		View content = findViewById(R.id.dot_badge_content);
		float right = content != null ? content.getRight() : getWidth() - getPaddingRight();
		float top = content != null ? content.getTop() : getPaddingTop();
		canvas.drawCircle(right - r, top + r, r, mPaint);
	}
}
