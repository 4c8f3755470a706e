package com.pribetia.live.net.interceptor;

import android.text.TextUtils;

import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.constants.UserInfoConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Marks every live request of a join-code entry with the join code, plus the server token once
 * the room has given one.
 */
public class JoinCodeParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl.Builder url = chain.request().url().newBuilder()
                .addQueryParameter("joinCode", LiveSettingConfig.getInstance().getJoinCode());
        return chain.proceed(withToken(chain.request(), url));
    }

    static Request withToken(Request request, HttpUrl.Builder url) {
        String token = UserInfoConfig.getInstance().getServerToken();
        if (!TextUtils.isEmpty(token)) {
            url.addQueryParameter("token", token);
        }
        return request.newBuilder().url(url.build()).build();
    }
}
