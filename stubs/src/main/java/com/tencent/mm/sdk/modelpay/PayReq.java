package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat app's payment request, written for this project. The stand-in app
 * never completes a payment: {@link com.tencent.mm.sdk.openapi.IWXAPI#sendReq} answers false.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    /** Data the caller gets back with the result; here the order being paid. */
    public String extData;
}
