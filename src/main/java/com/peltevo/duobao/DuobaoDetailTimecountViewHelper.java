/*
 * Fills the header of a round that has closed but not yet revealed its winner, showing the period
 * and a countdown to the reveal. The constructor finds the views in the container once. Each call
 * to setByDetailBean then restarts or stops the CountdownView from the bean's remaining time, and
 * while the countdown runs the DetailActivity is the listener told when it ends.
 */
package com.peltevo.duobao;

import android.view.View;
import android.widget.TextView;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.views.CountdownView;

public class DuobaoDetailTimecountViewHelper extends
		DetailActivity.AbsDetailHelper {
	/** 期号 */
	public TextView mOrderNumber;
	/** 揭晓倒计时 */
	public CountdownView mCountdownView;
	public TextView mCountDownDes;
	/** 查看计算详情 */
	public View mDetailBt;

	public DuobaoDetailTimecountViewHelper(View container) {
		super(container);
		mOrderNumber = (TextView) container
				.findViewById(R.id.detailheader_timecount_ordernumber);
		mCountdownView = (CountdownView) container
				.findViewById(R.id.detailheader_timecount_countview);
		mDetailBt = container
				.findViewById(R.id.detailheader_timecount_calcdetail);
		mCountDownDes = (TextView) container
				.findViewById(R.id.detailheader_timecount_timedesc);
	}

	@Override
	public void setByDetailBean(DetailActivity listener, DuobaoBean detail) {
		mOrderNumber.setText(listener.getString(R.string.period) + "："
				+ detail.getPeriodId());

		long leftTimeBeforeOpen = detail.getLeftTimeBeforeOpen();

		// With time left, the countdown starts and the activity listens for its end; at zero or
		// below, it is stopped and its listener cleared, so a countdown from an earlier bean
		// cannot fire.
		if (leftTimeBeforeOpen > 0) {
			mCountdownView.start(leftTimeBeforeOpen);
			mCountdownView.setOnCountdownEndListener(listener);
			mCountDownDes.setText(R.string.time_count_to_open);
			mCountdownView.setVisibility(View.VISIBLE);
		} else {
			mCountdownView.stop();
			mCountdownView.setOnCountdownEndListener(null);
			mCountDownDes.setText(R.string.opening);
			// INVISIBLE rather than GONE keeps the countdown's space in the layout, so the
			// "opening" text does not shift.
			mCountdownView.setVisibility(View.INVISIBLE);
		}
		mDetailBt.setOnClickListener(listener);
	}
}
