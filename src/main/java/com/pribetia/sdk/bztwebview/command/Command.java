package com.pribetia.sdk.bztwebview.command;

import android.content.Context;

import java.util.Map;

/** A native job a web page calls by name through the JS bridge. */
public interface Command {
    String name();

    void exec(Context context, Map params, ResultBack resultBack);
}
