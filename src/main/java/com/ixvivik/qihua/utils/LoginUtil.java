/*
 * Stores a password for each account-and-company pair and a per-user "login callback received"
 * flag through SharedUtil, and counts login callback type codes in memory. A lazily created single
 * instance holds one SharedUtil built on the application instance. Password keys join account and
 * company id with "-". isAllFinish records each recognized code and reports completion once nine
 * entries are held. resetFinishList empties that record so a new login starts counting from zero.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class LoginUtil {
	private static LoginUtil sInstance;
	private ArrayList<Integer> list = new ArrayList<Integer>();
	
	private SharedUtil sharedUtil;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * the finish list is shared by all callers.
	 */
	public static LoginUtil getInstance(){
		if(sInstance == null)
			sInstance = new LoginUtil();
		return sInstance;
	}
	
	private LoginUtil(){
		sharedUtil = new SharedUtil(QIhuaAPP.getInstance());
	}
	
    /**
     * 按账号和公司保存密码
     */
    public void saveUserCompany (int compid, String account, String pwd) {
    	sharedUtil.saveStringValue(account+"-"+compid, pwd);
    }

    /**
     * Reads the key "<account>-<compid>", e.g. account "a" with compid 5 reads "a-5". Returns null
     * when no password is stored there; otherwise returns a UserInfor with Mobile, CompID and
     * Password filled in.
     */
    public UserInfor getUserCompany (int compid, String account) {
    	String pwd = sharedUtil.getStringValueByKey(account+"-"+compid);
    	UserInfor userInfor = null;
    	if(!TextUtils.isEmpty(pwd)){
    		userInfor = new UserInfor();
    		userInfor.Mobile = account;
    		userInfor.CompID = compid;
    		userInfor.Password = pwd;
    	}
    	return userInfor;
    }
    
    /**
     * Takes account before compid, the reverse of the other two methods, but removes the same
     * "<account>-<compid>" key they use.
     */
    public synchronized void deleteUserCompany (String account, int compid) {
    	sharedUtil.removeSharePreferences(account+"-"+compid);
    }

    /**
     * 判断是否已收到登录回调的标识
     */
    public boolean hasLoadingMsg(){
    	// The flag key uses the stored user name and the company id stored for that name; with no
    	// company stored, getCompID gives 0 and the key becomes "loading-<name>-0".
    	String uname = Save.getUserInforName(QIhuaAPP.getInstance());
    	int compid = Save.getCompID(QIhuaAPP.getInstance(), uname);
    	return sharedUtil.getBooleanValueByKey("loading-"+uname+"-"+compid);
    }
    
    /**
     * 更新收到登录回调的标识
     */
    public void setHasLoadingMsg(){
    	String uname = Save.getUserInforName(QIhuaAPP.getInstance());
    	int compid = Save.getCompID(QIhuaAPP.getInstance(), uname);
    	sharedUtil.saveBooleanValue("loading-"+uname+"-"+compid,true);
    }
    
    public void resetFinishList() {
		list.clear();
    }
    
    /**
     * 登录的九个回调
     */
    public boolean isAllFinish(int itype) {
		switch (itype) {
		case 200003:
			list.add(itype);
			break;
		case 200004:
			list.add(itype);
			break;
		case 200015:
			list.add(itype);
			break;

		case 200023:
			list.add(itype);
			break;

		case 200032:
			list.add(itype);
			break;

		case 200307:
			list.add(itype);
			break;

		case 200600:
			list.add(itype);
			break;

		case 200620:
			list.add(itype);
			break;

		case 200700:
			list.add(itype);
			break;

		default:
			break;
		}
		return list.size() >= 9;
 }
}
