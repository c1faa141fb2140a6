/*
 * Adapts the library's text response handler to HttpClientCallBack. One callback object can then
 * serve several requests, which are told apart by the request code stored in each handler.
 */
package com.quanotra.community.framework.httpclient.plus;

import com.quanotra.community.framework.httpclient.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class TextHandler extends TextHttpResponseHandler {

    private HttpClientCallBack mHttpClientCallBack;
    private int mRequestCode;

    /**
     * httpClientCallBack must not be null, because both result methods call it without a check
     * when the response arrives.
     */
    public TextHandler(int requestCode, HttpClientCallBack httpClientCallBack) {
        mHttpClientCallBack = httpClientCallBack;
        mRequestCode = requestCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The HTTP status code is not passed on, so a callback sees only the headers, the body and
        // the error.
        mHttpClientCallBack.onTextFailure(mRequestCode, headers, responseString, throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        mHttpClientCallBack.onTextSuccess(mRequestCode, headers, responseString);
    }
}
