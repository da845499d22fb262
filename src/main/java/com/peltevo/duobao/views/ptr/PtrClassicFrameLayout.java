/*
 * Supplies the pull-to-refresh frame's header itself and redraws it whenever the frame reports a
 * new status or refresh-line state. The arrow rotation time comes from the PtrClassicHeader
 * attributes, 150 ms by default. onHeaderChange maps the two inputs onto three views: the arrow
 * while pulling, the progress bar while loading, and the title for every state.
 */
package com.peltevo.duobao.views.ptr;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevo.duobao.R;

/**
 * A PtrFrameLayout with its own header: an arrow that turns over at the refresh line, a progress
 * bar while refreshing, and a line of text for each state.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	View mArrow, mProgress;
	TextView mTitle;
	int mRotateAniTime = 150;
	byte mShownStatus;
	boolean mShownOverLine;

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrClassicHeader);
		mRotateAniTime = a.getInt(R.styleable.PtrClassicHeader_ptr_rotate_ani_time, mRotateAniTime);
		a.recycle();
		// The header is added in the constructor, before the XML children are inflated, so it is
		// child 0 and onFinishInflate takes the last child as content.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.cube_ptr_classic_default_header, this, false);
		addView(mHeaderView);
		mArrow = mHeaderView.findViewById(R.id.ptr_classic_header_rotate_view);
		mProgress = mHeaderView.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
		mTitle = (TextView) mHeaderView.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
		// mShownStatus starts at 0, which matches no status, so this first call passes the
		// duplicate check and draws the pull-down state.
		onHeaderChange(STATUS_INIT, false);
	}

	@Override
	protected void onHeaderChange(byte status, boolean overRefreshLine) {
		// moveTo calls this on every offset step; returning on an unchanged pair keeps the arrow
		// animation from restarting each frame.
		if (status == mShownStatus && overRefreshLine == mShownOverLine) return;
		mShownStatus = status;
		mShownOverLine = overRefreshLine;
		boolean pulling = status == STATUS_INIT || status == STATUS_PREPARE;
		mArrow.setVisibility(pulling ? VISIBLE : INVISIBLE);
		// For example, in PREPARE past the line the arrow turns to 180; in LOADING it is hidden
		// and set back to 0 while the progress bar shows.
		mArrow.animate().rotation(pulling && overRefreshLine ? 180 : 0).setDuration(mRotateAniTime);
		mProgress.setVisibility(status == STATUS_LOADING ? VISIBLE : INVISIBLE);
		mTitle.setText(status == STATUS_LOADING ? R.string.cube_ptr_refreshing
				: status == STATUS_COMPLETE ? R.string.cube_ptr_refresh_complete
				: overRefreshLine ? R.string.cube_ptr_release_to_refresh : R.string.cube_ptr_pull_down_to_refresh);
	}
}
