/*
 * Makes pages fit the screen width through wide viewport and overview mode, and pins text zoom at
 * 100% so the system font size does not rescale page text; a null WebView is ignored.
 */
package com.fenvorix.spk.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页显示设置：按屏幕宽度显示，文字不随系统缩放。
 */
public class WebViewUtils {

    public static void applyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
    }
}
