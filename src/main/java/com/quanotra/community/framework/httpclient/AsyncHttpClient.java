package com.quanotra.community.framework.httpclient;

/**
 * The app's HTTP client: android-async-http's client under the package the app imports.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
