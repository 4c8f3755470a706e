/*
 * Creates an ApiService for the caller's base URL and returns its token request through
 * EduplatBztBiz.onMain, so the call runs on the IO scheduler and GetApiTokenEntity arrives on the
 * main thread.
 */
package com.pribetia.life.net.biz;

import android.content.Context;

import com.pribetia.http.utils.RetrofitFactory;
import com.pribetia.life.net.entity.GetApiTokenEntity;
import com.pribetia.life.net.service.ApiService;

import rx.Observable;

/**
 * Fetches the API gateway token; the result arrives on the main thread.
 */
public class GetApiTokenBiz {

    private Context context;
    private ApiService service;

    public GetApiTokenBiz(Context context, String baseUrl) {
        this.context = context;
        service = RetrofitFactory.getInstance().getRetrofit(baseUrl).create(ApiService.class);
    }

    public Observable<GetApiTokenEntity> getApiToken() {
        return EduplatBztBiz.onMain(service.getApiToken());
    }
}
