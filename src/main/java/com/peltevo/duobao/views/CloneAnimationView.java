package com.peltevo.duobao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * A picture of the source view as it is now, at the same size, to be flown about by AnimUtil.
 */
public class CloneAnimationView extends View {

	final Bitmap mBitmap;

	public CloneAnimationView(Context context, View source) {
		super(context);
		int w = source.getWidth(), h = source.getHeight();
		mBitmap = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
		if (mBitmap != null) source.draw(new Canvas(mBitmap));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap == null ? 0 : mBitmap.getWidth(), mBitmap == null ? 0 : mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) canvas.drawBitmap(mBitmap, 0, 0, null);
	}
}
