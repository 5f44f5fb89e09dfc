package com.ixvivik.qihua.notification;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Interface that needs to be extended for badge handling on a new launcher.
 */
public interface Badger {

    /**
     * Dispatches the badge count to the launcher app.
     *
     * @param context   The context of the application.
     * @param mainActivity  The component of the application's main activity
     * @param badgeCount    The badge count that needs to be displayed on the launcher icon
     * @throws ShortcutBadgeException if badge could not be set
     */
    void executeBadge(Context context, ComponentName mainActivity, int badgeCount)
            throws ShortcutBadgeException;

    /**
     * The launchers supported by this badger.
     *
     * @return List of supported launchers.
     */
    List<String> getSupportLaunchers();
}
