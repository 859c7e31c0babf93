/*
 * Loads the URL from the "url" extra into a WebView with JavaScript enabled, under the shared
 * toolbar titled from the "title" extra.
 */
package com.android.tlkj.gaotang.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tlkj.gaotang.R;

/**
 * 网页：标题取 title 参数，加载 url 参数
 */
public class DefaultWebViewActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
