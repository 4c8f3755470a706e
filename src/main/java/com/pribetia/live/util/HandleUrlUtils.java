package com.pribetia.live.util;

import android.content.Context;

import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.util.cdn.CdnUtils;

/** Full addresses of the room's images from the paths the server gives, on the live base URL. */
public class HandleUrlUtils {

    public static String commonChatImg(String path) {
        return CdnUtils.getAuthorizedCdnUrl(baseUrl(), "", path);
    }

    public static String commonImgHandle(Context context, String path) {
        return CdnUtils.getAuthorizedCdnUrl(baseUrl(), "", path);
    }

    public static String getAvatar(String avatar) {
        return CdnUtils.getAuthorizedCdnUrl(baseUrl(), "", avatar);
    }

    /** The base URL without its trailing "/", as the paths start with one. */
    private static String baseUrl() {
        String base = LiveSettingConfig.getInstance().getBaseUrl();
        return base != null && base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }
}
