package com.pribetia.live.util;

/** The live SDK's name for the status bar helpers of basecomponent. */
public class StatusBarUtil extends com.pribetia.basecomponent.utils.StatusBarUtil {
}
