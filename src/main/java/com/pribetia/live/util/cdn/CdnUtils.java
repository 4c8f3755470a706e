/*
 * Builds an access URL for a file path. A blank path gives "", a path already holding "://" is
 * returned as is, and any other path is normalised to start with one slash. That path is joined to
 * the ftp base, or, when a CDN base is given, to the CDN base plus a query carrying an MD5 hash
 * and the current time as hex seconds.
 */
package com.pribetia.live.util.cdn;

import android.text.TextUtils;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.TimeUtils;

/**
 * CDN工具类
 */
public final class CdnUtils {

    private static final String HW_CDN_PRIVATE_KEY = "YOUR_CDN_PRIVATE_KEY";

    /**
     * 从CDN获取访问文件路径
     *
     * @param ftpUrl   ftpurl 地址
     * @param cdnUrl   cdn地址
     * @param filePath 文件路径
     * @return 访问地址，文件路径为空时返回 ""
     */
    public static String getAuthorizedCdnUrl(String ftpUrl, String cdnUrl, String filePath) {
        //如果为空 "" 作为补位
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(filePath.trim())) {
            return "";
        }

        //已是完整地址则直接返回
        if (filePath.contains("://")) {
            return filePath;
        }

        //去除文件路径的双斜杠
        filePath = filePath.replace("//", "/");
        if (!filePath.startsWith("/")) {
            filePath = "/" + filePath;
        }

        if (TextUtils.isEmpty(cdnUrl) || TextUtils.isEmpty(cdnUrl.trim())) {
            return ftpUrl + filePath;
        }
        // Read once and passed to both the hash and the query, so the hashed timestamp and the
        // sent timestamp are the same value.
        String timestampHex = getTimestampSecondHex();
        String authMd5Sum = getAuthMd5Sum(filePath, timestampHex);
        String secondAuthKey = String.format("?md5hash=%s&timestamp=%s", authMd5Sum, timestampHex);
        return cdnUrl + filePath + secondAuthKey;
    }

    /**
     * md5值计算
     *
     * @param resourcePath 源文件地址
     * @param timestampHex 十六进制时间戳
     * @return 小写的md5值
     */
    public static String getAuthMd5Sum(String resourcePath, String timestampHex) {
        // The hash input is the key, then the slash-prefixed path, then the hex timestamp, joined
        // with no separator.
        return EncryptUtils.encryptMD5ToString(HW_CDN_PRIVATE_KEY + resourcePath + timestampHex).toLowerCase();
    }

    /**
     * 当前时间戳（秒为单位）的十六进制表示
     */
    public static String getTimestampSecondHex() {
        // Integer division drops the milliseconds, so 4096500 ms gives 4096 seconds, written as
        // "1000".
        return Long.toHexString(TimeUtils.getNowMills() / 1000L).toLowerCase();
    }
}
