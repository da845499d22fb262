/*
 * Receives the payment result that IWXAPI delivers in an intent, stores whether it succeeded, and
 * closes. handleIntent runs on the launch intent and on each new intent, and it dispatches them to
 * onReq or onResp.
 */
package com.peltevo.duobao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltevo.duobao.R;
import com.peltevo.duobao.util.WXShareManager;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final int FLAG_NETWORK_CHECK_PAY_COIN = 1;

	private IWXAPI mWxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wxkey));
		mWxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the latest result intent.
		setIntent(intent);
		mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as paid; any other code is stored as false before the activity
		// finishes.
		WXShareManager.getInstant(this).setPayResult(resp.errCode == BaseResp.ERR_OK);
		finish();
	}
}
