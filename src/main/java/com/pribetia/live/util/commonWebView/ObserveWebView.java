/*
 * A WebView that tracks connectivity and scroll position, and shares touch gestures with the view
 * two levels up. initWebViewType installs the two nested clients, a Handler and a connectivity
 * receiver. The receiver updates currentNetworkType, asks the page to hide its video prompt on
 * wifi, and on mobile data pauses the page video and may prompt through videoStopCause4g. After
 * each page load, BZTWebViewClient counts video elements and reruns initWebViewType when there are
 * any. onOverScrolled records horizontal clamping for onTouchEvent to read, and destroy
 * unregisters the receiver.
 */
package com.pribetia.live.util.commonWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pribetia.live.util.NetWorkChangeBroadcastReceiver;

import java.net.URLEncoder;

public class ObserveWebView extends WebView {
    /**
     * Overwritten by the constructor and initWebViewType; each instance keeps its own context.
     */
    private Context mContext;
    /**
     * The receiver assigns only 0 (no network), 1 (wifi) and 3 (mobile data); the starting value
     * comes from initNetworkType, and BZTWebViewClient compares it with 3.
     */
    protected int currentNetworkType;
    /**
     * Registered on mContext, so it must be unregistered on that same context before mContext is
     * replaced.
     */
    private NetWorkChangeBroadcastReceiver netReceiver;
    private OnScrollToBottomListener scrollToBottomListener;
    private float mCurrContentHeight;
    /**
     * Set by initWebViewType, then overwritten after every page load from the page's video count.
     */
    private boolean isVideo;
    /**
     * Static, so one dialog slot is shared by every instance and by both client classes.
     */
    protected static MaterialDialog sMaterialDialog;
    /**
     * Null until initWebViewType runs; the video prompt helpers post through it.
     */
    private Handler handler;
    /**
     * When true, switching to mobile data pauses the video without asking the page to show its
     * confirmation.
     */
    private boolean isAllowUse4g = false;
    /**
     * Latest clampedX from onOverScrolled; read on ACTION_MOVE and reset on each ACTION_DOWN.
     */
    private boolean isScrollX = false;


    public ObserveWebView(Context context) {
        super(context);
        mContext = context;
    }

    public ObserveWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ObserveWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public OnScrollToBottomListener getScrollToBottomListener() {
        return scrollToBottomListener;
    }

    public void setScrollToBottomListener(OnScrollToBottomListener scrollToBottomListener) {
        this.scrollToBottomListener = scrollToBottomListener;
    }


    /**
     * Must run before any network callback, since it creates the handler used by videoStopCause4g.
     * Each call replaces the previous receiver with a new one and replaces both clients.
     */
    public void initWebViewType(Context context, boolean isVideo) {
        // Unregistering happens before mContext is overwritten, because the old receiver is
        // registered on the old context.
        if (netReceiver != null) {
            mContext.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        this.isVideo = isVideo;
        mContext = context;
        // Seeded at once so currentNetworkType holds a real state before any broadcast arrives.
        currentNetworkType = NetWorkChangeBroadcastReceiver.initNetworkType(mContext);
        setWebViewClient(new BZTWebViewClient(this, mContext));
        setWebChromeClient(new BZTWebChromeClient(this,mContext));
        // The no-argument Handler binds to the calling thread's Looper and throws on a thread
        // without one.
        handler = new Handler();
        initReceiver();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The grandparent view is asked not to intercept at touch-down. It may intercept a move
        // only once the page has clamped horizontally: a drag past the left edge sets isScrollX,
        // and the next move passes false.
        if (MotionEventCompat.getPointerCount(ev) == 1) {//当前只有一个手指头操作屏幕
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Reset so a clamp from the previous gesture cannot free the next one.
                    isScrollX = false;
                    getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    //如果是左右拖动就允许父元素获得事件，否则就不允许父元素获得事件
                    getParent().getParent().requestDisallowInterceptTouchEvent(!isScrollX);
                    break;
                default:
                    //事件结束，恢复父元素事件处理
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        } else {//当前有多个触点在操作，
            //在多个触点的操作下，都把事件交给子View处理吧，让父元素干看着
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // True when a horizontal scroll hits the content edge, which marks the drag as belonging
        // to the parent.
        isScrollX = clampedX;

    }
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only vertical movement is checked against the bottom.
        if (t != oldt) {
            // Content height is scaled to view pixels before comparing. With content 1000, scale
            // 2.0 and view height 800, the test 2000 <= 800 + t + 10 first passes at t = 1190.
            float contentHeight = getContentHeight() * getScale();
            int webViewHeight = getHeight();
            // Requiring t > 0 keeps the resting top position out of this check. The callback fires
            // on every vertical change inside the 10-pixel band, not once.
            if (t > 0 && (int) contentHeight <= (webViewHeight + t) + 10) {

                if (scrollToBottomListener != null) {
                    scrollToBottomListener.onScrollToBottom();
                }
                mCurrContentHeight = contentHeight;
            }
        }
        // Also runs on horizontal-only changes, so onScrollToTop can fire repeatedly while t stays
        // 0.
        if (t == 0) {
            if (scrollToBottomListener != null) {
                scrollToBottomListener.onScrollToTop();
            }
        }
    }

    /**
     * The page function runs one second later through handler, so initWebViewType must have run
     * first.
     */
    private void videoStopCause4g() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:isShowVideoConfirm(true)");

            }
        }, 1000);

    }

    /**
     * Posted with no delay through the same handler used for the delayed prompt.
     */
    private void videoContinueWithWifi() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:isShowVideoConfirm(false)");
            }
        });
    }

    @Override
    public void destroy() {

        // Unregistering before super.destroy avoids keeping a receiver registered for a destroyed
        // view.
        if (netReceiver != null) {
            mContext.unregisterReceiver(netReceiver);
            netReceiver = null;
        }
        // Passing true clears disk files as well as the in-memory cache.
        this.clearCache(true);
        this.clearHistory();
        super.destroy();
    }

    private void initReceiver() {
        netReceiver = new NetWorkChangeBroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                android.net.NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Mobile info may be null on devices without a radio, and wifi info without wifi.
                boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
                // No network means neither mobile nor wifi reports connected.
                if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiConnected) {
                    Log.i("网络变化", "onReceive: 没网");
                    currentNetworkType = 0;
                } else if (wifiConnected) {
                    Log.i("网络变化", "onReceive: wifi");
                    currentNetworkType = 1;
                    videoContinueWithWifi();
                } else if ((mobNetInfo != null && mobNetInfo.isConnected() && !wifiConnected)) {
                    Log.i("网络变化", "onReceive: 4g");

                    // Reads the paused flag of the first video through the page's $ function. The
                    // result arrives as a JSON string, and any result other than "false", such as
                    // "null", skips the prompt.
                    evaluateJavascript("javascript:$(\"video\")[0].paused", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(final String value) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // The video is paused in every case; the prompt follows only
                                    // when it had been playing.
                                    loadUrl("javascript:_pauseVideo()");
                                    Log.i("视频是否是暂停","run: " + value);
                                    boolean pauseVideo = value.equals("false");
                                    if (!isAllowUse4g && pauseVideo ) {
                                        //4g下视频原本在播放时，提示用户确认
                                        videoStopCause4g();
                                    }
                                }
                            });
                        }
                    });
                    // Set right away, before the asynchronous callback above runs.
                    currentNetworkType = 3;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(netReceiver, intentFilter);
    }

    /**
     * Backslashes are escaped first, so the backslashes added by the later replacements are not
     * doubled. The content then fits a single-quoted JavaScript string, and a null content throws.
     */
    public void setContent(String function, String content) {
        content = content.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\f", "\\f")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        // The encoder turns spaces into "+" and a literal "+" into "%2B", so this replace changes
        // only spaces: "a b" becomes "a%20b".
        content = URLEncoder.encode(content).replace("+", "%20");
        loadUrl("javascript:" + function + "('" + content + "')");
    }

    /**
     * onScrollToBottom can fire many times during one scroll, and onScrollToTop fires whenever the
     * vertical offset is 0.
     */
    public interface OnScrollToBottomListener {

        void onScrollToBottom();

        void onScrollToTop();
    }

    /**
     * Keeps a reference to the ObserveWebView to read and set its private fields and to rerun its
     * setup after page loads.
     */
    public static class BZTWebViewClient extends WebViewClient {
        private ObserveWebView observeWebView;
        private Context mContext;

        public BZTWebViewClient(ObserveWebView observeWebView, Context mContext) {
            this.observeWebView = observeWebView;
            this.mContext = mContext;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every navigation itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Delegates to the String overload, whose default returns null, so requests load
            // normally unless that overload is overridden.
            return shouldInterceptRequest(view, request.getUrl().toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            errorResponse.getStatusCode();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The element count comes back as a string such as "2" and is parsed on the UI thread
            // through post.
            view.evaluateJavascript("document.getElementsByTagName('video').length", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(final String value) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = Integer.valueOf(value);
                            if (count > 0) {
                                observeWebView.isVideo = true;
                                // Re-init replaces the receiver for every page that has
                                // videos.
                                observeWebView.initWebViewType(mContext, true);
                            } else {
                                observeWebView.isVideo = false;
                            }
                            // Reinitialising re-seeds currentNetworkType, so a video page opened
                            // on mobile data gets the prompt after one second.
                            if (observeWebView.isVideo && observeWebView.currentNetworkType == 3) {
                                observeWebView.videoStopCause4g();
                            }
                        }
                    });

                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webview, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Cancelling aborts the load on any certificate error instead of proceeding.
            sslErrorHandler.cancel();
        }

        /**
         * Only an Activity context shows the dialog, on its UI thread; any other context shows
         * nothing.
         */
        private void showCommonError() {
            if (mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            } else if (mContext instanceof FragmentActivity) {
                ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }
        }

        private void showDialog() {
            // Blanks the page before the dialog appears.
            observeWebView.loadUrl("about:blank");
            // Dismisses any still-open shared dialog, so only one error dialog is visible at a
            // time.
            if (sMaterialDialog != null && sMaterialDialog.isShowing()) {
                sMaterialDialog.dismiss();
            }
            sMaterialDialog = new MaterialDialog.Builder(mContext)
                    .title("错误")
                    .positiveText("确认")
                    .content("页面访问出错，运维人员正拼命赶赴现场...")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            sMaterialDialog.show();
        }
    }

    /**
     * Uses the same error dialog and shared slot as BZTWebViewClient; onReceivedTitle only
     * delegates.
     */
    public static class BZTWebChromeClient extends WebChromeClient {

        private ObserveWebView observeWebView;
        private Context mContext;

        public BZTWebChromeClient(ObserveWebView observeWebView,Context mContext) {
            this.observeWebView = observeWebView;
            this.mContext = mContext;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


        private void showCommonError() {
            if (mContext instanceof Activity) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            } else if (mContext instanceof FragmentActivity) {
                ((FragmentActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog();
                    }
                });
            }
        }

        private void showDialog() {
            observeWebView.loadUrl("about:blank");
            if (sMaterialDialog != null && sMaterialDialog.isShowing()) {
                sMaterialDialog.dismiss();
            }
            sMaterialDialog = new MaterialDialog.Builder(mContext)
                    .title("错误")
                    .positiveText("确认")
                    .content("页面访问出错，运维人员正拼命赶赴现场...")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            sMaterialDialog.show();
        }
    }
}
