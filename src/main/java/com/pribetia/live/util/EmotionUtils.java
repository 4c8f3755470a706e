package com.pribetia.live.util;

import com.pribetia.live.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji set: each name, as it is written in chat text ("[name]"), and its image. The panel
 * lists them in this order.
 */
public class EmotionUtils {

    private static final Map<String, Integer> EMOTION_MAP = new LinkedHashMap<>();

    static {
        EMOTION_MAP.put("[微笑]", R.drawable.bzt_live_emotion_weixiao);
        EMOTION_MAP.put("[大笑]", R.drawable.bzt_live_emotion_daxiao);
        EMOTION_MAP.put("[害羞]", R.drawable.bzt_live_emotion_haixiu);
        EMOTION_MAP.put("[鼓掌]", R.drawable.bzt_live_emotion_guzhang);
        EMOTION_MAP.put("[点赞]", R.drawable.bzt_live_emotion_dianzan);
        EMOTION_MAP.put("[疑问]", R.drawable.bzt_live_emotion_yiwen);
        EMOTION_MAP.put("[难过]", R.drawable.bzt_live_emotion_nanguo);
        EMOTION_MAP.put("[爱心]", R.drawable.bzt_live_emotion_aixin);
    }

    /** The image of the named emoji, or -1 when there is none of that name. */
    public static int getImgByName(String imgName) {
        Integer id = EMOTION_MAP.get(imgName);
        return id == null ? -1 : id;
    }

    public static Map<String, Integer> getEmotionMap() {
        return Collections.unmodifiableMap(EMOTION_MAP);
    }
}
