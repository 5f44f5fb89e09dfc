/*
 * Lets the user change the mobile number they log in with, after a check through
 * PasswordAuthActivity. The exit button opens that screen with type "alter" under request 123. An
 * OK result opens a text dialog, and the number typed there is sent to ChangeLoginMobile on a
 * background thread. The reply comes back through HanderRecvMsg as method id 200043. On status 0 a
 * worker thread renames the local database file and stores the user data under the new number,
 * then reLogin logs out and restarts MainActivity with the new credentials.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

import java.io.File;

/**
 * 更换手机号的界面
 */
public class WarnActivity extends BaseActivity {
    private Button exit;
    private TextView name_mobile;
    /**
     * Filled from the "mobile" extra and only displayed; the `"" +` at the setText call shows the
     * text "null" when the extra is absent.
     */
    private String mobile = "";
    /**
     * One dialog helper is kept for the whole activity, because the callback reads the typed
     * number back from its alertDialog_content field.
     */
    private UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warn);
        mobile = getIntent().getStringExtra("mobile");
        exit = (Button) findViewById(R.id.exit);
        name_mobile = (TextView) findViewById(R.id.name_mobile);
        name_mobile.setText("" + mobile);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WarnActivity.this, PasswordAuthActivity.class);
                intent.putExtra("type", "alter");
                // The request code 123 must match the check in onActivityResult, or the number
                // dialog never opens.
                startActivityForResult(intent, 123);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled check, or a result for any other request, leaves the number unchanged and
        // shows nothing.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            alertViewEdit.show("输入手机号", "", "取消", "确定", "请输入手机1", new UIAlertViewEdit.AlertCallBackEdit() {
                @Override
                public void onCallBackEdit(boolean flag) {
                    if (flag) {
                        // The text is read on the UI thread and stored in a final local, so the
                        // background thread gets a fixed value and does not touch the view.
                        final String mobileInput = alertViewEdit.alertDialog_content.getText().toString();
                        new Thread() {
                            public void run() {
                                // The call's outcome does not come back here; it arrives later in
                                // HanderRecvMsg. Empty input is passed on as an empty string.
                                mQihuaJni.ChangeLoginMobile("" + mobileInput);
                            }
                        }.start();
                    }
                }
            }, this);
        }
    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, final String newMobile, String value2, String value3) {
        // The code treats the first string argument of the message as the new mobile number.
        super.HanderRecvMsg(methodid, status, dialogid, newMobile, value2, value3);
        switch (methodid) {
            case 200043:
                dismissDialog();
                if (status == 0) {
                    showToast("修改成功请稍后");
                    // The file rename, the preference writes and the restart run off the UI
                    // thread. changeSaveData must finish first, because reLogin reads the user
                    // name it has just saved.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            changeSaveData(newMobile);
                            reLogin();
                        }
                    }).start();
                } else {
                    showToast("修改失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the local database to match the new number. The database name is the old number, with
     * "-compid" appended when compid is non-zero; the old number is read from Save before it is
     * overwritten.
     */
    private void changeSaveData(String newMobile) {
        String mobile = Save.getUserInforName(this);
        int compid = Save.getCompID(QIhuaAPP.getInstance(), mobile);
        String dbName = mobile;
        // For example, an old number A with compid 5 gives the name "A-5", while compid 0 gives
        // just "A".
        if (compid != 0) {
            dbName = mobile + "-" + String.valueOf(compid);
        }
        //重命名
        String dbpath = QihuaJni.getDbPath(dbName);
        // Every occurrence of the old number in the path is replaced, so "A-5" becomes "B-5" and
        // the compid suffix is kept.
        String newPath = dbpath.replace(mobile, newMobile);
        File file = new File(dbpath);
        file.renameTo(new File(newPath));
        //重新保存用户信息
        Save.PutUserName(this, newMobile);

        // compid is read with the old number as key and written again with the new number, so
        // later lookups with the new number find it.
        Save.PutCompID(this, newMobile, compid);
    }

    private void reLogin() {
        // Because changeSaveData has already run, this now reads the new number.
        final String mobile = Save.getUserInforName(QIhuaAPP.getInstance());
        Save.getCompID(QIhuaAPP.getInstance(), mobile);
        final String psw = Save.getUserInforPw(this);
        new Thread() {
            public void run() {
                // Settings are restored and the login flag is cleared only when Save reports a
                // logged-in state.
                if (Save.isLogged(getApplicationContext())) {
                    QIhuaAPP.getInstance().restoreDefaultSettings();
                    Save.setLoginState(WarnActivity.this, false);
                }
                //重启
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // The stack is cleared through ScreenManager before MainActivity is
                        // started with the new number, the saved password and type 10010.
                        ScreenManager.getScreenManager().popAllActivityExceptOne(null);
                        Intent intent = new Intent(WarnActivity.this, MainActivity.class);
                        intent.putExtra("tel", mobile);
                        intent.putExtra("newPw", psw);
                        intent.putExtra("type", 10010);
                        startActivity(intent);
                    }
                });
            }
        }.start();
    }
}
