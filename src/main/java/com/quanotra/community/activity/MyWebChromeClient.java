package com.quanotra.community.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * The app's WebChromeClient: lets pages use the browser chrome (JavaScript dialogs and the like)
 * and, when given a progress bar, shows the page's loading progress in it.
 */
public class MyWebChromeClient extends WebChromeClient {
    private final ProgressBar progressBar;

    public MyWebChromeClient() {
        this(null);
    }

    /**
     * @param progressBar a horizontal bar with max 100, shown while a page loads; may be null
     */
    public MyWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}
