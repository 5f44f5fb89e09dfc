/*
 * Checks that group events raised through QihuaJni are shown by MyService as GroupNoticeDialog
 * messages while the app appears to be in front. The test fakes the login flag and a task list
 * topped by InformationActivity, then starts the service. It then injects two events in turn and
 * waits for each notice text.
 */
package com.ixvivik.qihua.groups;

import static com.ixvivik.qihua.AppRun.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.dialog.GroupNoticeDialog;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {

    /**
     * Returns the latest dialog's message only when that dialog is a showing GroupNoticeDialog,
     * and an empty string otherwise, so the waits below keep going while no notice, or a different
     * kind of dialog, is up.
     */
    private static String shownNotice() {
        return ShadowDialog.getLatestDialog() instanceof GroupNoticeDialog && ShadowDialog.getLatestDialog().isShowing()
                ? shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString() : "";
    }

    @Test
    public void theServiceShowsGroupEventsWhileTheAppIsInFront() throws Exception {
        signIn("src/test/resources/groups-server.sql", "13900000001", 21);
        QIhuaAPP app = QIhuaAPP.getInstance();
        Save.setLoginState(app, true); // as the login screen keeps it
        QihuaJni jni = QihuaJni.getInstance(app); // where the native library delivers its events
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, InformationActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The service is set up only after the login flag and the task list are in place.
        Robolectric.setupService(MyService.class);

        jni.HanderRecvMsg(100306, 0, 0, "g21a", "wangfang", "1"); // 王芳 took up my invitation
        // Each wait matches the exact message text, and the second event's notice must replace the
        // first as the latest dialog.
        waitFor(() -> shownNotice().equals("王芳同意加入群组周例会"));
        jni.HanderRecvMsg(100302, 0, 0, "g21a", "周例会", ""); // 李明 dissolved it
        waitFor(() -> shownNotice().equals("周例会群组已被群主解散"));
    }
}
