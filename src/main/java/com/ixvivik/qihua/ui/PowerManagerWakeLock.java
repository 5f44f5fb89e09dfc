/*
 * Static helpers that turn the screen on and keep it on, and dismiss the keyguard, each paired
 * with an undo call. Each lock lives in one static field, so a new call replaces the one held
 * before.
 */
package com.ixvivik.qihua.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class PowerManagerWakeLock {
	private static PowerManager.WakeLock wakeLock;//接电管理
	private static  KeyguardManager.KeyguardLock kl;//屏幕管理
	
	//屏幕管理开启屏幕锁键盘锁
	public static void keyguard(Context mContext) {
		KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
		kl = km.newKeyguardLock("unLock");
		kl.disableKeyguard();
	}
	
	//关闭键盘屏幕锁
	public static void cancleKeyguard() {
		if (kl != null) {
			kl.reenableKeyguard();
			kl = null;
		}
	}
	//开启接电
	public static void acquire(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "PowerManagerWakeLock");
		// Not reference counted, so a single release frees the lock however many times it was
		// acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
	}
	
	//释放接电
	public static void release() {
		if (wakeLock != null) {
			wakeLock.setReferenceCounted(false);
			wakeLock.release();
			wakeLock = null;
		}
	}

}
