package com.pribetia.sdk.bztwebview.basefragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.pribetia.sdk.bztwebview.R;
import com.pribetia.sdk.bztwebview.remotewebview.BaseWebView;

/**
 * A fragment showing the page of its "url" argument in a {@link BaseWebView} (id web_view in the
 * layout), whose JS bridge reaches the commands of the fragment's level.
 */
public abstract class BaseWebViewFragment extends Fragment {
    public BaseWebView webView;

    public abstract int getLayoutRes();

    public abstract int getCommandLevel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        webView = view.findViewById(R.id.web_view);
        webView.setCommandLevel(getCommandLevel());
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        String url = args == null ? null : (String) args.getSerializable("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    /** Goes back in the page's history; false when there is nothing to go back to. */
    public boolean onBackHandle() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** The back key goes back in the page's history while there is one. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && onBackHandle();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
