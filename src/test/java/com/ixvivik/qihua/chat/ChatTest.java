/*
 * Exercises one-to-one and group chat as the first account in the stub server data, and holds the
 * helpers the other chat tests import. chatWith opens a chat from a colleague's card, send types
 * and taps send, row builds a list row past the header, and menu long-presses a bubble and taps a
 * popup button. Each test loads DATA and logs in, acts through views or through activity results
 * passed back by hand with receiveResult, then waits on qihua_message columns such as sendfail and
 * seeflag, because sending and receiving finish asynchronously.
 */
package com.ixvivik.qihua.chat;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.photo.ImageChooserActivity;
import com.ixvivik.qihua.stub.FileServer;
import com.ixvivik.qihua.stub.MediaStoreProvider;
import com.ixvivik.qihua.stub.Microphone;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.ui.ChatChooseUserActivity;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ForwardChoseContactActivity;
import com.ixvivik.qihua.ui.ForwardMsgActivity;
import com.ixvivik.qihua.ui.GroupSetting;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.ui.FileChooserManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Kept as an absolute path because its parent directory also serves as the picture folder and
     * as the source of photo.png.
     */
    static final File DATA = new File("src/test/resources/chat/chat-server.sql").getAbsoluteFile();

    /** Opens the chat with account from the colleague's card ("send message"). */
    static ChatMessageAcivity chatWith(String account) throws InterruptedException {
        // Opens the account's card and taps btnSend there; next then returns the chat activity
        // that the card started.
        tap(open(UserInforAcitvity.class, new Intent(RuntimeEnvironment.getApplication(), UserInforAcitvity.class).putExtra("UserInfor", account)), R.id.btnSend);
        return next(ChatMessageAcivity.class);
    }

    static void send(ChatMessageAcivity chat, String text) throws InterruptedException {
        // Typing has to come first, because txtSend is hidden while the input is empty.
        type(chat, R.id.MsgEdit, text);
        tap(chat, R.id.txtSend);
    }

    /** The chat's row at position (after the list's header), laid out. */
    static View row(ChatMessageAcivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.listview);
        // position counts from the first message, and the header offset is added here so callers
        // never add it themselves.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Long-presses the row's bubble (right: mine) and taps the menu's button. */
    static void menu(ChatMessageAcivity chat, int position, boolean mine, int button) throws InterruptedException {
        // assertTrue fails at once if the long click is not handled, since there would then be no
        // popup to read.
        assertTrue(row(chat, position).findViewById(mine ? R.id.layoutRightContent : R.id.layoutLeftContent).performLongClick());
        // The latest popup belongs to the application, so this read must come right after the long
        // press.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button));
    }


    @Test
    public void aTextReachesTheColleagueAndAnEmptyOneIsNotSent() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        assertEquals("李四", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(chat.findViewById(R.id.txtSend).isShown()); // nothing typed: no send button
        send(chat, "下午三点开会");
        // sendfail 0 means the server accepted the message.
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE content='下午三点开会' AND touser='lisi'")));
        // The input is cleared after a successful send.
        assertEquals("", ((TextView) chat.findViewById(R.id.MsgEdit)).getText().toString());
        assertEquals("下午三点开会", ((TextView) row(chat, 0).findViewById(R.id.txtRightMsg)).getText().toString());
        // The failure marker stays hidden for a delivered message.
        assertFalse(row(chat, 0).findViewById(R.id.ErrorRight1).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aSendToAnAccountOutsideTheDirectoryFailsAndIsResentWhenItIsBack() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        // a colleague the phone still lists, whom the server no longer has
        QihuaJni.getInstance(null).DBExecSql("INSERT INTO qihua_userinfo(UserID,Account,Name,Mobile) VALUES(109,'zhaoliu','赵六','13800000009')");
        QihuaJni.getInstance(null).DBExecSql("INSERT INTO qihua_employees(UserID,DeptID) VALUES(109,1)");
        ChatMessageAcivity chat = chatWith("zhaoliu");
        send(chat, "交接文档在哪");
        // sendfail turns to 1 because the server rejects the account. The row then shows
        // ErrorRight1.
        waitFor(() -> "1".equals(value("SELECT sendfail FROM qihua_message WHERE touser='zhaoliu'")));
        assertEquals(View.VISIBLE, row(chat, 0).findViewById(R.id.ErrorRight1).getVisibility());

        // qihua.server now points at a copy of the data with 赵六 added, so the resend can succeed.
        System.setProperty("qihua.server", writeBack());
        // btnRest in the bubble's menu sends the failed message again, and the same row then
        // clears its marker.
        menu(chat, 0, true, R.id.btnRest);
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE touser='zhaoliu'")));
        assertEquals(View.GONE, row(chat, 0).findViewById(R.id.ErrorRight1).getVisibility());
    }

    /** The server data again, now with 赵六 in the directory. */
    private static String writeBack() throws Exception {
        // A temp file is used so DATA itself stays unchanged for the other tests.
        File f = File.createTempFile("chat-server", ".sql");
        // One INSERT is appended to the original text. Both reading and writing use UTF-8, so the
        // Chinese name survives.
        Files.write(f.toPath(), (new String(Files.readAllBytes(DATA.toPath()), "UTF-8")
                + "INSERT INTO qihua_userinfo(CompID,UserID,Account,Name,Mobile) VALUES(7,109,'zhaoliu','赵六','13800000009');\n").getBytes("UTF-8"));
        return f.getPath();
    }

    @Test
    public void aFileIsUploadedToTheFileServer() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("wangwu");
        // The document is written into the app's files dir, then returned below as a file Uri, as
        // if the chooser had picked it.
        File doc = new File(RuntimeEnvironment.getApplication().getFilesDir(), "周报.txt");
        Files.write(doc.toPath(), "本周完成了聊天".getBytes("UTF-8"));
        tap(chat.findViewById(R.id.BtnOpenFilefoler_0));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The chooser is only checked as the target, never run; its result is passed in by hand on
        // the next line.
        assertEquals(FileChooserManageActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        waitFor(() -> "发送文件成功".equals(ShadowToast.getTextOfLatestToast()));
        String name = value("SELECT content FROM qihua_message WHERE msgtype=5 AND touser='wangwu' AND sendfail=0");
        // Comparing bytes checks the whole path from the local file to the stub file server's
        // copy.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(FileServer.file(name).toPath()));
        // The bubble shows the file's own name, while content holds the name used on the file
        // server.
        assertEquals("周报.txt", ((TextView) row(chat, 0).findViewById(R.id.tv_filename_right)).getText().toString());
    }

    @Test
    public void aPictureFromThePickerIsSentWithItsSize() throws Exception {
        data(DATA.getPath());
        // The media provider and the qihua.pictures folder are set before login, so the picker
        // lists photo.png from DATA's folder.
        MediaStoreProvider.install();
        System.setProperty("qihua.pictures", DATA.getParent());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        tap(chat.findViewById(R.id.btnPhoto));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ImageChooserActivity picker = open(ImageChooserActivity.class, pick);
        GridView grid = (GridView) picker.findViewById(R.id.child_grid);
        waitFor(() -> grid.getCount() == 2); // the camera, then photo.png
        // Item 0 is the camera, so item 1 selects photo.png, and txtPlus then confirms the pick.
        tap(grid.getAdapter().getView(1, null, grid));
        tap(picker.findViewById(R.id.txtPlus));
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> "发送图片成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stored size is the picture's own width by height, 64x48.
        assertEquals("64x48", value("SELECT imageSize FROM qihua_message WHERE msgtype=6 AND touser='lisi' AND sendfail=0"));
        waitFor(() -> { // shown in my bubble: photo.png is 64x48, the placeholder 24x24
            Drawable d = ((ImageView) row(chat, 0).findViewById(R.id.imgRightMsg)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void emojiGoInAndComeOutOfTheText() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        TextView input = (TextView) chat.findViewById(R.id.MsgEdit);
        tap(chat.findViewById(R.id.biaoqing));
        GridView emoji = (GridView) chat.findViewById(android.R.id.list);
        assertTrue(emoji.isShown());
        // Positions 1 and 5 each add one emoji, and each emoji is a surrogate pair of two chars.
        emoji.performItemClick(null, 1, 1);
        emoji.performItemClick(null, 5, 5);
        assertEquals("\uD83D\uDE01\uD83D\uDE05", input.getText().toString());
        // button1 removes the whole last emoji, both chars of its pair, and leaves the first one.
        tap(chat.findViewById(android.R.id.button1));
        assertEquals("\uD83D\uDE01", input.getText().toString());
    }

    @Test
    public void aHeldPressRecordsAVoiceClipThatGoesOutAsMp3() throws Exception {
        data(DATA.getPath());
        // The microphone stub is installed before login.
        Microphone.install();
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        tap(chat.findViewById(R.id.voice));
        idle(1100); // the press-to-talk button ignores presses within a second of the last
        View talk = chat.findViewById(R.id.chat_bottom_Play);
        // Holding for 2.5 s is stored below as duration 2.
        hold(talk, 2500);
        waitFor(() -> "发送音频文件成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", value("SELECT duration FROM qihua_message WHERE msgtype=7 AND sendfail=0"));
        byte[] mp3 = Files.readAllBytes(FileServer.file(value("SELECT content FROM qihua_message WHERE msgtype=7")).toPath());
        assertTrue(mp3.length > 1000);
        // Together with the next check, this tests the 11 set bits of MPEG frame sync: all 8 bits
        // of the first byte, then the top three bits of the second byte. A length over 1000 rules
        // out an almost empty file.
        assertEquals(0xFF, mp3[0] & 0xFF); // an MPEG audio frame starts here
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void aMessageIsForwardedToAColleaguePickedInTheCompanyTree() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        send(chat, "材料转给王五");
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE touser='lisi'")));
        menu(chat, 0, true, R.id.btnForward);
        ForwardMsgActivity forward = open(ForwardMsgActivity.class, started(ForwardMsgActivity.class));
        tap(forward.findViewById(R.id.select_contact));
        ForwardChoseContactActivity tree = open(ForwardChoseContactActivity.class, started(ForwardChoseContactActivity.class));
        ListView people = (ListView) tree.findViewById(R.id.contactListView);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2); // the company, 办公室
        tap(people.getAdapter().getView(1, null, people)); // opens 办公室: 张三, 李四, 王五
        // After 办公室 opens, the list holds the two earlier rows and then three people, so position
        // 4 is 王五.
        tap(people.getAdapter().getView(4, null, people));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok)); // "send to 王五?"
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE touser='wangwu' AND content='材料转给王五'")));
    }

    @Test
    public void membersPickedForAnAtMentionGoIntoTheText() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = open(ChatMessageAcivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatMessageAcivity.class)
                .putExtra("ChatGroup", QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont("g31")));
        EditText input = (EditText) chat.findViewById(R.id.MsgEdit);
        // Appending @ straight to the Editable is enough for the chat to start the member picker
        // for a result.
        input.getText().append("@");
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        ChatChooseUserActivity members = open(ChatChooseUserActivity.class, pick);
        ListView list = (ListView) members.findViewById(R.id.searchlistview);
        waitFor(() -> list.getAdapter().getCount() == 4); // all members, 张三, 李四, 王五
        // In the member list, position 0 is all members, 1 is 张三 and 2 is 李四.
        tap(list.getAdapter().getView(2, null, list).findViewById(R.id.Check1));
        tap(members.findViewById(R.id.choose_BtnYes));
        shadowOf(chat).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The typed @ is kept and the chosen name plus a space follow it, so the text holds just
        // one @.
        assertEquals("@李四 ", input.getText().toString());
    }

    @Test
    public void anUnsentTextIsKeptForTheNextVisit() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("wangwu");
        ((TextView) chat.findViewById(R.id.MsgEdit)).setText("周五前交报告");
        // Back is sent through onKeyDown, and idle(50) lets the chat close before chatWith opens a
        // new one.
        chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(50);
        // The new chat with wangwu opens with the unsent text already in its input.
        assertEquals("周五前交报告", ((TextView) chatWith("wangwu").findViewById(R.id.MsgEdit)).getText().toString());
    }

    @Test
    public void theHistoryIsSearchedFromTheChatSettings() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        send(chat, "预算表在共享盘");
        send(chat, "明天见");
        tap(chat.findViewById(R.id.imgMore));
        // imgMore opens GroupSetting for a result, even in a one-to-one chat.
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        GroupSetting setting = open(GroupSetting.class, settings);
        tap(setting.findViewById(R.id.setting_seeMessage));
        // Passing the setting_seeMessage result back puts the chat into search mode, with EdSeach
        // shown.
        shadowOf(chat).receiveResult(settings, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertTrue(chat.findViewById(R.id.EdSeach).isShown());
        ((TextView) chat.findViewById(R.id.EdSeach)).setText("预算");
        ListView hits = (ListView) chat.findViewById(R.id.listview_Seach);
        // Only one of the two sent texts contains 预算, so there is exactly one hit.
        assertEquals(1, hits.getAdapter().getCount());
        assertEquals("预算表在共享盘", ((TextView) hits.getAdapter().getView(0, null, hits).findViewById(R.id.txtContent)).getText().toString());
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0); // a hit brings back the back button and the input bar
        assertEquals(View.VISIBLE, chat.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_bottom_layout).getVisibility());
        // Sending after leaving search proves the input bar works again.
        send(chat, "接着说");
        waitFor(() -> "0".equals(value("SELECT sendfail FROM qihua_message WHERE content='接着说' AND touser='lisi'")));
    }

    @Test
    public void aReceivedFileIsShownAndDownloadedFromTheFileServer() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        // what the server stores and reports when 李四 sends a file that it holds (photo.png, beside the server data)
        QihuaJni jni = QihuaJni.getInstance(null);
        // msgtype 5 marks a file. content names the copy on the file server, filepath is the name
        // shown to the user, and filesize 157 is the byte count the download must reach.
        jni.DBExecSql("INSERT INTO qihua_message(ID,totype,touser,fromuser,account,content,msgtype,filepath,filesize,sendtime,crtime,msgid)"
                + " VALUES(700,0,'zhangsan','lisi','lisi','photo.png',5,'现场.png',157,datetime('now'),datetime('now'),41)");
        // The sender is left empty, so the chat has to find the message by its id alone.
        jni.HanderRecvMsg(100203, 0, 700, "", "", "");
        waitFor(() -> "1".equals(value("SELECT seeflag FROM qihua_message WHERE ID=700")));
        View row = row(chat, 0);
        assertEquals("现场.png", ((TextView) row.findViewById(R.id.tv_filename_left)).getText().toString());
        tap(row.findViewById(R.id.layoutLeftContent));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok)); // "not on Wi-Fi: download anyway?"
        // The wait also checks the size, so a partly written file does not pass.
        waitFor(() -> value("SELECT localpath FROM qihua_message WHERE ID=700") != null
                && new File(value("SELECT localpath FROM qihua_message WHERE ID=700")).length() == 157);
        assertArrayEquals(Files.readAllBytes(new File(DATA.getParentFile(), "photo.png").toPath()),
                Files.readAllBytes(new File(value("SELECT localpath FROM qihua_message WHERE ID=700")).toPath()));
    }

    @Test
    public void aMessageIsCopiedCollectedRevokedAndDeleted() throws Exception {
        data(DATA.getPath());
        login("13800000001", "pass1234");
        ChatMessageAcivity chat = chatWith("lisi");
        send(chat, "第一条");
        send(chat, "第二条");
        // Waits until no message has a nonzero sendfail, which means both texts have been
        // delivered.
        waitFor(() -> "0".equals(value("SELECT count(*) FROM qihua_message WHERE sendfail<>0")));
        menu(chat, 0, true, R.id.btnCopy);
        // Reads the clipboard through the older android.text.ClipboardManager, whose getText
        // returns the copied text.
        assertEquals("第一条", ((android.text.ClipboardManager) chat.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        menu(chat, 0, true, R.id.btnCollect);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("第一条", value("SELECT content FROM qihua_collect WHERE relationacc='zhangsan'"));
        // Collecting the same message a second time gives a different toast instead of adding a
        // new row.
        menu(chat, 0, true, R.id.btnCollect);
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        // Withdrawing removes the row for 第二条 from the database.
        menu(chat, 1, true, R.id.btnWithdraw);
        waitFor(() -> value("SELECT ID FROM qihua_message WHERE content='第二条'") == null);
        idle(50);
        // One is subtracted for the header, which leaves only 第一条 in the list.
        assertEquals(1, ((android.widget.ListView) chat.findViewById(R.id.listview)).getAdapter().getCount() - 1);

        menu(chat, 0, true, R.id.btnDelete);
        // The delete takes effect with no confirmation and no wait: the row is gone right after
        // the tap.
        assertNull(value("SELECT ID FROM qihua_message WHERE content='第一条'"));
        // Deleting the message leaves its collected copy in qihua_collect.
        assertNotNull(value("SELECT id FROM qihua_collect"));
    }
}
