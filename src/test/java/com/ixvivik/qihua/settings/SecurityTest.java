/*
 * Robolectric tests for the settings tab's switches, the password change, wake protection and the
 * gesture lock; each test starts logged in with the settings tab open. Screens started for a
 * result are opened from their captured intent, and their result is handed back to the starter by
 * result, because Robolectric does not deliver results itself. draw sends one touch stream across
 * the grid, and the stored gesture lists the cells as (row,column) pairs; for example, cells
 * 0,3,6,7,8 are stored as (0,0),(1,0),(2,0),(2,1),(2,2). backFromBackground swaps the reported
 * running tasks between pause and resume so that home seems to come back from another app.
 */
package com.ixvivik.qihua.settings;

import static com.ixvivik.qihua.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.gesturelock.GesturePref;
import com.ixvivik.qihua.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.ui.AmendPasswordActivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The settings tab, change password, wake protection and the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private InformationActivity home;

    @Before
    public void setUp() throws Exception {
        server(read("src/test/resources/settings-server.sql"));
        home = login("13800000002", "pass1234");
        tap(home, R.id.home_tab_set);
    }

    private boolean checked(Activity a, int id) {
        // id must name a view that implements Checkable, or the cast throws.
        return ((Checkable) a.findViewById(id)).isChecked();
    }

    /** Hands the result of the finished screen child back to parent, which started it with in. */
    private static void result(Activity parent, Intent in, Activity child) throws InterruptedException {
        // The child's result code and result intent both go to the parent. The looper then runs
        // for 300 ms so the parent's follow-up work happens before the next assertion.
        shadowOf(parent).receiveResult(in, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(300);
    }

    /** Draws a finger over the 3x3 gesture grid v through the cells given as row*3+column. */
    static void draw(View v, int... cells) throws InterruptedException {
        // The cell size is a third of the view's width and is used for rows too, so the grid is
        // taken as square. For example, on a 300-pixel view cell 5 is row 1, column 2, touched at
        // x 250 and y 150.
        float c = v.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = c * (cells[i] % 3 + 0.5f), y = c * (cells[i] / 3 + 0.5f);
            // All events share one down time. The first cell is a DOWN and later cells are MOVEs
            // 20 ms apart, so the grid sees a single stroke; the UP comes 10 ms after the last
            // move, at the same point.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle(50);
    }

    @Test
    public void theSettingsTabShowsMeAndKeepsItsSwitchesAcrossARestart() throws Exception {
        assertEquals("李四", text(home, R.id.personalinfo_layout_name));
        assertEquals("办公室", text(home, R.id.personalinfo_layout_profession));
        // One tap toggles each switch once, away from whatever state the screen opened with.
        tap(home, R.id.set_layout_diaboloBtn);
        tap(home, R.id.set_layout_shockBtn);
        tap(home, R.id.set_layout_onReadBtn);
        // The app restarts on its saved session.
        QihuaJni.getInstance(null).releaseJniConnect();
        // With the JNI connection released and the activity stack emptied, the switch states read
        // after MainActivity reopens must come from what was saved.
        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
        open(MainActivity.class, new Intent());
        home = next(InformationActivity.class);
        tap(home, R.id.home_tab_set);
        // After one tap each, the first two switches must read off and the third on.
        assertFalse(checked(home, R.id.set_layout_diaboloBtn));
        assertFalse(checked(home, R.id.set_layout_shockBtn));
        assertTrue(checked(home, R.id.set_layout_onReadBtn));
    }

    @Test
    public void changePasswordRefusesAWrongOldOneAndAShortNewOne() throws Exception {
        tap(home, R.id.set_layout_pwd);
        AmendPasswordActivity a = next(AmendPasswordActivity.class);
        // There are three submits in all. The first has a wrong old password, the second a right
        // old one with a six-character new one, and the third a nine-character new one; each
        // refusal shows only as a toast.
        type(a, R.id.edit_oldPwd, "wrong123");
        type(a, R.id.edit_newped, "newpass99");
        type(a, R.id.edit_con_newped, "newpass99");
        tap(a, R.id.btn_commitpwd);
        assertEquals("原密码错误请重新填写原密码", toast());
        type(a, R.id.edit_oldPwd, "pass1234");
        type(a, R.id.edit_newped, "short1");
        type(a, R.id.edit_con_newped, "short1");
        tap(a, R.id.btn_commitpwd);
        assertTrue(toast().startsWith("密码为8-16位"));
        type(a, R.id.edit_newped, "newpass99");
        type(a, R.id.edit_con_newped, "newpass99");
        Thread.sleep(1100); // the screen ignores a second tap within a second
        tap(a, R.id.btn_commitpwd);
        until(() -> "密码修改成功".equals(toast()));
        assertEquals("密码修改成功", toast());
    }

    @Test
    public void wakeProtectionByPasswordThenByAGestureSetResetAndClosed() throws Exception {
        tap(home, R.id.set_layout_hxbh);
        WakeProtectActivity wake = next(WakeProtectActivity.class);
        // On, by the login password.
        wake.findViewById(R.id.set_wakeup_off).performClick();
        Intent in = started(PasswordAuthActivity.class);
        PasswordAuthActivity pw = open(PasswordAuthActivity.class, in);
        type(pw, R.id.password_edit, "pass1234");
        tap(pw, R.id.btn_ok);
        result(wake, in, pw);
        assertEquals(SafeAuthUtil.AUTH_TYPE_PASSWORD, SafeAuthUtil.getAuthType());
        assertEquals("登录密码", text(wake, R.id.set_layout_protect_type_tv));
        // Then by a gesture: the password first, then the gesture drawn twice.
        tap(wake, R.id.set_layout_protect_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_list);
        // Position 1 of the popup list chooses the gesture.
        list.performItemClick(null, 1, 1);
        in = started(GestureSetupActivity.class);
        // The gesture setup screen first asks for the password itself. Results therefore go back
        // in nested order, password to setup and then setup to wake, after which a fresh
        // GestureSetupActivity is taken for drawing.
        GestureSetupActivity check = open(GestureSetupActivity.class, in);
        Intent pin = started(PasswordAuthActivity.class);
        pw = open(PasswordAuthActivity.class, pin);
        type(pw, R.id.password_edit, "pass1234");
        tap(pw, R.id.btn_ok);
        result(check, pin, pw);
        result(wake, in, check);
        GestureSetupActivity setup = next(GestureSetupActivity.class);
        // A three-cell stroke is refused for being under four cells. The five-cell stroke must
        // then be drawn twice before it is stored and the screen finishes.
        draw(setup.findViewById(R.id.lock_pattern), 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(setup, R.id.info_tv));
        draw(setup.findViewById(R.id.lock_pattern), 0, 3, 6, 7, 8);
        draw(setup.findViewById(R.id.lock_pattern), 0, 3, 6, 7, 8);
        assertTrue(setup.isFinishing());
        assertEquals("[(0,0), (1,0), (2,0), (2,1), (2,2)]", GesturePref.getGesturePassword(setup));
        assertEquals(SafeAuthUtil.AUTH_TYPE_GESTURE, SafeAuthUtil.getAuthType());
        // Reset: a wrong old gesture is counted, the right one leads to the new one.
        tap(wake, R.id.set_modify_gesture);
        ResetGestureAuthActivity reset = next(ResetGestureAuthActivity.class);
        // One wrong old gesture leaves four tries. The right old stroke then leads to a new setup
        // screen, where 0,4,8,5 is drawn twice.
        draw(reset.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        assertEquals("手势密码错误，您还有4次机会", text(reset, R.id.info_tv));
        draw(reset.findViewById(R.id.lock_pattern), 0, 3, 6, 7, 8);
        setup = next(GestureSetupActivity.class);
        draw(setup.findViewById(R.id.lock_pattern), 0, 4, 8, 5);
        draw(setup.findViewById(R.id.lock_pattern), 0, 4, 8, 5);
        assertEquals("[(0,0), (1,1), (2,2), (1,2)]", GesturePref.getGesturePassword(setup));
        // Off: the gesture is asked for.
        controller(wake).pause().resume();
        // Turning protection off asks for the current gesture, 0,4,8,5, drawn once.
        wake.findViewById(R.id.set_wakeup_off).performClick();
        in = started(ResetGestureAuthActivity.class);
        reset = open(ResetGestureAuthActivity.class, in);
        draw(reset.findViewById(R.id.lock_pattern), 0, 4, 8, 5);
        result(wake, in, reset);
        assertEquals(SafeAuthUtil.AUTH_TYPE_NONE, SafeAuthUtil.getAuthType());
        assertFalse(checked(wake, R.id.set_wakeup_off));
    }

    /** The app goes behind another one and comes back to the front. */
    private GestureAuthActivity backFromBackground() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "Launcher");
        shadowOf(am).setTasks(Collections.singletonList(other));
        // home pauses while a launcher is reported on top and resumes with its own task on top.
        // The resume therefore looks like a return from another app, and it must start
        // GestureAuthActivity.
        controller(home).pause();
        ActivityManager.RunningTaskInfo mine = new ActivityManager.RunningTaskInfo();
        mine.topActivity = new ComponentName(home, InformationActivity.class);
        shadowOf(am).setTasks(Collections.singletonList(mine));
        controller(home).resume();
        return next(GestureAuthActivity.class);
    }

    @Test
    public void unlockByGestureWithFiveTries() throws Exception {
        // The stroke 0,3,6,7,8 is stored in saved form and the gesture lock is switched on
        // directly, without going through the settings screens.
        GesturePref.storeGesturePassword(home, "[(0,0), (1,0), (2,0), (2,1), (2,2)]");
        SafeAuthUtil.setGestureLock();
        GestureAuthActivity lock = backFromBackground();
        // One wrong stroke must show a tries count containing 4, and the right stroke must finish
        // the lock.
        draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        assertTrue(text(lock, R.id.info_tv).contains("4"));
        draw(lock.findViewById(R.id.lock_pattern), 0, 3, 6, 7, 8);
        assertTrue(lock.isFinishing());
        // Five wrong gestures in a row end the session.
        lock = backFromBackground();
        // Five wrong strokes in a row on a fresh lock screen must restart at MainActivity with the
        // session logged out.
        for (int i = 0; i < 5; i++) {
            draw(lock.findViewById(R.id.lock_pattern), 0, 1, 2, 5);
        }
        started(MainActivity.class);
        assertFalse(Save.isLogged(RuntimeEnvironment.getApplication()));
    }
}
