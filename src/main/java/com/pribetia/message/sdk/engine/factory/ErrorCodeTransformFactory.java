/*
 * Converts an error code of type T into an int error code.
 */
package com.pribetia.message.sdk.engine.factory;

public interface ErrorCodeTransformFactory<T> {

  int transform(T code);

}
