/*
 * Builds a new NeteaseMessageEngine on each create call, so every caller gets its own engine and
 * listener maps.
 */
package com.pribetia.message.sdk.engine.impl.netease;

import com.pribetia.message.sdk.engine.IMessageEngine;
import com.pribetia.message.sdk.engine.factory.MessageEngineFactory;

public class NeteaseEngineFactory implements MessageEngineFactory {

  @Override
  public IMessageEngine create() {
    return new NeteaseMessageEngine();
  }

}
