/*
 * Starts a conference from a confirmation screen fed a hand-built list of people, then opens its
 * chat from the meeting's title button. A sent message and an injected incoming one must both
 * appear in the list. Going back, the chat's result is passed into the meeting by hand, and
 * reopening the chat must carry both messages in its "msgs" extra, in the order they were sent.
 */
package com.ixvivik.qihua.contacts;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfUserMsg;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.ui.VideoConferencingChatMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The chat of a running conference, opened from its title button: my message goes out, a member's comes in, both stay. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceChatTest {

    @Test
    public void theConferenceChatSendsReceivesAndKeepsItsMessages() throws Exception {
        QihuaJni jni = signIn("src/test/resources/demo-server.sql", "13800000001", 7);
        // Each entry sets only Account and name, the two fields filled here for the "data" extra
        // the confirmation screen reads.
        ArrayList<SelectMeetingPerson> picked = new ArrayList<>();
        for (String[] p : new String[][] {{"zhangsan", "张三"}, {"wangwu", "王五"}}) {
            SelectMeetingPerson s = new SelectMeetingPerson();
            s.Account = p[0];
            s.name = p[1];
            picked.add(s);
        }
        ConfirmationMeetingInforAcitvity confirm = Robolectric.buildActivity(ConfirmationMeetingInforAcitvity.class,
                new Intent().putExtra("data", picked)).setup().get();
        tap(confirm, R.id.Meeting_btn);
        MeettingStarting meeting = next(MeettingStarting.class);

        tap(meeting, R.id.title_layout_rightRel);
        // Robolectric only records the started intent, so the chat activity is built from that
        // same intent.
        Intent open = shadowOf(meeting).getNextStartedActivity();
        ActivityController<VideoConferencingChatMessageActivity> c = Robolectric.buildActivity(VideoConferencingChatMessageActivity.class, open).setup();
        VideoConferencingChatMessageActivity chat = c.get();
        ((TextView) chat.findViewById(R.id.MsgEdit)).setText("大家好");
        tap(chat, R.id.txtSend);
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast())); // the members got it
        // Injects an incoming chat message from wangwu whose content is 收到.
        jni.HanderRecvMsg(100416, 0, 0, "wangwu", "收到", "");
        ListView list = (ListView) chat.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 3); // the pull-down header, then both messages

        tap(chat, R.id.back);
        // Robolectric does not return a result on its own, so the chat's result code and intent
        // are handed to the meeting here; the kept messages come back through this result.
        shadowOf(meeting).receiveResult(open, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        c.destroy();
        tap(meeting, R.id.title_layout_rightRel);
        // The unchecked cast reads the list the meeting now passes to the chat; index 0 is the
        // sent message and index 1 the received one.
        ArrayList<ConfUserMsg> kept = (ArrayList<ConfUserMsg>) shadowOf(meeting).getNextStartedActivity().getSerializableExtra("msgs");
        assertEquals("大家好 收到", kept.get(0).content + " " + kept.get(1).content);
    }
}
