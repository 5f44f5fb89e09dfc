/*
 * Receives Huawei push callbacks. When a token arrives, it sends the token to the native layer
 * along with the current user account and a fixed app-id string. When a push message arrives, it
 * logs the payload and, if a user is logged in with a non-empty stored name, starts the keep-alive
 * service with a sync flag. onEvent only hands off to the superclass.
 */
package com.huawei.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

public class HuaweiPushReceiver extends PushEventReceiver {

	public HuaweiPushReceiver() {
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		super.onEvent(context, event, extras);
	}
    @Override
    public void onToken(Context context, String token, Bundle extras) {
		String account = QihuaJni.getInstance(QIhuaAPP.getInstance()).GetUserAccount();
        String belongId = "YOUR_HUAWEI_APP_ID";
        String content = "hw awake token received";
        MLog.i("aaa",content);

		QihuaJni qihuaJni =QihuaJni.getInstance(QIhuaAPP.getInstance());
		qihuaJni.SetApnsToken(account,token,belongId);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // A null payload or a decoding failure throws, and the catch below handles it, so the
            // service is not started.
            String content = new String(msg, "UTF-8");
            String sb = "hw awake msg " +
                    content;
            MLog.i("aaa",sb);
            // Both the login check and a non-empty name are needed before the service is woken.
            if(Save.isLogged(context))
            {
                    String name= Save.getUserInforName(context);
                    if (name!=null&&name.length()>0)
                    {
                        // wake the service so it syncs with the server
                        Intent intent1= new Intent();
                        intent1.setClass(context, MyService.class);
                        intent1.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
                        intent1.putExtra("sync", 1);
                        context.startService(intent1);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		// Returns false in every case, whether or not the service was started.
		return false;
    }
}
