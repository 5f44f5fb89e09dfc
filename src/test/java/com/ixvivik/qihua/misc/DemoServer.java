package com.ixvivik.qihua.misc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

/** Signs in as 张三 (13800000001) of company 7 of the demo server data. */
class DemoServer {
    static QihuaJni signIn() {
        System.setProperty("qihua.server", new File("src/test/resources/demo-server.sql").getAbsolutePath());
        QihuaJni jni = QIhuaAPP.getInstance().getQIhuaJni();
        jni.UseDatabase("13800000001", 7);
        jni.SetUserInfo("13800000001", "pw");
        jni.SetUseCompID(7);
        jni.MakeLogin();
        shadowOf(Looper.getMainLooper()).idle();
        return jni;
    }
}
