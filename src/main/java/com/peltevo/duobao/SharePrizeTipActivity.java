/*
 * Shows a tip screen before sharing a prize and passes the DuobaoBean received under "data" on to
 * ShareprizePublishActivity when sharetip_gogogo is tapped. That screen is started for a result,
 * and its result code is forwarded to this activity's caller before this screen closes.
 */
package com.peltevo.duobao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltevo.duobao.beans.DuobaoBean;

public class SharePrizeTipActivity extends AbsFlatTitleActivity implements
		View.OnClickListener {
	DuobaoBean mBean;
	View gogogoView;

	@Override
	protected void getDataFromIntent() {
		super.getDataFromIntent();
		// The bean is never read here, only forwarded, so a missing extra forwards null.
		mBean = (DuobaoBean) getIntent().getSerializableExtra("data");
		if (TextUtils.isEmpty(mTitle)) {
			mTitle = getString(R.string.shareprize_tip_title);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addMainContentView(R.layout.shareprize_tiplayout);
		gogogoView = findViewById(R.id.sharetip_gogogo);
		gogogoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sharetip_gogogo:
			Intent datIntent = new Intent();
			datIntent.putExtra("data", mBean);
			datIntent.setClass(this, ShareprizePublishActivity.class);
			startActivityForResult(datIntent, SharePrizePubListActivity.REQUEST_SHARE_PRIZE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returned request code is treated alike, so the caller receives the publish
		// screen's result code, including RESULT_OK or a cancel.
		setResult(resultCode);
		finish();
	}

}
