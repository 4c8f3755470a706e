package com.pribetia.picsdk.utils;

/** picsdk's name for com.pribetia.basecomponent.utils.StatusBarUtil (setPaddingSmart). */
public class StatusBarUtil extends com.pribetia.basecomponent.utils.StatusBarUtil {
}
