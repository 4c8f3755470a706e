/*
 * Stand-in for the BaiJiaYun live UI SDK's LinearLayoutWrapManager (not served): a vertical
 * LinearLayoutManager.
 */
package com.baijiayun.live.ui.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class LinearLayoutWrapManager extends LinearLayoutManager {

    public LinearLayoutWrapManager(Context context) {
        super(context);
    }
}
