/*
 * Dialog-style activity that checks the typed login password against the stored one. The "type"
 * extra sets the title and which buttons show: "alter", "set_gesture",
 * "auth_password_from_gesture" or "auth_password". Every non-empty attempt is counted through
 * SafeAuthUtil. A match resets the count and closes both lock pages. Running out of attempts logs
 * the user out on a background thread and returns to login.
 */
package com.ixvivik.qihua.gesturelock.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

/**
 * 登录密码验证页面
 */
public class PasswordAuthActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private EditText password_edit;
    private TextView auth_notice;
    private LinearLayout op_parent;
    private Button btn_cancel, btn_ok;

    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        checkAuth(false);//检测是否需要锁屏
        // The dialog must not close on an outside touch or a swipe, so the lock cannot be
        // dismissed without a password.
        setFinishOnTouchOutside(false);
        setSwipeBackEnable(false);
        setContentView(R.layout.activity_password_auth);
        setWindowSize();

        type = getIntent().getStringExtra("type");
        initView();

    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        password_edit = (EditText) findViewById(R.id.password_edit);
        auth_notice = (TextView) findViewById(R.id.auth_notice);
        op_parent = (LinearLayout) findViewById(R.id.op_parent);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        btn_cancel.setOnClickListener(this);
        btn_ok.setOnClickListener(this);


        // An absent or empty type falls through to the default title and button layout.
        if (!TextUtils.isEmpty(type) && type.equals("alter")) {
            title.setText("\u9a8c\u8bc1\u539f\u5bc6\u7801");
        } else {
            title.setText("\u8bf7\u8f93\u5165\u767b\u5f55\u5bc6\u7801");
        }

        if (!TextUtils.isEmpty(type) && type.equals("set_gesture")) {
            op_parent.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(type) && type.equals("auth_password_from_gesture")) {
            //不能显示按钮
        } else if (!TextUtils.isEmpty(type) && type.equals("auth_password")) {
            // For the plain lock screen, the cancel button is hidden so the only way out is a
            // correct password.
            btn_cancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                checkPassword();
                break;
            default:
                break;
        }
    }

    private void checkPassword() {
        String newPwd = password_edit.getText().toString();
        // An empty entry returns before counting, so it costs no attempt.
        if (TextUtils.isEmpty(newPwd))
            return;

        // Counted before comparing; a correct password then resets the count, so only wrong
        // entries remain recorded.
        SafeAuthUtil.addAuthCount();
        String myPwd = Save.getUserInforPw(PasswordAuthActivity.this);
        if (newPwd.equals(myPwd)) {
            SafeAuthUtil.resetAuthCount();
            setResult(RESULT_OK);
            // Clears the pending-lock flag so registerSafeAuthPage does not reopen a lock page,
            // and also pops any GestureAuthActivity underneath, which happens when the password
            // page was opened from the gesture page.
            SafeAuthUtil.isNeedShowAuthPage = false;
            ScreenManager.getScreenManager().popActivity(PasswordAuthActivity.class);
            ScreenManager.getScreenManager().popActivity(GestureAuthActivity.class);
            finish();
        } else {
            int lastCount = SafeAuthUtil.getLastAuthCount();
            // For example, four earlier failures plus this one make "wakeCount" 5, so lastCount is
            // 0 and logout starts; with three failures it shows 1 remaining.
            if (lastCount <= 0) {
                showLoadingDialogWithListener("", true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // release runs off the UI thread behind the loading dialog; goToLogin is
                        // posted back because it starts activities and changes the activity stack.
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
            } else {
                auth_notice.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(type) && type.equals("alter")) {
                    auth_notice.setText("\u5bc6\u7801\u9519\u8bef\uff0c\u60a8\u8fd8\u6709" + lastCount + "\u6b21\u673a\u4f1a");
                } else {
                    auth_notice.setText("\u5524\u9192\u5bc6\u7801\u9519\u8bef\uff0c\u60a8\u8fd8\u6709" + lastCount + "\u6b21\u673a\u4f1a");
                }
                password_edit.setText("");
            }
        }
    }

    private void setWindowSize() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // Sets the dialog to 75% of screen width, e.g. 810 px on a 1080 px display; the height
        // stays as the layout sets it.
        p.width = (int) (dm.widthPixels * 0.75);
        getWindow().setAttributes(p);
    }

    /**
     * 屏蔽返回键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed on the plain lock screen and once no attempts remain, so the lock or a
        // pending logout cannot be skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((!TextUtils.isEmpty(type) && type.equals("auth_password"))) {
                return true;
            } else if (SafeAuthUtil.getLastAuthCount() <= 0) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
