/*
 * Opens an account page with extra request headers: newInstance packs the URL, headers and flag
 * into the arguments, and onCreateView reads them back after the base class has set up the web
 * view. Only loads made through loadUrl carry the headers.
 */
package com.pribetia.sdk.bztwebview;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribetia.sdk.bztwebview.basefragment.BaseWebViewFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page of the user's account: it is loaded with the given request headers (and, when
 * headersOnEveryLoad is set, so is every page it navigates to on the same host), and its bridge
 * reaches the commands of every level up to 2.
 */
public class AccountWebFragment extends BaseWebViewFragment {

    public static AccountWebFragment newInstance(String url, HashMap<String, String> headers, boolean headersOnEveryLoad) {
        AccountWebFragment fragment = new AccountWebFragment();
        Bundle args = new Bundle();
        args.putSerializable("headers", headers);
        args.putBoolean("headersOnEveryLoad", headersOnEveryLoad);
        args.putString("accountUrl", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class loads only a "url" argument, which newInstance never sets, so the account
        // URL is loaded once, below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();
        // A null headers argument becomes an empty map, so loadUrl gets no extra headers.
        final Map<String, String> headers = args.getSerializable("headers") == null
                ? new HashMap<>() : (Map<String, String>) args.getSerializable("headers");
        if (args.getBoolean("headersOnEveryLoad")) {
            final String accountHost = Uri.parse(args.getString("accountUrl")).getHost();
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Hosts compare case-insensitively; a link to another host, or an account URL
                    // with no host, returns false and the web view loads it itself, without the
                    // headers.
                    if (accountHost != null && accountHost.equalsIgnoreCase(request.getUrl().getHost())) {
                        view.loadUrl(request.getUrl().toString(), headers);
                        return true;
                    }
                    return false;
                }
            });
        }
        webView.loadUrl(args.getString("accountUrl"), headers);
        return view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_common_webview;
    }

    @Override
    public int getCommandLevel() {
        // findCommand searches levels 2, 1 and 0 in that order, so a level-2 command shadows a
        // lower one of the same name.
        return 2;
    }
}
