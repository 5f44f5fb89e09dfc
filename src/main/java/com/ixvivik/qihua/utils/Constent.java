/*
 * Holds the app's shared constants: storage folders under the external storage root, server
 * endpoints, intent extra keys and broadcast action strings, plus a debug switch that decides
 * which built-in server endpoint is used. init copies the APK's debuggable flag into ISDEBUG, and
 * getIp and getPort read that flag on every call, so they follow whichever of init or
 * DebugUtils.setServerIP last wrote it. getIp also prefers a server address saved through Save
 * over both built-in hosts.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ixvivik.qihua.QIhuaAPP;

public class Constent {
	/**
	 * Mutable global switch written by init and by DebugUtils.setServerIP, and read by getIp and
	 * getPort on every call.
	 */
	public static boolean ISDEBUG =false;
	
	/**
	 * Evaluated once when the class first loads. Every folder constant below is built by plain
	 * string concatenation and ends with a slash, so a file name can be appended directly.
	 */
	public static final String ExternalStorageRootPath = EnvironmentStateUtils.getExternalStorageDirectory().getPath();
	public final static String BasePath = ExternalStorageRootPath + "/qihua/";
	public final static String LogPath = BasePath + "log/";
	public final static String DbPath = BasePath + "db/";
	public final static String ImagePath = BasePath + "image/";
	public final static String AUDIO_PATH = BasePath + "downloder/audio/";
	public final static String DEFAULT_REMIND_AUDIO = BasePath + "remind/";
	public final static String VIDEO_COVER_PATH = BasePath + "downloder/cover/";
	public final static String FLOW_ATTACHMENT_PATH = BasePath + "/attachment/";
	public final static String QIHUA_SIP_LOG = BasePath + "log/siplog.txt";	
	public final static String QIHUA_HTTP_LOG = BasePath + "log/httplog.txt";
	
	
	public final static String IP = "server.example";
	public final static int PORT =10006;

	public final static String DEBUG_IP = "203.0.113.10";
	public final static int DEBUG_PORT = 9080;
	public final static String TELPREFIX = "0";

	public final static String KEY_DIALOG_ID = "dialog_id";
	public final static String KEY_VIEDEO_FLAG = "video";// 视频tag
	public static final String KEY_USERINFOR = "user";
	public static final String KEY_PERSONALINFO = "KEY_PERSONALINFO";

	/**
	 * Global mutable flag with no synchronization; readers see whatever a caller last wrote.
	 */
	public static boolean isMeettingStart = false;
	
	/**
	 * Order of choice: a non-empty saved server address wins; otherwise ISDEBUG picks between the
	 * two built-in hosts. Example: a saved value of "" falls through, and with ISDEBUG true the
	 * debug host is returned. The saved value is fetched through Save up to three times per call.
	 */
	public static String getIp(){
		
		if(Save.getServerip(QIhuaAPP.getInstance()) != null && Save.getServerip(QIhuaAPP.getInstance()).length() > 0)
		{
			return Save.getServerip(QIhuaAPP.getInstance());
		}
		if (ISDEBUG)
		{
			return DEBUG_IP;
		}
		else {
			return IP;
		}
		
	}
	
	/**
	 * Unlike getIp, this ignores any saved server address and depends only on ISDEBUG, so a saved
	 * host is paired with the built-in port for the current mode.
	 */
	public static int getPort(){
		if (ISDEBUG)
		{
			return DEBUG_PORT;
		}
		else {
			return PORT;
		}
		
	}
	public final static String KEY_CALLUSER = "calluser";// 呼叫号码tag
	public final static String KEY_CALLING = "calling";// 拨号方式

	public static final String ACTION_APP_UPDATE = "com.ixvivik.qihua.action.ACTION_APP_UPDATE";
	public static final String ACTION_APP_START_DOWNLOAD = "com.ixvivik.qihua.action.ACTION_APP_START_DOWNLOAD";
	public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	public static final String ACTION_DAEMON_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_DAEMON_KEEPALIVE";
	public static final String ACTION_KEEPALIVE = "com.ixvivik.qihua.action.ACTION_KEEPALIVE";

	public static final String ACTION_COUNT_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM";
	public static final String ACTION_SHOW_MESSAGE_NUM = "com.ixvivik.qihua.action.ACTION_SHOW_MESSAGE_NUM";
	public static final String ACTION_SCREENNOTICE_NEWMESSAGE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE";
	public static final String ACTION_SCREENNOTICE_DELETE = "com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE";
	
	public static final String ACTION_REFRUSH_MESSAGELIST = "com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST";
	public static final String ACTION_REFRUSH_CHATTITLE = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE";
	public static final String ACTION_SYNC_CONTACT_COMPLETE = "com.ixvivik.qihua.action.ACTION_SYNC_CONTACT_COMPLETE";
	public static final String ACTION_REFRUSH_CHATACTIVITY = "com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY";

	public static final String ACTION_MEDIASET_DAILOG = "com.ixvivik.qihua.action.ACTION_MEDIASET_DAILOG";
	public static final String ACTION_CAMARESET_DAILOG = "com.ixvivik.qihua.action.ACTION_CAMARESET_DAILOG";
	public static final String ACTION_CONTACTSET_DAILOG = "com.ixvivik.qihua.action.ACTION_CONTACTSET_DAILOG";
	
	
	public static final String KEY_COMPYTITLE = "key_compytitle";// 企业标题
	public static final String KEY_WEBVIEWPAGETITLE = "key_webviewpagetitle";// webview内页标题
	public static final String KEY_INTOWEBVIEWPAGE = "key_intowebviewpage";// 进入webviewPage

	public static final String KEY_RESULTARG1 = "arg1";
	public static final String KEY_RESULTARG2 = "arg2";
	public static final String KEY_RESULTARG3 = "arg3";

	
	/**
	 * 初始化设置是否是调试模式
	 */
	public static boolean init(Context context){
		// Overwrites any value DebugUtils set earlier, so the order of calls decides the final
		// mode.
		ISDEBUG = isApkDebugable(context);
		return ISDEBUG;
	}
	/**
	 * 获取是否是调试模式
	 */
	public static boolean isApkDebugable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception is swallowed and
        // reported as false, which means release mode.
        try {
            ApplicationInfo info= context.getApplicationInfo();
            return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e) {
 
        }
        return false;
    }
}
