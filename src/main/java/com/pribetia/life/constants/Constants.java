package com.pribetia.life.constants;

/** Values shared between screens: pending targets reopened by the home page, and tokens. */
public class Constants {
    public static String UserAccessToken;
    public static String ONLINE_COURSE_CODE;
    public static String ONLINE_RES_CODE;
    public static int CURRENT_COURSE_TYPE;
    public static String CURRENT_OPEN_WEB_URL;
    public static int LOGIN_TIPS_STATUS;
}
