package com.quanotra.community.framework.httpclient;

/**
 * Hands the response body on as text: android-async-http's handler under the package the app
 * imports.
 */
public abstract class TextHttpResponseHandler extends com.loopj.android.http.TextHttpResponseHandler {
}
