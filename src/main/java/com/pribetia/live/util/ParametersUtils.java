package com.pribetia.live.util;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * The partner signature the live server checks: MD5 of the timestamp followed by the app key.
 */
public class ParametersUtils {

    public static String getSign(long timestamp, String appKey) {
        return EncryptUtils.encryptMD5ToString(timestamp + appKey).toLowerCase();
    }
}
