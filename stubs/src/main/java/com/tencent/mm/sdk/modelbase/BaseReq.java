package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat app's request base, written for this project: what
 * {@link com.tencent.mm.sdk.openapi.IWXAPI#sendReq(BaseReq)} takes.
 */
public abstract class BaseReq {

    /** Caller-chosen tag that identifies the request. */
    public String transaction;
}
