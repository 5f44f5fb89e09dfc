/*
 * Static helpers that read and write app settings in several named SharedPreferences files.
 * "login" holds the current user's name, password, head URL, account, uid and login flag, plus
 * head URLs for each user and company; "cid" maps a user name or mobile to a company id;
 * "configure" and "db" hold shared settings; the remaining files each hold a single flag or
 * string. Every getter returns a fixed default ("", false or 0) when nothing is stored, and every
 * setter calls commit, which writes synchronously. Mode 0 equals Context.MODE_PRIVATE.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;

public class Save {

	/**
	 * 保存serverip
	 * 
	 * @param context
	 *            上下文
	 * @param ip
	 *            服务器地址
	 */
	public static void putServerip(Context context, String ip) {
		// The preferences file and its key are both named "ServerIp".
		String ServerIpname = "ServerIp";
		SharedPreferences ip1 = context.getSharedPreferences(ServerIpname, 0);
		SharedPreferences.Editor localEditor = ip1.edit();
		localEditor.putString(ServerIpname, ip);
		localEditor.commit();
	}

	/**
	 * 获取serverip
	 * 
	 * @param context
	 *            上下文
	 * @return serverip
	 */
	public static String getServerip(Context context) {
		String ServerIpname = "ServerIp";
		return (context.getSharedPreferences(ServerIpname, 0)).getString(
				ServerIpname, "");

	}
	/**
	 * 获取服务版本
	 */
	public static String getServerVersion(Context context) {
		// The version is stored in file "ServerVersion" under the key of the same name, and reads
		// as "" until putServerVersion runs.
		String ServerIpname = "ServerVersion";
		return (context.getSharedPreferences(ServerIpname, 0)).getString(
				ServerIpname, "");
		
	}
	
	/**
	 * 保存服务版本
	 */
    public static void putServerVersion(Context context, String Version) {
		String ServerIpname = "ServerVersion";
		SharedPreferences ip1 = context.getSharedPreferences(ServerIpname, 0);
		SharedPreferences.Editor localEditor = ip1.edit();
		localEditor.putString(ServerIpname, Version);
		localEditor.commit();
	}

	/**
	 * 获取更新状态
	 * 
	 * @param context
	 *            上下文
	 */
	public static boolean getUpdatestate(Context context) {
		// The file is "updatestates" but the key is "update", which putUpdatestate also uses.
		String update = "updatestates";
		return (context.getSharedPreferences(update, 0)).getBoolean("update",
				false);
	}

	/**
	 * 保存更新状态
	 * 
	 * @param context
	 *            上下文
	 * @param fr
	 *            更新状态
	 */
	public static void putUpdatestate(Context context, boolean fr) {
		String update = "updatestates";
		SharedPreferences update1 = context.getSharedPreferences(update, 0);
		SharedPreferences.Editor localEditor = update1.edit();
		localEditor.putBoolean("update", fr);
		localEditor.commit();
	}

   /**
    * 获取是否更新对话框显示
    */
    public static boolean getIsUpdateDailodShow(Context context) {
		String update = "IsUpdateDailodShow";
		return context.getSharedPreferences(update, 0).getBoolean("UpdateDailodShow", false);
	}
    /**
     * 是否更新对话框显示
     */
	public static void putIsUpdateDailodShow(Context context, boolean fr) {
		String update = "IsUpdateDailodShow";
		SharedPreferences update1 = context.getSharedPreferences(update, 0);
		SharedPreferences.Editor localEditor = update1.edit();
		localEditor.putBoolean("UpdateDailodShow", fr);
		localEditor.commit();
	}

	/**
	 * 获取账号
	 * 
	 * @param context
	 *            上下文
	 * @return 账号名称
	 */
	public static String getUserInforName(Context context) {
		String userInfor = "login";
		// This name is also the key into "cid" read by getCompID and removeCompID, and it forms
		// part of the per-company keys built in LoginUtil.
		return (context.getSharedPreferences(userInfor, 0)).getString("name",
				"");

	}
	/**
	 * 判断是否第一次进来
	 * @return boolean
	 */
	public static boolean getCheckFirst(Context context) {
		String userInfor = "checkFirst";
		// Reads false until PutCheckFirst runs; the only writer here stores true.
		return (context.getSharedPreferences(userInfor, 0)).getBoolean("first",
				false);

	}
	/***
	 * 保存判断登陆状态是否第一次进来
	 */
	public static void PutCheckFirst(Context context) {
		String userInfor = "checkFirst";
		SharedPreferences user = context.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putBoolean("first",true);
		localEditor.commit();
	}
	
	
	public static void PutUserName(Context context,String mName) {
		String userInfor = "login";
		SharedPreferences user = context.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putString("name", mName);
		localEditor.commit();
	}

	/**
	 * 获取密码
	 * 
	 * @return 密码
	 */
	public static String getUserInforPw(Context context) {
		String userInfor = "login";
		return (context.getSharedPreferences(userInfor, 0)).getString("pw", "");
	}

	/**
	 * account and uid are written by PutUserInfor and cleared by deleteUserInfor; uid reads 0 when
	 * absent.
	 */
	public static String getUserInforAccount(Context context) {
		String userInfor = "login";
		return (context.getSharedPreferences(userInfor, 0)).getString("account", "");
	}
	public static int getUserInforUid(Context context) {
		String userInfor = "login";
		return (context.getSharedPreferences(userInfor, 0)).getInt("uid", 0);
	}
	
	/**
	 * 保存密码
	 */
	public static void putUserInforPw(Context paramContext, String pw) {
		String userInfor = "login";
		SharedPreferences user = paramContext.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putString("pw", pw);
		localEditor.commit();
	}

	/**
	 * 获取头像url
	 * 
	 * @return 头像url
	 */
	public static String getUserInforHeadUrl(Context paramContext) {
		String userInfor = "login";
		return (paramContext.getSharedPreferences(userInfor, 0)).getString(
				"url", "");
	}

	/** 保存头像URL */
	public static void putUserInforHeadUrl(Context paramContext, String url) {
		String userInfor = "login";
		SharedPreferences user = paramContext.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putString("url", url);
		localEditor.commit();
	}
	
	/**
	 * Reads the key "<uname>-<compid>-url" from "login", e.g. uname "a" with compid 3 reads
	 * "a-3-url". When uname is empty or compid is 0, it returns "" without reading.
	 */
	public static String getUserInforHeadUrl(Context paramContext,String uname,int compid) {
		String url = "";
		if(!TextUtils.isEmpty(uname) && compid != 0){
			url = uname + "-" + compid + "-" + "url";
			return (paramContext.getSharedPreferences("login", 0)).getString(
					url, "");
		}
		return url;
	}
	
	/** 保存头像URL */
	public static void putUserInforHeadUrl(Context paramContext,String uname, String url) {
		SharedPreferences user = paramContext.getSharedPreferences("login", 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putString("url", url);
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(uname)) {
			int compid = Save.getCompID(QIhuaAPP.getInstance(), uname);
			if (compid != 0) {
				String receyurl = uname + "-" + compid + "-" + "url";
				localEditor.putString(receyurl, url);
			}
		}
		
		localEditor.commit();
	}
	
	/** 保存用户信息 */
	public static void PutUserInfor(Context context, String userName,
			String userPwd, String headurl, int id, String account) {
		String userInfor = "login";
		SharedPreferences user = context.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putBoolean("isLogin", true);
		localEditor.putString("name", userName);
		localEditor.putString("pw", userPwd);
		localEditor.putString("url", headurl);
		localEditor.putString("account", account);
		localEditor.putInt("uid", id);
		localEditor.commit();
	}

	/**
	 * 保存数据库名，以 "qihua" 为前缀
	 */
	public static void PutDbName(Context context, String dbNasme) {
		String userInfor = "db";
		SharedPreferences db = context.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = db.edit();
			// The name is saved with the "qihua" prefix, so passing "x" stores "qihuax", and
			// getDBName returns the prefixed form.
			localEditor.putString("dbname", "qihua"+ dbNasme);
		localEditor.commit();
	}

	/**
	 * 获取数据库名
	 */
	public static String getDBName(Context paramContext) {
		String userInfor = "db";
		return (paramContext.getSharedPreferences(userInfor, 0)).getString(
				"dbname", "");
	}

	/** 删除用户信息 */
	public static void deleteUserInfor(Context paramContext) {
		String userInfor = "login";
		SharedPreferences user = paramContext.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.remove("isLogin");
		localEditor.putString("name", "");
		localEditor.putString("pw", "");
		localEditor.putString("url", "");
		localEditor.putInt("uid", 0);
		localEditor.putString("account", "");
		localEditor.commit();
	}

	/** 判断是否已经登录 */
	public static boolean isLogged(Context paramContext) {
		String userInfor = "login";
		return (paramContext.getSharedPreferences(userInfor, 0)).getBoolean(
				"isLogin", false);
	}

	/** 更改登录状态 */
	public static void setLoginState(Context paramContext, boolean state) {
		String userInfor = "login";
		SharedPreferences user = paramContext.getSharedPreferences(userInfor, 0);
		SharedPreferences.Editor localEditor = user.edit();
		localEditor.putBoolean("isLogin", state);
		localEditor.commit();
	}

	/** 判断是否已进入聊天页面 */
	public static boolean isChatting(Context paramContext) {
		String userInfor = "chatActivity";
		return (paramContext.getSharedPreferences(userInfor, 0)).getBoolean(
				"ischat", false);

	}

	/** 更改聊天状态 */
	public static void setChatState(Context paramContext, boolean ischat) {
		String chatActivity = "chatActivity";
		SharedPreferences ischat1 = paramContext.getSharedPreferences(
				chatActivity, 0);
		SharedPreferences.Editor localEditor = ischat1.edit();
		localEditor.putBoolean("ischat", ischat);
		localEditor.commit();
	}
	
	/**
	 * 设置头像前缀
	 */
	public static void setImageUrlPre(Context context, String imageurlpre) {
		String config = "configure";
		SharedPreferences db = context.getSharedPreferences(config, 0);
		SharedPreferences.Editor localEditor = db.edit();
		localEditor.putString("imageurlpre", imageurlpre);
		localEditor.commit();
	}
	
	/**
	 * 得到头像前缀
	 */
	public static String getImageUrlPre(Context context) {
		String config = "configure";
		return (context.getSharedPreferences(config, 0)).getString(
				"imageurlpre", "");
	}
	
	/**
	 * 设置公司名称
	 */
	public static void setCorporateName(Context context, String corporateName) {
		String config = "configure";
		SharedPreferences db = context.getSharedPreferences(config, 0);
		SharedPreferences.Editor localEditor = db.edit();
		localEditor.putString("corporateName", corporateName);
		localEditor.commit();
	}
	
	/**
	 * 得到公司名称
	 */
	public static String getCorporateName(Context context) {
		String config = "configure";
		return (context.getSharedPreferences(config, 0)).getString(
				"corporateName", "");
	}
	
	/**
	 * The company id is keyed by the mobile string in "cid". getCompID returns 0 when the key is
	 * absent, and callers here treat 0 as "no company".
	 */
	public static void PutCompID(Context context, String mobile, int compid) {
		String cattr = "cid";
		SharedPreferences cid = context.getSharedPreferences(cattr, 0);
		SharedPreferences.Editor localEditor = cid.edit();
		localEditor.putInt(mobile, compid);
		localEditor.commit();
	}

	public static int getCompID(Context context, String mobile) {
		String cattr = "cid";
		return (context.getSharedPreferences(cattr, 0)).getInt(mobile, 0);
	}
	
	/**
	 * Removes the company id of the user named in "login" and does nothing when no name is stored,
	 * so it must run before deleteUserInfor blanks that name.
	 */
	public static void removeCompID(Context context){
		String mobile = Save.getUserInforName(context);
		if(!TextUtils.isEmpty(mobile)){
			String cattr = "cid";
			SharedPreferences cid = context.getSharedPreferences(cattr, 0);
			SharedPreferences.Editor localEditor = cid.edit();
			localEditor.remove(mobile);
			localEditor.commit();
		}
	}
	
	
	/**
	 * The Boolean is auto-unboxed by putBoolean, so a null flag throws NullPointerException.
	 */
	public static void PutClientState(Context context, Boolean flag) {
		String clientState = "ClientState";
		SharedPreferences cid = context.getSharedPreferences(clientState, 0);
		SharedPreferences.Editor localEditor = cid.edit();
		localEditor.putBoolean("ClientState", flag);
		localEditor.commit();
	}

	public static boolean getClientState(Context context) {
		String cattr = "ClientState";
		return (context.getSharedPreferences(cattr, 0)).getBoolean(
				"ClientState", false);
	}
	
	
	/**
	 * The file and the key are both named "NoRead"; the flag reads false until it is set.
	 */
	public static void PutNoReadContactState(Context context, Boolean flag) {
		String cattr = "NoRead";
		SharedPreferences sharePre = context.getSharedPreferences(cattr, 0);
		SharedPreferences.Editor localEditor = sharePre.edit();
		localEditor.putBoolean(cattr, flag);
		localEditor.commit();
	}

	public static boolean GetNoReadContactState(Context context) {
		String cattr = "NoRead";
		return (context.getSharedPreferences(cattr, 0)).getBoolean(cattr,
				false);
	}
}
