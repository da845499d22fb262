/*
 * Hosts a ChargeFrag, passing it the intent's extras as arguments, under the tag "order_pay_frag",
 * with the charge-pay title.
 */
package com.peltevo.duobao;

import android.os.Bundle;

import com.peltevo.duobao.frag.ChargeFrag;

/**
 * 充值
 */
public class ChargeActivity extends AbsFlatTitleActivity {

	private ChargeFrag mChargeFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChargeFrag = new ChargeFrag();
		mChargeFrag.setArguments(getIntent().getExtras());
		setMainContentFrag(mChargeFrag, "order_pay_frag");
		titleFrag.titleTextView.setText(R.string.charge_pay_title);
	}
}
