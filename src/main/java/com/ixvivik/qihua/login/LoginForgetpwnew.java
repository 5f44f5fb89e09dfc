/*
 * Ends password recovery: takes the new password twice, checks its format with
 * mQihuaJni.CheckPasswordFormat against a length range of 8 to 16, and submits it with the phone
 * number and code taken from the intent. The change request runs on a worker thread and returns
 * its result to the UI thread through the status field. On success the password is stored with
 * Save, ScreenManager.popAllActivityExceptOne(null) is called, and MainActivity starts with tel,
 * newPw and type 10010.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;

/**
 * 忘记密码修改密码页面
 */
public class LoginForgetpwnew extends BaseActivity {

	private TextView backBtn;
	private Button finishBtn;
	private EditText newPwTextView,surePwTextView;
	private String newPw="",tel="",checkCode="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pdwnew);
		
		initView();
	}

	
	private void initView() {
		
		newPwTextView=(EditText)findViewById(R.id.fragment_main_newPWEdit);
		surePwTextView=(EditText)findViewById(R.id.fragment_main_surePWEdit);
		finishBtn=(Button)findViewById(R.id.btnlogin);
		backBtn=(TextView)findViewById(R.id.fragment_main_returnLognText);
		tel=getIntent().getStringExtra("tel");
		checkCode=getIntent().getStringExtra("checkCode");
		// Listeners are attached here, after every view they use has been looked up.
		addListener();
	}
	
	private void addListener() {
		finishBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				changPw();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});
	}
	
	private void changPw() {
		newPw=newPwTextView.getText().toString().trim();
		String  surePw=surePwTextView.getText().toString().trim();
		// The checks run in order: empty new password, format, empty confirmation, mismatch,
		// network; the first failure stops the flow.
		if(newPw==null||newPw.length()==0){
			showToast("请输入新密码");
			return;
		}else{
			int minLen=8;
			int maxLen=16;
			int PasswordLevelFlag=mQihuaJni.CheckPasswordFormat(newPw, minLen, maxLen);
			// Only a result of 1 is accepted; any other value shows the allowed range, built from
			// minLen and maxLen as 8-16.
			if (PasswordLevelFlag != 1){
				ConUtil.showToast(this, "密码为"+minLen+"-"+maxLen+"位字母、数字和符号的组合，不支持特殊字符");
				return;
			}else {
				if(surePw==null||surePw.length()==0){
					showToast("请输入确认新密码");
					return;
				}else{
					if(!newPw.equals(surePw)){
						showToast("两次输入不一致");
						return;
					}else if(!ConUtil.isConn(this)){
						showToast("请检测网络连接");
						return;
					}else{
						showLoadingDialog("修改中...");
						new Thread(new Runnable() {
							@Override
							public void run() {
								// A stored company ID for this phone is selected first, and 0 is
								// treated as none, so SetUseCompID is skipped.
								int compid = Save.getCompID(QIhuaAPP.getInstance(), tel);
								if (compid != 0){
									mQihuaJni.SetUseCompID(compid);
								}
								// Joining with "" turns a null tel, code or password into the text
								// "null" rather than passing null.
								status=mQihuaJni.ForgetChangePassword(""+Constent.getIp(),Constent.getPort(),""+tel,""+checkCode,""+newPw);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog();
										// Only 0 counts as success; any other status, including
										// the starting -1, is shown as failure.
										if(status==0){
											Toast.makeText(LoginForgetpwnew.this, "密码修改成功", Toast.LENGTH_LONG).show();
											// The new password is stored only after the server
											// accepts it.
											Save.putUserInforPw(getApplicationContext(), newPw);
											doLogIn();
										}else{
											Toast.makeText(LoginForgetpwnew.this, "密码修改失败", Toast.LENGTH_LONG).show();
										}
									}
								});
								
							}
						}).start();
						
					}
				}
			}
		}
	}

	/**
	 * Written by the worker thread and read on the UI thread; it starts at -1 so an unset value
	 * reads as failure.
	 */
	int status=-1;
	private void backToLogin() {
		finish();
	}
	//登录
	private void doLogIn() {
		ScreenManager.getScreenManager().popAllActivityExceptOne(null);
		// MainActivity gets the phone, the new password and type 10010 as extras to carry out the
		// login.
		Intent intents = new Intent(this, MainActivity.class);
		intents.putExtra("tel",tel);
		intents.putExtra("newPw",newPw);
		intents.putExtra("type",10010);
		startActivity(intents);
		finish();
	}
}
