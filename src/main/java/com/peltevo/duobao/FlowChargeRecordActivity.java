/*
 * Hosts FlowChargeRecordFrag as the page content, handing it this activity's intent extras (such
 * as the "title" extra) and the title bar's right text view.
 */
package com.peltevo.duobao;

import android.os.Bundle;

import com.peltevo.duobao.frag.FlowChargeRecordFrag;

public class FlowChargeRecordActivity extends AbsFlatTitleActivity {

	private FlowChargeRecordFrag mFlowChargeRecordFrag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFlowChargeRecordFrag = new FlowChargeRecordFrag();
		mFlowChargeRecordFrag.setArguments(getIntent().getExtras());
		mFlowChargeRecordFrag.setTitleRightTv(titleFrag.titleRightTextView);
		setMainContentFrag(mFlowChargeRecordFrag, "flow_charge_record_frag");
	}
	
}
