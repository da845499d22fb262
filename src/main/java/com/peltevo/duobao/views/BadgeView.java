/*
 * Position takes effect only in show(Animation), which edits the current layout params, so the
 * badge must already sit in a parent to move. Showing cancels any fade-out still running from
 * hide(true) and resets alpha, so show and hide can be called in any order.
 */
package com.peltevo.duobao.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevo.duobao.R;

/**
 * A small count badge that shows or hides, with or without a fade. Made in code it takes the
 * default look; setBadgePosition places it in a corner of its FrameLayout or RelativeLayout
 * parent.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1, POSITION_TOP_RIGHT = 2, POSITION_BOTTOM_LEFT = 3, POSITION_BOTTOM_RIGHT = 4;
	/**
	 * Indexed by the position constants, so slot 0 is a placeholder, and POSITION_BOTTOM_RIGHT (4)
	 * reads BOTTOM|RIGHT.
	 */
	static final int[] GRAVITY = {0, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT};

	/** 0 leaves the badge where its layout puts it. */
	int mPosition;

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A background from XML or a style is kept; only a missing one gets the default.
		if (getBackground() == null) setBackgroundResource(R.drawable.badge_bg_default);
		// Colour, size, centring and 4dp side padding are set only when the badge is built in
		// code, so XML attributes are not overwritten.
		if (attrs == null) {
			setTextColor(Color.WHITE);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_default_text_size));
			setGravity(Gravity.CENTER);
			int pad = (int) (4 * getResources().getDisplayMetrics().density);
			setPadding(pad, 0, pad, 0);
		}
	}

	public void setBadgePosition(int position) {
		mPosition = position;
	}

	public void show() {
		show(false);
	}

	public void show(boolean animate) {
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(200);
		show(animate ? fadeIn : null);
	}

	public void show(Animation anim) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (mPosition > 0 && lp != null) {
			int g = GRAVITY[mPosition];
			if (lp instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) lp).gravity = g;
			} else if (lp instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
				// Turns gravity into parent-alignment rules: TOP gives ALIGN_PARENT_TOP and
				// anything else ALIGN_PARENT_BOTTOM, and LEFT or RIGHT are handled the same way.
				rlp.addRule((g & Gravity.TOP) == Gravity.TOP ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule((g & Gravity.LEFT) == Gravity.LEFT ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			setLayoutParams(lp);
		}
		// Without this cancel, a fade-out's end action could set GONE just after the badge is
		// shown.
		animate().cancel();
		setAlpha(1);
		setVisibility(VISIBLE);
		if (anim != null) startAnimation(anim);
	}

	public void hide() {
		hide(false);
	}

	public void hide(boolean animate) {
		if (!animate) {
			setVisibility(GONE);
			return;
		}
		// Fades out over 200 ms, then hides and restores full alpha so that a later show without
		// animation is opaque.
		animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				setVisibility(GONE);
				setAlpha(1);
			}
		});
	}
}
