/*
 * Base for the live request classes. Each instance picks one parameter interceptor when it is
 * constructed, then builds Retrofit services against the configured base URL using that
 * interceptor.
 */
package com.pribetia.live.common.biz;

import android.text.TextUtils;

import com.pribetia.http.base.BaseApi;
import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.net.interceptor.GlobalParamsInterceptor;
import com.pribetia.live.net.interceptor.JoinCodeParamsInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

public abstract class LiveBaseBiz extends BaseApi {
    private List<Interceptor> customInterceptors = new ArrayList<>();

    public LiveBaseBiz() {
        //有加入码时使用加入码参数拦截器，否则使用全局参数拦截器

        if (TextUtils.isEmpty(LiveSettingConfig.getInstance().getJoinCode())) {
            customInterceptors.add(new GlobalParamsInterceptor());
        } else {
            customInterceptors.add(new JoinCodeParamsInterceptor());
        }
    }


    public <T> T createService(Class<T> clazz) {
        return RetrofitFactory.getInstance().getRetrofit(LiveSettingConfig.getInstance().getBaseUrl(), customInterceptors).create(clazz);
    }


}
