package com.pribetia.http.utils;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit instances of every service, JSON by default, with RxJava 1 and 2 call
 * adapters. The host setting: when the system property "bzt.host" names a base URL, every
 * request goes there instead, path and query kept.
 */
public class RetrofitFactory {

    public static final String HOST_PROPERTY = "bzt.host";

    private static final RetrofitFactory INSTANCE = new RetrofitFactory();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(redirect(chain.request().url())).build()))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private String baseUrl;

    public static RetrofitFactory getInstance() {
        return INSTANCE;
    }

    /** The request's URL with scheme, host and port replaced by the host setting, when it is set. */
    public static HttpUrl redirect(HttpUrl url) {
        String host = System.getProperty(HOST_PROPERTY);
        if (TextUtils.isEmpty(host)) {
            return url;
        }
        HttpUrl target = HttpUrl.get(host);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /** The base URL used when a caller names none. */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Retrofit getRetrofit(String baseUrl) {
        return getRetrofit(baseUrl, null, GsonConverterFactory.create());
    }

    public Retrofit getRetrofit(String baseUrl, List<Interceptor> interceptors) {
        return getRetrofit(baseUrl, interceptors, GsonConverterFactory.create());
    }

    public Retrofit getRetrofit(String baseUrl, List<Interceptor> interceptors, Converter.Factory converter) {
        OkHttpClient.Builder builder = client.newBuilder();
        if (interceptors != null) {
            builder.interceptors().addAll(0, interceptors);
        }
        return new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(baseUrl) ? this.baseUrl : baseUrl)
                .client(builder.build())
                .addConverterFactory(converter)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
