/*
 * Keeps the gesture password and gesture settings in a SharedPreferences file named per saved user
 * and company. Each accessor reopens that file through gestureModelName() on every call, so the
 * file follows whoever Save currently reports. Writes go through apply(), which updates memory at
 * once and writes to disk asynchronously.
 */
package com.ixvivik.qihua.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.utils.Save;

public class GesturePref {
    /**
     * Overwritten by every accessor; it only holds the instance opened last.
     */
    private static SharedPreferences sp;


    private static final String KEY_GESTURE= "gesture";

    /**
     * Computed only once, when the class is loaded. The file actually used is named by
     * gestureModelName(), which follows the current user and company.
     */
    private static  final String KEY_GESTURE_MODEL = getPrefName()+"_gesture_model";                                                        //手势密码

    private static String gestureModelName() {
        return getPrefName() + "_gesture_model";
    }


    /**
     * User name "u" with company id 12 gives "u-12" and the file "u-12_gesture_model"; a company
     * id of 0 leaves just "u".
     */
    public static String getPrefName() {
        String userName = Save.getUserInforName(QIhuaAPP.getInstance());
        int compid = Save.getCompID(QIhuaAPP.getInstance(),userName);
        if (compid!=0) {
            userName = userName+"-"+String.valueOf(compid);
        }
        return userName;
    }




    /**
     * 设置手势密码
     * @param context
     * @param password
     */
    public static void storeGesturePassword(Context context, String password) {
        // The context only opens the file; the name comes from the saved user, not from the
        // caller.
        sp = context.getSharedPreferences(gestureModelName(), context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_GESTURE, password).apply();
    }


    public static String getGesturePassword(Context context) {

        sp = context.getSharedPreferences(gestureModelName(), context.MODE_PRIVATE);
        // The default "" is what GestureAuthActivity treats as having no gesture set.
        return sp.getString(KEY_GESTURE,"");
    }

    /**
     * 清除手势密码
     *
     * @param context
     */
    public static void clearGesture(Context context) {
        // Clearing stores an empty string rather than removing the key, and getGesturePassword
        // returns "" in both cases.
        storeGesturePassword(context, "");
    }


    /**
     * Generic settings share the gesture file, so their names must not be "gesture".
     */
    public static void putInt(String name, int value) {
        sp = QIhuaAPP.getInstance().getSharedPreferences(gestureModelName(),
                QIhuaAPP.getInstance().MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(name, value).apply();
    }

    public static int getInt(String name, int value) {
        sp = QIhuaAPP.getInstance().getSharedPreferences(gestureModelName(),
                QIhuaAPP.getInstance().MODE_PRIVATE);


        return sp.getInt(name, value);
    }

    public static void putBoolean(String name, boolean value) {
        sp = QIhuaAPP.getInstance().getSharedPreferences(gestureModelName(),
                QIhuaAPP.getInstance().MODE_PRIVATE);

        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(name, value).apply();
    }

    /**
     * The default is returned when the key was never written, as with showGesturePath.
     */
    public static boolean getBoolean(String name, boolean value) {
        sp = QIhuaAPP.getInstance().getSharedPreferences(gestureModelName(),
                QIhuaAPP.getInstance().MODE_PRIVATE);


        return sp.getBoolean(name, value);
    }

}
