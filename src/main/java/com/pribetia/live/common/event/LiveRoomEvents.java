/*
 * Method annotation, kept at runtime so reflection can read which LiveRoomEventEnum kind a method
 * handles.
 */
package com.pribetia.live.common.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LiveRoomEvents {
    LiveRoomEventEnum value();
}
