package com.pribetia.picsdk.main;

import java.io.File;
import java.util.List;

/**
 * Turns a command's raw result into bytes for the caller: one file (Uri, path or File) or a list
 * of files.
 */
public interface HandlePicCallback {

    void file2Byte(Object object);

    void file2Byte(List<File> pathList);
}
