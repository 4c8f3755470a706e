/*
 * Wraps ApiService's token refresh, with the service built once per instance. RetrofitFactory
 * falls back to its configured base URL when baseUrl is null or empty.
 */
package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.RefreshApiTokenEntity;
import com.pribetia.life.net.service.ApiService;

import rx.Observable;

/**
 * Refreshes the API gateway token; the result arrives on the main thread.
 */
public class ApiRequestBiz {

    private Context context;
    private ApiService service;

    public ApiRequestBiz(Context context, String baseUrl, boolean isShowLoading) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(baseUrl).create(ApiService.class);
    }

    public Observable<RefreshApiTokenEntity> refreshApiToken(String userName) {
        return EduplatBztBiz.onMain(service.refreshApiToken(userName));
    }
}
