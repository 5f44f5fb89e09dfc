package com.ixvivik.qihua.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Sets the unread count on the app's launcher icon through the launcher's badge broadcast.
 */
public class ShortcutBadger {

    /** The badge broadcast that launchers with icon counts listen for. */
    private static final Badger DEFAULT_BADGER = new Badger() {
        @Override
        public void executeBadge(Context context, ComponentName mainActivity, int badgeCount)
                throws ShortcutBadgeException {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", mainActivity.getPackageName());
            intent.putExtra("badge_count_class_name", mainActivity.getClassName());
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                throw new ShortcutBadgeException("badge broadcast failed: " + e);
            }
        }

        @Override
        public List<String> getSupportLaunchers() {
            return Arrays.asList("com.sec.android.app.launcher", "com.htc.launcher", "com.huawei.android.launcher");
        }
    };

    /** Returns false when the app has no launcher activity or the launcher refused the count. */
    public static boolean applyCount(Context context, int badgeCount) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher == null || launcher.getComponent() == null) {
            return false;
        }
        try {
            DEFAULT_BADGER.executeBadge(context, launcher.getComponent(), Math.max(badgeCount, 0));
            return true;
        } catch (ShortcutBadgeException e) {
            return false;
        }
    }
}
