/*
 * Source-only marker annotation for int output-type parameters; enforces nothing at runtime.
 */
package com.pribetia.picsdk.main;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface DataType {
}
