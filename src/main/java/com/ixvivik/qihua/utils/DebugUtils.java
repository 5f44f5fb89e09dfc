/*
 * Applies a server address from an intent's "url" extra. It saves the address through Save and
 * sets Constent.ISDEBUG when the address matches one of the two built-in hosts. When the "gb"
 * extra equals "gb", it also calls SetSeeInfoAll for types 1 through 8 on the app's QihuaJni.
 */
package com.ixvivik.qihua.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

public class DebugUtils {

    public static boolean FROM_DEBUG_TOOL = false;

    public static void setServerIP(Intent intent){
    	// Reset first so the flag reflects only this intent; it becomes true only when a non-empty
    	// url arrives.
    	FROM_DEBUG_TOOL = false;
    	Bundle extras = intent.getExtras();
        String url = null;
        if (extras != null) {
            url = extras.getString("url");
         }
        if (!TextUtils.isEmpty(url)) {
        	FROM_DEBUG_TOOL = true;
        	// A url matching neither built-in host leaves ISDEBUG unchanged but is still saved,
        	// and Constent.getIp then returns it.
        	if (url.equals(Constent.DEBUG_IP))
        	{
        		Constent.ISDEBUG = true;
        	}
        	else if (url.equals(Constent.IP))
        	{
        		Constent.ISDEBUG = false;
        	}
        	Save.putServerip(QIhuaAPP.getInstance(), url);
        	MLog.i("aaa", "----->" + extras.getString("gb"));
        	if ("gb".equals(extras.getString("gb")))
        	{
		        // 为所有权限类型 1-8 设置全部可见
		        QihuaJni mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
		        mQihuaJni.SetSeeInfoAll(1);
		        mQihuaJni.SetSeeInfoAll(2);
		        mQihuaJni.SetSeeInfoAll(3);
		        mQihuaJni.SetSeeInfoAll(4);
		        mQihuaJni.SetSeeInfoAll(5);
		        mQihuaJni.SetSeeInfoAll(6);
		        mQihuaJni.SetSeeInfoAll(7);
		        mQihuaJni.SetSeeInfoAll(8);
        	}
        }
    }
}
