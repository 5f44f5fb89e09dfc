/*
 * Middle step of password recovery: it shows the phone number, runs a 60 second resend countdown,
 * lets the user ask for a new code, and checks the typed code against the one the server last
 * returned. On a match it calls DownloadCompanyInfo for the phone and then opens LoginForgetpwnew
 * when exactly one company is known, or SwitchEnterprise otherwise, passing tel and checkCode.
 * TimeUp posts runnableTime on mhHandler once a second, and isCountDown blocks the resend button
 * while the countdown runs. onDestroy removes the pending countdown post.
 */
package com.ixvivik.qihua.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;

/**
 * 忘记密码输入验证码页面
 */
public class LoginForgetpwnext extends BaseActivity {

	private Button nextbtn;
	private EditText aucodeTextView;
	private LinearLayout countDownBtn;
	private TextView backBtn,mobleTextView,countDownTextView;
	private String checkCode = "",tel = "";
	/**
	 * Seconds left before a resend is allowed; it is reset to 60 when the countdown ends.
	 */
	private int Time = 60;
	private Handler mhHandler = new Handler();
	private boolean isCountDown = true;
	/**
	 * Example: from 60 each run decrements and reposts through TimeUp, showing 59 down to 1; the
	 * 60th run reaches 0, resets Time and allows resend.
	 */
	Runnable runnableTime = new Runnable() {
		@Override
		public void run() {
			Time--;
			if (Time > 0) {
				TimeUp();
			} else {
				Time = 60;
				isCountDown = false;
				countDownTextView.setText("重新获取");
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main_psdnext);
		initView();
		// The countdown starts at once, since the previous step has just sent a code.
		TimeUp();
	}
	
	private void initView() {
		mobleTextView = (TextView) findViewById(R.id.fragment_main_authTelText);
		aucodeTextView = (EditText) findViewById(R.id.fragment_main_authCodeEdit);
		countDownBtn = (LinearLayout) findViewById(R.id.fragment_main_authCodeBtn);
		countDownTextView = (TextView) findViewById(R.id.fragment_main_countDownText);
		nextbtn = (Button) findViewById(R.id.btnlogin);
		backBtn = (TextView) findViewById(R.id.fragment_main_returnLognText);
		addListener();
		Intent intent = this.getIntent();
		tel = intent.getStringExtra("tel");
		checkCode = intent.getStringExtra("checkCode");
		// The phone number is appended to the label text already set in the layout.
		mobleTextView.setText(mobleTextView.getText()+tel);
	}

	private void addListener() {
		nextbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gonext();
			}
		});
		countDownBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A resend is possible only after the countdown has finished.
				if(!isCountDown){
					InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					getAuCode();
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToLogin();
			}
		});
	}
	
	public void TimeUp() {
		isCountDown = true;
		// Posting before the text is set works because the runnable runs a second later on this
		// same thread.
		mhHandler.postDelayed(runnableTime,1000);
		countDownTextView.setText(Time + "s后重新获取");
	}
	
	private void getAuCode() {
		if(!ConUtil.isConn(this)){
			showToast("请检测网络连接");
			return;
		}else{
			showLoadingDialog("获取中...");
			// A resend counts as successful only if the server returns a non-blank code that
			// differs from the one held before the request.
			final String oldCheckCode = checkCode;
			new Thread() {
				@Override
				public void run() {
					// checkCode is replaced whatever the answer, so gonext later compares the
					// typed code with this new value, even MAXTIMES or blank.
					checkCode = mQihuaJni.SendCheckCode("" + Constent.getIp(),Constent.getPort(), "" + tel);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
							if (!TextUtils.isEmpty(checkCode)&&checkCode.equals("MAXTIMES")){
								Toast.makeText(LoginForgetpwnext.this,"已达到当日最大发送次数，请明日再试或联系单位林信通管理员",Toast.LENGTH_LONG).show();
							} else if (checkCode.trim().length() > 0
									&&!checkCode.equals(oldCheckCode)) {
								Toast.makeText(LoginForgetpwnext.this, "验证码发送成功",Toast.LENGTH_LONG).show();
								TimeUp();
							} else {
								Toast.makeText(LoginForgetpwnext.this, "验证码发送失败，稍后再试",Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}.start();
		}
	}

	private void gonext() {
		String aucode=aucodeTextView.getText().toString().trim();
		if(aucode==null||aucode.length()==0){
			showToast("请输入验证码");
			return;
		}else{
			// The typed code is compared here with the last code from SendCheckCode; no server
			// check is made at this step.
			if(!aucode.equals(checkCode)||checkCode.length()==0){
				showToast("请输入正确验证码");
				return;
			}else{
				loadCompany();
			}
		}
	}

	private void backToLogin() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Removing the post stops runnableTime from running and touching the views after the
		// activity is destroyed.
		mhHandler.removeCallbacks(runnableTime);
		super.onDestroy();
	}

	private void loadCompany() {
		showLoadingDialog("请稍后");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(tel)){
					mQihuaJni.DownloadCompanyInfo(Constent.getIp(), Constent.getPort(),tel);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
							// The count is read after DownloadCompanyInfo returns: exactly 1 goes
							// straight to the new-password page, 0 or several go to
							// SwitchEnterprise.
							if(mQihuaJni.GetMyCompanySize()==1){
								Intent intent= new Intent(LoginForgetpwnext.this, LoginForgetpwnew.class);
								intent.putExtra("tel", tel);
								intent.putExtra("checkCode", checkCode);
								startActivityForResult(intent, 10088);
								finish();
							}else{
								Intent intent1= new Intent(LoginForgetpwnext.this, SwitchEnterprise.class);
								// SwitchEnterprise receives the phone number under the key "name"
								// rather than "tel".
								intent1.putExtra("name", tel);
								intent1.putExtra("checkCode", checkCode);
								startActivityForResult(intent1, 10088);
								finish();	
							}
						}
					});
				}
			}
		}).start();
	}
}
