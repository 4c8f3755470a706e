/*
 * Method annotation retained at runtime, so its interval value, 1000 unless set, can be read
 * through reflection.
 */
package com.pribetia.live.common.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 防止快速频繁调用点击事件
 * <p>
 * 可以加在回调方法(比如onClick)上,防止进入频繁在某一区间里面
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LimitClick {
    long value() default 1000;
}
