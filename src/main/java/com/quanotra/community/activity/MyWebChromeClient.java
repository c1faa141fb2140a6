package com.quanotra.community.activity;

import android.webkit.WebChromeClient;

/**
 * The app's WebChromeClient: lets pages use the browser chrome (JavaScript dialogs and the like).
 */
public class MyWebChromeClient extends WebChromeClient {
}
