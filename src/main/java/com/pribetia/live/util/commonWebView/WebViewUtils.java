/*
 * Runs the base WebView setup, then enables pinch zoom with the on-screen zoom buttons hidden.
 */
package com.pribetia.live.util.commonWebView;

import android.content.Context;
import android.webkit.WebView;

import com.baizhitong.nshelper.webview.WebViewInitUtils;

public class WebViewUtils extends WebViewInitUtils {
    private Context context;
    public WebViewUtils(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public void initWebView(WebView mWebView) {
        super.initWebView(mWebView);
        mWebView.getSettings().setSupportZoom(true);
        //支持手动放大
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
      // Installs only the two nested clients; the network receiver and the handler still come from
      // initWebViewType.
      if(mWebView instanceof ObserveWebView){
          mWebView.setWebViewClient(new ObserveWebView.BZTWebViewClient((ObserveWebView) mWebView, context));
          mWebView.setWebChromeClient(new ObserveWebView.BZTWebChromeClient((ObserveWebView) mWebView,context));
      }
    }
}
