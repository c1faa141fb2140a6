package com.quanotra.community.framework.httpclient;

/**
 * Request parameters: android-async-http's RequestParams under the package the app imports.
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
