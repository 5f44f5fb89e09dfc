/*
 * Verifies the current gesture by turning the drawn cells into Arrays.toString form and comparing
 * that string with the one GesturePref holds. A match resets the failed-attempt count and ends the
 * screen, first opening GestureSetupActivity when the type is "set_gesture". A mismatch raises the
 * count through SafeAuthUtil. Once no tries remain, release runs on a worker thread and the login
 * screen follows on the UI thread.
 */
package com.ixvivik.qihua.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * Checks the current gesture before it is changed or switched off (wake protection settings).
 * type "close_auth": a correct gesture returns RESULT_OK; type "set_gesture": it opens
 * GestureSetupActivity for the new gesture. Wrong gestures count against the same limit as the
 * lock screen; when it runs out the user is logged out.
 */
public class ResetGestureAuthActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    private LockPatternView lockPatternView;
    private TextView infoTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        setContentView(R.layout.activity_gesture_setup);
        ((TextView) findViewById(R.id.title_layout_title)).setText("验证手势密码");
        infoTv = (TextView) findViewById(R.id.info_tv);
        infoTv.setText("请绘制原手势密码");
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        // Whether the drawn path is visible follows the "showGesturePath" preference, and it is
        // shown when that preference is unset.
        lockPatternView.setShowPath(GesturePref.getBoolean("showGesturePath", true));
        lockPatternView.setOnPatternListener(this);
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        String gesture = GesturePref.getGesturePassword(this);
        // An empty stored gesture never matches, so every attempt then counts as a failure.
        if (!TextUtils.isEmpty(gesture) && gesture.equals(Arrays.toString(pattern.toArray()))) {
            SafeAuthUtil.resetAuthCount();
            if ("set_gesture".equals(getIntent().getStringExtra("type"))) {
                // Started without a type extra, so the setup screen goes straight to drawing
                // instead of asking for the login password again.
                startActivity(new Intent(this, GestureSetupActivity.class));
            }
            setResult(RESULT_OK);
            finish();
            return;
        }
        SafeAuthUtil.addAuthCount();
        // This is the number of tries left after this failure. At zero or below, release runs off
        // the UI thread and the login jump waits for it, while the lines below still show the
        // message, e.g. with 0 chances.
        if (SafeAuthUtil.getLastAuthCount() <= 0) {
            showLoadingDialogWithListener("", true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SafeAuthUtil.release();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                            SafeAuthUtil.goToLogin();
                        }
                    });
                }
            }).start();
        }
        infoTv.setText("手势密码错误，您还有" + SafeAuthUtil.getLastAuthCount() + "次机会");
        infoTv.setTextColor(Color.RED);
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        // The wrong mode stays visible for 500 ms before the pattern is cleared for another try.
        lockPatternView.postDelayed(new Runnable() {
            @Override
            public void run() {
                lockPatternView.clearPattern();
            }
        }, 500);
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }
}
