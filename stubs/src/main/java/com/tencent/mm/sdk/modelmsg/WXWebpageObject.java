package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat app's web page object, written for this project: a shared link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
