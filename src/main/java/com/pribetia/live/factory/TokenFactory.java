/*
 * Builds the server token by joining the given token and the current user code with a colon, for
 * example "abc" and "u1" give "abc:u1".
 */
package com.pribetia.live.factory;

import com.pribetia.live.constants.UserInfoConfig;

import java.util.Locale;

public final class TokenFactory {
    /**
     * 格式化用于服务通信的Token
     * @return "token:userCode" 形式的Token
     */
    public static String formatServerToken(String token) {
        return String.format(Locale.CHINA, "%s:%s", token,
                UserInfoConfig.getInstance().getUserCode());
    }

}
