/*
 * Runtime method annotation naming the mic link event an observer method handles;
 * MicHelpListenerImpl scans for it and wires six of the eight events.
 */
package com.pribetia.live.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 连麦关于拉流接口的方法调用注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface MicStateAop {
    enum MicEvent {
        PULL_LIST,
        PULL_FAIL,
        PUSH_SUC,
        PUSH_FAIL,
        CONNECT_LIST,
        CLOSE_LINK,
        CHECK_LIST,
        INVALIDATE_MIC
    }

    MicEvent value();
}
