/*
 * Static helpers for an Android app: checking storage and network state, saving and decoding
 * bitmaps, reading screen size, hashing strings to hex MD5, joining contact version stamps, and
 * formatting times and distances as short Chinese labels. formatMyOrderTime parses its input with
 * ymdhms and then passes the result to formatTimestampFormat. formatDistance uses Rounding for
 * distances under a kilometre. Several helpers print or swallow errors and return a fallback value
 * rather than throwing.
 */
package com.ixvivik.qihua.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 公共工具类
 */
@SuppressLint("UseValueOf")
public class ToolUtils {

	/**
	 * 检查外部存储器是否可用
	 * 
	 * @return
	 */
	public static boolean checkSDCardAvailable() {
		// Returns true only for the MEDIA_MOUNTED state, so a read-only mount gives false.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * 保存图片
	 * 
	 * @param filePath
	 * @param bitPic
	 */
	public static void saveImage(File filePath, Bitmap bitPic) {
		FileOutputStream fileStream = null;
		try {
			fileStream = new FileOutputStream(filePath);
			// Saves as JPEG at quality 100; the stream is closed again in finally in every case,
			// and errors are only printed, so callers cannot tell that a save failed.
			if (bitPic.compress(Bitmap.CompressFormat.JPEG, 100, fileStream)) { // 压缩并判断
				fileStream.flush();
				fileStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取本地文件生成Bitmap
	 *
	 * @param file
	 *            : 源文件
	 * @param rate
	 *            : 采样率（原始分辨率/目标分辨率）
	 * @return
	 */
	public static Bitmap getImageFromFile(File file, int rate) {
		Bitmap bitmap = null;
		FileInputStream inputFileStream = null;
		try {
			inputFileStream = new FileInputStream(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false; // 解析完整图片，而不只是尺寸
			opts.inSampleSize = rate;// 采样率
			// inSampleSize follows rate, so 4 decodes about a quarter of the width and height; any
			// exception is swallowed and null is returned.
			bitmap = BitmapFactory.decodeStream(inputFileStream, null, opts);
		} catch (Exception e) {
		} finally {
			if (inputFileStream != null) {
				try {
					inputFileStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 获取屏幕宽度
	 *
	 * @param context
	 *            上下文
	 * @return
	 */
	public static int getScreenWidth(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = new DisplayMetrics();
		// A null context gives 0 instead of an exception; getScreenHeight works the same way.
		dm = context.getResources().getDisplayMetrics();
		return dm == null ? 0 : dm.widthPixels;
	}

	/**
	 * 获取屏幕高度
	 *
	 * @param context
	 *            上下文
	 * @return
	 */
	public static int getScreenHeight(Context context) {
		if (context == null) {
			return 0;
		}
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getResources().getDisplayMetrics();
		return dm == null ? 0 : dm.heightPixels;
	}

	/**
	 * 字符串转MD5
	 *
	 * @param val
	 *            : 待转字符串
	 * @return
	 */
	public static String stringToMd5(String val) {
		String md5Str = null;
		// Uses the platform default charset; a null val throws NullPointerException here.
		byte[] buffer = val.getBytes();
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(buffer);
			byte[] md5Buf = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte element : md5Buf) {
				// Masking turns a signed byte into 0..255, for example (byte)-1 becomes 255, which
				// gives "ff". Values below 0x10 get a leading zero, for example 0x0a becomes "0a",
				// so the result is always 32 hex characters.
				if ((0xff & element) < 0x10) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(0xff & element));
			}
			md5Str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Returns null if MD5 is unavailable.
			e.printStackTrace();
		}
		return md5Str;
	}

	/**
	 * 获取手机当前通信录最新的版本序号（该字段包含内容客户端写入系统，且随着通信录的改变动态变化）
	 *
	 * @param context
	 *            : 上下文
	 * @return
	 */
	public static String getContactsVersion(Context context) {
		StringBuffer versionStr = new StringBuffer();
		try {
			Cursor rawContact = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
			// Appends every row's VERSION in cursor order with no separator, so the string changes
			// whenever any raw contact's version changes. On an exception it returns whatever was
			// appended so far, possibly "".
			while (rawContact.moveToNext()) {
				String version = rawContact.getString(rawContact.getColumnIndex(ContactsContract.RawContacts.VERSION));
				versionStr.append(version);
			}
			rawContact.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionStr.toString();
	}

	/**
	 * Shared formatters; ymdhms is also the parse format for formatMyOrderTime.
	 */
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat ymdhms = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
	@SuppressLint("SimpleDateFormat")
	public static SimpleDateFormat md = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * 时间调整及格式化
	 */
	public static String formatTimestampFormat(long date_l) {
		Long l_interval = System.currentTimeMillis() - date_l;
		Date now = new Date();
		// Whole minutes elapsed; future timestamps give a value of zero or less and fall into
		// "刚刚".
		long time_interval = l_interval / (1000 * 60);
		if (time_interval <= 1) {
			return "刚刚";
		} else {
			if (time_interval <= 59) {
				return time_interval + "分钟前";
			} else {
				// Compared with the minutes since midnight. At 10:30 (630 minutes), an interval of
				// 200 gives 200/60 = "3小时前".
				if (time_interval < now.getHours() * 60 + now.getMinutes()) {
					return time_interval / 60 + "小时前";
				} else {
					// At 10:30 an interval of 700 is below 2070, so it shows "昨天" plus the
					// timestamp's HH:mm; anything older falls through to MM-dd HH:mm.
					if (time_interval < (now.getHours() + 24) * 60 + now.getMinutes()) {
						return "昨天" + hm.format(new Date(date_l));
					}
				}
			}
		}
		return "" + md.format(new Date(date_l));
	}

	/*
	 * 我的订单列表，时间格式化显示
	 */
	public static String formatMyOrderTime(String dataTime_str) {
		try {
			// Input must match "yyyy-MM-dd HH:mm:ss"; on a ParseException the original string is
			// returned unchanged.
			Date dtDate = ToolUtils.ymdhms.parse(dataTime_str);
			return ToolUtils.formatTimestampFormat(dtDate.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "" + dataTime_str;
	}

	/**
	 * 网络检测
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean checkNet(Context ctx) {
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (conn != null) {
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					// Requires both isConnected and the CONNECTED state; any exception, such as a
					// missing permission, gives false.
					if (networkInfo.getState() == NetworkInfo.State.CONNECTED)
						return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	/**
	 * 四舍五入到十位，结果最小为10 eg:473==>470 475==>480
	 * @param number
	 * @return
	 */
	public static int Rounding(String number) {
		// A non-integer string throws NumberFormatException to the caller.
		Integer newnumner = new Integer(number);
		Integer five = new Integer(5);
		newnumner = newnumner + five;
		// Adding 5 and then truncating division rounds half up: 473 becomes 478 and then 470,
		// while 475 becomes 480.
		newnumner = (newnumner / 10) * 10;
		// Small inputs reach the floor, for example 3 becomes 8, then 0, then 10.
		return newnumner >= 10 ? newnumner : 10;
	}
	/**
	 * 格式化距离 eg: 540m 1.2km
	 * @param dis
	 * @return
	 */
	public static String formatDistance(String dis) {
		String distance = "";
		try {
			double disDouble = Double.parseDouble(dis);
			DecimalFormat df = new DecimalFormat("#.0"); 
			if ((disDouble / 1000) < 1) {
				// The fraction is cut off before rounding: 540.7 becomes 540 and gives "540m",
				// while 999.9 becomes 999 and then 1000, giving "1000m".
				distance = ToolUtils.Rounding((int) disDouble + "") + "m";
			} else if ((disDouble / 1000) >= 1&& (disDouble / 1000) < 10) {
				// "#.0" keeps one decimal, so 1234 gives "1.2km" and 15678 gives "15.7km".
				distance = df.format(disDouble / 1000) + "km";
			} else if ((disDouble / 1000) >= 10&& (disDouble / 1000) < 100) {
				distance = df.format(disDouble / 1000) + "km";
			} else if ((disDouble / 1000) >= 100) {
				// 100000 metres and above gives ">100km"; an unparseable string is printed and
				// leaves "".
				distance = ">100" + "km";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}
}
