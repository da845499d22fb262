/*
 * Wires the "go to next period" control of a finished round's menu to the DetailActivity, which
 * receives its clicks; the bean is not read.
 */
package com.peltevo.duobao;

import android.view.View;

import com.peltevo.duobao.beans.DuobaoBean;

public class DuobaoDetailHaveDoneMenuHelper extends DetailActivity.AbsDetailHelper{
	public DuobaoDetailHaveDoneMenuHelper(View container) {
		super(container);
		gotoNextPeriod = container.findViewById(R.id.dbdetail_gotonextperiod);
	}

	public View gotoNextPeriod;

	@Override
	public void setByDetailBean(DetailActivity listener, DuobaoBean detail) {
		gotoNextPeriod.setOnClickListener(listener);
	}
}
