/*
 * Follows one reminder from an incoming message to the lock-screen list. After signIn, the test
 * sets the login state, creates the service and sends the screen-off broadcast, all before the
 * reminder row is inserted and the message is fed to the native callback. It then checks that a
 * single tap only shows a hint toast, and that two taps 300 ms apart start IntentSkipActivity
 * carrying the reminder.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.stub.ShadowQihuaJni;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReminderTest {

    @Test
    public void aReminderOnTheLockScreenListOpensOnADoubleTapOnly() throws Exception {
        QihuaJni jni = signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        Save.setLoginState(RuntimeEnvironment.getApplication(), true); // as the sign-in screen leaves it
        // The service exists before the screen-off broadcast, which in turn comes before the
        // message.
        Robolectric.buildService(MyService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(50);
        sql("INSERT INTO qihua_recvremind(ID,SendName,Subject,SeeFlag,CreateTime,SendUser,NotifyMethod,RemindType) VALUES(3,'林二','交周报',0,'2026-12-16 07:00:00','lin',1,1)");
        // The payload names id 3, the ID of the row inserted just above.
        jni.HanderRecvMsg(100021, 0, 0, "", "", ShadowQihuaJni.encode("id", "3"));
        ScreenNoticeActivity locked = open(ScreenNoticeActivity.class, started(ScreenNoticeActivity.class));
        ListView list = (ListView) locked.findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        assertEquals("双击进入林信通", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // too late for a double tap: this one only arms it again
        // Re-arms after the expired tap, and the second tap within 300 ms opens.
        list.performItemClick(null, 0, 0);
        Thread.sleep(300);
        list.performItemClick(null, 0, 0);
        Intent opened = started(IntentSkipActivity.class);
        // The start intent carries the reminder object itself, so its subject is read straight
        // from the extra.
        assertEquals("remind", opened.getStringExtra("flag"));
        assertEquals("交周报", ((Recvremind) opened.getSerializableExtra("message")).Subject);
    }
}
