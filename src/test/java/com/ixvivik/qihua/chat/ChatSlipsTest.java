package com.ixvivik.qihua.chat;

import static com.ixvivik.qihua.AppRun.*;
import static com.ixvivik.qihua.chat.ChatTest.DATA;
import static com.ixvivik.qihua.chat.ChatTest.chatWith;
import static com.ixvivik.qihua.chat.ChatTest.row;
import static com.ixvivik.qihua.chat.ChatTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.photo.ImageChooserActivity;
import com.ixvivik.qihua.stub.MediaStoreProvider;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.FFmpegRecorderActivity;
import com.ixvivik.qihua.ui.GroupSetting;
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
        ChatMessageAcivity chat = open(ChatMessageAcivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class)
                .putExtra("ChatGroup", QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont("g31")));
        QihuaJni.getInstance(null).HanderRecvMsg(100302, 0, 0, "g32", "运维组", "");
        idle(100);
        assertFalse(chat.isFinishing());
        QihuaJni.getInstance(null).HanderRecvMsg(100302, 0, 0, "g31", "项目组", "");
        waitFor(chat::isFinishing);
    }

    @Test
    public void aSearchHitBringsBackTheBackButtonAndTheInputBar() throws Exception {
        data("src/test/resources/chat/chat-server.sql");
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        send(chat, "预算表在共享盘");
        tap(chat.findViewById(R.id.imgMore));
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupSetting setting = open(GroupSetting.class, settings);
        tap(setting.findViewById(R.id.setting_seeMessage));
        shadowOf(chat).receiveResult(settings, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        ((TextView) chat.findViewById(R.id.EdSeach)).setText("预算");
        ListView hits = (ListView) chat.findViewById(R.id.listview_Seach);
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_bottom_layout).getVisibility());
        send(chat, "接着说");
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE content='接着说' AND touser='lisi'")));
    }

    @Test
    public void myPictureIsShownInMyBubble() throws Exception {
        data("src/test/resources/chat/chat-server.sql");
        MediaStoreProvider.install();
        System.setProperty("qihua.pictures", DATA.getParent());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        tap(chat.findViewById(R.id.btnPhoto));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageChooserActivity picker = open(ImageChooserActivity.class, pick);
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);
        waitFor(() -> grid.getCount() == 2);
        tap(grid.getAdapter().getView(1, null, grid));
        tap(picker.findViewById(R.id.txtPlus));
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "发送图片成功".equals(ShadowToast.getTextOfLatestToast()));
        // photo.png is 64x48; the placeholder is 24x24
        waitFor(() -> {
            Drawable d = ((ImageView) row(chat, 0).findViewById(R.id.imgRightMsg)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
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
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        tap(camera.findViewById(R.id.start_button));
        tap(camera.findViewById(R.id.imgCom));
        shadowOf(chat).receiveResult(rec, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        waitFor(() -> "发送视频文件成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> ((ImageView) row(chat, 0).findViewById(R.id.imgRightVideoPlay)).getDrawable() instanceof BitmapDrawable);
        String video = new File(value("SELECT localpath FROM qihua_message WHERE msgtype=8")).getName();
        assertTrue(new File(Constent.VIDEO_COVER_PATH, video.substring(0, video.lastIndexOf('.')) + ".jpg").length() > 0);
    }
}
