/*
 * Static helpers for app configuration: reading another installed package's version name, this
 * app's name, cancelling a notification by id, and returning external-storage directories for head
 * and photo pictures, created when missing. The two directory methods share BASE_PATH and rewrite
 * it on each call.
 */
package com.ixvivik.qihua;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class GetConfig {

	public static final String UPDATE_SAVENAME = "qihua.apk";
	public static final String UPDATE_APKNAME = "qihua.apk";
	/**
	 * Empty until getHeaderPath or getPhotoPath first runs, then holds the external storage root.
	 */
	public static String BASE_PATH = "";
	public static String HEADER_DIR = "/qihua/head_pic";
	public static String PHOTO_DIR = "/qihua/photo_pic";

	/**
	 * 获取指定应用的版本名，未安装时返回 null
	 *
	 * @param context
	 * @return
	 */
	public static String getVerCode(Context context) {
		String verName = null;
		try {
			// Looks up a fixed package name, not this app, so the result says nothing about this
			// app's own version.
			verName = context.getPackageManager().getPackageInfo(
					"com.ViewCrator3d.selecttreasure", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * 获取指定应用的版本名，未安装时返回空字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getVerName(Context context) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(
					"com.ViewCrator3d.selecttreasure", 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}

	/**
	 * 获取app名称
	 *
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
		return context.getResources().getText(R.string.app_name).toString();
	}

	/**
	 * 取消通知
	 *
	 * @param context
	 * @param notification_id
	 */

	public static void cancelNotif(Context context, int notification_id) {

		// Cancels only a notification this app posted with the same id; an id with no notification
		// does nothing.
		NotificationManager nma = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nma.cancel(notification_id);
	}

	/**
	 * 获取头像目录路径，不存在时创建
	 *
	 * @return
	 */
	public static String getHeaderPath() {
		BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString();
		File file = new File(BASE_PATH + HEADER_DIR);
		// The result of mkdirs is ignored, so the path is returned even if the directory could not
		// be created.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static String getPhotoPath() {
		BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				.toString();
		File file = new File(BASE_PATH + PHOTO_DIR);
		// Same as getHeaderPath but for PHOTO_DIR; the path is returned even if mkdirs fails.
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

}
