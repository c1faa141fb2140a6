/*
 * Stand-in for the Alipay app's payment (the Alipay SDK's PayTask), in place of the SDK: the real
 * PayTask starts Alipay's pay screen and waits, unbounded, for it to report back, which never
 * happens without the Alipay app. This one answers at once that the order was not paid
 * (resultStatus 6001, cancelled by the user). Only the members PayUtils calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Always the unpaid answer, in Alipay's result format. */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={Payment not made: stand-in for the Alipay app};result={}";
    }
}
