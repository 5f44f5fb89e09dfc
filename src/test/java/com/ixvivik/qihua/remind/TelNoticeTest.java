/*
 * Tests the telephone notice screens in three ways: declining a notice with a reason and reading
 * the answer tabs that result, calling the unreached recipients again, and sending a saved draft
 * together with its voice file. Each test seeds qihua_telnotice through SQL and opens the detail,
 * status or compose screen. Where the screen updates after loading, it waits with until(), then
 * checks both the views and the stored rows. The tabs helper joins the status pager's page titles,
 * which carry each category's count.
 */
package com.ixvivik.qihua.remind;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.telNotice.AddTelNoticeActivity;
import com.ixvivik.qihua.telNotice.JoinStatusActivity;
import com.ixvivik.qihua.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.telNotice.TelNoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;


@RunWith(RobolectricTestRunner.class)
public class TelNoticeTest {

    private static String tabs(JoinStatusActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        StringBuilder s = new StringBuilder();
        // Titles are joined by single spaces and the trailing one is trimmed, giving for example
        // 未接通(2) 已接通(0).
        for (int i = 0; i < pager.getAdapter().getCount(); i++) s.append(pager.getAdapter().getPageTitle(i)).append(' ');
        return s.toString().trim();
    }

    @Test
    public void declineWithAReasonThenTheAnswersByCategory() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        sql(ReminderTest.TEL);
        TelNotice tel = QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(50);
        final TelNoticeDetailActivity detail = open(TelNoticeDetailActivity.class, new Intent().putExtra("TelNotice", tel));
        final TextView joined = (TextView) detail.findViewById(R.id.join_count);
        // The join counter reads 0 of 3 because the notice names three recipients and none has
        // joined yet.
        until(() -> joined.getText().toString().equals("参加(0/3)"));
        assertEquals("参加(0/3)", joined.getText().toString());

        tap(detail.findViewById(R.id.tel_notice_not_join));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText("明早出差");
        // Answers the reason dialog through its publish button.
        answerDialog(0, null, R.id.publish);
        final TextView mine = (TextView) detail.findViewById(R.id.mychoice);
        until(() -> mine.getText().toString().equals("不参加"));
        assertEquals("不参加", mine.getText().toString());
        // The typed reason is stored for the signed-in user against the notice's local ID.
        assertEquals("明早出差", QIhuaAPP.getInstance().dbSevice().getNotJoinReason("chen", tel.ID));

        tap(detail.findViewById(R.id.join_parent));
        JoinStatusActivity status = open(JoinStatusActivity.class, started(JoinStatusActivity.class));
        // The three recipients split three ways: one unreached (the one listed in NotReceive), one
        // declined (the signed-in user) and one with no answer, leaving zero for join and
        // undecided.
        assertEquals("未接通(1) 参加(0) 不参加(1) 待定(0) 未答复(1)", tabs(status));
    }

    @Test
    public void callingAgainReachesTheUnreachedWhoHaveAMobile() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        // My notice: neither recipient answered the first call; 何四 has no mobile number.
        sql("INSERT INTO qihua_telnotice(ServID,Subject,SendUser,SendName,RecvUsers,CreateTime,NeedAnswer,SeeFlag,sendflag,recvflag,NotReceive)"
                + " VALUES(60,'停电通知','chen','陈一','lin,he','2026-12-16 07:00:00',0,1,1,0,'lin,he')");
        int id = QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(60).ID;
        JoinStatusActivity status = open(JoinStatusActivity.class, new Intent().putExtra("id", id));
        // With NeedAnswer 0 the status screen is expected to show only two tabs, and both
        // recipients start out unreached.
        assertEquals("未接通(2) 已接通(0)", tabs(status));

        // The title menu asks to call again; after confirming, the test waits for the 已发送 toast.
        tap(status.findViewById(R.id.title_right_menu));
        confirm();
        until(() -> "已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发送", ShadowToast.getTextOfLatestToast());
        // A freshly opened status screen reloads the counts: the recipient with a mobile number
        // moves to reached, and the one without stays unreached.
        assertEquals("未接通(1) 已接通(1)", tabs(open(JoinStatusActivity.class, new Intent().putExtra("id", id))));
    }

    @Test
    public void aDraftIsSentWithItsVoice() throws Exception {
        signIn("src/test/resources/remind-server.sql", "13900000001", 9);
        File voice = File.createTempFile("voice", ".mp3");
        // Writes a small voice file whose path the draft row stores.
        Files.write(voice.toPath(), new byte[] {(byte) 0xFF, (byte) 0xFB, 0x10, 0});
        sql("INSERT INTO qihua_telnotice(Subject,SendUser,SendName,RecvUsers,CreateTime,SeeFlag,sendflag,draftflag,audiofile,audioduration)"
                + " VALUES('明早八点全员到岗','chen','陈一','lin,xu','2026-12-16 07:00:00',1,1,1,'" + voice.getPath() + "',2)");
        TelNotice draft = QIhuaAPP.getInstance().dbSevice().getTelNotice(1).get(0);
        AddTelNoticeActivity add = open(AddTelNoticeActivity.class, new Intent().putExtra("TelNotice", draft));
        ((TextView) add.findViewById(R.id.divide_time)).setText("10");
        ((TextView) add.findViewById(R.id.call_count)).setText("2");
        // Waits until fsfw_name shows text before sending, so the form is loaded from the draft
        // first.
        until(() -> ((TextView) add.findViewById(R.id.fsfw_name)).getText().length() > 0);

        tap(add.findViewById(R.id.title_layout_rightRel));
        confirm();
        assertEquals(100, started(TelNoticeActivity.class).getIntExtra("fromValue", 0));
        // The draft row itself becomes the sent notice. Its draftflag is cleared, RepeatTimes
        // comes from call_count 2 and the recipients are unchanged. The audio path still names the
        // voice file but has no leading slash, and a server id is set.
        assertEquals(1, count("SELECT count(*) FROM qihua_telnotice WHERE Subject='明早八点全员到岗' AND sendflag=1 AND draftflag=0 AND RepeatTimes=2"
                + " AND RecvUsers='lin,xu' AND audiofile LIKE '%voice%.mp3' AND audiofile NOT LIKE '/%' AND sendfail=0 AND ServID<>0"));
    }
}
