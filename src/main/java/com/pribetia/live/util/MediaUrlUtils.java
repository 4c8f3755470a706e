package com.pribetia.live.util;

import android.text.TextUtils;

import com.pribetia.live.constants.LiveSettingConfig;
import com.pribetia.live.util.cdn.CdnUtils;

/** Paths and addresses of the room's recorded and warm-up media. */
public class MediaUrlUtils {

    /** The media path with one leading "/", full addresses as they are. */
    public static String formatPlaybackVideoPath(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        path = path.replace("//", "/");
        return path.startsWith("/") ? path : "/" + path;
    }

    /** The media's full address, through the accelerated domain when there is one. */
    public static String formatPlaybackVideoPath(String path, String acceleratedDomain) {
        String base = LiveSettingConfig.getInstance().getBaseUrl();
        if (base != null && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return CdnUtils.getAuthorizedCdnUrl(base, acceleratedDomain, formatPlaybackVideoPath(path));
    }
}
