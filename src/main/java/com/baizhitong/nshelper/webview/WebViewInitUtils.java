package com.baizhitong.nshelper.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common web view setup: scripts and storage on, pages fit the screen, and Java objects exposed to
 * the page's scripts under the name {@link #JS_OBJECT_NAME}.
 */
public class WebViewInitUtils {

    public static final String JS_OBJECT_NAME = "android";

    protected Context mContext;
    private WebView mWebView;

    public WebViewInitUtils(Context context) {
        mContext = context;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(WebView webView) {
        mWebView = webView;
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    /** Exposes the object's @JavascriptInterface methods; initWebView must have run first. */
    @SuppressLint("JavascriptInterface")
    public void addJsMethodObject(Object object) {
        mWebView.addJavascriptInterface(object, JS_OBJECT_NAME);
    }
}
