package com.ixvivik.qihua.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Common helpers: toasts, network check, soft keyboard, text checks.
 */
public class ConUtil {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /** True when a network connection is up. */
    public static boolean isConn(Context context) {
        return ToolUtils.checkNet(context);
    }

    /**
     * Whether a network call to this number may go ahead; without a network or a number the user
     * is told why and false is returned.
     */
    public static boolean isShowDialog(Context context, String number) {
        if (!isConn(context)) {
            showToast(context, "网络不可用，请检查网络连接");
            return false;
        }
        if (TextUtils.isEmpty(number)) {
            showToast(context, "该用户没有手机号码");
            return false;
        }
        return true;
    }

    public static boolean isContainsChinese(String str) {
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /** Empties the app's external cache folder. */
    public static void cleanExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null && dir.listFiles() != null) {
            for (File f : dir.listFiles()) {
                FileHelper.deleteFileDirectory(f);
            }
        }
    }

    public static void showKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyBoard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** "a=1&b=2" (optionally after a '?') to a map; pieces without '=' are skipped. */
    public static Map<String, String> getUrlParams(String params) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(params)) {
            return map;
        }
        String query = params.substring(params.indexOf('?') + 1);
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * A "yyyy-MM-dd HH:mm:ss" time for lists: "HH:mm" today, "MM-dd HH:mm" this year, otherwise
     * the date. Text that is not such a time comes back as it is.
     */
    public static String timeFormat(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (Exception e) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern = "yyyy-MM-dd";
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            pattern = now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
