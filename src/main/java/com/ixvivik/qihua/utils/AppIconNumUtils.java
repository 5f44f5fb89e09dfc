package com.ixvivik.qihua.utils;

import android.content.Context;

import com.ixvivik.qihua.notification.ShortcutBadger;

/**
 * Launcher icon count.
 */
public class AppIconNumUtils {

    /** Hides the count: the stored unread number and the icon badge go back to 0. */
    public static void hineNum(Context context) {
        new SharedUtil(context).saveIntValue("notification", 0);
        ShortcutBadger.applyCount(context, 0);
    }
}
