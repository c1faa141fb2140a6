package com.quanotra.community.framework.httpclient;

import java.io.File;

/**
 * Downloads into a file, resuming where it stopped: android-async-http's handler under the
 * package the app imports.
 */
public abstract class RangeFileAsyncHttpResponseHandler extends com.loopj.android.http.RangeFileAsyncHttpResponseHandler {

    public RangeFileAsyncHttpResponseHandler(File file) {
        super(file);
    }
}
