package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.remind.RemindActivity;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.ui.AssistActivity;
import com.ixvivik.qihua.ui.ClientLoginSettingActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Notices, reminders and news as notifications and where each opens; clearing call and meeting records; the PC-mute screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Delivers a server event for record id and taps the notification it raised; returns the start of cls. */
    private static Intent tapped(QihuaJni jni, int event, int id, Class<?> cls) throws InterruptedException {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        jni.HanderRecvMsg(event, 0, 0, "", "", ShadowQihuaJni.encode("id", String.valueOf(id)));
        idle(200);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertEquals(1, all.size());
        open(IntentSkipActivity.class, shadowOf(all.get(0).contentIntent).getSavedIntent());
        return started(cls);
    }

    @Test
    public void aNoticeAReminderAndNewsEachNotifyAndOpenTheirScreen() throws Exception {
        server(read("src/test/resources/settings-server.sql"));
        login("13800000002", "pass1234");
        Robolectric.buildService(MyService.class).create();
        QihuaJni jni = QihuaJni.getInstance(null);
        sql("INSERT INTO qihua_noticeinfo(ID,ServID,Type,subtype,Subject,Summary,Senduser,sendname,SendFlag,SendStatus,SeeFlag,Revoke,CreateTime)"
                + " VALUES(30,300,'2',0,'停电通知','明日停电','zhangsan','张三','0','0','0','0','2026-12-16 08:00:00')");
        sql("INSERT INTO qihua_recvremind(ID,SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES(31,'张三','交周报',0,'2026-12-16 07:00:00','zhangsan',1,1)");
        sql("INSERT INTO qihua_newsinfo(ID,ServID,Type,Subject,Summary,Senduser,sendname,URL,CreateTime,ApproveFlag,SendStatus,SeeFlag,SendFlag,Revoke)"
                + " VALUES(32,320,1,'林场召开年终总结会','全体职工参加','zhangsan','张三','news320.html','2026-12-16 08:00:00',1,0,0,0,0)");
        assertEquals(30, ((com.ixvivik.qihua.enty.Notice) tapped(jni, 100004, 30, WebViewActivity.class).getSerializableExtra("data")).ID.intValue());
        tapped(jni, 100021, 31, RemindActivity.class);
        assertEquals("林场召开年终总结会", tapped(jni, 100014, 32, WebViewActivity.class).getStringExtra("key_webviewpagetitle"));
    }

    @Test
    public void callAndMeetingRecordsAreCleared() throws Exception {
        signIn("src/test/resources/settings-server.sql", "13800000002", 7);
        InformationActivity home = open(InformationActivity.class, new Intent());
        sql("INSERT INTO qihua_call(calluser) VALUES('zhangsan')");
        sql("INSERT INTO qihua_meeting(Creator,Subject) VALUES('zhangsan','周会')");
        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_layout_assistRel);
        AssistActivity assist = next(AssistActivity.class);
        tap(assist, R.id.assist_layout_callRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(100);
        assertEquals(0, count("SELECT count(*) FROM qihua_call"));
        assertEquals(1, count("SELECT count(*) FROM qihua_meeting"));
        tap(assist, R.id.assist_layout_meetingRel);
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(100);
        assertEquals(0, count("SELECT count(*) FROM qihua_meeting"));
    }

    @Test
    public void thePcBannerOpensThePcMuteScreen() throws Exception {
        server(read("src/test/resources/settings-server.sql"));
        InformationActivity home = login("13800000002", "pass1234");
        until(() -> home.findViewById(R.id.client_login_root) != null && home.findViewById(R.id.client_login_root).isShown());
        tap(home, R.id.client_login_root);
        ClientLoginSettingActivity pc = next(ClientLoginSettingActivity.class);
        CheckBox mute = pc.findViewById(R.id.pc_voice_icon_state);
        boolean before = Save.getClientState(RuntimeEnvironment.getApplication());
        mute.performClick();
        assertEquals(!before, Save.getClientState(RuntimeEnvironment.getApplication()));
    }
}
