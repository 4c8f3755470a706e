/*
 * An OkHttp interceptor that adds the session given at construction as a Cookie header on each
 * request it passes on.
 */
package com.pribetia.commonx.interceptor;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the user's session with every request as the cookie _sessionid4pad_.
 */
public class CitySessionInterceptor implements Interceptor {

    private final String session;

    public CitySessionInterceptor(String session) {
        this.session = session;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A null or empty session sends the request unchanged instead of sending an empty cookie.
        if (TextUtils.isEmpty(session)) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder()
                .addHeader("Cookie", "_sessionid4pad_=" + session).build());
    }
}
