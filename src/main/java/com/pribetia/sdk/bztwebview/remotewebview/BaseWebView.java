package com.pribetia.sdk.bztwebview.remotewebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pribetia.sdk.bztwebview.command.CommandsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The web view the pages run in. The page calls native commands through the JS bridge
 * {@code window.webview.post(commandName, jsonParams)}; each command's result goes back to the page
 * by {@link #loadJS(String, Object)}, calling the function named by the result's or the params'
 * "callback", or else the command's action name.
 */
public class BaseWebView extends WebView {
    public static final String BRIDGE_NAME = "webview";
    private static final Gson GSON = new Gson();
    private static final Pattern JS_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int commandLevel;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void setCommandLevel(int commandLevel) {
        this.commandLevel = commandLevel;
    }

    /** Called by the page: runs the named command on the main thread with the JSON params as a Map. */
    @JavascriptInterface
    public void post(final String cmd, final String param) {
        mainHandler.post(() -> {
            Map params;
            try {
                params = param == null || param.isEmpty() ? new HashMap() : GSON.fromJson(param, Map.class);
            } catch (JsonParseException e) {
                return;
            }
            if (params == null) {
                params = new HashMap();
            }
            final Object callback = params.get("callback");
            CommandsManager.getInstance().execCommand(getContext(), commandLevel, cmd, params, (status, action, result) -> {
                Object fn = result instanceof Map && ((Map) result).get("callback") != null ? ((Map) result).get("callback") : callback;
                String name = fn != null ? fn.toString() : action;
                if (name != null && !name.trim().isEmpty()) {
                    loadJS(name.trim(), result);
                }
            });
        });
    }

    /** Calls the page's function fn with param (as JSON), if the page defines it. */
    public void loadJS(String fn, Object param) {
        if (fn == null || !JS_NAME.matcher(fn).matches()) {
            return;
        }
        String arg = param == null ? "" : GSON.toJson(param);
        final String js = "javascript:if(typeof " + fn + "==='function'){" + fn + "(" + arg + ");}";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(js, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(js, null));
        }
    }
}
