/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent.
 */
package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver1 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
