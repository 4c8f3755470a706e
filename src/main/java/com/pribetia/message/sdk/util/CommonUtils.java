package com.pribetia.message.sdk.util;

import java.util.UUID;

public class CommonUtils {

    /**
     * A new random id, used as the gid that links a message's stored records.
     */
    public static String getGuid() {
        return UUID.randomUUID().toString();
    }
}
