/*
 * Turns a File into a Uri through the AndroidUtilCode library's UriUtils.file2Uri helper.
 */
package com.pribetia.picsdk.utils;

import android.content.Context;
import android.net.Uri;

import com.blankj.utilcode.util.UriUtils;

import java.io.File;

public class FileProviderUtils {

    /**
     * 获取文件路径Uri
     */
    public static Uri getUriForFile(Context context, File file){
        return UriUtils.file2Uri(file);
    }
}
