package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;

/**
 * App-wide settings that need no Context at the call site (voice volume, meeting type, screen
 * lock state); they live in the application's default preferences.
 */
public class PreferenceHelper {

    private static SharedPreferences sp() {
        return QIhuaAPP.getInstance().getSharedPreferences("qihua_preference", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }
}
