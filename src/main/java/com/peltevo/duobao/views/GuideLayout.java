/*
 * A full-screen, transparent overlay that is added straight to the window manager as an
 * application sub-panel, so views can be placed at chosen screen positions. The window parameters
 * are built once in the constructor. show attaches this layout and remove detaches it, so show
 * must come first, and it must not be called twice without a remove in between.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class GuideLayout extends FrameLayout {

	private WindowManager wManager;
	private WindowManager.LayoutParams wmParams;

	public GuideLayout(Context context) {
		this(context, null);
	}

	public GuideLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GuideLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWindowManager(context);
	}

	private void initWindowManager(Context context) {
		wManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		wmParams.format = PixelFormat.TRANSPARENT;
		// Laying out in screen space with no limits lets the window cover the whole screen, so
		// coordinates from getLocationOnScreen match this layout's margins.
		wmParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		wmParams.gravity = Gravity.CENTER;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	public void show() {
		wManager.addView(this, wmParams);
	}

	public void remove() {
		wManager.removeView(this);
	}

	public void addViewAtSourceViewLoc(View content, View sourceView) {
		int[] loc = new int[2];
		sourceView.getLocationOnScreen(loc);
		addViewAtLoc(content, loc[0], loc[1]);
	}

	/**
	 * The child is sized to wrap its content and offset from the top-left corner; a source view at
	 * (40, 300) puts the content 40 px from the left and 300 px down.
	 */
	public void addViewAtLoc(View content, int leftMargin, int topMargin) {
		LayoutParams params = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = leftMargin;
		params.topMargin = topMargin;

		addView(content, params);
	}
}
