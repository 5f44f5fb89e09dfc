/*
 * Keeps the app's lock-screen state (gesture lock, login-password lock, wake time and
 * failed-attempt count) in GesturePref and decides when to open GestureAuthActivity or
 * PasswordAuthActivity. Activities call registerSafeAuthPage, which waits 200 ms and then opens a
 * lock page if the static isNeedShowAuthPage flag is set, the user is logged in and the stored
 * wakeTime allows it. The server wake mode from QihuaJni sets wakeTime and forces a password lock
 * when none is set. Failed password checks are counted under "wakeCount". Once none remain,
 * release and goToLogin log the user out.
 */
package com.ixvivik.qihua.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;

/**
 * 安全认证辅助类
 */
public class SafeAuthUtil {
    public static final String ACTION_AUTH_PASSWORD_SUCCESS = "com.ixvivik.qihua.A";

    /**
     * Values returned by getAuthType and stored under "lastAuthType"; a gesture lock wins over a
     * password lock when both flags are set.
     */
    public static final int AUTH_TYPE_NONE = 0;
    public static final int AUTH_TYPE_GESTURE = 1;
    public static final int AUTH_TYPE_PASSWORD = 2;

    /**
     * Values returned by GetServerWakeMode; ALL and HALF are also written to "wakeTime", which
     * registerSafeAuthPage compares with 1 and 2.
     */
    public static final int SERVER_WAKE_MODE_NONE = 0;
    public static final int SERVER_WAKE_MODE_ALL = 1;//服务器全唤醒模式
    public static final int SERVER_WAKE_MODE_HALF = 2;//服务器半唤醒模式

    /**
     * With getLastAuthCount, five recorded failures leave 0 attempts, and PasswordAuthActivity
     * then logs the user out.
     */
    public static final int MAX_AUTH_COUNT = 5;//最大认证错误次数

    /**
     * Public and static, so other code sets it directly; registerSafeAuthPage clears it when it
     * shows a page, and a correct password clears it too.
     */
    public static boolean isNeedShowAuthPage = false;//标记是否需要显示手势密码页面

    private static SafeAuthUtil instance;

    /**
     * In-memory copy only; addAuthCount reloads "wakeCount" from GesturePref before incrementing,
     * so the stored value is what counts.
     */
    private static int auth_count = 0;

    public static synchronized SafeAuthUtil getInstance() {
        if (instance == null) {
            synchronized (SafeAuthUtil.class) {
                if (instance == null) {
                    instance = new SafeAuthUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 判断是否需要显示手势密码页面
     *
     * @return
     */
    public boolean isNeedShowAuthPage() {
        return isNeedShowAuthPage;
    }

    /**
     * 设置是否需要显示手势密码页面
     *
     * @param isNeedShowAuthPage
     */
    public void setIsNeedShowAuthPage(boolean isNeedShowAuthPage) {
        SafeAuthUtil.isNeedShowAuthPage = isNeedShowAuthPage;
    }

    /**
     * 是否可以显示手势密码页面
     * 通知页、跳转页及认证页面本身不显示手势密码
     *
     * @param context 目标展示页面的Activity上下文
     * @return
     */
    private boolean isCanShowAuthPage(Context context) {
        return !(context instanceof ScreenNoticeActivity)
                && !(context instanceof IntentSkipActivity)
                && !(context instanceof GestureAuthActivity)
                && !(context instanceof PasswordAuthActivity);
    }

    /**
     * 注册手势密码页面
     * 约定：此处的手势密码页面，由手势密码、登录密码，差异化配置决定
     *
     * @param context
     */
    public synchronized void registerSafeAuthPage(Context context) {
        // All three must hold: the current page is not itself a lock, notice or skip page, a lock
        // was requested, and login data is present.
        if (isCanShowAuthPage(context)
                && isNeedShowAuthPage
                && checkLogin())//添加判断用户已经登录
        {
            // Uses the context's main looper so the page starts on the UI thread; the 200 ms delay
            // lets the calling activity settle first.
            Handler handler = new Handler(context.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Cleared when the runnable runs, so later registrations do nothing until the
                    // flag is set again.
                    isNeedShowAuthPage = false;
                    // wakeTime 2 locks only when ConUtil.isConn returns false, and opens the
                    // password page whenever no gesture is set. wakeTime 1 locks only if some lock
                    // is configured. Any other value, such as the 0 written by closeAuth, shows
                    // nothing.
                    if (getWakeTime() == 2) {
                        if (!ConUtil.isConn(context)) {
                            if (isHasGestureLock()) {
                                showGestureLockPage(context);
                            } else {
                                showPasswordLockPage(context);
                            }
                        }
                    } else if (getWakeTime() == 1) {
                        if (isHasGestureLock()) {
                            showGestureLockPage(context);
                        } else if (isHasPasswordLock()) {
                            showPasswordLockPage(context);
                        }
                    }
                }
            }, 200);
        }
    }

    /**
     * Counts as logged in only if the logged flag is set and both the stored user name and
     * password are non-empty.
     */
    private boolean checkLogin() {
        String uName = Save.getUserInforName(QIhuaAPP.getInstance());
        String Password = Save.getUserInforPw(QIhuaAPP.getInstance());
        boolean isLogin = Save.isLogged(QIhuaAPP.getInstance());
        return isLogin && !TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password);
    }

    /**
     * 判断是否有设置手势密码
     *
     * @return
     */
    private static boolean isHasGestureLock() {
        return GesturePref.getBoolean("isHasGestureLock", false);
    }

    /**
     * 判断是否设置登录密码
     *
     * @return
     */
    private static boolean isHasPasswordLock() {
        return GesturePref.getBoolean("isHasPasswordLock", false);
    }

    /**
     * 设置手势密码
     */
    public static void setGestureLock() {
        // Clearing the other flag keeps at most one lock type set through these setters.
        GesturePref.putBoolean("isHasPasswordLock", false);
        GesturePref.putBoolean("isHasGestureLock", true);
    }
    /**
     * 设置登录密码
     */
    public static void setPasswordLock() {
        GesturePref.putBoolean("isHasGestureLock", false);
        // Switching to a password lock also erases the saved gesture, so a later gesture lock must
        // be set up again.
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock", true);
    }


    /**
     * 显示手势密码页面
     *
     * @param context
     */
    private void showGestureLockPage(Context context) {
        Intent intent = new Intent(context, GestureAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * 显示登录密码页面
     *
     * @param context
     */
    private void showPasswordLockPage(Context context) {
        Intent intent = new Intent(context, PasswordAuthActivity.class);
        intent.putExtra("type", "auth_password");
        context.startActivity(intent);
    }

    /**
     * 获取安全认证是手势密码还是登录密码
     *
     * @return
     */
    public static int getAuthType() {
        return isHasGestureLock() ? AUTH_TYPE_GESTURE : (isHasPasswordLock() ? AUTH_TYPE_PASSWORD : AUTH_TYPE_NONE);
    }


    /**
     * 重置安全认证模式
     * 重置模式为登录密码
     */
    public static void resetAuthMode() {
        // Saved before setPasswordLock rewrites the flags; in the other order it would always
        // record PASSWORD. For example, a gesture user ends with lastAuthType 1 and a password
        // lock. Server mode NONE leaves wakeTime unchanged.
        GesturePref.putInt("lastAuthType", getAuthType());
        int mode_value = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        setPasswordLock();
        //设置唤醒时间
        switch (mode_value) {
            case SERVER_WAKE_MODE_ALL:
                GesturePref.putInt("wakeTime", SERVER_WAKE_MODE_ALL);//全唤醒
                break;
            case SERVER_WAKE_MODE_HALF:
                GesturePref.putInt("wakeTime", SERVER_WAKE_MODE_HALF);//后台唤醒
                break;
        }
    }

    /**
     * 判断上一次安全认证是否为手势密码
     *
     * @return
     */
    private static boolean isLastAuthTypeGesture() {
        int lastAuthType = GesturePref.getInt("lastAuthType", AUTH_TYPE_NONE);
        return lastAuthType == AUTH_TYPE_GESTURE;
    }

    /**
     * 重置上一次的认证类型为无认证
     */
    private static void resetLastAuthType() {
        GesturePref.putInt("lastAuthType", AUTH_TYPE_NONE);
    }

    /**
     * 关闭安全认证
     * 清除手势密码，清除登录密码，重置唤醒模式
     */
    public static void closeAuth() {
        // wakeTime 0 matches neither branch in registerSafeAuthPage, so no lock page opens after
        // this.
        GesturePref.clearGesture(QIhuaAPP.getInstance());
        GesturePref.putBoolean("isHasPasswordLock", false);
        GesturePref.putBoolean("isHasGestureLock", false);
        GesturePref.putInt("wakeTime", 0);
    }

    /**
     * 所有设备下，服务器是否设置过手势密码或登录密码
     *
     * @return
     */
    public boolean isSetServerWakeMode() {
        int mode_value = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        return mode_value != SERVER_WAKE_MODE_NONE;
    }

    /**
     * 是否能修改唤醒时间
     *
     * @return
     */
    public boolean isCanChangeWakeTime() {
        int mode_value = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        // Only the full-wake server mode blocks changing the wake time; NONE and HALF allow it.
        return mode_value != SERVER_WAKE_MODE_ALL;
    }

    /**
     * 初始化服务器唤醒模式
     */
    public static void initServerWakeMode() {
        // In ALL mode wakeTime is always forced to 1, but a lock is added only if none exists. In
        // HALF mode both wakeTime and the lock change only when no lock exists, so an existing
        // local choice is kept.
        int mode_value = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetServerWakeMode();
        //更新本地的锁屏方式，如果本地没有锁屏方式，则使用登录密码
        //设置唤醒时间
        switch (mode_value) {
            case SERVER_WAKE_MODE_ALL:
                //全唤醒
                GesturePref.putInt("wakeTime", SERVER_WAKE_MODE_ALL);
                if (getAuthType() == AUTH_TYPE_NONE) {
                    setPasswordLock();//设置登录密码
                }
                break;
            case SERVER_WAKE_MODE_HALF:
                //后台唤醒
                if (getAuthType() == AUTH_TYPE_NONE) {
                    GesturePref.putInt("wakeTime", SERVER_WAKE_MODE_HALF);
                    setPasswordLock();//设置登录密码
                }
                break;
        }
    }

    public int getWakeTime() {
        // Defaults to 1 when never set, so an unconfigured install uses the full-wake rules in
        // registerSafeAuthPage.
        return GesturePref.getInt("wakeTime", 1);
    }

    public void setWakeTime(int time) {
        GesturePref.putInt("wakeTime", time);
    }

    /**
     * 重置校验密码错误次数
     */
    public static void resetAuthCount() {
        auth_count = 0;
        GesturePref.putInt("wakeCount", auth_count);

    }

    /**
     * 增加校验密码错误次数
     */
    public static void addAuthCount() {
        // Reads the persisted count first, so failures add up across activity restarts.
        auth_count = GesturePref.getInt("wakeCount", 0);
        auth_count++;
        GesturePref.putInt("wakeCount", auth_count);
    }

    /**
     * 获取剩余校验密码的次数
     *
     * @return
     */
    public static int getLastAuthCount() {
        // Remaining attempts: with "wakeCount" at 3 this returns 5 - 3 = 2; it can go below zero
        // if the count passes MAX_AUTH_COUNT.
        int count = MAX_AUTH_COUNT - GesturePref.getInt("wakeCount", 0);
        return count;
    }

    /**
     * 标记退出操作
     */
    public static void release() {
        //重置错误次数
        resetAuthCount();
        // Switches the lock to a password and records the previous type, so showResetGestureDialog
        // can offer a new gesture after the next login; the stored password is then blanked.
        resetAuthMode();
        QIhuaAPP.getInstance().restoreDefaultSettings();
        Save.setLoginState(QIhuaAPP.getInstance(), false);
        Save.putUserInforPw(QIhuaAPP.getInstance(), "");
    }

    /**
     * 返回登录页面，即在不关闭软件的情况下使用
     */
    public static void goToLogin() {
        // Intents use the application context, so FLAG_ACTIVITY_NEW_TASK is required to start
        // MainActivity; the "isLogOut" extra marks the launch as a logout.
        Intent iService = new Intent(QIhuaAPP.getInstance(), MyService.class);
        iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QIhuaAPP.getInstance().stopService(iService);
        Intent intent = new Intent(QIhuaAPP.getInstance(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogOut", true);
        QIhuaAPP.getInstance().startActivity(intent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    /**
     * 显示重置手势密码提示对话框
     */
    public void showResetGestureDialog(final Context context) {
        if (isLastAuthTypeGesture()) {
            new UIAlertView().show("\u63d0\u793a", "\u60a8\u7684\u624b\u52bf\u5bc6\u7801\u5df2\u5173\u95ed\uff0c\u8bf7\u91cd\u65b0\u8bbe\u7f6e\u624b\u52bf\u5bc6\u7801", "\u8df3\u8fc7", "\u786e\u5b9a", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        //重新设置手势密码
                        Intent intent = new Intent(context, GestureSetupActivity.class);
                        context.startActivity(intent);
                    }
                }
            }, context);
        }
        resetLastAuthType();
    }

    /**
     * 删除本地数据
     */
    public static void clearDeviceData() {
        // Removes the app's base directory, the external cache and the saved user info.
        File file = new File(Constent.BasePath);
        FileHelper.deleteFileDirectory(file);
        ConUtil.cleanExternalCache(QIhuaAPP.getInstance());
        Save.deleteUserInfor(QIhuaAPP.getInstance());
    }

    /**
     * 锁屏页面既不存在也无需显示
     *
     * @return
     */
    public static boolean authPageEnable() {
        Activity passwordActivity = ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
        Activity gestureActivity = ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);
        boolean isAuthPageExist;
        if (passwordActivity == null && gestureActivity == null) {
            isAuthPageExist = false;
        } else {
            isAuthPageExist = true;
        }
        // True only when neither lock activity is tracked by ScreenManager and no lock is pending
        // with a lock type configured.
        return !((isNeedShowAuthPage && getAuthType() != SafeAuthUtil.AUTH_TYPE_NONE) || isAuthPageExist);
    }
}
