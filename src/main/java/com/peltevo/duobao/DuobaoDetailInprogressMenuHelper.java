/*
 * Wires the buttons of a running round's bottom menu: join now, add to list and the shopping-cart
 * badge area. Each of them sends its clicks to the DetailActivity; the bean is not read.
 */
package com.peltevo.duobao;

import android.view.View;

import com.peltevo.duobao.beans.DuobaoBean;

public class DuobaoDetailInprogressMenuHelper extends
		DetailActivity.AbsDetailHelper {
	public View takeinNowView;
	public View addlistNowView;
	public BadgeViewHelper.BuycartBadgeViewHelper buycartViewHelper;

	public DuobaoDetailInprogressMenuHelper(View container) {
		super(container);
		takeinNowView = container.findViewById(R.id.dbdetail_takein);
		addlistNowView = container.findViewById(R.id.dbdetail_addtolist);
		// The badge helper looks up its own views in the same container, and its layout field is
		// what receives the click.
		buycartViewHelper = new BadgeViewHelper.BuycartBadgeViewHelper(container);
	}

	@Override
	public void setByDetailBean(DetailActivity listener, DuobaoBean detail) {
		takeinNowView.setOnClickListener(listener);
		addlistNowView.setOnClickListener(listener);
		buycartViewHelper.layout.setOnClickListener(listener);
	}
}
