/*
 * Thin wrapper over slf4j. The static helpers look up a logger for the given class on every call
 * and forward the format and arguments. A lazily created single instance holds one logger, which
 * init sets.
 */
package com.pribetia.live.util.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：日志工具类- 对slf4j日志的封装
 */

public class LogUtil {

    public Logger logger;
    private static LogUtil sInstance;
    /**
     * Creates the instance on the first call; later calls return that same instance.
     */
    public static LogUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LogUtil();
        }
        return sInstance;
    }

    public void init() {
        logger = LoggerFactory.getLogger(LogUtil.class);
    }

    /**
     * Returns null until init has been called.
     */
    public Logger getLogger() {
        return logger;
    }


    public static void info(Class<?> clz, String format, Object... arguments) {
        Logger logger = LoggerFactory.getLogger(clz);
        logger.info(format, arguments);
    }

    public static void warn(Class<?> clz, String format, Object... arguments) {
        Logger logger = LoggerFactory.getLogger(clz);
        logger.warn(format, arguments);
    }

    public static void debug(Class<?> clz, String format, Object... arguments) {
        Logger logger = LoggerFactory.getLogger(clz);
        logger.debug(format, arguments);
    }

    /**
     * Unlike the other helpers, any exception raised while logging an error is caught and its
     * stack trace printed.
     */
    public static void error(Class<?> clz, String format, Object... arguments) {
        try {
            Logger logger = LoggerFactory.getLogger(clz);
            logger.error(format, arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
