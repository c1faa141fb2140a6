/*
 * Reads the url and title extras in onCreate, makes the left title area close the screen, and
 * loads the page into a WebView with JavaScript turned on. When the url is empty, the screen only
 * shows a toast and leaves the WebView blank.
 */
package com.quanotra.community.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotra.community.R;

/**
 * Shows the web page at the "url" extra under the "title" extra (adverts, notices, help pages);
 * links open inside the screen.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url = getIntent().getStringExtra("url");

        $TextView(R.id.id_title_center).setText(getIntent().getStringExtra("title"));
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        WebView webView = findViewById(R.id.wv_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // TextUtils.isEmpty treats a missing extra (null) and an empty string the same way.
        if (TextUtils.isEmpty(url)) {
            showShortToast("页面地址为空");
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left title area acts as the back control; finishing returns to the caller.
            case R.id.id_title_left:
                finish();
                break;
        }
    }
}
