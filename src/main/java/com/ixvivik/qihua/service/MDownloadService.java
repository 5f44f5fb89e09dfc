package com.ixvivik.qihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvivik.qihua.MyDialogActivity;

/**
 * App update: MyService (server offered a new version, action ACTION_APP_UPDATE with url,
 * mustupdate and description) or the "new version" dialog (url only) start it; it opens the
 * update prompt (MyDialogActivity, type 1), which downloads and installs the package.
 */
public class MDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("url") != null) {
            Intent prompt = new Intent(this, MyDialogActivity.class);
            prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            prompt.putExtra("type", 1);
            prompt.putExtra("url", intent.getStringExtra("url"));
            prompt.putExtra("mustupdate", intent.getStringExtra("mustupdate"));
            prompt.putExtra("description", intent.getStringExtra("description"));
            startActivity(prompt);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
