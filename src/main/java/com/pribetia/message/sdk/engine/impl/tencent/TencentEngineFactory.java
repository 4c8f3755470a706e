/*
 * Hands out a new TencentMessageEngine on every create call, so callers never share an engine.
 */
package com.pribetia.message.sdk.engine.impl.tencent;

import com.pribetia.message.sdk.engine.IMessageEngine;
import com.pribetia.message.sdk.engine.factory.MessageEngineFactory;

/**
 * 腾讯im的engine工厂类
 */

public class TencentEngineFactory implements MessageEngineFactory {
    @Override
    public IMessageEngine create() {
        return new TencentMessageEngine();
    }
}
