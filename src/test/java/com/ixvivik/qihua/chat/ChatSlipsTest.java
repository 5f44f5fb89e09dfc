/*
 * Covers two chat cases: a group chat that reacts only to notices about its own group, and a sent
 * video whose bubble gets a cover image. Both tests load the stub server data and log in, then
 * drive the app through QihuaJni notices or through the recorder's result fed back to the chat.
 */
package com.ixvivik.qihua.chat;

import static com.ixvivik.qihua.AppRun.*;
import static com.ixvivik.qihua.chat.ChatTest.chatWith;
import static com.ixvivik.qihua.chat.ChatTest.row;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.FFmpegRecorderActivity;
import com.ixvivik.qihua.utils.Constent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatSlipsTest {

    @Test
    public void anotherGroupDissolvedLeavesTheOpenGroupChat() throws Exception {
        data("src/test/resources/chat/chat-server.sql");
        login("13800000001", "pass1234");
        // The group chat is opened from a ChatGroup extra read from the local database, so g31
        // must exist there after login.
        ChatMessageAcivity chat = open(ChatMessageAcivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class)
                .putExtra("ChatGroup", QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont("g31")));
        // A notice naming g32 must leave the g31 chat open, and idle(100) gives the chat time to
        // react before the check.
        QihuaJni.getInstance(null).HanderRecvMsg(100302, 0, 0, "g32", "运维组", "");
        idle(100);
        assertFalse(chat.isFinishing());
        QihuaJni.getInstance(null).HanderRecvMsg(100302, 0, 0, "g31", "项目组", "");
        // The same notice naming g31 finishes the chat, so the chat tells notices apart by group
        // account.
        waitFor(chat::isFinishing);
    }

    @Test
    public void aSentVideoBubbleHasItsCover() throws Exception {
        data("src/test/resources/chat/chat-server.sql");
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        tap(chat.findViewById(R.id.BtnVideo));
        Intent rec = shadowOf(chat).getNextStartedActivityForResult().intent;
        FFmpegRecorderActivity camera = open(FFmpegRecorderActivity.class, rec);
        tap(camera.findViewById(R.id.start_button));
        // One second of recording is enough here, because this test checks the cover, not the
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tap(camera.findViewById(R.id.start_button));
        tap(camera.findViewById(R.id.imgCom));
        shadowOf(chat).receiveResult(rec, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor(() -> "发送视频文件成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for a BitmapDrawable on the play view means the cover bitmap has been set on the
        // bubble.
        waitFor(() -> ((ImageView) row(chat, 0).findViewById(R.id.imgRightVideoPlay)).getDrawable() instanceof BitmapDrawable);
        String video = new File(value("SELECT localpath FROM qihua_message WHERE msgtype=8")).getName();
        // The cover takes the video's file name with its extension swapped for .jpg and lives in
        // VIDEO_COVER_PATH; for example, a.mp4 gives a.jpg. The name must contain a dot, or
        // substring throws. A length above 0 shows the cover was written.
        assertTrue(new File(Constent.VIDEO_COVER_PATH, video.substring(0, video.lastIndexOf('.')) + ".jpg").length() > 0);
    }
}
