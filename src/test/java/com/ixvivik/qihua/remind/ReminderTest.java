/*
 * Covers creating reminders end to end: a custom reminder capped at five times, and a reminder
 * attached to a telephone notice together with its sending log. Each test signs in against the SQL
 * fixture, fills AddRemindActivity, taps the title bar's right button and confirms. It then checks
 * the toast, the rows written to the local database and what the follow-up screens show.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /** A telephone notice from 林二 to me and two colleagues, as the server stores it when it reaches me. */
    static final String TEL = "INSERT INTO qihua_telnotice(ServID,Subject,SendUser,SendName,RecvUsers,CreateTime,StopTime,NeedAnswer,SeeFlag,"
            + "sendflag,recvflag,NotReceive) VALUES(50,'周五消防演练','lin','林二','chen,xu,he','2026-12-16 07:00:00','2099-01-01 12:00:00',1,1,0,1,'he')";

    @Test
    public void customReminderKeepsUpToFiveTimes() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        RemindActivity inbox = open(RemindActivity.class, new Intent());
        tap(inbox.findViewById(R.id.remind_add));
        AddRemindActivity add = open(AddRemindActivity.class, started(AddRemindActivity.class));
        ((EditText) add.findViewById(R.id.remind_description)).setText("下午三点开会");
        // After five taps on the add-time button, the spinner is expected to hold exactly five
        // entries, with the limit message as the latest toast.
        for (int i = 0; i < 5; i++) tap(add.findViewById(R.id.btn_addremind));
        assertEquals("最多创建5条提醒", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((QihuaSpinner) add.findViewById(R.id.qihua_spinner)).GetCount());

        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        started(RemindActivity.class);
        // Saving writes one detail row per time, each keyed to the sendremind row's ID, so five
        // times give five rows.
        assertEquals(5, count("SELECT count(*) FROM qihua_reminddetail WHERE remindid=(SELECT ID FROM qihua_sendremind WHERE Subject='下午三点开会')"));
        // The reminder is addressed to the signed-in user, stored as sent without failure, and
        // carries a nonzero server id.
        assertEquals(1, count("SELECT count(*) FROM qihua_sendremind WHERE Subject='下午三点开会' AND RecvUsers='chen' AND sendfail=0 AND ServID<>0"));
    }

    @Test
    public void reminderOfATelephoneNoticeReachesMeAndItsLogCountsThePeople() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql(TEL);
        DBSevice db = QIhuaAPP.getInstance().dbSevice();
        TelNotice tel = db.getTelNoticeByServId(50);
        // The extras tie the new reminder to the notice through its local ID, not its ServID.
        AddRemindActivity add = open(AddRemindActivity.class, new Intent().putExtra("type", 5).putExtra("telnoticeid", tel.ID));
        ((EditText) add.findViewById(R.id.remind_description)).setText("记得带上灭火器");
        tap(add.findViewById(R.id.txfw_check2));
        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        started(RemindActivity.class);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Recvremind mine = db.getRecvRemindAll().get(0);
        assertEquals("记得带上灭火器", mine.Subject);
        // The received copy records the notice's ServID 50 in NotifyId, not the local ID passed in
        // the intent.
        assertEquals(Integer.valueOf(50), mine.NotifyId);

        RemindLoggingActivity log = open(RemindLoggingActivity.class, new Intent().putExtra("type", 5).putExtra("telnoticeid", tel.ID)
                .putExtra("sendreminds", db.getSendRemindAll(50, 5)));
        final ListView list = (ListView) log.findViewById(R.id.logging_list);
        until(() -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("已提醒", ((TextView) row.findViewById(R.id.prompt)).getText().toString());
        // The first log row reports the reminder as delivered and counts one person in its type
        // line.
        assertEquals("弹窗提醒1人", ((TextView) row.findViewById(R.id.type)).getText().toString());
    }
}
