package com.ixvivik.qihua.chat;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.ScreenManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Signs in as 张三 on the chat's server data (src/test/resources/chat) and drives the chat screens. */
final class ChatRun {
    static final File DATA = new File("src/test/resources/chat/chat-server.sql").getAbsoluteFile();

    /** Names the chat's server data and drops what earlier tests left. */
    static void server() throws Exception {
        System.setProperty("qihua.server", DATA.getPath());
        QihuaJni jni = QihuaJni.getInstance(null);
        jni.releaseJniConnect();
        jni.callbackMap.clear();
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    static void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static Intent started(Class<?> cls) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            idle(10);
            Intent in;
            while ((in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (in.getComponent() != null && in.getComponent().getClassName().equals(cls.getName())) return in;
            }
        }
        fail(cls.getSimpleName() + " was not started");
        return null;
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) {
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    static void tap(View v) throws InterruptedException {
        assertTrue(v.performClick());
        idle(50);
    }

    /** Logs in as 张三 through the login screen and returns the home. */
    static InformationActivity login() throws InterruptedException {
        MainActivity m = open(MainActivity.class, new Intent());
        ((TextView) m.findViewById(R.id.userName)).setText("13800000001");
        ((TextView) m.findViewById(R.id.userPw)).setText("pass1234");
        tap(m.findViewById(R.id.get_code));
        String code = null;
        for (int i = 0; i < 200 && code == null; i++) {
            idle(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg != null && item.msg.startsWith("SMS to 13800000001:")) code = item.msg.substring(item.msg.length() - 6);
            }
        }
        ((TextView) m.findViewById(R.id.check_code)).setText(code);
        tap(m.findViewById(R.id.btnlogin));
        return open(InformationActivity.class, started(InformationActivity.class));
    }

    /** Opens the chat with account from the colleague's card ("send message"). */
    static ChatMessageAcivity chatWith(String account) throws InterruptedException {
        UserInforAcitvity card = open(UserInforAcitvity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInforAcitvity.class).putExtra("UserInfor", account));
        tap(card.findViewById(R.id.btnSend));
        return open(ChatMessageAcivity.class, started(ChatMessageAcivity.class));
    }

    static void send(ChatMessageAcivity chat, String text) throws InterruptedException {
        ((TextView) chat.findViewById(R.id.MsgEdit)).setText(text);
        tap(chat.findViewById(R.id.txtSend));
    }

    /** The chat's row at position (after the list's header), laid out. */
    static View row(ChatMessageAcivity chat, int position) {
        ListView list = (ListView) chat.findViewById(R.id.listview);
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Long-presses the row's bubble (right: mine) and taps the menu's button. */
    static void menu(ChatMessageAcivity chat, int position, boolean mine, int button) throws InterruptedException {
        assertTrue(row(chat, position).findViewById(mine ? R.id.layoutRightContent : R.id.layoutLeftContent).performLongClick());
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(menu.getContentView().findViewById(button));
    }

    /** One value of the local database. */
    static String value(String sql) {
        QihuaJni jni = QihuaJni.getInstance(null);
        long h = jni.DBExecSql(sql);
        try { return jni.DBGetRecordCount(h) == 0 ? null : jni.DBGetStrValue(h, 0, 0); } finally { jni.DBRelease(h); }
    }
}
