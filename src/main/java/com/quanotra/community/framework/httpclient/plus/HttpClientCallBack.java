/*
 * Receives the text body or the failure of an HTTP request, tagged with the integer request code
 * the caller chose when sending it.
 */
package com.quanotra.community.framework.httpclient.plus;

import cz.msebera.android.httpclient.Header;

public interface HttpClientCallBack {

    void onTextSuccess(int requestCode, Header[] headers, String responseString);

    void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable);
}
