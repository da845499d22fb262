/*
 * Fills the header of a round that is still selling: period number, total participations needed,
 * how many are left and a progress bar. The constructor finds the four views in the container;
 * setByDetailBean then writes them from a DuobaoBean and can be repeated for each new bean.
 */
package com.peltevo.duobao;

import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevo.duobao.beans.DuobaoBean;
import com.peltevo.duobao.util.YYUtil;

public class DuobaoDetailInProgressViewHelper extends
		DetailActivity.AbsDetailHelper {
	public TextView mOrderNumView;
	public ProgressBar mProgressbar;
	public TextView mTotalNeedView;
	public TextView mLeftCountView;

	public DuobaoDetailInProgressViewHelper(View container) {
		super(container);
		mOrderNumView = (TextView) container
				.findViewById(R.id.detailheader_ordernumber);
		mProgressbar = (ProgressBar) container
				.findViewById(R.id.detailheader_progressbar);
		mTotalNeedView = (TextView) container
				.findViewById(R.id.detailheader_totalneedcount);
		mLeftCountView = (TextView) container
				.findViewById(R.id.detailheader_leftcount);

	}

	@Override
	public void setByDetailBean(DetailActivity listener, DuobaoBean detail) {
		mOrderNumView.setText(listener.getString(R.string.period) + "："
				+ detail.getPeriodId());
		// The template string and tnum, converted to text, go to YYUtil.formatOutputStr, and its
		// result is shown as is.
		String all_need_usercount = YYUtil.formatOutputStr(
				listener.getString(R.string.all_need_usercount), detail.tnum
						+ "");
		mTotalNeedView.setText(all_need_usercount);

		// Only the remaining number is coloured blue; the label before it keeps the default style.
		String left_count = listener.getString(R.string.left_count)
				+ "<font color='#007BF3'>" + detail.getLeftNum() + "</font>";
		mLeftCountView.setText(Html.fromHtml(left_count));
		// Takes getProgress() unchanged, so the bean's value must fit the bar's configured
		// maximum.
		mProgressbar.setProgress(detail.getProgress());
	}

}
