/*
 * Robolectric tests that drive the settings tab of a logged-in session against a server seeded
 * from settings-server.sql. Each test adds its own rows or files to that seed first. Every step
 * goes through the static AppRun helpers: seeding the server, logging in, tapping views, taking
 * the next started activity, waiting for a toast and idling the looper. The private settings
 * helper runs the seed, the login and the settings-tab tap in that order. A test that must write
 * server files or create a service before the tab opens calls server and login itself instead.
 */
package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.MyDialogActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.set.MyEquipmentActivity;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MDownloadService;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.ui.AboutActivity;
import com.ixvivik.qihua.ui.AssistActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.ProductBriefActivity;
import com.ixvivik.qihua.ui.VersionUpdateActivity;
import com.ixvivik.qihua.ui.WarnActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** My devices, the update, the error log, about, clearing records and changing the login mobile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The server is seeded before login because login talks to that server. The home screen comes
     * back with the settings tab already selected.
     */
    private static InformationActivity settings(String sql) throws Exception {
        server(sql);
        InformationActivity home = login("13800000002", "pass1234");
        tap(home, R.id.home_tab_set);
        return home;
    }

    /** The row of the device list whose name starts with name. */
    private static View row(ListView list, String name) {
        ListAdapter a = list.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            // Each position's view is asked of the adapter with no view to reuse, so the lookup
            // does not depend on the list having been laid out. Callers look a row up again after
            // every click, so they always read the adapter's current data.
            View v = a.getView(p, null, list);
            TextView t = (TextView) v.findViewById(R.id.equipment_name);
            if (t != null && t.getText().toString().startsWith(name)) {
                return v;
            }
        }
        // Null when no row matches. The first lookup in the test wraps this in assertNotNull, so a
        // missing row fails there.
        return null;
    }

    @Test
    public void myDevicesListsThemAndBlocksOne() throws Exception {
        InformationActivity home = settings(read("src/test/resources/settings-server.sql"));
        // The messages tab is opened first so the client banner can be seen present here and
        // absent at the end of the test.
        tap(home, R.id.home_tab_message);
        waitFor(() -> shown(home, R.id.client_login_root)); // the messages tab's banner: the PC client is logged in
        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_layout_wdsb);
        MyEquipmentActivity devices = next(MyEquipmentActivity.class);
        // The device list loads after the screen opens, so the looper runs before any row is
        // looked up; the same wait follows each click.
        idle(200);
        ListView list = (ListView) devices.findViewById(R.id.lv_my_equipment);
        assertNotNull(row(list, "Acer Liquid"));
        assertEquals(View.GONE, row(list, "robolectric").findViewById(R.id.equipment_black).getVisibility());
        // The first click must add the blocked suffix to that row's time text. A second click on
        // the same button must put the button's label back to the block wording.
        row(list, "Windows 10").findViewById(R.id.equipment_black).performClick();
        idle(200);
        assertTrue(((TextView) row(list, "Windows 10").findViewById(R.id.equipment_time)).getText().toString().endsWith("已禁止登录"));
        row(list, "Windows 10").findViewById(R.id.equipment_black).performClick();
        idle(200);
        assertEquals("禁止登录", ((TextView) row(list, "Windows 10").findViewById(R.id.equipment_black)).getText().toString());
        tap(home, R.id.home_tab_message);
        assertFalse(shown(home, R.id.client_login_root)); // the refused PC client was logged out
    }

    @Test
    public void checkForAnUpdateAndDownloadIt() throws Exception {
        // The 200000-byte package is filled from Random with seed 1, so it is the same on every
        // run. The byte-for-byte check at the end compares the installed file against it.
        byte[] pkg = new byte[200000];
        new Random(1).nextBytes(pkg);
        // The added versions row offers version 3850 with mustupdate 0 and the description the
        // prompt must show. The returned directory is where the package file is written, under the
        // name the row gives.
        File dir = server(read("src/test/resources/settings-server.sql") + "INSERT INTO versions(version,package,mustupdate,description) VALUES(3850,'app-3850.apk',0,'更快的同步');\n");
        Files.write(new File(dir, "app-3850.apk").toPath(), pkg);
        InformationActivity home = login("13800000002", "pass1234");
        Robolectric.buildService(MyService.class).create();
        tap(home, R.id.home_tab_set);
        tap(home, R.id.set_layout_renewRel);
        Intent in = null;
        // Polls the record of started services for at most 100 rounds of 10 ms each. Any intent
        // that is not for MDownloadService is dropped, and the loop stops at the first one that
        // is.
        for (int i = 0; i < 100 && (in == null || !MDownloadService.class.getName().equals(in.getComponent().getClassName())); i++) {
            idle(10);
            in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        tap(home, R.id.home_tab_message);
        tap(home, R.id.home_tab_set);
        assertTrue(home.findViewById(R.id.update_red).isShown()); // the newer version waits
        // Robolectric only records started services and does not run them, so the captured intent
        // is used to build MDownloadService by hand. It is then given a start command with flags 0
        // and start id 1.
        Robolectric.buildService(MDownloadService.class, in).create().startCommand(0, 1);
        MyDialogActivity prompt = next(MyDialogActivity.class);
        assertEquals("更快的同步", text(prompt, R.id.tv_message));
        tap(prompt, R.id.bt_ok);
        // The latest dialog may or may not carry an OK button. It is clicked only when present, so
        // the download goes ahead either way.
        Dialog mobileData = ShadowDialog.getLatestDialog();
        if (mobileData.findViewById(R.id.alertDialog_ok) != null) {
            mobileData.findViewById(R.id.alertDialog_ok).performClick();
        }
        until(() -> "文件下载完成".equals(toast()));
        // The install is checked through the next started activity. Its MIME type must be the APK
        // type, and the file its data URI names must hold exactly the bytes of pkg.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(pkg, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void withNoNewerVersionTheUpdatePageSaysSo() throws Exception {
        // Only a 3849 row is added, against 3850 in the download test. Here the update page, the
        // settings check and the red dot must all report that there is no newer version.
        InformationActivity home = settings(read("src/test/resources/settings-server.sql") + "INSERT INTO versions(version,package) VALUES(3849,'app-3849.apk');\n");
        tap(home, R.id.set_layout_aboutRel);
        AboutActivity about = next(AboutActivity.class);
        tap(about, R.id.show_versionName);
        VersionUpdateActivity page = next(VersionUpdateActivity.class);
        idle(200);
        assertTrue(page.findViewById(R.id.versionupdate_layout_noNewVersionText).isShown());
        assertFalse(page.findViewById(R.id.versionupdate_layout_hasNewVersionRel).isShown());
        tap(home, R.id.set_layout_renewRel); // the settings tab's own check
        until(() -> "当前是最新版本".equals(toast()));
        tap(home, R.id.home_tab_message);
        tap(home, R.id.home_tab_set);
        assertFalse(home.findViewById(R.id.update_red).isShown());
        // The test still holds about, so its rows can be tapped after the home checks; each opened
        // page is checked only by its title.
        tap(about, R.id.about_layout_introRel);
        assertEquals("产品简介", text(next(ProductBriefActivity.class), R.id.title_layout_title));
        tap(about, R.id.about_layout_officialWebsiteRel);
        assertEquals("官网", text(next(WebViewActivity.class), R.id.title_layout_title));
    }

    @Test
    public void uploadTheErrorLog() throws Exception {
        InformationActivity home = settings(read("src/test/resources/settings-server.sql"));
        // A one-line error log is written under Constent.LogPath, with its folder created first,
        // so the upload has something to send.
        File log = new File(Constent.LogPath, "errorlog.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "java.lang.IllegalStateException: test\n".getBytes("UTF-8"));
        tap(home, R.id.set_layout_uploaderrFile);
        until(() -> "上传成功".equals(toast()));
        assertEquals("上传成功", toast());
        // A successful upload deletes the log, which is why the second tap below has nothing to
        // report.
        assertFalse(log.exists());
        Thread.sleep(1100); // the tab ignores a second tap within a second
        tap(home, R.id.set_layout_uploaderrFile);
        assertEquals("没有信息可以上报", toast());
    }

    @Test
    public void clearChatRecords() throws Exception {
        InformationActivity home = settings(read("src/test/resources/settings-server.sql"));
        QihuaJni jni = QihuaJni.getInstance(null);
        // The message row goes straight into the local database through the JNI handle, and the
        // handle returned by DBExecSql is released.
        jni.DBRelease(jni.DBExecSql("INSERT INTO qihua_message(totype,touser,fromuser,account,content) VALUES(0,'lisi','zhangsan','zhangsan','hi')"));
        tap(home, R.id.set_layout_assistRel);
        AssistActivity assist = next(AssistActivity.class);
        tap(assist, R.id.assist_layout_chatRel);
        // Records are cleared only after the confirm dialog's OK is clicked. The count query must
        // then read 0 at row 0, column 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_ok).performClick();
        idle(100);
        long h = jni.DBExecSql("SELECT count(*) FROM qihua_message");
        assertEquals(0, jni.DBGetIntValue(h, 0, 0));
    }

    @Test
    public void changeTheLoginMobile() throws Exception {
        InformationActivity home = settings(read("src/test/resources/settings-server.sql"));
        tap(home, R.id.rl);
        PersonalInfoActivity me = next(PersonalInfoActivity.class);
        tap(me, R.id.llMobile);
        WarnActivity warn = next(WarnActivity.class);
        assertEquals("13800000002", text(warn, R.id.name_mobile));
        tap(warn, R.id.exit);
        // WarnActivity starts the password screen for a result. Robolectric does not return
        // results by itself, so the test opens the screen from the captured intent and passes its
        // result code back with no data.
        Intent in = started(PasswordAuthActivity.class);
        PasswordAuthActivity pw = open(PasswordAuthActivity.class, in);
        type(pw, R.id.password_edit, "pass1234");
        tap(pw, R.id.btn_ok);
        shadowOf(warn).receiveResult(in, shadowOf(pw).getResultCode(), null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextView) ask.findViewById(R.id.chatgroup_dialog_item_edit)).setText("13900000009");
        ask.findViewById(R.id.chatgroup_dialog_item_sureBtn).performClick();
        Intent relogin = started(MainActivity.class);
        assertEquals("13900000009", relogin.getStringExtra("tel"));
        assertEquals("13900000009", Save.getUserInforName(RuntimeEnvironment.getApplication()));
        open(MainActivity.class, relogin);
        next(InformationActivity.class);
        // After logging in again on the new number, the JNI layer must report user id 102.
        assertEquals(102, QihuaJni.getInstance(null).GetUserID());
    }
}
