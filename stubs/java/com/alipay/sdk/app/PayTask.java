package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call. This is billing: no payment service is here, so every
 * payment ends as the user cancelling it (resultStatus 6001). Only a test may put another
 * answer in its place.
 */
public class PayTask {

    /** What the payment service answers to an order, as Alipay's result string. */
    public interface Service {
        String pay(String orderInfo);
    }

    public static final Service UNPAID = orderInfo -> "resultStatus={6001};memo={用户中途取消};result={}";

    public static Service service = UNPAID;

    public PayTask(Activity activity) {
    }

    /** Runs on a worker thread, as the real call blocks until the user is done. */
    public String pay(String orderInfo, boolean showPayLoading) {
        return service.pay(orderInfo);
    }
}
