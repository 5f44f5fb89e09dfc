package com.ixvivik.qihua.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon partner of MyService: it runs in the ":daemonprocess" process (QIhuaAPP's daemon
 * configuration) and only has to stay alive, so that process keeps watching the main one.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
