/*
 * Reads device identity values from Build, Settings.Secure and TelephonyManager. getUniqueId
 * returns the default IMEI when it is non-empty and otherwise the Android ID. getDeviceImei tries
 * two reflection-based dual-SIM lookups before the standard TelephonyManager call and returns the
 * first non-empty result. Each reflection lookup returns null when its hidden class, field or
 * method is absent on the device.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DeviceUtil {
	/**
	 * 获取手机型号
	 *
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
	/**
	 * 获取厂商
	 *
	 */
	public static String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}
	/**
	 * 获取系统版本号
	 *
	 */
	public static String getDeviceSystemVersion() {
		return Build.VERSION.RELEASE;
	}
	/**
	 * 获取Android ID
	 *
	 */
	public static String getAndroidId(Context context) {
		String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
		// Appending "" turns a null result into the string "null", so this method never returns
		// null.
		return android_id + "";
	}

	/**
	 * 获取默认IMEI
	 * @return IMEI
	 */
	public static String getDefaultIMEI(Context mContext) {
		//系统用法
		TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Calls TelephonyManager.getDeviceId directly; whether it returns null or throws depends
		// on the platform and on granted permissions.
		return tm.getDeviceId();
	}

	/**获取唯一标识
	 *
	 */

	public static String getUniqueId(Context  context){

		// The IMEI takes priority. Example: Android ID "abc" with an empty IMEI gives "abc", while
		// any non-empty IMEI is returned even when the Android ID is set.
		String a_id = DeviceUtil.getAndroidId(context);
		String d_imei = DeviceUtil.getDefaultIMEI(context);

		if (TextUtils.isEmpty(a_id)) {
			a_id = "";
		}

		if (TextUtils.isEmpty(d_imei)) {
			d_imei = "";
		}

		if(TextUtils.isEmpty(d_imei)) {
			return a_id;
		}

		return d_imei;
	}




	/**获取设备IMEI：依次尝试MTK双卡、高通双卡、默认方式
	 * @param mContext
	 * @return imei
	 */
	private static String getDeviceImei(Context mContext){

		// Stays empty when all three lookups give null or empty.
		String imei = "";
		// All three lookups run even when the first succeeds; their order only decides priority.
		String imei_mkt = DeviceUtil.getMtkDoubleSimImei(mContext.getApplicationContext());
		String imei_gt = DeviceUtil.getGaotongDoubleSimImei(mContext);
		String imei_default = DeviceUtil.getDefaultIMEI(mContext);

		if(!TextUtils.isEmpty(imei_mkt)){
			imei = imei_mkt;
		}else if(!TextUtils.isEmpty(imei_gt)){
			imei = imei_gt;
		}else if(!TextUtils.isEmpty(imei_default)){
			imei = imei_default;
		}

		return imei;

	}
	/**获取MTK双卡第一张卡的IMEI
	 * @param mContext
	 * @return imei
	 */
	private static String getMtkDoubleSimImei(Context mContext){
		String imei_1 = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Reads the slot constants GEMINI_SIM_1 and GEMINI_SIM_2 from the hidden Phone class,
			// then invokes the hidden getDeviceIdGemini with slot 1's id. A missing class, field
			// or method lands in the catch and leaves imei_1 null.
			Class<?> c = Class.forName("com.android.internal.telephony.Phone");
			Field fields1 = c.getField("GEMINI_SIM_1");
			fields1.setAccessible(true);
			Integer simId_1 = (Integer) fields1.get(null);

			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			Integer simId_2 = (Integer) fields2.get(null);

			Method m1 = TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini", int.class);
			imei_1 = (String) m1.invoke(tm, simId_1);


		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei_1;

	}
	/**获取高通双卡第一张卡的IMEI
	 * @param mContext
	 * @return imei
	 */
	private static String getGaotongDoubleSimImei(Context mContext){
		String imei_1 = null;
		try {
			// Fetches the "phone_msim" system service and invokes getDeviceId(0) on it by
			// reflection, which queries the first slot. Any failure returns null.
			Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
			Object obj = mContext.getApplicationContext().getSystemService("phone_msim");
			Method md = cx.getMethod("getDeviceId", int.class);
			imei_1 = (String) md.invoke(obj, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei_1;
	}
}
