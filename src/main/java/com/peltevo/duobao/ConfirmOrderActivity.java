/*
 * Hosts a ConfirmOrderFrag with the intent's extras as its arguments, tagged "confirm_order_frag",
 * and sets the title to the confirm-cart string.
 */
package com.peltevo.duobao;

import android.os.Bundle;

import com.peltevo.duobao.frag.ConfirmOrderFrag;

/**
 * 确认订单
 */
public class ConfirmOrderActivity extends AbsFlatTitleActivity {

	private ConfirmOrderFrag mConfirmOrderFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfirmOrderFrag = new ConfirmOrderFrag();
		mConfirmOrderFrag.setArguments(getIntent().getExtras());
		setMainContentFrag(mConfirmOrderFrag, "confirm_order_frag");
		titleFrag.titleTextView.setText(R.string.confirm_cart_title);
	}

}
