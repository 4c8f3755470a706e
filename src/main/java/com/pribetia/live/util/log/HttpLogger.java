/*
 * Collects the lines that an OkHttp logging interceptor emits for one exchange in a single buffer.
 * It writes them as one slf4j info entry when the response end line arrives.
 */
package com.pribetia.live.util.log;

import okhttp3.logging.HttpLoggingInterceptor;

import org.slf4j.LoggerFactory;

/**
 * 描述：HttpLogger-
 */

public class HttpLogger implements HttpLoggingInterceptor.Logger {
    private StringBuilder mMessage = new StringBuilder();
    @Override
    public void log(String message) {
        try {
            // 拼接一次请求的各行日志，请求结束时一次性输出
            if (message.startsWith("--> ") && !message.startsWith("--> END")) {
                // Any request start line clears the buffer, whatever the method.
                mMessage.setLength(0);
            }
            mMessage.append(message.concat("\n"));
            // The buffer is not cleared after output; the next request start line clears it.
            if (message.startsWith("<-- END HTTP")) {
                LoggerFactory.getLogger(HttpLogger.class).info(mMessage.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
