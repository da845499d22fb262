/*
 * Wraps the WeChat SDK API object, which is registered with the app id on each getInstant call.
 * pay copies seven prepaid-order fields into a PayReq and sends it to the WeChat app.
 */
package com.peltevo.duobao.util;

import android.app.Activity;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付, 结果由WXPayEntryActivity交给WXShareManager.setPayResult
 */
public class WXPay {
	private IWXAPI mWxApi;

	private WXPay(Activity activity, String appId) {
		mWxApi = WXAPIFactory.createWXAPI(activity, appId);
		mWxApi.registerApp(appId);
	}

	public static WXPay getInstant(Activity activity, String appId) {
		return new WXPay(activity, appId);
	}

	public boolean checkInstall() {
		return mWxApi.isWXAppInstalled();
	}

	public boolean checkPay() {
		return mWxApi.isWXAppSupportAPI();
	}

	/**
	 * Arguments go into the request as given, with nothing checked or signed here; checkInstall
	 * and checkPay are left to the caller.
	 */
	public void pay(String appid, String partnerid, String prepayid, String pkg, String noncestr, String timestamp, String sign) {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = pkg;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		mWxApi.sendReq(req);
	}
}
