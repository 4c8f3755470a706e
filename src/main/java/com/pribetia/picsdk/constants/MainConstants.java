/*
 * Holds the external-storage folder path under which downloads are saved.
 */
package com.pribetia.picsdk.constants;

import android.os.Environment;

/**
 * 模块变量参数
 */
public class MainConstants {
    public static String DOWNLOAD_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/yjrc/DOWNLOAD";
}
