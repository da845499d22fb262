/*
 * Hosts a ChargeRecordFrag with the intent's extras as arguments, hands it the title bar's right
 * text view, and supplies activity_charge_record as the layout through getLayoutId.
 */
package com.peltevo.duobao;

import android.os.Bundle;

import com.peltevo.duobao.frag.ChargeRecordFrag;

public class ChargeRecordActivity extends AbsFlatTitleActivity {

	private ChargeRecordFrag mChargeRecordFrag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mChargeRecordFrag = new ChargeRecordFrag();
		mChargeRecordFrag.setArguments(getIntent().getExtras());
		mChargeRecordFrag.setTitleRightTv(titleFrag.titleRightTextView);
		setMainContentFrag(mChargeRecordFrag, "charge_record_frag");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_charge_record;
	}

}
