/*
 * Runs chat scenarios against the stub server data in ChatTest.DATA, logged in as 13800000001,
 * using the helpers from AppRun and ChatTest. Incoming messages are simulated by receive: it
 * inserts a row addressed to zhangsan into qihua_message, then calls HanderRecvMsg with that row's
 * id so the open chat or the home list picks it up. Sending and receiving finish asynchronously,
 * so each test waits on database columns or on views before it asserts. Two tests clear
 * chatMessageListener before logging in, so that receive reaches the home screen rather than a
 * chat left over from an earlier test.
 */
package com.ixvivik.qihua.chat;

import static com.ixvivik.qihua.AppRun.*;
import static com.ixvivik.qihua.chat.ChatTest.chatWith;
import static com.ixvivik.qihua.chat.ChatTest.menu;
import static com.ixvivik.qihua.chat.ChatTest.row;
import static com.ixvivik.qihua.chat.ChatTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.stub.FileServer;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ChatMessageGalleryActivity;
import com.ixvivik.qihua.ui.FFmpegRecorderActivity;
import com.ixvivik.qihua.ui.ForwardChoseGroupActivity;
import com.ixvivik.qihua.ui.ForwardMsgActivity;
import com.ixvivik.qihua.ui.InformationActivity;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Chat jobs as 张三 of the chat's server data: a video, a forward to a group, what reaches me, the picture gallery. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /** What the server stores and reports when 李四 sends a message of that type. */
    private static void receive(int id, String content, int msgtype) {
        // Uses lisi as the sender, the same account that chatWith opens in most of these tests.
        receive("lisi", id, content, msgtype);
    }

    /** The same from another sender. */
    private static void receive(String from, int id, String content, int msgtype) {
        QihuaJni jni = QihuaJni.getInstance(null);
        // Every row gets duration 3, imageSize 64x48 and seeflag 0. So a voice row shows 3
        // seconds, and a chat that displays the row has to turn seeflag to 1. content and from are
        // pasted into the SQL as they are, so they must not contain quotes.
        jni.DBExecSql("INSERT INTO qihua_message(ID,totype,touser,fromuser,account,content,msgtype,duration,imageSize,seeflag,sendtime,crtime)"
                + " VALUES(" + id + ",0,'zhangsan','" + from + "','" + from + "','" + content + "'," + msgtype + ",3,'64x48',0,datetime('now'),datetime('now'))");
        // The insert comes before this call, so the row already exists when the app looks up the
        // id passed as the third argument.
        jni.HanderRecvMsg(100203, 0, id, from, "", "");
    }

    @Test
    public void aVideoIsRecordedAndSent() throws Exception {
        data(ChatTest.DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        tap(chat.findViewById(R.id.BtnVideo));
        // The video button starts the recorder for a result. The intent is kept so the result can
        // later be paired with this request.
        Intent rec = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The recorder is built from that intent, so it sees the extras the chat passed.
        ActivityController<FFmpegRecorderActivity> c = Robolectric.buildActivity(FFmpegRecorderActivity.class, rec).setup();
        tap(c.get().findViewById(R.id.start_button));
        // Two seconds of main-looper time between start and stop become the recording's length.
        // The last assertion expects about 2.0 s of track duration, within 0.1.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        tap(c.get().findViewById(R.id.start_button));
        tap(c.get().findViewById(R.id.imgCom));
        // Passing the recorder's result code and intent into the chat starts the upload, as if
        // Android had returned from the recorder.
        shadowOf(chat).receiveResult(rec, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.pause().stop().destroy(); // the camera is released, as Android does once the screen has finished
        waitFor(() -> "发送视频文件成功".equals(toast()));
        // content holds the name used on the file server, and FileServer.file turns it into the
        // stub server's copy. sendfail=0 limits the query to a delivered row.
        File sent = FileServer.file(value("SELECT content FROM qihua_message WHERE msgtype=8 AND touser='lisi' AND sendfail=0"));
        // jcodec parses the MP4 container to read the video track's duration, so the upload must
        // be a valid MP4 and not just a non-empty file.
        DemuxerTrackMeta meta = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(sent)).getVideoTrack().getMeta();
        assertEquals(2.0, meta.getTotalDuration(), 0.1);
    }

    @Test
    public void aMessageIsForwardedToAGroup() throws Exception {
        data(ChatTest.DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        send(chat, "周报请大家看");
        // The forward waits until the text is confirmed delivered.
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE touser='lisi'")));
        // Position 0 is the only row and it is mine, so the right-hand bubble is the one
        // long-pressed.
        menu(chat, 0, true, R.id.btnForward);
        ForwardMsgActivity forward = next(ForwardMsgActivity.class);
        tap(forward.findViewById(R.id.select_group));
        ForwardChoseGroupActivity groups = next(ForwardChoseGroupActivity.class);
        ListView list = (ListView) groups.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1); // 项目组
        // A click at position 0 with no view picks the single group. The query below expects it to
        // be g31 with totype 1.
        list.performItemClick(null, 0, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok)); // "send to 项目组?"
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE totype=1 AND touser='g31' AND content='周报请大家看'")));
        // The group chooser finishes once the forward is confirmed.
        assertTrue(groups.isFinishing());
    }

    @Test
    public void aTextAPictureAndAVoiceClipReachTheOpenChat() throws Exception {
        data(ChatTest.DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        receive(701, "收到请回复", 0);
        receive(702, "photo.png", 6);
        receive(703, "voice.mp3", 7);
        // min(seeflag) is 1 only when both 701 and 702 are marked seen, which means the open chat
        // has loaded them.
        waitFor(() -> "1".equals(value("SELECT min(seeflag) FROM qihua_message WHERE ID IN (701,702)")));
        assertEquals("收到请回复", ((TextView) row(chat, 0).findViewById(R.id.txtLeftMsg)).getText().toString());
        assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.imgLeftMsg).getVisibility());
        // The Lefttime label shows the duration 3 stored by receive, followed by a double quote.
        assertEquals("3\"", ((TextView) row(chat, 2).findViewById(R.id.Lefttime)).getText().toString());
        assertEquals(View.VISIBLE, row(chat, 2).findViewById(R.id.LeftLayoutSound).getVisibility());
    }

    @Test
    public void messagesReachingTheHomeShowInItsRowAndBadge() throws Exception {
        data(ChatTest.DATA.getPath());
        QihuaJni.getInstance(null).chatMessageListener = null; // an earlier test's chat is gone, as Android destroys a closed one
        InformationActivity home = login("13800000001", "pass1234");
        ListView list = (ListView) home.findViewById(R.id.listview);
        receive(711, "收到请回复", 0);
        receive(712, "photo.png", 6);
        receive(713, "voice.mp3", 7);
        // Rows are found by name rather than by position, because the list order follows message
        // times.
        waitFor(() -> rowOf(list, "李四") != null);
        // The preview shows the last message, the voice clip, with its stored duration of 3.
        assertEquals("[音频]3秒", ((TextView) rowOf(list, "李四").findViewById(R.id.txtContet)).getText().toString());
        // Three messages from lisi give a row badge of 3. The home badge shows the same 3, so the
        // data must hold no other unread messages.
        assertEquals("3", ((TextView) rowOf(list, "李四").findViewById(R.id.redNew)).getText().toString());
        assertEquals("3", ((TextView) home.findViewById(R.id.home_unread)).getText().toString());
    }

    @Test
    public void aConversationDeletedFromTheHomeIsTheOneLongPressedThoughAMessageMovedIt() throws Exception {
        data(ChatTest.DATA.getPath());
        QihuaJni.getInstance(null).chatMessageListener = null;
        InformationActivity home = login("13800000001", "pass1234");
        ListView list = (ListView) home.findViewById(R.id.listview);
        receive(731, "周五开会", 0);
        receive("wangwu", 732, "图纸已发", 0);
        waitFor(() -> rowOf(list, "李四") != null && rowOf(list, "王五") != null);
        // Adapter positions include header rows, so every position below is offset by h.
        int h = list.getHeaderViewsCount();
        // Before the move, 李四 sits one row below the top, because 王五's message arrived later.
        assertEquals("李四", ((TextView) list.getAdapter().getView(h + 1, null, list).findViewById(R.id.txtName)).getText().toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, h + 1, h + 1); // 李四, below 王五
        receive(733, "改到周六", 0); // 李四 moves to the top while the question is open
        // Waits until the list has redrawn with 李四 on top, so confirm() acts only after the list
        // has changed under the open question.
        waitFor(() -> "李四".equals(((TextView) list.getAdapter().getView(h, null, list).findViewById(R.id.txtName)).getText().toString()));
        confirm();
        // Only lisi's messages are gone and wangwu's remains. So the delete follows the
        // conversation that was pressed, not whatever row now sits at h + 1.
        assertEquals(0, count("SELECT count(*) FROM qihua_message WHERE fromuser='lisi'"));
        assertEquals(1, count("SELECT count(*) FROM qihua_message WHERE fromuser='wangwu'"));
    }

    /** The conversation list's row of that name. */
    private static View rowOf(ListView list, String name) {
        // Only item rows between the headers and the footers are scanned. Each row is built by the
        // adapter for this check, and the method returns null when no txtName matches.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = (TextView) row.findViewById(R.id.txtName);
            if (t != null && name.equals(t.getText().toString())) return row;
        }
        return null;
    }

    @Test
    public void theGalleryPagesThroughTheChatsPictures() throws Exception {
        data(ChatTest.DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        receive(721, "photo.png", 6);
        receive(722, "photo.png", 6);
        // The count includes the list's header, so 3 means both pictures are in.
        waitFor(() -> ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount() == 3);
        // Row 1 is the second picture, so the gallery opens on it and shows 2/2.
        tap(row(chat, 1).findViewById(R.id.layoutLeftContent));
        ChatMessageGalleryActivity gallery = next(ChatMessageGalleryActivity.class);
        TextView title = (TextView) gallery.findViewById(R.id.tv_chat_message_gallery);
        assertEquals("2/2", title.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.viewpager_chat_messsage_gallery)).setCurrentItem(0);
        // Turning the pager to page 0 updates the title to the first of the two.
        assertEquals("1/2", title.getText().toString());
        tap(gallery.findViewById(R.id.back));
        assertTrue(gallery.isFinishing());
    }
}
