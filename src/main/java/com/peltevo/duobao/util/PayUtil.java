/*
 * Starts an app payment and turns its outcome into follow-up actions: doPay decodes the Base64
 * order string and hands it to Alipay for pay type "1" or WeChat Pay for "2", storing the
 * activity, order id and order type. The payment SDK later calls onResult or onPayed, both reduced
 * to a cancelled flag for progressResult, which reads the stored fields, so doPay must run before
 * any callback. One shared instance holds this state, so a second doPay replaces the order the
 * next callback reports on.
 */
package com.peltevo.duobao.util;

import android.app.Activity;
import android.util.Base64;

import com.peltevo.duobao.R;
import com.peltevo.duobao.beans.Tensign;
import com.peltevo.duobao.net.AsyncStringHandler;
import com.peltevo.duobao.net.adapter.NetAdapterC;

import org.apache.http.Header;

public class PayUtil implements AliPayUtil.OnAliPayListener, WXShareManager.OnWeiXinPayListener {
	private static PayUtil mInstance;

	public static PayUtil getInstance() {
		if (mInstance == null) {
			mInstance = new PayUtil();
		}
		return mInstance;
	}

	private PayUtil() {

	}

	public static final int ORDER_TYPE_NORMAL = 1;
	public static final int ORDER_TYPE_CHARGE = 2;
	public static final int ORDER_TYPE_FLOW = 3;
	private Activity mActivity;
	private int mOrderType = ORDER_TYPE_NORMAL;
	private String mOrderId;
	private String mPayType;

	public void doPay(Activity activity, String orderId, String payType,
			String orderString, int orderType) {
		this.mActivity = activity;
		// The decoded bytes become a String with the platform default charset before being passed
		// on.
		byte[] orderInfoBuf = Base64.decode(orderString, Base64.DEFAULT);// 从字符串获得订单详细encode信息
		mOrderId = orderId;
		mPayType = payType;
		mOrderType = orderType;
		// "1": Alipay, "2": WeChat Pay
		if (payType.equals("1")) {
			AliPayUtil.getInstant(activity).pay(new String(orderInfoBuf), this);
		} else if (payType.equals("2")) {
			payWX(activity, new String(orderInfoBuf));
		}
	}

	private void payWX(Activity activity, String payData) {
		YYUtil.err("data " + payData);
		WXPay wxPay = WXPay.getInstant(activity,
				activity.getString(R.string.wxkey));
		// Installation is checked before API support, so each case gets its own toast and no
		// payment starts.
		if (!wxPay.checkInstall()) {
			YYUtil.toastUser(activity, R.string.wx_pay_not_installed);
		} else if (!wxPay.checkPay()) {
			YYUtil.toastUser(activity, R.string.wx_pay_not_supported);
		} else {
			WXShareManager.getInstant(activity).setOnWeiXinPayListener(this);
			// Tensign is built from the decoded text and supplies every argument of the WeChat
			// request.
			Tensign tensign = new Tensign(payData);
			wxPay.pay(tensign.appid, tensign.partnerid,
					tensign.prepayid, tensign.pkg, tensign.noncestr,
					tensign.timestamp, tensign.sign);
		}
	}

	@Override
	public void onResult(int resultCode) {
		YYUtil.err("onResult " + resultCode);
		// resultCode 1 counts as cancelled; any other code counts as success.
		boolean bCanceled = resultCode == 1;
		progressResult(bCanceled);
	}

	@Override
	public void onPayed(boolean payed) {
		YYUtil.err("onPayed " + payed);
		boolean bCanceled = !payed;
		progressResult(bCanceled);
	}

	/**
	 * On cancel, normal orders also return to the main page with tabidx=3; charge and flow orders
	 * stay where they are.
	 */
	private void progressResult(boolean bCanceled) {
		postPayResult(bCanceled);
		if (bCanceled) {
			YYUtil.toastUser(mActivity, R.string.pay_canceled);
			if (mOrderType == ORDER_TYPE_NORMAL)
				YYUtil.jumpUrl(
						mActivity,
						YYUtil.insertScheme(YYUtil.SchemeHostMainpage)
								+ "?tabidx=3");
		}
	}

	private void postPayResult(boolean bCanceled) {
		if (bCanceled) {
			// Only normal orders report the failure to the server; the response is logged and a
			// failed request is ignored.
			if (!(mOrderType == ORDER_TYPE_CHARGE || mOrderType == ORDER_TYPE_FLOW))
				NetAdapterC.payFailed(mActivity, mOrderId,
						new AsyncStringHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, String content) {
								YYUtil.err("payFailed content " + content);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String content,
									Throwable error) {

							}
						});
		} else {
			// Success opens the success page for every order type.
			YYUtil.jumpPaySucc(mActivity, mOrderType, mOrderId);
		}
	}
}
