/*
 * Maps any Throwable from a request to a ResponseThrowable that carries one of the codes below and
 * a short user-facing message, keeping the original as its cause. A throwable that already is a
 * ResponseThrowable, such as the envelope failure BaseDisposableObserver raises, passes through
 * with its own code. Anything the earlier branches don't match falls through to UNKNOWN.
 */
package com.pribetia.http.rx.errorhandler;

import com.google.gson.JsonParseException;

import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLException;

import retrofit2.HttpException;

/**
 * Turns what a request throws into a ResponseThrowable with one of the transport codes.
 */
public class ExceptionHandle {

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;
    public static final int SSL_ERROR = 1005;
    public static final int TIMEOUT_ERROR = 1006;

    public static ResponseThrowable handleException(Throwable e) {
        if (e instanceof ResponseThrowable) {
            return (ResponseThrowable) e;
        }
        if (e instanceof HttpException) {
            // The HTTP status goes into the message; for example, a 404 response yields code 1003
            // with 404 in brackets.
            return new ResponseThrowable(e, HTTP_ERROR, "网络错误(" + ((HttpException) e).code() + ")");
        }
        if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
            return new ResponseThrowable(e, PARSE_ERROR, "解析错误");
        }
        // SSLException and SocketTimeoutException are both IOExceptions. They must be tested
        // before the IOException branch, or they would be reported as NETWORK_ERROR.
        if (e instanceof SSLException) {
            return new ResponseThrowable(e, SSL_ERROR, "证书验证失败");
        }
        if (e instanceof SocketTimeoutException) {
            return new ResponseThrowable(e, TIMEOUT_ERROR, "连接超时");
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException || e instanceof IOException) {
            return new ResponseThrowable(e, NETWORK_ERROR, "连接失败");
        }
        return new ResponseThrowable(e, UNKNOWN, "未知错误");
    }

    public static class ResponseThrowable extends Exception {
        public int code;
        public String message;

        public ResponseThrowable(Throwable throwable, int code) {
            // The message is taken from the wrapped throwable, or is null when no throwable is
            // given.
            this(throwable, code, throwable == null ? null : throwable.getMessage());
        }

        public ResponseThrowable(Throwable throwable, int code, String message) {
            super(throwable);
            this.code = code;
            this.message = message;
        }

        /**
         * Returns the message field rather than the cause's text that super(throwable) would
         * otherwise produce.
         */
        @Override
        public String getMessage() {
            return message;
        }
    }
}
