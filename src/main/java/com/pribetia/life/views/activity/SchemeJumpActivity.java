/*
 * Routes incoming links. It reads the intent's Uri and, when the scheme is bztyjzs and the host is
 * live, hands the whole Uri to the LiveJumpUtil method matching its path. A missing intent,
 * missing data, any other scheme or host, or an unknown path finishes the activity at once.
 */
package com.pribetia.life.views.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.pribetia.life.utils.LiveJumpUtil;

/**
 * 外部scheme协议跳转页面
 */
public class SchemeJumpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏字体图标设为深色
        setStatusBarFontIconDark(true);
        initData();
    }

    /**
     * Lets in-app code use the same routing by passing a Uri as intent data.
     */
    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, SchemeJumpActivity.class);
        intent.setData(uri);
        context.startActivity(intent);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if(data!=null){
                // Empty or null parts become a single space so the case-insensitive comparisons
                // simply fail without meeting null, e.g. a Uri with no host never matches "live".
                String scheme=TextUtils.isEmpty(data.getScheme()) ? " " : data.getScheme();
                String host=TextUtils.isEmpty(data.getHost()) ? " " : data.getHost();
                String path=TextUtils.isEmpty(data.getPath()) ? " " : data.getPath();
                if("bztyjzs".equalsIgnoreCase(scheme)&&"live".equalsIgnoreCase(host)){
                    if ("/goBroadcast".equalsIgnoreCase(path)){
                        //1.直播跳转
                        LiveJumpUtil.getInstance().goBroadcast(this, data, true);
                    } else if ("/goLive".equalsIgnoreCase(path)){
                        //2.直播互动跳转
                        LiveJumpUtil.getInstance().goLive(this, data, true);
                    }else if ("/goSelection".equalsIgnoreCase(path)){
                        //3.直播精选跳转
                        LiveJumpUtil.getInstance().goSelection(this, data, true);
                    }else if ("/goActivity".equalsIgnoreCase(path)){
                        //4.活动跳转
                        LiveJumpUtil.getInstance().goCampaign(this, data, true);
                    }else if ("/goOfflineCourse".equalsIgnoreCase(path)){
                        //5.线下课程跳转
                        LiveJumpUtil.getInstance().goOfflineCourse(this, data, true);
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }

            }else {
                finish();
            }

        }else {
            finish();
        }
    }
}
