/*
 * Fragment that shows a web page through the web view provided by BaseWebViewFragment, with its
 * own layout and a command level of 1.
 */
package com.pribetia.sdk.bztwebview;

import android.os.Bundle;

import com.pribetia.sdk.bztwebview.basefragment.BaseWebViewFragment;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;

/**
 * 通用的webView展示
 */

public class CommonWebFragment extends BaseWebViewFragment {

    public String url;

    /**
     * 通用的webView页面
     */
    public static CommonWebFragment newInstance(String url) {
        CommonWebFragment fragment = new CommonWebFragment();
        Bundle args = new Bundle();
        // The url travels in the fragment arguments under the key url; the public url field is not
        // set here.
        args.putSerializable("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public BaseWebView getBaseWebView() {
        return webView;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_common_webview;
    }

    @Override
    public int getCommandLevel() {
        return 1;
    }
}
