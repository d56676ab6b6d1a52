/*
 * Shows a page in a WebView from the "url" and "title" extras, which U3 fills. JavaScript and DOM
 * storage are on, and a plain WebViewClient keeps links inside the view. When no title is given,
 * the page's own title fills the bar. Back steps through the page history before closing the
 * screen, and onDestroy destroys the WebView.
 */
package com.fenvorix.spk.ui.aty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvorix.spk.R;
import com.fenvorix.spk.base.BaseActivity;

/**
 * 网页：extras "url" 与 "title"
 */
public class WebActivity extends BaseActivity {
    public WebView webView;

    public static void U3(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // A null or empty title shows as empty text until the page's own title arrives.
        titleBar.setTitleMainText(TextUtils.isEmpty(title) ? "" : title);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Callers that pass only the url show the page's own title.
                if (TextUtils.isEmpty(title)) {
                    titleBar.setTitleMainText(pageTitle);
                }
            }
        });
        // With no url the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Nulled after destroy, so the null checks in this class see that the view is gone.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
