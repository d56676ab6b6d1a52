// Stand-in for AgentWeb (not served): the WebViewClient the app extends; AgentWeb sets it on its WebView.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
