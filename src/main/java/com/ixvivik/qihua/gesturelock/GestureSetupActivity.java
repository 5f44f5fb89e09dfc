package com.ixvivik.qihua.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import java.util.Arrays;
import java.util.List;

/**
 * Sets a new gesture password: drawn once, then again to confirm. It is stored in the form
 * GestureAuthActivity compares (Arrays.toString of the cells) and the gesture lock is switched
 * on; the result is RESULT_OK.
 * With type "set_gesture" it first has the login password checked (PasswordAuthActivity) and
 * returns that check's result, after which the caller opens this screen again to draw.
 */
public class GestureSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    private static final int MIN_CELLS = 4;
    private static final int REQUEST_PASSWORD = 1;

    private LockPatternView lockPatternView;
    private TextView infoTv;
    /** The first drawing, waiting for its confirmation; null while drawing the first time. */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);
        if ("set_gesture".equals(getIntent().getStringExtra("type"))) {
            Intent intent = new Intent(this, PasswordAuthActivity.class);
            intent.putExtra("type", "set_gesture");
            startActivityForResult(intent, REQUEST_PASSWORD);
            return;
        }
        setContentView(R.layout.activity_gesture_setup);
        setSwipeBackEnable(false);
        ((TextView) findViewById(R.id.title_layout_title)).setText("设置手势密码");
        infoTv = (TextView) findViewById(R.id.info_tv);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        lockPatternView.setOnPatternListener(this);
        showInfo("请绘制手势密码", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PASSWORD) {
            setResult(resultCode);
            finish();
        }
    }

    private void showInfo(String text, boolean error) {
        infoTv.setText(text);
        infoTv.setTextColor(error ? Color.RED : Color.parseColor("#666666"));
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        String drawn = Arrays.toString(pattern.toArray());
        if (firstPattern == null) {
            if (pattern.size() < MIN_CELLS) {
                showInfo("至少连接" + MIN_CELLS + "个点，请重新绘制", true);
            } else {
                firstPattern = drawn;
                showInfo("请再次绘制手势密码", false);
            }
        } else if (firstPattern.equals(drawn)) {
            GesturePref.storeGesturePassword(this, drawn);
            SafeAuthUtil.setGestureLock();
            Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
            return;
        } else {
            firstPattern = null;
            showInfo("与上次绘制不一致，请重新绘制", true);
        }
        lockPatternView.clearPattern();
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
