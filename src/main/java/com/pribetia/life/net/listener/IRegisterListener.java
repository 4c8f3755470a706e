/*
 * Success passes a RegisterResEntity, and failure passes a message string.
 */
package com.pribetia.life.net.listener;

import com.pribetia.life.net.entity.RegisterResEntity;

public interface IRegisterListener {

    void onRegisterSuc(RegisterResEntity registerResEntity);

    void onRegisterFail(String msg);
}
