package com.pribetia.netlibrary.annotation;

import com.pribetia.netlibrary.type.NetType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an observer's method, taking one NetType, that NetworkManager calls when the network
 * changes to netType (AUTO: on every change).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Network {
    NetType netType() default NetType.AUTO;
}
