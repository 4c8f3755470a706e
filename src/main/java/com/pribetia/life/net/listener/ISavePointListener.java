/*
 * Only one callback is declared, and it receives a SavePointLogEntity; there is no separate
 * failure callback.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.SavePointLogEntity;

public interface ISavePointListener {

    void savePointFinish(SavePointLogEntity entity);
}
