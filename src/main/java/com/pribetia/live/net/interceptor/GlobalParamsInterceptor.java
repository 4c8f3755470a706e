package com.pribetia.live.net.interceptor;

import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.util.ParametersUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Signs every live request for the partner: partnerId, timestamp and the sign made from that
 * timestamp and the app key, plus the server token once the room has given one.
 */
public class GlobalParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        long timestamp = System.currentTimeMillis();
        LiveSettingConfig config = LiveSettingConfig.getInstance();
        HttpUrl.Builder url = chain.request().url().newBuilder()
                .addQueryParameter("partnerId", String.valueOf(config.getPartnerId()))
                .addQueryParameter("timestamp", String.valueOf(timestamp))
                .addQueryParameter("sign", ParametersUtils.getSign(timestamp, config.getAppKey()));
        return chain.proceed(JoinCodeParamsInterceptor.withToken(chain.request(), url));
    }
}
