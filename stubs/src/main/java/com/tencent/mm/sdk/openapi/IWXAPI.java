package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat app's API, written for this project; made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

    /** Registers the app id with WeChat; true when accepted. */
    boolean registerApp(String appId);

    /** True when the WeChat app is installed on the device. */
    boolean isWXAppInstalled();

    /** Hands a request to WeChat; true when WeChat accepted it. */
    boolean sendReq(BaseReq req);
}
