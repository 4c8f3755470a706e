package com.pribetia.live.util.download;

import com.pribetia.http.utils.RetrofitFactory;

import okhttp3.HttpUrl;

import org.xutils.http.RequestParams;

/**
 * 描述：下载工具类-
 */

public class DownloadUtils {
    /**
     * Builds xUtils download parameters that save to zipName, always restart from scratch, and
     * keep the original file name.
     */
    public static RequestParams getRequestParams(String url, String zipName) {

        HttpUrl httpUrl = HttpUrl.parse(url);
        RequestParams params = new RequestParams(httpUrl == null ? url : RetrofitFactory.redirect(httpUrl).toString());
        params.setSaveFilePath(zipName);
        // Seven days in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000.
        params.setCacheMaxAge(1000L * 60 * 60 * 24 * 7);

        // true: 断点续传功能, 需要服务器支持
        // false: 不支持断点续传, 每次重新下载
        params.setAutoResume(false);

        // true: 为文件添加后缀, 如: ".1415273513729"
        // false: 不添加后缀
        params.setAutoRename(false);

        // true: 取消后, 在有新的请求时, 会等待旧任务线程的结束
        // false: 取消后, 新请求不会等待旧任务线程的结束
        params.setCancelFast(true);
        // 连接重试3次, 超时时间设置成20秒
        params.setMaxRetryCount(3);
        params.setConnectTimeout(20 * 1000);
        return params;
    }
}
