/*
 * Shows one user's profile (avatar, name, department, position, phones, extension, email) and lets
 * the user change phone numbers, the extension, the email and the password. The record comes from
 * the starting intent or, if none is passed, from the local database for the logged-in user, and
 * onResume redraws the views from it. Edits are sent through mQihuaJni calls, most of them on
 * background threads. Replies come back through HanderRecvMsg keyed by method id; a successful
 * reply reloads the record from the database and redraws. A password change keeps the new value in
 * newPassword until the success reply saves it.
 */
package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.tools.UIAlertViewEdit.AlertCallBackEdit;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends BaseActivity implements OnClickListener {
    private RoundImageView icon;
    private TextView title, name, profession, phone1, phone2, email, familyPhone, workPhone, personalinfo_profession, txtExtPhone;
    /**
     * Record shown and edited on this screen; successful change replies replace it with a fresh
     * copy from the database.
     */
    private UserInfor mUserInfor;
    private RelativeLayout rl1, rl2, rl3, rlfj, ll_email, llMobile;
    private Handler mhHandler = new Handler();
    private DisplayImageOptions options;//现实图片设置
    private int deptId; //传入的部门id，大于0时按该部门显示
    /**
     * Password sent by the last accepted change request; it is written into the saved credentials
     * only when reply 200009 reports status 0.
     */
    private String newPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personalinfo_layout);
        // A caller may pass the record to show under "KEY_PERSONALINFO"; without it, the current
        // user's own record is loaded.
        UserInfor uInfor = (UserInfor) getIntent().getSerializableExtra("KEY_PERSONALINFO");
        // The default of -1 means no department was given, so initData lists all of the user's
        // departments instead of one.
        deptId = getIntent().getIntExtra("DeptId", -1);
        if(uInfor!=null){
            mUserInfor = uInfor;
        }else{
            mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
        }
        // The default icon is shown while loading, for an empty URI and on failure; RGB_565 uses 2
        // bytes per pixel instead of 4, halving the memory for decoded avatars.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
                .showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // init only binds views and listeners; values are filled in onResume, so the fields are
        // redrawn whenever the screen comes back.
        init();
    }

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

    /**
     * Looks up the views and registers this activity as the click listener for the icon, the back
     * button and each editable row, so every click goes through onClick by view id.
     */
    private void init() {
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        icon = (RoundImageView) findViewById(R.id.personalinfo_layout_icon);
        title = (TextView) findViewById(R.id.title_layout_title);
        // The title is the name followed by "的账号"; without a record or name, the layout's own
        // title text stays.
        if (mUserInfor != null && mUserInfor.Name != null) {
            title.setText(mUserInfor.Name + "的账号");
        }

        name = (TextView) findViewById(R.id.personalinfo_layout_name);
        personalinfo_profession = (TextView) findViewById(R.id.personalinfo_profession);
        profession = (TextView) findViewById(R.id.personalinfo_layout_profession);
        phone1 = (TextView) findViewById(R.id.personalinfo_phone1);
        phone2 = (TextView) findViewById(R.id.personalinfo_phone2);
        txtExtPhone = (TextView) findViewById(R.id.txtExtPhone);
        phone2.setOnClickListener(this);
        workPhone = (TextView) findViewById(R.id.personalinfo_work_phone);
        workPhone.setOnClickListener(this);
        familyPhone = (TextView) findViewById(R.id.personalinfo_family_phone);
        familyPhone.setOnClickListener(this);
        email = (TextView) findViewById(R.id.personalinfo_layout_email);
        findViewById(R.id.personalinfo_layout_btn).setOnClickListener(this);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rlfj= (RelativeLayout) findViewById(R.id.rfj);
        ll_email = (RelativeLayout) findViewById(R.id.ll_email);
        llMobile = (RelativeLayout) findViewById(R.id.llMobile);

        icon.setOnClickListener(this);
        rl1.setOnClickListener(this);
        rl2.setOnClickListener(this);
        rl3.setOnClickListener(this);
        rlfj.setOnClickListener(this);
        ll_email.setOnClickListener(this);
        llMobile.setOnClickListener(this);
    }

    /**
     * Copies every field of mUserInfor into the views; it does nothing when there is no record.
     */
    private void initData() {
            if (mUserInfor != null) {
                // The image URL is the server prefix returned for the icon path, followed by the
                // path itself.
                ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(mUserInfor.user_icon)+ mUserInfor.user_icon, icon, options);
                name.setText(mUserInfor.Name);
                // With a department id, only that department's display text is shown; otherwise
                // the database builds the text from all of the user's departments.
                if (deptId > 0) {
                    profession.setText(mQihuaJni.GetDepartmentDisplay(deptId));
                    // Positions longer than 9 characters are cut to their first 9 plus "...", so a
                    // 12-character position shows 9 characters and "...". This expects a non-null
                    // Position.
                    if (mUserInfor.Position.length()>9){
                        personalinfo_profession.setText(mUserInfor.Position.substring(0, 9) + "...");
                    }else{
                        personalinfo_profession.setText(mUserInfor.Position);
                    }
                }else {
                    profession.setText(dbSevice.getUserDeptStrAll(mUserInfor.UserID));
                    if (mUserInfor.Position.length()>9){
                        personalinfo_profession.setText(mUserInfor.Position.substring(0, 9) + "...");
                    }else{
                        personalinfo_profession.setText(mUserInfor.Position);
                    }
                }
                phone1.setText("" + mUserInfor.Mobile);
            // Null, empty or whitespace-only numbers show "未设置" (not set) instead of an empty row.
            if (mUserInfor.Phone1 == null || mUserInfor.Phone1.trim().length() == 0) {
                phone2.setText("未设置");
            } else {
                phone2.setText(mUserInfor.Phone1);
            }
            // TextUtils.isEmpty only treats null and "" as empty, so unlike the phone checks, a
            // whitespace-only extension is shown as it is.
            if(!TextUtils.isEmpty(mUserInfor.PhoneExt)){
                txtExtPhone.setText(mUserInfor.PhoneExt);
            }else{
                txtExtPhone.setText("未设置");
            }
            if (mUserInfor.Phone2 == null || mUserInfor.Phone2.trim().length() == 0) {
                workPhone.setText("未设置");
            } else {
                workPhone.setText("" + mUserInfor.Phone2);
            }
            if (mUserInfor.Phone3 == null || mUserInfor.Phone3.trim().length() == 0) {
                familyPhone.setText("未设置");
            } else {
                familyPhone.setText(mUserInfor.Phone3);
            }
            email.setText("" + mUserInfor.Email);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows pass the same number as index and tag: the index picks which change request is
        // sent, the tag picks the dialog labels and prefill.
        switch (v.getId()) {
            case R.id.rl1:
                showAddPhoneDialog(1, phone2, 1);
                break;
            case R.id.rl2:
                showAddPhoneDialog(2, workPhone, 2);
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.personalinfo_layout_icon:
                // The photo viewer opens only when there is an icon path; the large icon URL is
                // preferred and the small one is the fallback.
                if (mUserInfor != null && mUserInfor.user_icon != null) {

                    Intent intent = new Intent(this, browPhotoAcitivity.class);
                    intent.putExtra("photo_Tag", mUserInfor);
                    intent.putExtra("defaultIcon", R.drawable.moren_icon);
                    if (mUserInfor.user_bigicon != null && !mUserInfor.user_bigicon.equals("")) intent.putExtra("Url", mUserInfor.user_bigicon);
                    else intent.putExtra("Url", mUserInfor.user_icon);
                    Log.d("tt",mUserInfor.user_icon);

                    startActivity(intent);


                }
                break;
            case R.id.llMobile:
                // The mobile row does not open the edit dialog; it starts WarnActivity with the
                // mobile number as text.
                Intent intent = new Intent(this, WarnActivity.class);
                if (mUserInfor!=null)
                intent.putExtra("mobile", "" + mUserInfor.Mobile);
                startActivity(intent);
                break;
            case R.id.rfj:
                showAddPhoneDialog(4, txtExtPhone, 4);
                break;
            case R.id.rl3:
                showAddPhoneDialog(3, familyPhone, 3);
                break;
            case R.id.ll_email:
                // The entered email is trimmed and checked with isEmail; a valid one is sent on a
                // worker thread, an invalid one only shows a toast.
                final UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
                alertViewEdit.show("修改邮箱", "", "取消", "确定", "输入邮箱", new AlertCallBackEdit() {
                    @Override
                    public void onCallBackEdit(boolean flag) {
                        if (flag) {
                            alertViewEdit.alertDialog_content.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            final String emailName = alertViewEdit.alertDialog_content.getText().toString().trim();
                            if (isEmail(emailName)) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                    mQihuaJni.ChangeEmail(emailName);

                                    }
                                }.start();
                            }else{
                                showToast("邮箱格式不正确");
                            }

                        }
                    }
                }, this);

                break;
            case R.id.personalinfo_layout_btn:
                // The password dialog checks the old password against the copy saved locally by
                // Save, not against the server.
                String Password = Save.getUserInforPw(this);
                showPassDialog(Password);
                break;

            default:
                break;
        }

    }


    //判断邮箱是否正确，方法是调用了正则表达式
    public static boolean isEmail(String email) {
        // Null and empty input are rejected before the regex runs.
        if (null == email || "".equals(email))
            return false;
        Pattern p = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); //复杂匹配
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Builds a custom dialog for one phone field. Tag 0 is mobile 1, 1 is phone 2, 2 is office, 3
     * is home and 4 is the extension. On confirm, the index picks the change call, and textView is
     * the row that shows the new value.
     */
    public void showAddPhoneDialog(final int index, final TextView textView, int tag) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so only its two buttons close it.
        alertDialog.setCancelable(false);
        // Shown before its window content is replaced, because AlertDialog installs its own
        // content when first shown and would cover a view set earlier.
        alertDialog.show();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comment_view = mInflater.inflate(R.layout.addphone_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // An AlertDialog with no editors of its own blocks the soft keyboard through this flag;
        // clearing it lets the keyboard open for the EditText.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(comment_view);
        final EditText editText1 = (EditText) comment_view.findViewById(R.id.addphone_dialog_item_edit1);
        TextView tv = (TextView) comment_view.findViewById(R.id.diaName);
        TextView diaNameTitle = (TextView) comment_view.findViewById(R.id.diaNameTitle);
        if (tag == 1) {
            diaNameTitle.setVisibility(View.GONE);
            tv.setText("修改手机2");
            if (mUserInfor != null) {
                editText1.setText("" + mUserInfor.Phone1);
                editText1.setHint("输入手机2");
            }
        } else if (tag == 2) {
            diaNameTitle.setVisibility(View.GONE);
            tv.setText("修改办公电话");
            if (mUserInfor != null) {
                editText1.setText("" + mUserInfor.Phone2);
                editText1.setHint("输入办公电话");
            }
        } else if (tag == 3) {
            diaNameTitle.setVisibility(View.GONE);
            tv.setText("修改家庭电话");
            if (mUserInfor != null) {
                editText1.setText("" + mUserInfor.Phone3);
                editText1.setHint("输入家庭电话");
            }
        }else if(tag ==4){
            diaNameTitle.setVisibility(View.GONE);
            tv.setText("修改分机");
            if (mUserInfor != null) {
                editText1.setText(""+mUserInfor.PhoneExt);
                editText1.setHint("输入分机");
            }
        } else if (tag == 0) {
            diaNameTitle.setVisibility(View.VISIBLE);
            tv.setText("修改手机1");
            if (mUserInfor != null) {
                editText1.setText("" + mUserInfor.Mobile);
                editText1.setHint("输入手机1");
            }
        }
        Button cancleBtn = (Button) comment_view.findViewById(R.id.addphone_dialog_item_cancleBtn);
        Button sureBtn = (Button) comment_view.findViewById(R.id.addphone_dialog_item_sureBtn);

        cancleBtn.setOnClickListener(new OnClickListener() {//取消按钮

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new OnClickListener() {//添加按钮

            @Override
            public void onClick(View v) {
                // The loading dialog is shown first; replies 200010, 200014 and 200047 dismiss it,
                // and the local failure paths below dismiss it directly.
                showLoadingDialog("请稍后");
                final String str1 = editText1.getText().toString().trim();
                // Only input over 20 characters is rejected; an empty field passes and is sent as
                // an empty number.
                if (str1.length() > 20) {
                    ConUtil.showToast(PersonalInfoActivity.this, "您添加的号码不正确，请重新填写");
                    dismissDialog();
                } else {
                    // ChangeMobile takes all three numbers at once, so the edited one becomes str1
                    // and the other two are resent as text from mUserInfor.
                    if (index == 1) {
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangeMobile(str1, "" + mUserInfor.Phone2, "" + mUserInfor.Phone3);
                            }
                        }.start();
                    } else if (index == 2) {
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangeMobile("" + mUserInfor.Phone1, str1, "" + mUserInfor.Phone3);
                            }
                        }.start();
                    } else if (index == 3) {
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangeMobile("" + mUserInfor.Phone1, "" + mUserInfor.Phone2, str1);
                            }
                        }.start();
                    }else if (index == 4) {
                        // The extension and the login mobile have their own calls that take only
                        // the new value.
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangePhoneExt(""+ str1);
                            }
                        }.start();
                    } else if (index == 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                mQihuaJni.ChangeLoginMobile("" + str1);
                            }
                        }.start();
                    }
                    // When connected, the row shows the new value at once and the later reply
                    // redraws it from the database. Offline, only a toast is shown, but the
                    // request thread above has already started either way.
                    if (ConUtil.isConn(PersonalInfoActivity.this)) {
                        textView.setText(str1);
                    } else {
                        ConUtil.showToast(PersonalInfoActivity.this, "添加失败，请检查网络");
                        dismissDialog();
                    }
                    // The keyboard is hidden before the dialog closes, whatever the connection
                    // result.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                    alertDialog.cancel();
                }
            }
        });
    }

    /**
     * Dialog with three fields: current password, new password and confirmation; yuanPassword is
     * the saved password that the first field must match exactly (untrimmed).
     */
    public void showPassDialog(final String yuanPassword) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comment_view = mInflater.inflate(R.layout.personalinfo_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(comment_view);
        final EditText editText1 = (EditText) comment_view.findViewById(R.id.personalinfo_dialog_item_edit1);
        final EditText editText2 = (EditText) comment_view.findViewById(R.id.personalinfo_dialog_item_edit2);
        final EditText editText3 = (EditText) comment_view.findViewById(R.id.personalinfo_dialog_item_edit3);
        Button cancleBtn = (Button) comment_view.findViewById(R.id.personalinfo_dialog_item_cancleBtn);
        Button sureBtn = (Button) comment_view.findViewById(R.id.personalinfo_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new OnClickListener() {//取消按钮

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText3.getWindowToken(), 0);
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new OnClickListener() {//确定按钮

            @Override
            public void onClick(View v) {
                String str1 = editText1.getText().toString();
                if (str1.equals(yuanPassword)) {
                    String str2 = editText2.getText().toString();
                    String str3 = editText3.getText().toString();
                    // Checks run in order: no Chinese characters (clears both new fields), each
                    // length 6 to 16, new equals confirm, new differs from old. For example,
                    // "abc12" fails at length 5.
                    if(ConUtil.isContainsChinese(str2)||ConUtil.isContainsChinese(str3)){
                        ConUtil.showToast(PersonalInfoActivity.this, "新密码包含中文字符请重新填写");
                        editText2.setText("");
                        editText3.setText("");
                    } else if (str2.length() < 6 || str2.length() > 16) {
                        ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
                    } else if (str3.length() < 6 || str3.length() > 16) {
                        ConUtil.showToast(PersonalInfoActivity.this, "密码长度至少6位，最多16个字符");
                    } else if (!str2.equals(str3)) {
                        ConUtil.showToast(PersonalInfoActivity.this, "确认密码与新密码不同请重新填写");
                    } else if (str2.equals(yuanPassword)) {
                        ConUtil.showToast(PersonalInfoActivity.this, "修改的新密码不能与原密码一致");
                    } else {
                        // Stored before the request so the 200009 success reply can save it.
                        // Unlike the other edits, this request is made on the UI thread.
                        newPassword = str2;
                        mQihuaJni.ChangePassword("" + str2);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText3.getWindowToken(), 0);
                        alertDialog.cancel();
                    }
                } else {
                    // A wrong current password clears only the first field, keeping the new
                    // entries.
                    ConUtil.showToast(PersonalInfoActivity.this, "原密码错误请重新填写原密码");
                    editText1.setText("");
                }
            }
        });
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 100210:
                // On success, the logged-in user's record is reloaded and redrawn; this replaces
                // any record passed in through the intent.
                if (status == 0) {

                        mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                        initData();

                }
                break;
            case 200009:
                // Password reply: status 1 is reported as a connection failure, and any other
                // nonzero status as a general failure.
                if (status == 0) {
                    if(newPassword!=null) {
                        Save.putUserInforPw(this, newPassword);
                    }
                    ConUtil.showToast(PersonalInfoActivity.this, "密码修改成功");
                } else if (status == 1) {
                    ConUtil.showToast(PersonalInfoActivity.this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(PersonalInfoActivity.this, "密码修改失败");
                }
                break;
            // Both ids are handled like 200010 below: the loading dialog is dismissed, and success
            // reloads the record. On failure, initData redraws the unchanged record, which
            // replaces the value the row showed right after confirming.
            case 200014:
            case 200047:
                dismissDialog();
                if(status==0) {
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                    initData();
                }else{
                    showToast("修改失败");
                    initData();
                }
                break;
            case 200010:
                dismissDialog();
                if (status == 0) {
                    showToast("修改成功");
                    mUserInfor = dbSevice.getUserInfor(QIhuaAPP.getUserID());
                    initData();
                }else{
                    showToast("修改失败");
                    initData();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 with RESULT_OK opens the login-mobile dialog (index and tag 0), which
        // writes into the mobile 1 row.
        if (requestCode == 123 && resultCode == RESULT_OK) {
            showAddPhoneDialog(0, phone1, 0);
        }
    }


}
