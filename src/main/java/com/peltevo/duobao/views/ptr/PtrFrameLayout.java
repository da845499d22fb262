package com.peltevo.duobao.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.peltevo.duobao.R;

/**
 * A header above one content view. Pulling the content down past the refresh line, when the
 * handler allows it, starts a refresh; refreshComplete() closes the header again.
 */
public class PtrFrameLayout extends FrameLayout {

	protected static final byte STATUS_INIT = 1, STATUS_PREPARE = 2, STATUS_LOADING = 3, STATUS_COMPLETE = 4;

	protected View mHeaderView;
	View mContent;
	PtrHandler mPtrHandler;
	byte mStatus = STATUS_INIT;
	/** How far the header and the content are moved down. */
	int mOffset;
	int mHeaderId, mContentId;
	float mResistance = 1.7f;
	float mRatioOfHeaderHeightToRefresh = 1.2f;
	int mDurationToClose = 200;
	int mDurationToCloseHeader = 1000;
	int mLoadingMinTime = 500;
	long mLoadingStartTime;
	int mTouchSlop;
	float mDownY, mLastY, mPullOffset;
	boolean mPulling;
	ValueAnimator mAnimator;

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrFrameLayout);
		mHeaderId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_header, 0);
		mContentId = a.getResourceId(R.styleable.PtrFrameLayout_ptr_content, 0);
		mResistance = a.getFloat(R.styleable.PtrFrameLayout_ptr_resistance, mResistance);
		mRatioOfHeaderHeightToRefresh = a.getFloat(R.styleable.PtrFrameLayout_ptr_ratio_of_header_height_to_refresh, mRatioOfHeaderHeightToRefresh);
		mDurationToClose = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close, mDurationToClose);
		mDurationToCloseHeader = a.getInt(R.styleable.PtrFrameLayout_ptr_duration_to_close_header, mDurationToCloseHeader);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (mHeaderId != 0) mHeaderView = findViewById(mHeaderId);
		if (mContentId != 0) mContent = findViewById(mContentId);
		// Without ids the first of two children is the header and the last child the content.
		int n = getChildCount();
		if (mHeaderView == null && n > 1) mHeaderView = getChildAt(0);
		if (mContent == null && n > 0 && getChildAt(n - 1) != mHeaderView) mContent = getChildAt(n - 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int l = getPaddingLeft(), t = getPaddingTop() + mOffset;
		if (mHeaderView != null) {
			int h = mHeaderView.getMeasuredHeight();
			mHeaderView.layout(l, t - h, l + mHeaderView.getMeasuredWidth(), t);
		}
		if (mContent != null) {
			MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
			int cl = l + lp.leftMargin, ct = t + lp.topMargin;
			mContent.layout(cl, ct, cl + mContent.getMeasuredWidth(), ct + mContent.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (mHeaderView == null || mContent == null || !isEnabled()) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = e.getY();
			mPulling = false;
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			mLastY = e.getY();
			if (!mPulling) {
				// An open header follows any drag; a shut one only a downward drag of content at
				// its top.
				mPulling = mOffset > 0 ? Math.abs(e.getY() - mDownY) > mTouchSlop
						: e.getY() - mDownY > mTouchSlop && mStatus == STATUS_INIT && mPtrHandler != null
						&& mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
				if (!mPulling) break;
				if (mStatus == STATUS_INIT) mStatus = STATUS_PREPARE;
				mPullOffset = mOffset;
				if (mAnimator != null) mAnimator.cancel();
				MotionEvent cancel = MotionEvent.obtain(e);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			mPullOffset = Math.max(0, mPullOffset + dy / mResistance);
			moveTo((int) mPullOffset);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				if (mStatus == STATUS_PREPARE && mOffset >= getRefreshLine()) startRefresh();
				animateTo(mStatus == STATUS_LOADING ? getHeaderHeight() : 0, mDurationToClose, null);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	int getHeaderHeight() {
		return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
	}

	int getRefreshLine() {
		return (int) (getHeaderHeight() * mRatioOfHeaderHeightToRefresh);
	}

	void moveTo(int offset) {
		int d = offset - mOffset;
		mOffset = offset;
		if (mHeaderView != null) mHeaderView.offsetTopAndBottom(d);
		if (mContent != null) mContent.offsetTopAndBottom(d);
		if (offset == 0 && (mStatus == STATUS_PREPARE || mStatus == STATUS_COMPLETE)) mStatus = STATUS_INIT;
		invalidate();
		onHeaderChange(mStatus, mOffset >= getRefreshLine());
	}

	void animateTo(int to, int duration, final Runnable end) {
		if (mAnimator != null) mAnimator.cancel();
		mAnimator = ValueAnimator.ofInt(mOffset, to).setDuration(duration);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled && end != null) end.run();
			}
		});
		mAnimator.start();
	}

	void startRefresh() {
		removeCallbacks(mCloseHeader);
		mStatus = STATUS_LOADING;
		mLoadingStartTime = SystemClock.uptimeMillis();
		onHeaderChange(mStatus, true);
		if (mPtrHandler != null) mPtrHandler.onRefreshBegin(this);
	}

	private final Runnable mCloseHeader = new Runnable() {
		@Override
		public void run() {
			animateTo(0, mDurationToCloseHeader, null);
		}
	};

	/**
	 * Opens the header over duration ms and starts a refresh: at once, or when the header is open.
	 * Does nothing while a refresh runs.
	 */
	public void autoRefresh(final boolean atOnce, final int duration) {
		if (mStatus == STATUS_LOADING) return;
		if (atOnce) startRefresh();
		// Posted, so that a frame not laid out yet knows its header's height by then.
		post(new Runnable() {
			@Override
			public void run() {
				animateTo(getHeaderHeight(), duration, atOnce ? null : new Runnable() {
					@Override
					public void run() {
						if (mStatus != STATUS_LOADING) startRefresh();
					}
				});
			}
		});
	}

	public void autoRefresh(boolean atOnce) {
		autoRefresh(atOnce, mDurationToCloseHeader);
	}

	public void autoRefresh() {
		autoRefresh(true);
	}

	/**
	 * Ends the refresh; the header closes once the refresh has run for the loading min time.
	 */
	public void refreshComplete() {
		if (mStatus != STATUS_LOADING) return;
		mStatus = STATUS_COMPLETE;
		onHeaderChange(mStatus, true);
		postDelayed(mCloseHeader, Math.max(0, mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime)));
	}

	public boolean isRefreshing() {
		return mStatus == STATUS_LOADING;
	}

	public void setLoadingMinTime(int time) {
		mLoadingMinTime = time;
	}

	public void setPtrHandler(PtrHandler ptrHandler) {
		mPtrHandler = ptrHandler;
	}

	/**
	 * Called when the status changes or the header moves; overRefreshLine tells whether a
	 * release would start a refresh.
	 */
	protected void onHeaderChange(byte status, boolean overRefreshLine) {
	}
}
