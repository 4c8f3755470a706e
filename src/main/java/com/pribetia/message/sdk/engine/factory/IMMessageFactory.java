/*
 * Converts a message of type T into this SDK's own IMMessage.
 */
package com.pribetia.message.sdk.engine.factory;

import com.pribetia.message.sdk.message.IMMessage;

public interface IMMessageFactory<T> {

  IMMessage copyFrom(T msg);

}
