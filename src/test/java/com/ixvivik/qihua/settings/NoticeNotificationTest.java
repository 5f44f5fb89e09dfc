package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.webkit.WebView;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.view.ADWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeNotificationTest {

    @Test
    public void aNewNoticesNotificationOpensItsPageTitledByThePage() throws Exception {
        File dir = server(read("src/test/resources/settings-server.sql"));
        Files.write(new File(dir, "n60.html").toPath(),
                "<html><head><title>林区防火令全文</title></head><body>即日起林区严禁烟火</body></html>".getBytes(StandardCharsets.UTF_8));
        login("13800000002", "pass1234");
        Robolectric.buildService(MyService.class).create();
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo(); // the app is in the background
        launcher.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.DBRelease(jni.DBExecSql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,Subject,Summary,URL,Senduser,sendname,SendFlag,SeeFlag,CreateTime)"
                + " VALUES(5,60,'0','冬季防火通告','即日起林区严禁烟火','n60.html','zhangsan','张三','0','0','2026-12-16 08:00:00')"));
        jni.HanderRecvMsg(100004, 0, 5, "", "", ShadowQihuaJni.encode("id", "5"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> shadowOf(nm).getNotification(5) != null);
        Notification n = shadowOf(nm).getNotification(5);
        assertEquals("张三发出的公告: 冬季防火通告", n.extras.getString(Notification.EXTRA_TEXT));
        open(IntentSkipActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        WebViewActivity page = open(WebViewActivity.class, started(WebViewActivity.class));
        WebView web = ((ADWebView) page.findViewById(R.id.webview_layout_webViewRel)).webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // the browser has the page
        assertEquals("林区防火令全文", text(page, R.id.title_layout_title));
    }
}
