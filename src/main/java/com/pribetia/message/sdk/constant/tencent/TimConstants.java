/*
 * Holds error codes returned by the Tencent IM SDK, kept apart from this SDK's own ErrorCode
 * values.
 */
package com.pribetia.message.sdk.constant.tencent;

public final class TimConstants {
    /**
     * 已经是群成员
     */
    public static final int ERROR_ALREADY_GROUP_MEMBER = 10013;
}
