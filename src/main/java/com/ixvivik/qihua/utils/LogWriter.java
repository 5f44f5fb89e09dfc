/*
 * Appends diagnostic text to files under Constent.LogPath, each entry headed by a timestamp and a
 * device summary built once. getInstance creates the single instance on first use and records
 * brand, model and app version from the context of that call. printErr writes to errorlog.txt and
 * printRequest to requestlog.txt; both are synchronized and open, write and close a new writer on
 * each call.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	private static LogWriter logWriter;
	private static String deviceInfo = "";
	private SimpleDateFormat df;
	private Writer mWriter;

	public static LogWriter getInstance(Context context) {

		// Creation is lazy and unsynchronized, and device info comes only from the context passed
		// on the first call.
		if (logWriter == null) {
			logWriter = new LogWriter();
			deviceInfo = getMobileInfo(context);
		}
		return logWriter;
	}

	private LogWriter() {

	}

	@SuppressLint("SimpleDateFormat")
	public synchronized void printErr(String error) {
		try {

			FileHelper.creatDir(Constent.LogPath);
			File logPath = new File(Constent.LogPath + "errorlog.txt");
			// An entry is written only when errorlog.txt did not exist and this call created it,
			// so once the file exists later errors are not added.
			if (!logPath.exists()) {
				boolean res = logPath.createNewFile();
				if (res) {

					df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
					mWriter = new BufferedWriter(new FileWriter(logPath, true), 2048);

					mWriter.write("createTime：\n");
					mWriter.write(df.format(new Date()) + "\n");

					mWriter.write("deviceInfo：\n");
					mWriter.write(deviceInfo + "\n");

					mWriter.write("Exception:\n");
					mWriter.write(error + "\n");
					mWriter.write("\n\n\n");
					mWriter.flush();
					mWriter.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void printRequest(int methodid,int status,int dialogid,String arg1,String arg2,String arg3) {
		try {

			FileHelper.creatDir(Constent.LogPath);
			File logPath = new File(Constent.LogPath + "requestlog.txt");
			if (!logPath.exists()) {
				logPath.createNewFile();
			}
			df = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss] ");
			// Append mode adds each request after earlier ones; the 2 KB buffer is flushed and
			// closed within the same call.
			mWriter = new BufferedWriter(new FileWriter(logPath, true), 2048);

			mWriter.write("createTime：\n");
			mWriter.write(df.format(new Date()) + "\n");

			mWriter.write("deviceInfo：\n");
			mWriter.write(deviceInfo + "\n");

			mWriter.write("Request:\n");
			// The request fields share one line joined by underscores, e.g.
			// methodid:3_status:0_dialogid:7_arg1:...
			mWriter.write("methodid:" + methodid);
			mWriter.write("_status:" + status);
			mWriter.write("_dialogid:" + dialogid);
			mWriter.write("_arg1:" + arg1);
			mWriter.write("_arg2:" + arg2);
			mWriter.write("_arg3:" + arg3);
			mWriter.write("\n\n\n");
			mWriter.flush();
			mWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String getMobileInfo(Context context) {
		// Produces BRAND:x_MODEL:y_VERSION:z; an exception leaves whatever had been appended so
		// far.
		StringBuffer sb = new StringBuffer();
		try {

			sb.append("BRAND:" + Build.BRAND);
			sb.append("_MODEL:" + Build.MODEL);
			sb.append("_VERSION:" + getVersionInfo(context));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private static String getVersionInfo(Context context) {
		// Returned unchanged when the package info cannot be read.
		String versionName = "版本号未知";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
