/*
 * Produces an IMessageEngine; implementations choose which concrete engine to build.
 */
package com.pribetia.message.sdk.engine.factory;

import com.pribetia.message.sdk.engine.IMessageEngine;

public interface MessageEngineFactory {

  IMessageEngine create();

}
