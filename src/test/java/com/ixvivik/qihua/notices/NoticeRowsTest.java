package com.ixvivik.qihua.notices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** What the server keeps of a notice: a draft's text when it is reopened, and the read mark behind the messages tab's badge (李四, notices/server.sql). */
@RunWith(RobolectricTestRunner.class)
public class NoticeRowsTest {
    private QihuaJni jni;

    @Before
    public void start() throws Exception {
        jni = com.ixvivik.qihua.AppRun.signIn("src/test/resources/notices/server.sql", "13800000002", 7);
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }

    /** Answers the newest question on screen with its OK (a dialog of an earlier screen may have come later). */
    private static void confirm() {
        idle();
        android.app.Dialog ask = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.alertDialog_ok) != null) ask = d;
        if (ask == null) throw new AssertionError("no question; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ask.findViewById(R.id.alertDialog_ok).performClick();
        idle();
    }

    /** Taps row position of list (a second after the last tap, as a person would) and opens the screen it starts. */
    private static <T extends Activity> T openRow(Activity from, ListView list, int position, Class<T> cls) throws InterruptedException {
        Thread.sleep(1100);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        Intent in;
        do in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!in.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    @Test
    public void aReopenedDraftShowsItsTextAndIsSent() throws Exception {
        NewSendMessageActivity a = Robolectric.buildActivity(NewSendMessageActivity.class,
                new Intent().putExtra("noticeType", 200).putExtra("fromtype", 3).putExtra("sendUser", "zhangsan,wangwu")).setup().get();
        ((TextView) a.findViewById(R.id.edit_tongzhi)).setText("盘点通知");
        ((TextView) a.findViewById(R.id.edit_content)).setText("周五盘点库房");
        a.findViewById(R.id.title_layout_leftRel_back).performClick();
        confirm(); // keep it as a draft

        MessageofMoreActivity hub = Robolectric.buildActivity(MessageofMoreActivity.class).setup().get();
        hub.findViewById(R.id.wofachude).performClick();
        idle();
        ListView mine = (ListView) hub.findViewById(R.id.lv_message_right);
        NewSendMessageActivity draft = openRow(hub, mine, mine.getHeaderViewsCount(), NewSendMessageActivity.class);
        assertEquals("周五盘点库房", ((TextView) draft.findViewById(R.id.edit_content)).getText().toString());
        draft.findViewById(R.id.title_layout_rightRel_send).performClick();
        confirm();
        Notice sent = QIhuaAPP.getInstance().dbSevice().getNoticeByType(2, 1).get(0);
        assertEquals("0|0|101,103", sent.draftflag + "|" + sent.SendStatus + "|" + sent.recvusers);
    }

    /** The position of the messages tab's row showing content. */
    private static int row(ListView messages, String content) {
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            TextView text = messages.getAdapter().getView(i, null, messages).findViewById(R.id.txtContet);
            if (text != null && text.getText().toString().contains(content)) return i;
        }
        throw new AssertionError("no row " + content);
    }

    /** That row's unread badge ("" when none shows). */
    private static String badge(ListView messages, String content) {
        TextView red = messages.getAdapter().getView(row(messages, content), null, messages).findViewById(R.id.redNew);
        return red.getVisibility() == View.VISIBLE ? red.getText().toString() : "";
    }

    @Test
    public void readingANoticeClearsItsBadge() throws Exception {
        jni.DBExecSql("INSERT INTO qihua_noticeinfo(ServID,Type,Subject,Summary,URL,Senduser,sendname,SendFlag,SeeFlag,CreateTime)"
                + " VALUES(85,'2','停电通知','明日停电','n85.html','wangwu','王五','0','0','2026-12-16 08:00:00')");
        int id = QIhuaAPP.getInstance().dbSevice().getNoticeByServId(85).ID;
        jni.DBExecSql("INSERT INTO qihua_message(isservice,servicetype,msgid,content,crtime,seeflag) VALUES(1,2," + id + ",'停电通知','2026-12-16 08:00:00',0)");
        jni.HanderRecvMsg(100004, 0, 0, "", "", "");
        InformationActivity home = Robolectric.buildActivity(InformationActivity.class).setup().get();
        idle();
        ListView messages = (ListView) home.findViewById(R.id.listview);
        assertEquals("1", badge(messages, "停电通知"));

        MessageofMoreActivity hub = openRow(home, messages, row(messages, "停电通知"), MessageofMoreActivity.class);
        ListView got = (ListView) hub.findViewById(R.id.lv_message_left);
        openRow(hub, got, got.getHeaderViewsCount(), com.ixvivik.qihua.ui.WebViewActivity.class);
        assertEquals("", badge(messages, "停电通知"));
    }
}
