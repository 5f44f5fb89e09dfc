/*
 * Reacts to any broadcast it receives by checking the stored login state and writing log lines:
 * the intent action and, when the stored user name is non-empty, that name; otherwise a single
 * not-logged-in line.
 */
package com.ixvivik.qihua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class MyBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		
		boolean has = Save.isLogged(context);
		if(has){
			MLog.i("yyy", "#################already logined "+intent.getAction());
			
			String name = Save.getUserInforName(context);
			Save.getUserInforPw(context);

			if (name != null && name.length() > 0) {
				MLog.i("yyy", "#################already logined "+name);
				MLog.i("ddddd","reciver start service");
			}
		}else{
			MLog.i("yyy", "################# not already logined");
		}
		
		
	}

}
