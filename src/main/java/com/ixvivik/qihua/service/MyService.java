/*
 * Runs as a foreground service that starts the native client, logs in with the saved account and
 * turns native-layer callbacks into in-app broadcasts, dialogs and update actions. onCreate enters
 * foreground mode, registers the service as a callback on the QihuaJni singleton, tracks the
 * screen-lock state in preferences, and rescans the storage volumes for shared documents on a
 * worker thread. Each start command calls StartJNI, which initialises the native layer only once
 * and then logs in on a new thread. HanderRecvMsg is the single entry point for native events and
 * dispatches on methodid. onDestroy undoes the callback and receiver registrations and starts the
 * service again.
 */
package com.ixvivik.qihua.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.BroadcastReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.storage.StorageManager;

import com.huawei.push.HuaweiPushUtil;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBContactHelper;
import com.ixvivik.qihua.dialog.GroupNoticeDialog;
import com.ixvivik.qihua.dialog.PermissionSetDialog;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.receiver.MyBroadcastReceiver;
import com.ixvivik.qihua.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.DebugUtils;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MyService extends Service implements CommonCallBack {

	/**
	 * Permission dialog currently open, or null; kept so the next showPermissionSetDialog call can
	 * dismiss it first.
	 */
	private PermissionSetDialog dialog;

	private Handler mHandler = new Handler();

	/**
	 * Created on the first group event that arrives while the app is in the foreground, then
	 * reused through resetView, so repeated events update one dialog instead of stacking new ones.
	 */
	private GroupNoticeDialog groupNoticeDialog;

	String loginmsg = "";

	@Override
	public void onCreate() {
		super.onCreate();

		// Foreground mode is entered before any other setup; StopF in onDestroy is its
		// counterpart.
		StartF();
		if (QihuaJni.isJniInit()) {
			System.out.println("service_onCreate1");
		} else {
			System.out.println("service_onCreate2");
		}
		System.out.println("service_onCreate");
		// Paired with removeCallBack in onDestroy; native events reach HanderRecvMsg only while
		// this registration is in place.
		QihuaJni.getInstance(QIhuaAPP.getInstance()).addCallback(this);
		// The lock screen state the notifications read (isScreenLocked): locked when the screen goes off, open when the user unlocks.
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// USER_PRESENT marks unlock; the receiver stores false for any action other than
		// SCREEN_OFF.
		screen.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenReceiver, screen);
		// The scan walks whole storage volumes, so it runs off the main thread to keep onCreate
		// from blocking.
		new Thread() {
			@Override
			public void run() {
				synSdcardDocoments();
			}
		}.start();
	}

	/**
	 * Rebuilds the shared-document table from the storage volumes: it collects matching files from
	 * every readable directory volume, then deletes all stored rows and inserts the new list.
	 * synchronized keeps two scans from interleaving their delete and insert steps. An exception
	 * raised before delAllFiles leaves the table unchanged; any exception is only printed.
	 */
	public synchronized void synSdcardDocoments() {
		// Below SDK 11 nothing is scanned and the table is left as it is.
		if (Build.VERSION.SDK_INT >= 11) {
			ArrayList<Document> docs = new ArrayList<Document>();
			try {
				StorageManager sm = (StorageManager) getSystemService(QIhuaAPP.STORAGE_SERVICE);
				// 通过反射获取所有存储卷路径
				String[] paths = (String[]) sm.getClass()
						.getMethod("getVolumePaths").invoke(sm);
				for (int i = 0; i < paths.length; i++) {
					File file = new File(paths[i]);
					// Volumes that are missing, unreadable or not directories are skipped instead
					// of ending the scan.
					if (!file.canRead() || !file.exists() || !file.isDirectory()) {
						continue;
					}
					// On release 5.0.1 the method returns at the first usable volume, before the
					// database step, so the stored list stays unchanged there.
					if (Build.VERSION.RELEASE.equals("5.0.1")) {
						return;
					}
					FileUtils.searchShareDocumentFile(file, docs);
				}
				DBContactHelper dbProvider = new DBContactHelper(this);
				// Delete-then-insert replaces the whole table; an empty docs list leaves it empty.
				dbProvider.delAllFiles();
				dbProvider.insertFilesDatas(docs);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stores true on SCREEN_OFF and false on USER_PRESENT, the only other registered
			// action.
			PreferenceHelper.putBoolean("isScreenLocked", Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MLog.i("yyy", "################# 启动 alarm clock");
		// Stays 0 when the system restarts the service with a null intent; only a value of 1
		// changes the native start mode in StartJNI.
		int sync = 0;
		if (intent != null) {
			sync = intent.getIntExtra("sync", 0);
		}
		StartJNI(sync);

		// super.onStartCommand also calls onStart; START_STICKY is passed in as the flags
		// argument, and the value returned is the base class default.
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Initialises the native layer only while isJniInit is false, so repeated start commands just
	 * log. After init it reads the saved credentials, turning null into an empty string, and logs
	 * in only when the user name is non-empty; an empty password is still sent. With sync == 1 the
	 * start mode is set to 1 before the login.
	 */
	public void StartJNI(int sync) {
		if (!QihuaJni.isJniInit()) {
			MLog.i("yyy", "################ start jni");
			QihuaJni.getInstance(QIhuaAPP.getInstance());
			QihuaJni.InitJni(MyService.this);

			if (Save.isLogged(getApplicationContext())) {
				String userName = Save.getUserInforName(getApplicationContext());
				String pwd = Save.getUserInforPw(getApplicationContext());
				if (userName == null)
					userName = "";
				if (pwd == null)
					pwd = "";
				if (userName.length() > 0) {
					MLog.i("yyy", "################ login to server123");
					if (sync == 1) {
						QihuaJni.getInstance(QIhuaAPP.getInstance())
								.SetStartMode(1);
					}
					final String finalUserName = userName;
					final String finalPwd = pwd;
					// LoginToServer runs on its own thread, so onStartCommand returns without
					// waiting for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							QihuaJni.getInstance(QIhuaAPP.getInstance())
									.LoginToServer(finalUserName, finalPwd);
						}
					}).start();
				}
			}
		} else {
			MLog.i("yyy", "################ not start jni");
		}
	}

	/**
	 * Receives each native event. methodid 100006 is handled first, whatever the login state: it
	 * stores arg1 as the server version, and a decoded mustupdate of 0 or 1 marks an update as
	 * pending. In the foreground that starts MDownloadService with url1, mustupdate and arg2 as
	 * the description; in the background a mustupdate of 1 resets settings, closes activities and
	 * clears the login state. All other handling runs only while Save reports a logged-in user.
	 */
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		MLog.i("aaa", "HanderRecvMsg methodid = " + methodid + " status= "
				+ status + " dialogid= " + dialogid + " arg1==" + arg1
				+ " arg2== " + arg2 + " arg3==  " + arg3);
		if (100006 == methodid) {
			if (null != arg1 && arg1.length() > 0) {
				Save.putServerVersion(this, arg1);
			}
			String mustupdate = QIhuaAPP.getInstance().getQIhuaJni()
					.DecodeArgument(arg3, "mustupdate");
			// Any other mustupdate value skips the whole update path.
			if ("0".equals(mustupdate) || "1".equals(mustupdate)) {
				Save.putUpdatestate(this, true);
				// Uses this class's own top-task check, not the Utility.isRunningForeground used
				// for the group events below.
				if (isRunningForeground()) {
					// 开启升级服务
					String url = QihuaJni.getInstance(QIhuaAPP.getInstance())
							.DecodeArgument(arg3, "url1");
					Intent intent = new Intent(this, MDownloadService.class);
					intent.setAction("com.ixvivik.qihua.action.ACTION_APP_UPDATE");
					intent.putExtra("url", url);
					intent.putExtra("mustupdate", mustupdate);
					intent.putExtra("description", arg2);
					this.startService(intent);
				} else {
					if ("1".equals(mustupdate)) {
						// 清空数据

						QIhuaAPP.getInstance().restoreDefaultSettings();
						ScreenManager.getScreenManager()
								.popAllActivityExceptOne(null);
						Save.setLoginState(getApplicationContext(), false);
					}
				}
			}
		}
		// 通知栏通知
		if (Save.isLogged(getApplicationContext())) {
			Intent intent;
			// Events sent to the notification receiver action are told apart by the int extra
			// type. ID carries dialogid, and arg3 carries arg3, except for 100026 and 100030,
			// which put arg1 there. A methodid not listed here does nothing.
			switch (methodid) {
			case 100004:
				MLog.i("mmm", "=========dialogid3==  " + dialogid);
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 10086);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);

				break;
			case 100014:
				MLog.i("mmm", "=========dialogid4==  " + dialogid);
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 10087);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);

				break;
			case 200004:
				// Both arg2 (the count) and arg1 (the message id) must parse to positive ints. A
				// parse failure leaves 0, so for example arg2 = "3" with arg1 = "abc" sends
				// nothing.
				if (!Save.isChatting(getApplicationContext())) {
					int msg_count = 0;
					try {
						msg_count = Integer.parseInt(arg2);
					} catch (Exception e) {
						msg_count = 0;
					}
					int msg_id = 0;
					try {
						msg_id = Integer.parseInt(arg1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (msg_count > 0 && msg_id > 0) {
						intent = new Intent(
								"com.ixvivik.qihua.norification.receiver");
						intent.putExtra("type", 2);
						intent.putExtra("ID", dialogid);
						intent.putExtra("msg_id", msg_id);
						intent.putExtra("msg_count", msg_count);
						sendAppBroadcast(intent);
					}
				}
				break;
			case 100203:
				MLog.i("mmm", "=========dialogid2==  " + dialogid);
				// Events with dialogid 0 are dropped.
				if (!Save.isChatting(getApplicationContext()) && dialogid != 0) {
					intent = new Intent("com.ixvivik.qihua.norification.receiver");
					intent.putExtra("ID", dialogid);
					intent.putExtra("type", 1);
					intent.putExtra("arg3", arg3);
					sendAppBroadcast(intent);

				}
				break;
			case 100021:
			{
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 8);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);
			}
				break;
			case 100026:
			{
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 9);
				intent.putExtra("arg3", arg1);
				sendAppBroadcast(intent);
			}
				break;
			case 100020:
				MLog.i("mmm", "=========dialogid4==  " + dialogid);
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 7);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);
				break;
			case 100302:
			case 100304:
			case 100306:
				// In the foreground a dialog is shown or refreshed; otherwise a text message goes
				// to the group-notice receiver.
				if (Utility.isRunningForeground(this)) {
					// 在前台显示dialog
					try {
						// Any exception from creating or showing the dialog is printed and the
						// event is dropped.
						if (groupNoticeDialog == null) {
							groupNoticeDialog = new GroupNoticeDialog(this,
									methodid, status, dialogid, arg1, arg2,
									arg3);
							groupNoticeDialog.show();
						} else {
							groupNoticeDialog.resetView(this, methodid, status,
									dialogid, arg1, arg2, arg3);
							groupNoticeDialog.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					intent = new Intent(
							"com.ixvivik.qihua.norification.groupnotice_receiver");
					String message = "";
					// For 100302 and 100304 the text is arg2 plus a fixed suffix. For 100306 it
					// looks up the group by arg1 and the user by arg2 and chooses one of two
					// phrases depending on whether arg3 is "1".
					switch (methodid) {
					case 100302:
						message = arg2 + "\u7f07\u3087\u7c8d\u5bb8\u8336\ue766\u7f07\u3084\u5bcc\u7459\uff46\u668e";
						intent.putExtra("msg", message);
						sendAppBroadcast(intent);
						break;
					case 100304:
						message = arg2 + "\u7f07\u3084\u5bcc\u5bb8\u53c9\u59b8\u93b4\u6220\u0429\u95c4\u3087\u5162\u7f01\ufffd";
						intent.putExtra("msg", message);
						sendAppBroadcast(intent);
						break;
					case 100306:
						try {
							ChatGroup workgroupANSWER = QIhuaAPP.getInstance()
									.dbSevice().GetChatGroupAccont(arg1);
							UserInfor userInfoANSWER = QIhuaAPP.getInstance()
									.dbSevice().getUserInfor(arg2);

							// If either lookup returns null, the message falls back to the bare
							// phrase without any names.
							if (workgroupANSWER != null
									&& userInfoANSWER != null) {
								message = userInfoANSWER.Name
										+ ("1".equals(arg3) ? "\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d" : "\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d")
										+ workgroupANSWER.Groupname;
							} else {
								message = "1".equals(arg3) ? "\u935a\u5c7e\u5270\u9354\u72b2\u53c6\u7f07\u3087\u7c8d" : "\u93b7\u6394\u7cb7\u9354\u72b2\u53c6\u7f07\u3087\u7c8d";
							}
							intent.putExtra("msg", message);
							sendAppBroadcast(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
				break;
			case 100025:
			{
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 11);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);
			}
				break;
			case 100030:
			{
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 13);
				intent.putExtra("arg3", arg1);
				sendAppBroadcast(intent);
			}
				break;
			case 100029:
			{
				intent = new Intent("com.ixvivik.qihua.norification.receiver");
				intent.putExtra("ID", dialogid);
				intent.putExtra("type", 12);
				intent.putExtra("arg3", arg3);
				sendAppBroadcast(intent);
			}
				break;
			case 200002:// 登录成功后设置华为推送
				// Only status 0 initialises the push helper and sets its tags.
				if (status == 0) {
					HuaweiPushUtil.getInstance().init(getApplicationContext());
					HuaweiPushUtil.getInstance().setTags(QIhuaAPP.getInstance(),
							QihuaJni.getInstance(QIhuaAPP.getInstance()));
				}
				break;
			case 200015:
			case 200600:
			case 200620:
			case 200700:
			{
				// These four methodids share one refresh of the screen-popup data, using code
				// 1002.
				ScreenPopupManager.getInstance().notifyDataSetChanged(1002);
			}
				break;

			}

		}
	}

	@Override
	public void onDestroy() {
		// All teardown steps sit in one try, so a failure in an earlier step skips the later ones,
		// including the restart, but super.onDestroy still runs.
		try {
			QihuaJni.getInstance(QIhuaAPP.getInstance()).removeCallBack(this);
			unregisterReceiver(screenReceiver);
			StopF();
			MLog.i("yyy", "#####Service on destroy");
			// 重新拉起服务保活
			Intent intent = new Intent();
			intent.setClass(this, MyService.class);
			intent.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
			// The keep-alive start runs the new instance through onCreate and onStartCommand
			// again.
			startService(intent);

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// 判断当前应用程序处于前台还是后台
	public boolean isRunningForeground() {
		// When DebugUtils.FROM_DEBUG_TOOL is set the check always reports foreground.
		if (DebugUtils.FROM_DEBUG_TOOL)
			return true;
		ActivityManager am = (ActivityManager) this
				.getSystemService(QIhuaAPP.ACTIVITY_SERVICE);
		// Only the top task is fetched; the package of its top activity is compared with this
		// app's package.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty())
			return false;
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		String myPackage = this.getPackageName();

		return myPackage.equals(currentPackageName);
	}

	/**
	 * Dismisses any open dialog first, so the field holds at most one dialog, then shows a new one
	 * with the system-alert window type.
	 */
	public void showPermissionSetDialog(Context context, String arg) {
		// 关闭老的弹出对话框
		dismissPermissionSetDialog();
		dialog = new PermissionSetDialog(context, arg);
		dialog.setSystemAlertType();
		dialog.show();
	}

	public void dismissPermissionSetDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Schedules a one-shot wake-up broadcast to MyBroadcastReceiver second seconds from now; for
	 * example, 30 gives the current time plus 30000 ms. Setting the time zone does not change
	 * getTimeInMillis. Because the request code and intent are the same on every call, a new call
	 * replaces the previously set alarm.
	 */
	public void StartAlarm(int second) {
		Intent i = new Intent(this, MyBroadcastReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(MyService.this, 0, i,
				0);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		calendar.add(Calendar.SECOND, second);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
	}

	/**
	 * Builds the notification with the older getNotification call and enters the foreground under
	 * id Integer.MAX_VALUE; StopF removes it.
	 */
	public void StartF() {

		Intent ifg = new Intent(this, MyService.class);

		PendingIntent pendingIntent2 = PendingIntent.getActivity(this, 0, ifg,
				0);

		Notification notify2 = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.btn_default)
				.setTicker("Main Service").setContentTitle("Main")
				.setContentText("Main Service")
				.setContentIntent(pendingIntent2).setNumber(1).getNotification();

		notify2.flags |= Notification.FLAG_AUTO_CANCEL;

		startForeground(Integer.MAX_VALUE, notify2);

	}

	public void StopF() {
		stopForeground(true);
	}

	private void sendAppBroadcast(Intent intent) {
		// Restricts delivery to receivers inside this app's own package.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

}
