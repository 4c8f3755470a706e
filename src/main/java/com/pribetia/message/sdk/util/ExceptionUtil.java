package com.pribetia.message.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of an exception for the logs: its stack trace with causes.
 */
public class ExceptionUtil {

    public static String getExceptionMessage(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
