/*
 * Wraps the native call, chat and database libraries behind one shared QihuaJni instance and
 * routes their events to the app's screens. InitJni loads webrtcdll and qihuadll, starts the
 * native program, hands it the system type, file directory, version and a stored or brand-based
 * volume, then calls Run; releaseJniConnect undoes this so InitJni can run again. LoginToServer
 * passes device details, picks the per-user database and company, sets credentials and server,
 * then starts the login. Events given to HanderRecvMsg are queued on a Handler and handled by
 * ReceiveMessage, which broadcasts them to registered CommonCallBack objects and to the listener
 * field matching the event code. Image helpers rotate, scale and recompress pictures before they
 * are sent as messages.
 */
package com.ixvivik.qihua.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.CompareNetWorkLitener;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.listener.PersonNetWorkLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.listener.VersionUpdateLitener;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DeviceUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LogWriter;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.webrtc.voiceengine.WebRtcAudioRecord;

@SuppressLint("ShowToast")
public class QihuaJni {
	/**
	 * Counts calls made through DBExecSql; it is incremented before the native query runs.
	 */
	private int sqlnum = 0;
	/**
	 * The Message.what code that mhHandler treats as a login-request marker; any other code is
	 * ignored there.
	 */
	private final int FLAG_LOGIN_REQUEST = 100;
	/**
	 * Guards InitJni. It is set before the native setup runs and cleared by releaseJniConnect or
	 * when the setup fails.
	 */
	public static boolean m_bInitJni = false;
	public UserInfor userInfor;
	public String m_ErrorInfo = "";// 在加载DLL出错的时候有用
	/**
	 * Reset to 0 together with m_bInit by releaseJniConnect; neither is set to anything else in
	 * this class.
	 */
	public int loginStateFinsh = 0;
	public int m_bInit = 0;
	/**
	 * 会通过 SetSystemType设置给底层的参数，这里表示是安卓系统
	 */
	public static final int SYSTEM_TPYE = 0;

	/**
	 * 这个OS_TYPE设置给底层的问题，这里的意思是表示是安卓开发的
	 */
	public static final int OSTYPE = 2;
	/**
	 * Version会设置给底层，这里表示的是传递底层的版本标示
	 */
	public static final String VERSION = "3849";
	/**
	 * Obtained in InitJni from the context passed there, each time the init guard lets setup run.
	 */
	private static LogWriter logWriter;

	/**
	 * Process-wide flag reached through the static accessors below; in this class only
	 * setStartService changes it.
	 */
	public static boolean isStartService = false;
	/**
	 * Filled by InitJni from QIhuaAPP.getInstance(); the system, exit and kick-out dialogs in
	 * ReceiveMessage are all shown through this reference.
	 */
	public QIhuaAPP qIhuaAPP;

	/**
	 * The context given to InitJni; ReceiveMessage uses it for the recording toast, for starting
	 * TongHuaActivity and for reading the saved login.
	 */
	public Context context;

	/**
	 * These public listener slots are assigned from outside; each one ReceiveMessage uses is
	 * null-checked at every event, so an empty slot just drops that event's call.
	 */
	public CompareNetWorkLitener compareNetWorkLitener;
	public StartMeetNetWorkLitener startMeetNetWorkLitener;
	public PersonNetWorkLitener personNetWorkLitener;
	public VersionUpdateLitener verUpdateLitener;
	public ChatMessageListener chatMessageListener;
	public MessageListLitener messageListLitener;
	public MeetingLitener meetingLitener;
	public CreatgroupListener creatgroupListener;
	public MessageCompanyLitener messageCompanyLitener;
	public InformationJniCallBack informationJniCallBack;
	public MeetStartLitener meetStartLitener;
	public MeettConfLitener meettConfLitener;
	public MyPhoneListJniListener myPhoneListJniListener;

	/**
	 * isLogining and loginRequestCount work as a pair: mhHandler clears isLogining only for a
	 * FLAG_LOGIN_REQUEST message carrying a count equal to loginRequestCount, and
	 * releaseJniConnect clears it outright.
	 */
	private boolean isLogining = false;
	private long loginRequestCount = 0L;

	public static boolean isStartService() {
		return isStartService;
	}

	public static void setStartService(boolean isStartService) {
		QihuaJni.isStartService = isStartService;
	}

	/**
	 * Runs the one-time native setup on the shared instance and returns 1 on success or when setup
	 * was already done, 0 when loading the libraries or InitPorgram fails. The libraries must be
	 * loaded before any native method is called, and Run is called only after the system type,
	 * file directory, version and volume have been handed over.
	 */
	@SuppressLint("DefaultLocale")
	public static int InitJni(Context srcContext) {
		if (!m_bInitJni) {
			// Only the singleton's fields are filled; srcContext is kept for later dialogs, toasts
			// and activity starts.
			qihuaJni.context = srcContext;
			qihuaJni.qIhuaAPP=QIhuaAPP.getInstance();
			logWriter = LogWriter.getInstance(srcContext);
			m_bInitJni = true;
			if (qihuaJni.LoadDll() == 0) {
				m_bInitJni = false;
				return 0;
			}
	
			int result = qihuaJni.InitPorgram(srcContext);
			// SetSystemType is called before the InitPorgram result is checked, so it reaches the
			// native side even when setup then returns 0.
			qihuaJni.SetSystemType(SYSTEM_TPYE);

			if (result == 0) {
				m_bInitJni = false;
				return 0;
			}
			// 当前默认先将app的文件夹创建
			String filePath = Utility.CreatSdcard();
			// 创建一个语音或者其他文件的下载目录
			qihuaJni.SetFileDir(filePath);
			// 设置版本信息
			qihuaJni.SetVersion(VERSION, OSTYPE);

			// 设置声音的数量
			String BRAND = android.os.Build.BRAND;

			// -1 marks a volume never chosen. The first run picks a brand default and stores it,
			// so later runs pass the stored value straight to InitVolume: BRAND "Xiaomi"
			// lower-cases to "xiaomi", gets 0 and stores 0, while a brand matching none of the
			// checks gets 3.
			int volume = PreferenceHelper.getInt("VOICE_VOLUME", -1);
			if (volume == -1) {
				if (BRAND != null && BRAND.toLowerCase().contains("samsung")) {
					// 对于三星手机
					qihuaJni.InitVolume(5);
					PreferenceHelper.putInt("VOICE_VOLUME", 5);
				} else if (BRAND != null
						&& (BRAND.toLowerCase().contains("xiaomi") || BRAND
								.toLowerCase().contains("htc"))) {
					// 对于小米和HTC手机
					qihuaJni.InitVolume(0);
					PreferenceHelper.putInt("VOICE_VOLUME", 0);
				} else {
					qihuaJni.InitVolume(3);
					PreferenceHelper.putInt("VOICE_VOLUME", 3);
				}
			} else {
				qihuaJni.InitVolume(volume);
			}

			// Run is the last step; m_bInitJni stays true from here, so later InitJni calls skip
			// all of this and return 1.
			qihuaJni.Run();
		}
		return 1;
	}

	/**
	 * 单例模式创建QihuaJni;
	 */
	private static QihuaJni qihuaJni = new QihuaJni();

	/**
	 * Holds CommonCallBack objects keyed by the decimal string of their hashCode; ReceiveMessage
	 * broadcasts to a copy of it.
	 */
	public HashMap<String, CommonCallBack> callbackMap = new HashMap<String, CommonCallBack>();

	/**
	 * The argument is not read; every caller gets the same instance built at class load.
	 */
	public static QihuaJni getInstance(QIhuaAPP context) {
		return qihuaJni;
	}

	/**
	 * 加载so库;
	 */
	public int LoadDll() {
		int result = 0;
		try {
			// Loads webrtcdll before qihuadll inside one try, so a failure on the first skips the
			// second; the error text is kept in m_ErrorInfo and 0 is returned, while success
			// returns 1. System.loadLibrary ignores repeat loads of a library already loaded, so a
			// second InitJni after releaseJniConnect goes on to InitPorgram without reloading.
			System.loadLibrary("webrtcdll");
			System.loadLibrary("qihuadll");
			result = 1;

		} catch (UnsatisfiedLinkError e) {
			Log.d("pzdf", "Load qihuadll error");
			Log.d("", e.getMessage());
			m_ErrorInfo = e.getMessage();
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	public String GetLocalIP(int index) {
		try {
			int curindex = 0;
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet
						.hasMoreElements();) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						if (index == curindex)
							return ip.getHostAddress();
						curindex++;
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	/**
	 * Saves compId as the company for this mobile, then switches to that company's database; 1 is
	 * returned whatever SetDatabase reports, and a later LoginToServer for the same mobile reads
	 * this saved company back.
	 */
	public int UseCompany(String mobile, int compId) {
		Save.PutCompID(QIhuaAPP.getInstance(), mobile, compId);
		UseDatabase(mobile, compId);
		return 1;
	}

	/**
	 * Names the database mobile alone for company 0, or mobile-compId otherwise, so "user1" with
	 * company 7 becomes "user1-7" and getDbPath turns it into "releaseuser1-7.db", or
	 * "Debuguser1-7.db" with Constent.ISDEBUG. The name is saved before the native switch, debug
	 * builds copy the file first, and the SetDatabase result is returned.
	 */
	public int UseDatabase(String mobile, int compId) {
		String dbNmae = mobile;
		if (compId != 0)
			dbNmae += "-" + String.valueOf(compId);

		String dbpath = getDbPath(dbNmae);
		Save.PutDbName(QIhuaAPP.getInstance(), dbNmae);
		if (Constent.ISDEBUG)
			copyDb(dbpath);
		int result = SetDatabase(dbpath);
		MLog.i("aaa", "DatabasePath : " + dbpath);
		return result;

	}

	/**
	 * 数据库复制到SD卡上
	 */
	private void copyDb(String p) {

		// Copies only an existing file, to test.db at the root of external storage; a missing file
		// just logs, and FileNotFoundException from the copy is printed and swallowed.
		try {
			File file = new File(p);
			if (file.exists()) {

				FileHelper.copyFile(p, Environment
						.getExternalStorageDirectory() + "/test.db");

			} else {

				MLog.i("tag", "copy fail");

			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();

		}

	}

	/**
	 * 图片缩放
	 * 
	 * @param srcName
	 *            原始图片路径
	 * @param toName
	 *            新图片名称
	 * @return
	 * @throws IOException
	 */
	public String ChangePictureSize(String srcName, String toName, int maxDx,
			int maxDy, int picType) throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		// The first decode reads only the header, so outWidth and outHeight are set without
		// allocating pixels; the same options object is reused for the real decode further down.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(srcName, options);

		int height = options.outHeight;
		int width = options.outWidth;

		// The native side computes the target size from the original size and the limits maxDx and
		// maxDy.
		int newWidth = qihuaJni.CalculatePictureX(width, height, maxDx);

		int newHeight = qihuaJni.CalculatePictureY(width, height, maxDy);

		String fileName = "";
		// 如果新宽度高度和原始图片大小相等，图片就不转
		if (newWidth == width && newHeight == height) {
			return srcName;
		}
		String path = QIhuaAPP.getInstance().getAppDataDir();
		fileName = path + toName;
		// The output goes to the app data directory under toName and is created if absent; an
		// existing file of that name is overwritten by the stream below.
		File f = new File(path, toName);
		if (!f.exists()) {
			f.createNewFile();
		}

		// inSampleSize is set from the header size and the target, then the bounds-only flag is
		// cleared so the next decode returns real pixels.
		options.inSampleSize = caculateInSampleSize(options, newWidth, newHeight);
		options.inJustDecodeBounds = false;

		Bitmap imgSingBitmap = BitmapFactory.decodeFile(srcName, options);

		// EXIF orientation is read from the source file because BitmapFactory does not apply it to
		// the decoded bitmap.
		int degree = readPictureDegree(srcName);

		imgSingBitmap = rotaingImageView(degree, imgSingBitmap);

		if (null != imgSingBitmap) {
			try {

				FileOutputStream b = new FileOutputStream(fileName);

				// Saved as JPEG at quality 50; exceptions while writing are printed and the new
				// path is still returned.
				imgSingBitmap.compress(Bitmap.CompressFormat.JPEG, 50, b);
				b.flush();
				/* 关闭流 */
				b.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return fileName;
		}

		// Reached when decoding failed, so the caller falls back to the untouched source.
		return srcName;
	}

	// 旋转图片
	public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 图片解码失败时没有可旋转的内容
		if (bitmap == null) {
			return null;
		}
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotation is about the origin; createBitmap with this matrix and filtering on returns a
		// new bitmap sized to the turned bounds, so a 400x300 image at 90 degrees becomes 300x400.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap
				.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Picks a decode sampling factor from the header size in options: 1 when either requested side
	 * is 0 or the image already fits, otherwise the smaller of the rounded height and width
	 * ratios, so the side needing less shrinking decides. For 4000x3000 with 1000x800 requested,
	 * the ratios are round(3.75) = 4 and 4, giving 4; with 2000x500 requested they are 6 and 2,
	 * and 2 wins. BitmapFactory samples by powers of two, so a result of 3 decodes like 2.
	 */
	public static final int caculateInSampleSize(BitmapFactory.Options options,
			float reqWidth, float reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth == 0 || reqHeight == 0) {
			inSampleSize = 1;
		} else if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270; a missing tag defaults to normal and, like
	 * any flip value or a read failure, yields 0.
	 */
	public int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 图片处理 --》先按照方向旋转，再按需要进行质量压缩
	 * 
	 * @param srcName
	 *            原始图片路径
	 * @param toName
	 *            新图片名称
	 * @param picType
	 *            图片类型，为2时不压缩
	 * @return
	 * @throws IOException
	 */
	public String ChangePictureQuality(String srcName, String toName, int picType)
			throws IOException {
		
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		bfOptions.inTempStorage = new byte[32 * 1024];

		// RGB_565 uses two bytes per pixel instead of four, halving memory for this full-size
		// decode, which sets no sampling.
		bfOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// The stream is closed right after decoding from its descriptor; a source that cannot be
		// opened throws FileNotFoundException to the caller.
		FileInputStream fs = new FileInputStream(srcName);

		Bitmap imgSingBitmap = BitmapFactory.decodeFileDescriptor(
				fs.getFD(), null, bfOptions);
		fs.close();

		int degree = readPictureDegree(srcName);

		imgSingBitmap = rotaingImageView(degree, imgSingBitmap);
		// A failed decode returns the source path unchanged with no files written.
		if (imgSingBitmap == null) {
			return srcName;
		}

		// 先进行旋转
		try {
			String rotapath = QIhuaAPP.getInstance()
					.getAppDataDir();
			String rotafileName = rotapath + "rota.jpg";
			// The rotated image is always saved at quality 100 to the fixed name rota.jpg, deleted
			// first, so each call replaces the last call's file. After a successful write srcName
			// points to rota.jpg, so every later return hands back the rotated copy rather than
			// the caller's file; if writing fails srcName keeps the original.
			File rotaf = new File(rotapath, "rota.jpg");
			if (rotaf.exists())
				rotaf.delete();

			rotaf.createNewFile();
			FileOutputStream b = new FileOutputStream(rotafileName);
			imgSingBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
			b.flush();

			/* 关闭流 */
			b.close();
			
			srcName = rotafileName;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 判断图片是否需要压缩
		if (IsChangePicture(srcName) == 0) {
			return srcName;
		}
		String path = "";

		String fileName = "";
		// The in-memory bitmap is re-encoded, not rota.jpg re-read, at quality 30 into toName, and
		// it is recycled after a successful write.
		if (picType != 2) {
			path = QIhuaAPP.getInstance().getAppDataDir();
			fileName = path + toName;
			File f = new File(path, toName);
			if (!f.exists()) {
				f.createNewFile();
			}

			try {
				
				FileOutputStream b = new FileOutputStream(fileName);

				imgSingBitmap.compress(Bitmap.CompressFormat.JPEG, 30, b);
				b.flush();
				/* 关闭流 */
				b.close();
				imgSingBitmap.recycle();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			fileName = srcName;

		}

		return fileName;
	}

	public static boolean isJniInit() {
		return m_bInitJni;
	}

	/*
	 * 根据手机号创建和打开数据库
	 */
	public static String getDbPath(String userName) {
		String path = null;
		// The prefix keeps debug and release databases apart; whatever QIhuaAPP.CreateDatabase
		// returns for the prefixed name is the path handed on.
		if (Constent.ISDEBUG)
			path = QIhuaAPP.CreateDatabase("Debug" + userName + ".db");
		else
			path = QIhuaAPP.CreateDatabase("release" + userName + ".db");
		return path;
	}

	/**
	 * 登录
	 */
	public int LoginToServer(String userName, String Password) {
		// Settings are pushed in a fixed order before MakeLogin: manufacturer, model and OS
		// release, the unique device ID, then the database and company saved for this user, with
		// SetUseCompID skipped for company 0. Credentials and the server address from Constent
		// come last, and 1 is returned without checking any native result.
		String mobileVersion = android.os.Build.VERSION.RELEASE;
		String mobileModel = android.os.Build.MODEL;
		String mobileBrand = android.os.Build.MANUFACTURER;
		SetMobileInfo(mobileBrand, mobileModel, mobileVersion);
		SetDeviceID(DeviceUtil.getUniqueId(QIhuaAPP.getInstance()));
		int compid;
		compid = Save.getCompID(QIhuaAPP.getInstance(), userName);
		UseDatabase(userName, compid);
		if (compid != 0) {
			SetUseCompID(compid);
		}
		SupportCompanyTooMuch();
		SetUserInfo(userName, Password);
		qihuaJni.SetServerInfo(Constent.getIp(), Constent.getPort());
		MakeLogin();
		return 1;
	}

	/**
	 * Turns an event into a Message on handler: what carries methodid, arg1 status, arg2 dialogid
	 * and obj a QihuaArg with the three strings. This moves handling off the calling thread onto
	 * handler's looper, where ReceiveMessage runs.
	 */
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		QihuaArg arg = new QihuaArg();
		arg.m_Arg1 = arg1;
		arg.m_Arg2 = arg2;
		arg.m_Arg3 = arg3;

		Message msg = new Message();
		msg.what = methodid;
		msg.arg1 = status;
		msg.arg2 = dialogid;
		msg.obj = arg;

		handler.sendMessage(msg);
	}

	/**
	 * Dispatches one event by methodid. Codes 100206 and 100207 go only to the chat listener.
	 * Every other code is first broadcast to all registered CommonCallBack objects and then, if it
	 * matches a branch below, sent to one listener or turned into a dialog, call screen or native
	 * call. The two checks after the chain run for every code.
	 */
	public void ReceiveMessage(final int methodid, final int status,
			final int dialogid, final String arg1, final String arg2,
			final String arg3) {

		// The two file-progress codes skip the broadcast; only statuses divisible by ten pass, so
		// 40 reaches the listener and 45 is dropped.
		if (methodid == 100206) {
			if (chatMessageListener != null && status % 10 == 0) {
				chatMessageListener.sendMessageFileProgress(dialogid, status);
			}
		} else if (methodid == 100207) {
			if (chatMessageListener != null && status % 10 == 0) {
				chatMessageListener.GetMessageFileProgress(dialogid, status);
			}
		} else {
			if (callbackMap.size() > 0) {

				// The map is copied so that adding or removing callbacks while the copy is walked
				// does not disturb the loop. A new thread walks the copy only to post each
				// callback onto mhHandler, so callbacks run on mhHandler's looper in HashMap
				// order. When ReceiveMessage was reached through handler, the posted callbacks
				// start only after it returns, since both handlers share one looper, so the
				// listener calls below come first.
				final HashMap<String, CommonCallBack> snapshot = new HashMap<String, CommonCallBack>(
						callbackMap);
				new Thread() {
					public void run() {
						try {
							for (Map.Entry<String, CommonCallBack> entry : snapshot
									.entrySet()) {
								final CommonCallBack tempCallback = entry
										.getValue();

								if (tempCallback != null) {
									QihuaJni.this.mhHandler
											.post(new Runnable() {
												@Override
												public void run() {
													tempCallback
															.HanderRecvMsg(
																	methodid,
																	status,
																	dialogid,
																	arg1, arg2,
																	arg3);
												}
											});

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			// Shows the system dialog through a post on mhHandler; the same code is also logged
			// after the chain.
			if (methodid == 100007) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mhHandler.post(new Runnable() {
							@Override
							public void run() {
								qIhuaAPP.showSystemDialog();
							}
						});
					}
				}).start();
			}

			// The chat listener gets AddMessage for every new-message event; the list refresh and
			// the information request fire only while InformationActivity.FlagVIsi is true.
			if (methodid == 100203) {

				if (chatMessageListener != null) {

					chatMessageListener.AddMessage(dialogid);

				}
				if (InformationActivity.FlagVIsi && messageListLitener != null) {
					messageListLitener.DataRefrush();
				}

				if (InformationActivity.FlagVIsi
						&& informationJniCallBack != null) {

					informationJniCallBack.RequstMessage();
				}

			}

			else if (methodid == 100202
					|| methodid == 100201) {

				// 100201 and 100202 report status 1 for dialogid to the chat listener, while
				// 100208 and 100209 below report 0.
				if (chatMessageListener != null)
					chatMessageListener.SendFailStatuas(dialogid, 1);

			} else if (methodid == 100208
					|| methodid == 100209) {

				if (chatMessageListener != null)
					chatMessageListener.SendFailStatuas(dialogid, 0);

			}

			else if (methodid == 100101) {

				// The incoming-call decision is posted onto mhHandler. A conference call whose
				// current conference IsMyConf confirms is answered at once; if recording is not
				// enabled the call is rejected with a toast; otherwise conference info is fetched
				// and TongHuaActivity is started with the caller, video flag and dialog id. The ""
				// + concatenation passes the text "null" rather than null when arg1 is null.
				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						if (IsConfCall("" + arg1) == 1
								&& IsMyConf("" + GetCurConfID()) == 1) {
							// 会议的通话存在的时候,就直接接电话
							MakeAnswer(1, dialogid, 0, 0);
						} else if (!WebRtcAudioRecord
								.IsAudioEnabled(QIhuaAPP.getInstance())) {
							ConUtil.showToast(context,
									"无法接听网络电话，请确认录音权限是否已经打开");
							qihuaJni.RejectAnswer(dialogid, 0);
						} else {
							GetConfInfo("" + arg1);
							Intent intent = new Intent(context,
									TongHuaActivity.class);
							// NEW_TASK lets the start work when context is not an Activity, which
							// the Context stored by InitJni need not be.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("calling", arg1);
							intent.putExtra("video", arg2);
							intent.putExtra("dialog_id", dialogid);
							context.startActivity(intent);

						}
					}
				});
			} else if (methodid == 100413) {
				mhHandler.post(new Runnable() {
					@Override
					public void run() {

					}
				});

			} else if (methodid == 200208) {
				// 重新取一下数据
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Both team refreshes run on this fresh thread, not on a looper, so these
						// listeners are called off the handler thread.
						if (informationJniCallBack != null) {
							informationJniCallBack.RequsetTeam();
						}
						if (myPhoneListJniListener!=null) {
							myPhoneListJniListener.RequseNewTeam();
						}
					}
				}).start();
			}else if(methodid==100006){
				// 通知产品是否需要更新
				if(verUpdateLitener!=null)
				{
					// All six values are forwarded unchanged.
					verUpdateLitener.CallBackMessage(methodid, status, dialogid, arg1, arg2, arg3);
				}
			}else if (methodid == 200010) {
				// 这里实际上没有什么用处了

			} else if (methodid == 200202) {
				// Passes status and arg1 to the group-creation listener.
				if (creatgroupListener != null)
					creatgroupListener.statuas(status, arg1);
			} else if (methodid == 100004) {
				if (messageCompanyLitener != null) {
					messageCompanyLitener.CallBackMessage(methodid, status,
							dialogid, arg1, arg2, arg3);
				}
			} else if (methodid == 100401
					|| methodid == 200306
					|| methodid == 100402
					|| methodid == 100404
					|| methodid == 100412
					|| methodid == 100405) {

				// methodid is given in both of the first two parameters.
				if (meetStartLitener != null) {
					meetStartLitener.MeetStartMessage(methodid, methodid,
							status, dialogid, arg1, arg2, arg3);
				}
			} else if (methodid == 100409) {
				Log.w("ceshi", "huiyi");
				if (meettConfLitener != null) {
					meettConfLitener.MeettConf(methodid, status, dialogid,
							arg1, arg2, arg3);
				}
			} else if (methodid == 10078) {
				if (meetStartLitener != null) {
					meetStartLitener.MeetStartMessage(methodid, methodid,
							status, dialogid, arg1, arg2, arg3);
				}
			}

			else if (methodid == 100306
					|| methodid == 200206
					|| methodid == 200205
					|| methodid == 100307) {
				// These four codes all reach SendAddTeam with the full event.
				if (chatMessageListener != null) {
					chatMessageListener.SendAddTeam(methodid, status, dialogid,
							arg1, arg2, arg3);
				}
			}

			else if (methodid == 100005) {
				// Exit dialog 1 for 100005 and 0 for 100010; the extra thread only posts the call,
				// so the dialog still opens on mhHandler's looper.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mhHandler.post(new Runnable() {
							@Override
							public void run() {
								qIhuaAPP.showExitDialog(1);
							}
						});
					}
				}).start();

			} else if (methodid == 100010) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						mhHandler.post(new Runnable() {
							@Override
							public void run() {
								qIhuaAPP.showExitDialog(0);
							}
						});
					}
				}).start();
			} else if (methodid == 200002
					&& status == 14) {
				Log.w("ceshi", "JniMessage._EVENT_RES_LOGIN fuwudaoqi");
				// Status 14 of 200002 shows exit dialog 3 only when a login is saved with a
				// non-empty name and password, read through the context from InitJni; otherwise
				// the event is dropped.
				boolean isLogin = Save.isLogged(qihuaJni.context);
				final String uName = Save.getUserInforName(qihuaJni.context);
				final String Password = Save.getUserInforPw(qihuaJni.context);

				if (isLogin && !TextUtils.isEmpty(uName)
						&& !TextUtils.isEmpty(Password)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							mhHandler.post(new Runnable() {
								@Override
								public void run() {
									qIhuaAPP.showExitDialog(3);
								}
							});
						}
					}).start();
				}
			} else if (methodid == 200002
					&& status == 18) {
				
				// Statuses 18 and 19 of 200002, and code 100027, choose device-auth dialog 0, 1 or
				// 2; unlike the exit dialogs these are called directly on the current thread. Any
				// other 200002 status matches no branch.
				qIhuaAPP.showDeviceAuthExitDialog(0);
						
			} else if (methodid == 200002
					&& status == 19) {
				
				qIhuaAPP.showDeviceAuthExitDialog(1);
						
			} else if (methodid == 100027) {
				
				qIhuaAPP.showDeviceAuthExitDialog(2);
						
			} else if (methodid == 100028) {
				
				// The kick-out dialog receives arg1 and arg2.
				qIhuaAPP.showKickOutDialog(arg1, arg2);
						
			}

		}
		// These checks sit outside the dispatch chain, so they run for every code: 100015 passes
		// arg3 to MediaSetup, the same call OpenVideo makes.
		if (methodid == 100007) {
			Log.d("test", "JniMessage._EVENT_REPORT_REMOVEMYSELF");
		} else if (methodid == 100015) {
			MediaSetup(arg3);
		}
	}

	/*
	 * 收到登录请求标记且与当前请求计数一致时，清除登录中状态
	 */
	public Handler mhHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_LOGIN_REQUEST:
				// obj must be a Long here, or the cast fails; a null obj or a count from an older
				// request leaves isLogining unchanged, e.g. loginRequestCount 3 with a message
				// carrying 2.
				Long tempNum = (Long) msg.obj;
				if (tempNum != null && loginRequestCount == tempNum.longValue()
						&& isLogining) {
					isLogining = false;
				}
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 将HanderRecvMsg投递的消息交给ReceiveMessage处理
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int methodid = msg.what;
			int status = msg.arg1;
			int dialogid = msg.arg2;
			// Assumes obj is a QihuaArg, as HanderRecvMsg always sets it; no methodid is filtered
			// here.
			QihuaArg arg = (QihuaArg) msg.obj;
			String arg1 = arg.m_Arg1;
			String arg2 = arg.m_Arg2;
			String arg3 = arg.m_Arg3;
			ReceiveMessage(methodid, status, dialogid, arg1, arg2, arg3);
		}
	};

	public QihuaJni() {

	}

	/**
	 * Clears the login-in-progress flag, shuts down the native program, zeroes the init counters
	 * and finally clears m_bInitJni, so the next InitJni repeats the whole setup including
	 * InitPorgram and Run. Registered callbacks and listener fields are left in place.
	 */
	public void releaseJniConnect() {
		isLogining = false;
		qihuaJni.ExitPorgram();
		qihuaJni.m_bInit = 0;
		qihuaJni.loginStateFinsh = 0;
		m_bInitJni = false;
	}

	/**
	 * Keys by hashCode text, so adding the same object twice keeps one entry and two objects with
	 * equal hash codes replace each other; removeCallBack removes whatever is stored under the
	 * given object's code.
	 */
	public void addCallback(CommonCallBack callBack) {
		callbackMap.put("" + callBack.hashCode(), callBack);
	}

	public void removeCallBack(CommonCallBack call) {
		callbackMap.remove("" + call.hashCode());
	}

	/**
	 * Hands arginfo to MediaSetup, the same native call ReceiveMessage makes for code 100015.
	 */
	public void OpenVideo(String arginfo) {
		MediaSetup(arginfo);
	}

	/**
	 * The returned long has the type taken by DBGetIntValue, DBGetStrValue, DBGetRecordCount and
	 * DBRelease.
	 */
	public long DBExecSql(String sql) {
		sqlnum++;
		return JNIDBExecSql(sql);
	}

	/**
	 * Reads only the image header and returns "widthxheight", such as "1920x1080"; a zero width or
	 * height gives an empty string.
	 */
	public String GetPictrueSize(String srcName) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(srcName, options);

		int width = options.outWidth;
		int height = options.outHeight;

		if (height != 0 && width != 0)
			return String.valueOf(width) + "x" + String.valueOf(height);

		return "";
	}

	// 处理消息发送：增加对图片发送进行处理
	public int SendMsgFile(String called, String filename, int msgType,
			String font, int second, int needProgress, int unzippic) {

		if (msgType == 6) { // 图片消息,此处font传图片尺寸
			String newFont = font;

			try {
				// For picture messages the font argument carries the picture size, replaced by the
				// measured size when GetPictrueSize returns one; the reference test against ""
				// matches the literal it returns, and an IOException keeps the caller's value.
				String str = GetPictrueSize(filename);
				if (str != "") {
					newFont = str;
				}

			} catch (IOException e) {
			}

			MLog.i("aaa", "==font=" + newFont);
			return JNISendMsgFile(called, filename, msgType, newFont, second,
					needProgress, unzippic);
		}

		else {
			// 非图片直接调用JNI
			return JNISendMsgFile(called, filename, msgType, font, second,
					needProgress, unzippic);

		}

	}

	/**
	 * InitJni treats a 0 result as failed setup and clears m_bInitJni.
	 */
	public native int InitPorgram(Context context);// 初始化

	/**
	 * Called by releaseJniConnect before the Java-side flags are reset.
	 */
	public native int ExitPorgram();// 资源释放

	public native int IsInit(); // 是否初始化完成：初始化

	/**
	 * InitJni calls this last, after all settings are passed.
	 */
	public native int Run();// 运行

	public native int IsLogined(); // 是否登录

	public native int SetDeviceID(String deviceId);

	public native int GetUserID();

	public native String GetUserAccount();

	public native int GetCompanyFile();

	public native int GetMaxFileSize();

	public native int SetUseCompID(int iCompID);// 设置使用的公司ID

	public native int GetCompID();// 获取公司ID

	public native int IsFinishGetMsg();

	public native int SetSystemType(int type);// 设置为安卓系统

	public native int SetVersion(String ver, int ostype);// 设置版本号

	public native String GetVersion();// 获取版本号

	public native int SupportCompanyTooMuch();// 设置多公司功能

	public native int SetFileDir(String filedir);// 设置文件目录

	public native int SetMobileInfo(String vendor, String model, String os);// 设置手机设备

	public native int SupportService(int flag);

	/**
	 * UseDatabase passes the full path built by getDbPath for the user and company.
	 */
	public native int SetDatabase(String fullName);// 设置数据库位置

	/**
	 * InitJni passes the stored volume or the brand default chosen on first run.
	 */
	public native int InitVolume(int volume);// 设置音量

	public native int SetVolume(int volume);// 设置音量

	public native int GetApproveAuth();

	public native int OpenVideo(int diaid, Object window);

	/**
	 * Reached through DBExecSql, which also counts the call.
	 */
	public native long JNIDBExecSql(String sql);

	public native int SetSeeInfoAll(int dontse);// 设置全局信息是否可见

	/**
	 * ChangePictureQuality keeps the picture as is when this returns 0.
	 */
	public native int IsChangePicture(String oldPath);

	/**
	 * ChangePictureSize pairs this with CalculatePictureY; results equal to the original size mean
	 * no new file is written.
	 */
	public native int CalculatePictureX(int oldX, int oldY, int maxX);

	public native int CalculatePictureY(int oldX, int oldY, int maxY);

	public native int SetNoticeExtInfo(int noticeid, int sendstaus,
			String readstatus, String money, String remark, String extra,
			int suggest, int appstat);

	public native int SetRecordFile(int diaid, String file, int seconds,
			int timers);

	public native int SetStartMode(int mode);

	public native boolean NativeInit(Context context);
	
	public native String GetCompPic();

	public native String SendCheckCode(String phonenum,int type,String vercode);
	
	public native String SendLoginCheckCode(String phonenum,int type,String vercode);
	
	public native int ForgetChangePassword(String phonenum,int type, String vercode,String srcPass,String newPass);

	public native int SetSeeInfo(int userid, int flag);
	
	public native int ChangePhoneExt(String ext);
	public native int HSTConfCreate(String ccGroup, String ntfMember);
	public native int HSTConfInvite(String members);
	public native int ChangeMobile(String password,String oldmob,String newmob);

	public native String AccountToUserID(String account);

	public native int AddBlackDevice(String deviceId);

	public native int AddCar(String number, int type, int flag, String name,
			String info, int id, String remark);

	public native int AddCarLimit(int id, String info);

	public native int AddCollection(int type, String title, String content,
			String url, int id, String name, String time, String extra,
			int flag, int size);

	public native int AddCommonGroupUsers(int groupId, String users,
			String names);

	public native int AddCommonUse(String account);

	public native int AddDriver(int userId);

	public native int AddPictrueFile(int id, String file);

	public native int AddRecordFile(int id, String file);

	public native int AnswerOpenVideo(int diaid, int flag, Object window);

	public native void AnswerVideoConf(int diaid, int flag, Object window);

	public native int AppendConfNoticeUser(int id, String users);

	public native int ApproveConfLeave(int id, int result, String remark);

	public native int ApproveFlow(int id, int result, String remark);

	public native int ApproveMsgNews(int id, int result, String remark);

	public native int AuthServiceCreate(int type);

	public native String Base64Decode(String text);

	public native int CancelCall(int diaid);

	public native void CancelFile(int diaid);

	public native int ChangeEmail(String email);

	public native int ChangeLoginMobile(String mobile);

	public native int ChangePassword(String password);

	public native int CheckPasswordFormat(String password, int minLen,
			int maxLen);

	public native int CheckVersion();

	public native int ClearUnReadCall();

	public native int CloseConf();

	public native int CloseConfVideo();

	public native int CloseVideo(int diaid);

	public native void ConfHangUp(String account);

	public native int ConfToMobile(String account);

	public native int CountItem(String sql);

	public native int CreateCommonGroup(String name, String users);

	public native int CreateConf(String name, String members);

	public native int CreateConfNoticeSummary(int id, String title,
			String content, String place, String startTime, String endTime,
			String users, int type, int flag);

	public native int CreateDialogID();

	public native String CreateFileUrl(String file);

	public native int CreateFlow(int type, String title, String content,
			String users, int flag, int level);

	public native int CreateGroup(String name, String users, String remark,
			int type, int flag);

	public native String CreateGroupAccount(int groupId);

	public native int CreateGroupChat(String name, String users,
			String remark, int type, int flag);

	public native int CreateMsgBoard(String title, String content, int type,
			String users);

	public native int CreateMsgNews(String title, String content, int type,
			int flag, String users, int level);

	public native int CreateMsgNotice(String title, String content, int type,
			int flag, int level, String users);

	public native int CreateRemind(String title, String content, int type,
			int time, int flag);

	public native int CreateSchema(String name, String content);

	public native int CreateTable();

	public native int CreateTelNotice(String content, int type, int flag,
			int times, String users);

	public native void CreateVideoConf(String name, String members,
			Object window);

	public native String CreateWebUrl(String url, int type);

	public native int DBGetIntValue(long result, int row, int col);

	public native int DBGetRecordCount(long result);

	public native String DBGetStrValue(long result, int row, int col);

	public native int DBRelease(long result);

	public native String DecodeArgument(String args, String key);

	public native String DecodeFileUrl(String url, int type, int flag);

	public native int DeleteConf(int id);

	public native int DeleteConfUser(String account);

	public native int DeleteMessage(int id);

	public native int DeleteNotice(int id);

	public native void DisplayConf(String account);

	public native int DisplayGroup(int flag, String account);

	public native int DontUseSipServer();

	public native int DownloadCompanyInfo(String mobile, int compId,
			String path);

	public native int DownloadFile(String url, String file, int type,
			int flag);

	public native int DropGroup(String account);

	public native String EncodeCommonGroupUsers();

	public native void EnterConf(String account);

	public native void ExitVideoConf(int diaid);

	public native int FWMsgNotice(int id, String users, String content);

	public native int FetchTelNotifyResult(int id);

	public native int FlowCancel(int id, String remark);

	public native int FlowCloseCar(int id, String time, String mileage,
			String remark);

	public native int FlowFinish(int id, int result, String remark);

	public native int FlowOutCar(int id, int carId, String time,
			String remark);

	public native String GetCalloutPrefix();

	public native int GetCollection();

	public native int GetCommonUse();

	public native String GetCompDiaplay();

	public native String GetCompName();

	public native String GetCompWeb();

	public native int GetCompany();

	public native void GetConfHistory();

	public native int GetConfInfo(String account);

	public native String GetConfNoticeLeave(int id);

	/**
	 * ReceiveMessage turns this into text and passes it to IsMyConf when deciding whether to
	 * answer an incoming conference call.
	 */
	public native String GetCurConfID();

	public native String GetDepartmentDisplay(int departId);

	public native String GetDepartmentDisplayAll(int departId);

	public native String GetError(int code);

	public native String GetFileServer(String file);

	public native int GetFlowManager(int type, int flag);

	public native int GetGroupInfo();

	public native int GetGroupMsgShowType(String account);

	public native String GetGroupName(String account);

	public native int GetHistoryMessage();

	public native int GetLoginDevice();

	public native int GetMsgFile(String url, String file, int diaid);

	public native int GetMsgShowType();

	public native int GetMyCompanyID(int index);

	public native String GetMyCompanyName(int index);

	public native int GetMyCompanySize();

	public native void GetOfflineMsg();

	public native int GetRemindDetail(int id, String account);

	public native int GetRingType();

	public native int GetServerWakeMode();

	public native int GetUserLogo(int userId, String file);

	public native int GetUserShow();

	public native int GroupAddUser(String account, String users);

	public native int GroupAnswer(String account, int result);

	public native int GroupChangeManager(String account, String manager);

	public native int GroupDelUser(String account, String users);

	public native int GroupForbidExit(int flag);

	public native int GroupMode(int mode);

	public native int GroupTop(String account, int flag);

	public native int InviteToConf(String members);

	public native int IsConfCall(String account);

	public native int IsDeviceLogin(int type);

	public native int IsFlowManager(int type);

	public native int IsGroupManager(String account, String user);

	public native int IsMyConf(String confId);

	public native int IsPictureFile(String file);

	/**
	 * SendMsgFile is the Java entry that fills in the picture size before calling this.
	 */
	public native int JNISendMsgFile(String called, String filename,
			int msgType, String font, int second, int needProgress,
			int unzippic);

	public native int JoinConfNoticeUser(int id, String users);

	public native int LeaveGroup(String account);

	public native void LockDB();

	/**
	 * The incoming-call branch calls this with type 1, flag 0 and a window of 0, which is boxed to
	 * an Integer because the parameter is Object.
	 */
	public native int MakeAnswer(int type, int diaid, int flag, Object window);

	public native int MakeCall(String called, int type, int flag,
			Object window);

	/**
	 * LoginToServer calls this last, after all login settings.
	 */
	public native int MakeLogin();

	public native int MakeLogout();

	public native int MaxCreateGroup();

	public native int MaxGroupMemeber();

	public native int MediaClear(String arginfo);

	/**
	 * Called by OpenVideo and for event code 100015.
	 */
	public native int MediaSetup(String arginfo);

	public native int ModifyCommonGroupName(int groupId, String name);

	public native int ModifyCommonGroupUsers(int groupId, String users);

	public native int ModifyGroup(String account, String name, String remark,
			int type, int flag);

	public native int ModifyMsgNotice(int id, String content);

	public native int MuteSpeak(int diaid, int flag);

	public native String NewConfUser(String account, String name,
			String mobile);

	public native String NewZipFile(String file);

	public native int OpenConfVideo(Object window);

	public native int PhoneVisible(int userId, int flag);

	public native int ReCallTelNotify(String users, int id);

	/**
	 * The incoming-call branch calls this with reason 0 when recording is unavailable.
	 */
	public native int RejectAnswer(int diaid, int reason);

	public native int ReleasetChairman();

	public native int RemCollection(int id);

	public native int RemCommonUse(String account);

	public native int RemoveCar(String number);

	public native int RemoveCarLimit(int id);

	public native int RemoveCommonGroup(int groupId);

	public native int RemoveDriver(int userId);

	public native int RemoveFlowText(int id);

	public native int RepeatSendConfNoticeSummary(int id);

	public native int RepeatSendFile(int id, int flag);

	public native int RepeatSendMsg(int id);

	public native int RepeatSendMsgBoard(int id);

	public native int RepeatSendMsgNews(int id);

	public native int RepeatSendMsgNotice(int id);

	public native int RepeatSendRemind(int id);

	public native int RepeatSendTelNotify(int id);

	public native int RequestChairman();

	public native int RevokeFlow(int id);

	public native int RevokeMsg(int id);

	public native int RevokeMsgBoard(int id);

	public native int RevokeMsgNews(int id);

	public native int RevokeMsgNotice(int id);

	public native int RevokeSchedule(int id);

	public native int RevokeTelNotify(int id);

	public native int RmBlackDevice(String deviceId);

	public native void SeeConfMember(String account, Object window);

	public native int SeeMessage(String account);

	public native void SendConfDisplayPic(int flag);

	public native void SendConfDoc(String file);

	public native int SendConfMsg(String content);

	public native int SendConfNoticeSummary(int id);

	public native int SendDtmf(int diaid, String dtmf);

	public native int SendFlow(int id);

	public native int SendFlowText(int id, String content);

	public native int SendLogFile(String file, int type);

	public native int SendMsgBoard(int id);

	public native int SendMsgIM(String called, String content, int type,
			String font);

	public native int SendMsgNews(int id);

	public native int SendMsgNotice(int id);

	public native int SendRemind(int id);

	public native int SendSchedule(int id);

	public native int SendTelNotice(int id);

	public native int SendTelNotifyReply(int id, int result, String content);

	public native int SetApnsToken(String token, String type, String extra);

	public native int SetConfMute(String account, int flag);

	public native int SetDocFile(int id, String file);

	public native int SetDraft(int id);

	public native int SetFlowIntParam(int id, int key, int value);

	public native int SetFlowParam(int id, int key, String value);

	public native int SetGroupMsgShowType(String account, int type);

	public native int SetLogFile(String path, String name);

	public native int SetMsgShowType(int type);

	public native int SetQRUserInfo(String info);

	public native int SetRecvDepartment(int id, String departments);

	public native int SetRecvUsers(int id, String users);

	public native int SetRemindItem(int id, int type, String content,
			int time);

	public native int SetRingType(int type);

	public native int SetScheduleIntParam(int id, int key, int value);

	public native int SetScheduleParam(int id, int key, String value);

	/**
	 * LoginToServer passes the address and port from Constent.
	 */
	public native int SetServerInfo(String ip, int port);

	/**
	 * LoginToServer sets credentials just before the server address.
	 */
	public native int SetUserInfo(String userName, String password);

	public native int StartCapture(Object window);

	public native int StartCommonGroupUsers();

	public native int StopCapture();

	public native String Test();

	public native int TopDepartment(int departId, int flag);

	public native int TopUser(int userId, int departId, int flag);

	public native int UnReadCallTimes();

	public native void UnlockDB();

	public native int UpResultTelNotify(int id, int result);

	public native int UpdateCamera(int camera);

	public native int UpdateDisplayWnd(Object window);

	public native int UpdateLocalWnd();

	public native int UpdateMedia(String arg1, String arg2, String arg3);

	public native int UpdateRemoteWnd(Object window);

	public native int UploadUserFlowInfoToServer();

	public native int UploadUserLogo(String file);

	public native int UrlFileExist(String url);

	public native String UrlFilePath(String url);

	public native int WriteCall(String called, String time, String type);
	
}
