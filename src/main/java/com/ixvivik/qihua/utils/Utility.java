/*
 * Stateless static helpers used by screens. OpenFile and setFujianIcon both rely on extension() to
 * get a lower-case file extension. isDateAvailable and isEnd both rely on parse(). The time texts
 * go through formatDate with the China locale and the device's time zone. DATE_TIME is the only
 * shared value, and it keeps the texts this class writes readable by its own parser.
 */
package com.ixvivik.qihua.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;

/**
 * Helpers for screens: toasts, network and foreground state, files, and time/size texts.
 */
public class Utility {

    /**
     * Formatting and parsing use this same pattern, so a text from formatTimestampFormat parses
     * back; having no seconds, a round trip drops them.
     */
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm";

    /**
     * duration is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    /** True when this app's task is on top. */
    public static boolean isRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single top task is requested; an empty or missing answer counts as background.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName cn = tasks.get(0).topActivity;
        // Only package names are compared, so any activity of this app on top counts as
        // foreground.
        return context.getPackageName().equals(cn.getPackageName());
    }

    /** 0 = no network, 1 = wifi, 2 = mobile (or other) network. */
    public static int isNetworkAvailable(Context context) {
        // A missing service and a network that is not connected both give 0.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Anything connected that is not wifi, for example ethernet, is reported as 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** Eleven digits starting with 1. */
    public static boolean isMobileNO(String mobile) {
        // matches() must fit the whole string: "13800000000" passes, but "+8613800000000" or a
        // number with spaces fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    public static int dip2px(Context context, float dpValue) {
        return DataTools.dip2px(context, dpValue);
    }

    /** The app's file folder (/sdcard/qihua/file), created if missing. */
    public static String CreatSdcard() {
        // The path is returned whatever creatDir does, so every call gives the same string.
        String path = EnvironmentStateUtils.getExternalStorageDirectory().getPath() + "/qihua/file";
        FileHelper.creatDir(path);
        return path;
    }

    /** a/b/name.ext -> a/b/name_<millis>.ext, so a download never overwrites an existing file. */
    public static String addTimestampToPath(String path) {
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot only counts as an extension when it comes after the last slash: "a/b.c/file" has
        // dot 3 before slash 5, giving "a/b.c/file_<millis>", while "a/b/x.pdf" gives
        // "a/b/x_<millis>.pdf".
        if (dot <= slash) {
            return path + "_" + System.currentTimeMillis();
        }
        return path.substring(0, dot) + "_" + System.currentTimeMillis() + path.substring(dot);
    }

    private static String extension(String path) {
        // Text after the last dot, lower-cased with a fixed locale, or "" for null or no dot;
        // "Report.PDF" gives "pdf".
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** Opens the file in an app that can show its type; tells the user when that fails. */
    public static void OpenFile(String path, Context context) {
        // An unknown extension makes the lookup return null, and the wildcard type below is used
        // instead.
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context, such as the application, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime == null ? "*/*" : mime);
        // If no app accepts the intent, startActivity throws; that is caught and turned into a
        // toast instead of a crash.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "无法打开该文件", Toast.LENGTH_SHORT);
        }
    }

    /** Shows the attachment icon for the file's type. */
    public static void setFujianIcon(ImageView imageView, String path) {
        String ext = extension(path);
        // The fallback icon also covers an empty extension, for example a null path or a name
        // without a dot.
        int res = R.drawable.fujian_other;
        if (ext.equals("doc") || ext.equals("docx")) {
            res = R.drawable.fujian_doc;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            res = R.drawable.fujian_xls;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            res = R.drawable.fujian_ppt;
        } else if (ext.equals("pdf")) {
            res = R.drawable.fujian_pdf;
        } else if (ext.equals("txt")) {
            res = R.drawable.fujian_txt;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            res = R.drawable.fujian_pic;
        }
        imageView.setImageResource(res);
    }

    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            // Other schemes are asked for the media DATA column, and the first row's value is
            // taken. There is no path when no row comes back or the query throws.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static String formatDate(long millis, String pattern) {
        // A new formatter is made on each call, since SimpleDateFormat keeps mutable state and is
        // not thread-safe; it uses the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String formatTimestampFormat(long millis) {
        return formatDate(millis, DATE_TIME);
    }

    /**
     * The time line over a chat message: null (no line) when it came within 5 minutes of the one
     * before, otherwise "HH:mm" today, "昨天 HH:mm" yesterday, or the date and time.
     */
    public static String formatChatTime(long preTime, long time) {
        // A negative gap, where time is before preTime, also gives null. With preTime 10:00, a
        // message at 10:04 gets no line and one at 10:06 gets one; a preTime of 0 always shows a
        // line.
        if (time - preTime < 5 * 60 * 1000L) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Both year and day of year must match, so the same date a year ago does not count as
        // today.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return formatDate(time, "HH:mm");
        }
        // Calendar.add rolls across the year, so on the first of January "yesterday" is the last
        // day of the year before.
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + formatDate(time, "HH:mm");
        }
        // Everything that is neither today nor yesterday, including times in the future, gets the
        // full date.
        return formatDate(time, DATE_TIME);
    }

    /** Seconds as m:ss, e.g. 75 -> "1:15". */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59: 3600 gives "60:00".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Seconds as HH:mm:ss, e.g. 3675 -> "01:01:15". */
    public static String secToTime(int seconds) {
        // Hours are not capped either; 100 hours or more just makes the first field wider.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /** Bytes as B, KB, MB or GB with one decimal. */
    public static String formatThemeSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        // The loop stops at GB. For example, 1536 gives 1.5, shown as "1.5KB"; 1048576 gives
        // 1024.0, loops once and shows "1.0MB"; 2 TB stays as "2048.0GB".
        double value = size / 1024.0;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[i]);
    }

    /**
     * Returns null for an empty or unreadable text; isDateAvailable and isEnd both treat null as
     * "no date".
     */
    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // parse(String) reads from the start and ignores trailing text, so a value with
            // seconds after the minutes still parses.
            return new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(time);
        } catch (Exception e) {
            return null;
        }
    }

    /** A real time was set: "yyyy-MM-dd HH:mm[...]" after 1970. */
    public static boolean isDateAvailable(String time) {
        Date date = parse(time);
        // The date is parsed in the device's time zone, and any moment at or before the epoch
        // counts as not set.
        return date != null && date.getTime() > 0;
    }

    /** The given time has passed; an empty or unreadable time never ends. */
    public static boolean isEnd(String time) {
        Date date = parse(time);
        // The comparison uses <=, so a time equal to the current millisecond already counts as
        // ended.
        return date != null && date.getTime() <= System.currentTimeMillis();
    }
}
