package com.ixvivik.qihua.notification.empl;

import android.app.Notification;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Xiaomi's launcher reads the icon count from the notification itself (MIUI's extra notification
 * data); elsewhere this does nothing.
 */
public class XiaomiHomeBadger {

    public static void xiaoMiBadge(Notification notification, int count) {
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            // not a MIUI device
        }
    }
}
