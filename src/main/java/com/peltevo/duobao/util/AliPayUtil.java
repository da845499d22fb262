/*
 * Runs an Alipay payment for an order string on a new worker thread, then reports paid or
 * cancelled to a listener on the main thread. Each getInstant call makes a new instance tied to
 * the given Activity.
 */
package com.peltevo.duobao.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 */
public class AliPayUtil {
	public static final int RESULT_PAYED = 0;
	public static final int RESULT_CANCELED = 1;

	private Activity mActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnAliPayListener {
		void onResult(int resultCode);
	}

	private AliPayUtil(Activity activity) {
		mActivity = activity;
	}

	public static AliPayUtil getInstant(Activity activity) {
		return new AliPayUtil(activity);
	}

	/**
	 * 在子线程调用支付, 结果回到UI线程; 只有resultStatus为9000算支付成功
	 */
	public void pay(final String orderInfo, final OnAliPayListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay returns only once the payment flow has ended, which is why it runs
				// here and not on the main thread.
				String result = new PayTask(mActivity).pay(orderInfo, true);
				final boolean payed = TextUtils.equals(getResultStatus(result), "9000");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(payed ? RESULT_PAYED : RESULT_CANCELED);
					}
				});
			}
		}).start();
	}

	/**
	 * Cuts out the text between "resultStatus={" and the next "}": for
	 * "resultStatus={9000};memo={}" it returns 9000. A null result, or one without the key, gives
	 * an empty string, which counts as not paid.
	 */
	private static String getResultStatus(String result) {
		String key = "resultStatus={";
		int start = result == null ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		return result.substring(start, result.indexOf("}", start));
	}
}
