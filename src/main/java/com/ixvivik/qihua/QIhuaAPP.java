/*
 * Application singleton that sets up process-wide services at startup and holds session state that
 * screens share: the native client, a database service built lazily, a cached server URL and
 * company name, and a map of message notices. Static helpers read the user id or account from the
 * native client when its loginStateFinsh is 1, and from saved preferences otherwise. The logout
 * paths release the native connection, clear the login flag, and reset or clear the screen stack.
 * Slow work runs on a worker thread and screen changes run on the main thread. The class also
 * declares two daemon processes and frees image memory when the system reports memory pressure.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.service.Receiver1;
import com.ixvivik.qihua.service.Receiver2;
import com.ixvivik.qihua.service.Service2;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MyCrashHandler;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;
import com.yxt.daemon.BaseApplication;
import com.yxt.daemon.DaemonConfigurations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class QIhuaAPP extends BaseApplication {
    /**
     * Created lazily by dbSevice() and dropped by initData(), so the next call opens the database
     * under whatever name is saved at that moment.
     */
    private DBSevice dbSevice;

    /**
     * Assigned in onCreate; the static helpers that reach the native client, preferences or
     * database dereference it, so they can only work after onCreate has assigned it.
     */
    private static QIhuaAPP QihuaContxt;
    /**
     * Cached result of getSeverUrl; any value shorter than 10 characters counts as unresolved.
     */
    public static String serverUrl = "";
    public static String ImageUrl = "";
    public Handler mhHandler = new Handler();

    public static boolean hasGetCollection = false;

    public static String picTempPath = "";

    private static UserInfor userInfor;

    /**
     * Shared display options: the app icon is shown while loading, on failure and for an empty
     * URI. RGB_565 uses 2 bytes per pixel instead of 4, and decoded images are cached both in
     * memory and on disk.
     */
    public static DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY)
            .showImageOnLoading(R.drawable.qihua_app_icon)
            .showImageOnFail(R.drawable.qihua_app_icon)
            .showImageForEmptyUri(R.drawable.qihua_app_icon)
            .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).considerExifParams(true).cacheOnDisk(true)
            .build();
    /**
     * Activities registered by name so destoryActivity can finish them together; registering a
     * second activity under the same name replaces the first entry.
     */
    private static Map<String, Activity> destoryMap = new HashMap<String, Activity>();

    /**
     * Message notices keyed by string; emptied on logout by initData.
     */
    public HashMap<String, MessageNotice> mesMap = new HashMap<String, MessageNotice>();

    /**
     * Filled lazily by getCompName; an empty or null value means it has not been resolved yet.
     */
    public String compName = "";

    public QIhuaAPP() {
        super(false);


    }

    @Override
    public void onCreate() {
        // Constent and the native client are set up first; getInstance() returns null until
        // QihuaContxt is assigned on the next line.
        Constent.init(this);
        QihuaJni.getInstance(this);
        QihuaContxt = this;
        // Asks the Umeng analytics SDK to refresh its online configuration.
        MobclickAgent.updateOnlineConfig(this);

        super.onCreate();
        initImageLoader(getApplicationContext());
        MyCrashHandler handler = MyCrashHandler.getInstance();

        handler.init(this.getApplicationContext());
        // 程序崩溃时触发线程 以下用来捕获程序崩溃异常
        Thread.setDefaultUncaughtExceptionHandler(handler);
        PackageManager pm = this.getPackageManager();// 获得PackageManager对象
        // getInstance() is non-null here because QihuaContxt was assigned earlier in onCreate.
        ComponentName cn = new ComponentName(getInstance(), "com.ixvivik.qihua.service.PhoneStatReceiver");
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);// 参数：1.ComponentName对象 2.新的应用程序组件状态 3.行为标志：是否杀死包含应用程序组件的进程)
    }

    public static String getSeverUrl(String url) {
        if (serverUrl == null || serverUrl.length() < 10) {
            // Concatenating with "" turns a null url into the string "null" before it reaches the
            // native call.
            String imageurlpre = QihuaContxt.getQIhuaJni().GetFileServer(url + "");
            serverUrl = "http://" + imageurlpre;
            if (serverUrl.length() >= 10) {
                Save.setImageUrlPre(QihuaContxt, imageurlpre);
            }
        }
        if (serverUrl == null || serverUrl.length() < 10) {
            serverUrl = "http://" + Save.getImageUrlPre(QihuaContxt);
        }
        return serverUrl;
    }

    /**
     * Uses the library's default configuration; onCreate calls it so the ImageLoader singleton is
     * initialised before screens display images.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);//可在构建的时候设置线程优先级等
        ImageLoader.getInstance().init(config);
    }

    /**
     * Goes through the static instance, which is this same object once onCreate has run.
     */
    public QihuaJni getQIhuaJni() {
        return QihuaJni.getInstance(getInstance());
    }

    /**
     * Queries the database on every call, using the account from getUserAccount; the static
     * userInfor field is not read here.
     */
    public static UserInfor getUserInfor(Context context) {
        UserInfor userInfor=getInstance().dbSevice().getUserInfor(QIhuaAPP.getUserAccount(context));
        return userInfor;
    }

    /**
     * When the native client's loginStateFinsh is 1, the id comes from the native call. Any other
     * value falls back to the uid saved in preferences, read with the native client's own context.
     */
    public static int getUserID() {
        int userid = 0;
        QihuaJni mQihuaJni = QihuaContxt.getQIhuaJni();
        if (mQihuaJni.loginStateFinsh == 1) {
            userid = mQihuaJni.GetUserID();
        } else {
            userid = Save.getUserInforUid(mQihuaJni.context);
        }
        return userid;
    }

    /**
     * Same choice as getUserID: the native account when loginStateFinsh is 1, otherwise the saved
     * account read with the given context.
     */
    public static String getUserAccount(Context context) {
        String account = "";
        QihuaJni mQihuaJni = QihuaContxt.getQIhuaJni();
        if (mQihuaJni.loginStateFinsh == 1) {
            account = mQihuaJni.GetUserAccount();
        } else {
            account = Save.getUserInforAccount(context);
        }
        return account;
    }

    /**
     * Casts the application context, so it throws ClassCastException if the running application
     * object is not a QIhuaAPP.
     */
    public static QIhuaAPP getuApp(Context ct) {
        return (QIhuaAPP) ct.getApplicationContext();
    }

    /**
     * Builds the service on first use from the saved database name and the native client, then
     * reuses it until initData drops it.
     */
    public DBSevice dbSevice() {
        if (dbSevice == null) {
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()), QihuaJni.getInstance(this));
        }
        return dbSevice;
    }

    /**
     * 重新创建数据库服务并清除缓存的用户信息
     *
     * @return
     */
    public DBSevice dbInitSevice() {
        // Unlike dbSevice(), this always replaces the instance, even when one already exists.
        if (dbSevice == null) {
            userInfor = null;
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()), QihuaJni.getInstance(this));
        } else {
            userInfor = null;
            dbSevice = new DBSevice(getApplicationContext(), Save.getDBName(getApplicationContext()), QihuaJni.getInstance(this));
        }
        return dbSevice;
    }

    /**
     * The context argument is not used; the native client comes from the static instance.
     */
    public static QihuaJni getContxtQihuajin(Context ct) {
        return QihuaContxt.getQIhuaJni();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Requests a garbage collection after the framework's own low-memory handling.
        System.gc();
    }
    
    protected void study6() {
    }

    /**
     * Forced logout after an administrator deleted the account. Everything runs on the calling
     * thread: MyService is stopped, the native connection released and the login flag cleared
     * before the toast is shown and MainActivity opens with isLogOut.
     */
    public void showSystemDialog() {
        Intent iService = new Intent(getApplicationContext(), MyService.class);
        iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().stopService(iService);
        QihuaJni.getInstance(this).releaseJniConnect();
        Save.setLoginState(getApplicationContext(), false);
        ConUtil.showLongToast(this, "您的账号已经被管理员删除,请及时联系管理员!");
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogOut", true);
        startActivity(intent);
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
    }

    /**
     * Logout pushed by the server. Reason 1 shows the signed-in-elsewhere toast, 0 the
     * password-changed toast and 3 the service-expired toast; any other value logs out without a
     * toast. The native release and the data reset run on a worker thread, and the UI steps are
     * then posted to the main looper. If restoreDefaultSettings throws, the exception is printed
     * and no navigation is posted.
     */
    public void showExitDialog(final int reason) {
        Intent iService = new Intent(getApplicationContext(), MyService.class);
        iService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().stopService(iService);

        // The loading dialog is shown only when the top screen is a BaseActivity.
        Activity activity = ScreenManager.getScreenManager().currentActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoadingDialogWithListener("", true);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    // Bound to the main looper, because toasts and startActivity below need to run
                    // on the UI thread rather than this worker thread.
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Save.setLoginState(getApplicationContext(), false);
                            if (reason == 1) { //也是被顶导致退出
                                ConUtil.showLongToast(getApplicationContext(), "您的账号在其他设备上登录!");
                            } else if (reason == 0) {
                                ConUtil.showLongToast(getApplicationContext(), "密码改变，请重新登录!");
                            } else if (reason == 3) {
                                ConUtil.showLongToast(getApplicationContext(), "服务到期，请联系管理员!");
                            }

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("isLogOut", true);
                            startActivity(intent);
                            ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Always navigates to MainActivity and keeps device data; the type argument has no effect on
     * the outcome.
     */
    public void showKickOutDialog(String msg, final String type) {
        boolean clearData;
        boolean toMain;
        toMain = true;
        clearData = false;
        this.exitApp(msg, toMain, clearData);
    }

    /**
     * 提示该账号禁止在此设备上登录
     * 并退出
     *
     * @param reason
     */
    public void showDeviceAuthExitDialog(int reason) {
        String msg = "";
        switch (reason) {
            case 0:
                msg = "该账号禁止在此设备上登录";
                break;
            case 1:
                msg = "该账号禁止在此设备上登录";
                break;
            case 2:
                msg = "该账号禁止在此设备上登录";
                break;
            default:
                break;
        }
        boolean clearData;
        // Only reasons 0 and 2 also wipe device data. For example, reason 2 shows the message and
        // clears data, reason 1 shows the same message but keeps the data, and an unknown reason
        // such as 5 shows an empty toast and keeps the data.
        if (reason == 0 || reason == 2) {
            clearData = true;
        } else {
            clearData = false;
        }
        this.exitApp(msg, true, clearData);
    }

    /**
     * Shared kick-out path. The toast, the cleared login flag and the blanked saved password
     * happen on the calling thread; the native connection is then released on a worker thread.
     * Navigation happens only if the captured top activity is a BaseActivity: with toMain it opens
     * MainActivity with isLock and pops everything except MainActivity, otherwise it pops the
     * whole stack. Device data is cleared right after the worker starts, without waiting for the
     * release to finish.
     */
    private void exitApp(String msg, final boolean toMain, final boolean clearData) {
        ConUtil.showLongToast(getApplicationContext(), msg);
        final Activity activity = ScreenManager.getScreenManager().currentActivity();

        Save.setLoginState(getApplicationContext(), false);
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showLoadingDialogWithListener("", true);
            }
        }
        // With the password blanked, StartPageActivity.switchToMain skips native database
        // initialisation on the next start.
        Save.putUserInforPw(this, "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                QihuaJni.getInstance(QIhuaAPP.getInstance()).releaseJniConnect();
                // instanceof is false for null, so a null or non-BaseActivity top screen gets no
                // navigation at all.
                if (activity instanceof BaseActivity) {
                    // mhHandler was created while the application object was being constructed on
                    // the main thread, so this runnable runs on the main thread.
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                if (!toMain) {

                                    ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                                } else {
                                    Intent intent = new Intent(activity, MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("isLock", true);
                                    activity.startActivity(intent);
                                    ScreenManager.getScreenManager().popAllActivityExceptOne(MainActivity.class);
                                }

                            }
                        }
                    });
                }
            }
        }).start();
        if (clearData) {
            SafeAuthUtil.clearDeviceData();
        }
    }

    public static QIhuaAPP getInstance() {
        return QihuaContxt;
    }

    //恢复程序 默认设置（退出登录时）
    public void restoreDefaultSettings() {
        QihuaJni.getInstance(this).releaseJniConnect();
        this.initData();
    }

    /**
     * Clears session state for logout: the saved corporate name, the message notices, the cached
     * user, the company name and the database service. Setting compName to null makes getCompName
     * resolve it again, and dropping dbSevice makes dbSevice() reopen the database under the name
     * saved next.
     */
    public void initData() {
        Save.setCorporateName(QihuaContxt, "");
        mesMap.clear();
        userInfor = null;
        compName = null;
        if (dbSevice != null) {
            dbSevice = null;
        }
    }

    /**
     * Tries the native display name first, then the native company name, then the saved corporate
     * name, and saves any non-empty native result. Example: an empty display name with company
     * "abc" gives "abc" and saves it. If both native values are empty, the saved name is returned;
     * when that is also empty, compName stays empty and the next call tries again.
     */
    public String getCompName() {
        if (TextUtils.isEmpty(compName)) {
            String tCompDiaplay = QihuaContxt.getQIhuaJni().GetCompDiaplay();
            String tCompName = QihuaContxt.getQIhuaJni().GetCompName();
            if (TextUtils.isEmpty(tCompDiaplay)) {
                tCompDiaplay = tCompName;
            }
            if (TextUtils.isEmpty(tCompDiaplay)) {
                tCompDiaplay = Save.getCorporateName(QihuaContxt);
            } else {
                Save.setCorporateName(QihuaContxt, tCompDiaplay);
            }
            compName = tCompDiaplay;
        }
        return compName;
    }

    /**
     * Opens or creates a private database only to learn its absolute path, then closes it. Returns
     * "" when SQLite throws, and needs QihuaContxt to be set.
     */
    public static String CreateDatabase(String dbName) {
        String path = "";
        try {
            SQLiteDatabase sqlitedb = QihuaContxt.openOrCreateDatabase(dbName, MODE_PRIVATE, null);
            path = sqlitedb.getPath();
            sqlitedb.close();
        } catch (SQLiteException e) {
            path = "";
        }

        return path;
    }


    public static void addDestoryActivity(Activity activity, String activityName) {
        destoryMap.put(activityName, activity);
    }

    /**
     * Finishes each registered activity and empties the map as it goes; removing through the
     * iterator avoids a ConcurrentModificationException.
     */
    public static void destoryActivity(String activityName) {
        Set<String> keySet = destoryMap.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            destoryMap.get(key).finish();
            iterator.remove();
        }
    }

    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
        MultiDex.install(this);
    }


    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        final DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.ixvivik.qihua",
                MyService.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        final DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.ixvivik.qihua:daemonprocess",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        DaemonConfigurations.DaemonListener listener = new MyDaemonListener();
        return new DaemonConfigurations(configuration1, configuration2, listener);
    }

    /**
     * All three callbacks are empty, so daemon events trigger nothing in the app.
     */
    class MyDaemonListener implements DaemonConfigurations.DaemonListener {
        @Override
        public void onPersistentStart(Context context) {
        }

        @Override
        public void onDaemonAssistantStart(Context context) {
        }

        @Override
        public void onWatchDaemonDaed() {

        }
    }
    /**
     * Builds the path as /data/data/<package>/ from the package name, with a trailing slash.
     */
    public String getAppDataDir(){
        return "/data/data/"+getPackageName()+"/";
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MLog.i("tag","onTrimMemory:"+level);
        ImageLoader.getInstance().clearMemoryCache();
        System.gc();
    }

}
