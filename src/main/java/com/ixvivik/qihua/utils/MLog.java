package com.ixvivik.qihua.utils;

import android.util.Log;

/**
 * App logger: info lines to logcat.
 */
public class MLog {

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }
}
