package com.ixvivik.qihua.utils;

import android.os.Environment;

import java.io.File;

/**
 * Root for the app's files: the external storage when it is mounted, otherwise the data directory.
 */
public class EnvironmentStateUtils {

    public static File getExternalStorageDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return Environment.getDataDirectory();
    }
}
