package com.pribetia.live.util;

/**
 * The live room's name for the app's Application: the same class, with its activity stack and
 * statics (finishActivity(Class) and the others).
 */
public class BaseApplication extends com.pribetia.life.constants.BaseApplication {
}
