/*
 * Wraps the Huawei push manager through one lazily created shared instance. Token requests and
 * message delivery are turned on only on devices whose manufacturer contains HUAWEI. A single
 * "account" tag on the push server is kept in step with the native user account, and it can be
 * removed on request.
 */
package com.huawei.push;

import android.content.Context;
import android.os.Build;

import com.huawei.android.pushagent.api.PushException;
import com.huawei.android.pushagent.api.PushManager;
import com.ixvivik.qihua.jni.QihuaJni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuaweiPushUtil {
    private static HuaweiPushUtil instance;
	private static boolean isInit = false;


	public static synchronized HuaweiPushUtil getInstance() {
		if (instance == null) {
			synchronized (HuaweiPushUtil.class) {
				if (instance == null) {
					instance = new HuaweiPushUtil();

				}
			}
		}
		return instance;
	}
	public void init(Context context){
		// The match ignores case: "Huawei" becomes "HUAWEI" and matches. Other devices leave
		// isInit false.
		if (android.os.Build.MANUFACTURER.toUpperCase().contains("HUAWEI")){
			PushManager.requestToken(context);
			PushManager.enableReceiveNormalMsg(context, true);
			PushManager.enableReceiveNotifyMsg(context, true);
			isInit=true;
		}
	}

	public void setTags(Context context,QihuaJni qihuaJni){
		String name = qihuaJni.GetUserAccount();

		Map<String, String> tag = null;
		String myTag="account";
		try{
			tag = (HashMap<String, String>) PushManager.getTags(context);
			if(tag != null && !tag.isEmpty()) { // tag表示已经设置到推送服务器的标签
				String oldName = tag.get(myTag);
				// A stored name equal to the current one returns early, so no redundant write is
				// made.
				if (oldName != null && oldName.equals(name)) {
					return;
				}
			}

			Map<String, String> tags = new HashMap <String, String>();
			tags.put(myTag,name);
			PushManager.setTags(context,tags);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void deleteTags(Context context){
		List<String> tagKey=new ArrayList<>();
		String myTag="account";
		tagKey.add(myTag);
		try {
			PushManager.deleteTags(context,tagKey);
		} catch (PushException e) {
			e.printStackTrace();
		}
	}

}
