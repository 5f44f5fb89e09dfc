/*
 * Opens password recovery: checks a phone number, asks mQihuaJni.SendCheckCode for a verification
 * code on a worker thread, and hands the code and number to LoginForgetpwnext. The checks run in
 * the order empty, mobile format, network, so only the first failure shows a toast. The worker
 * thread writes its result into the checkCode field, and the UI thread reads it after
 * runOnUiThread. On success this activity finishes, so going back from the next step does not
 * return here.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.StringUtils;

/**
 * 忘记密码输入手机号码页面
 */
public class LoginForgetpw extends BaseActivity{

	private Button nextbtn;
	private EditText telText;
	private TextView backBtn;
	private String checkCode="";
	private String tel;
	Handler myHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_password);
		
		initView();
	}
	
	private void initView() {
		findViewById(R.id.fragment_main_topLinear).setBackgroundResource(R.drawable.fragment_main_login);
		findViewById(R.id.fragment_main_headImage).setBackgroundResource(R.drawable.qihua_app_icon);
		telText = (EditText) findViewById(R.id.fragment_main_telEdit);
		if(!getIntent().getStringExtra("shouji").equals("")&&getIntent().getStringExtra("shouji").length()>1){
		}
		nextbtn = (Button) findViewById(R.id.btnlogin);
		backBtn = (TextView) findViewById(R.id.fragment_main_forgetPWText);
	}

	protected void onResume() {
		super.onResume();
		// Listeners are set again on every resume, and setOnClickListener replaces the previous
		// one, so clicks are never handled twice.
		addListener();
	}

	private void addListener() {
		nextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gonext(v);
				
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});
	}

	private void gonext(View v) {
		tel=telText.getText().toString().trim();
		if(tel==null||tel.length()==0){
			showToast("请输入手机号");
			return;
		}else if(!StringUtils.isMobileNO(tel)){
			showToast("请输入正确手机号");
			return;
		}else if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}else{
			InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the loading dialog appears and the request starts.
			imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			getAuCode(tel);
		}
	}

	private void getAuCode(final String tel) {
		showLoadingDialog("获取中...");
		new Thread() {

			@Override
			public void run() {
				// checkCode is written on this worker thread and read only in the Runnable posted
				// back to the UI thread.
				checkCode = mQihuaJni.SendCheckCode("" + Constent.getIp(),Constent.getPort(), "" + tel);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						// The answer MAXTIMES means the daily send limit has been reached; any
						// other non-blank answer is taken as the code itself.
						if (!TextUtils.isEmpty(checkCode)&&checkCode.equals("MAXTIMES")){
							Toast.makeText(LoginForgetpw.this,"已达到当日最大发送次数，请明日再试或联系单位云信通管理员",Toast.LENGTH_LONG).show();
						} else {
							Log.i("login", "checkCode received");
							if (checkCode.trim().length() > 0) {
								Intent intent=new Intent(LoginForgetpw.this, LoginForgetpwnext.class);
								intent.putExtra("checkCode", checkCode);
								intent.putExtra("tel", tel);
								// Because finish() follows at once, no result can come back to
								// this activity; the request code is only passed on.
								startActivityForResult(intent, 10087);
								finish();
							} else {
								Toast.makeText(LoginForgetpw.this, "验证码发送失败，稍后再试",Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			}
		}.start();
	}

	private void backToLogin() {
		finish();
	}
}
