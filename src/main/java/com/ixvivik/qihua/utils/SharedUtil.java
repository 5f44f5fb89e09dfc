package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value settings (first-run flag, badge count, saved company passwords). The
 * preferences are opened on first use, so an activity may create this in a field initialiser.
 */
public class SharedUtil {

    private static final String NAME = "qihua_shared";
    private Context context;

    public SharedUtil(Context context) {
        this.context = context;
    }

    private SharedPreferences sp() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBooleanValueByKey(String key) {
        return sp().getBoolean(key, false);
    }

    public void saveBooleanValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public int getIntValueByKey(String key) {
        return sp().getInt(key, 0);
    }

    public void saveIntValue(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public String getStringValueByKey(String key) {
        return sp().getString(key, "");
    }

    public void saveStringValue(String key, String value) {
        sp().edit().putString(key, value).commit();
    }

    public void removeSharePreferences(String key) {
        sp().edit().remove(key).commit();
    }
}
