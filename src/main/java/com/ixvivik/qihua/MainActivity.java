/*
 * Runs the login screen, which collects a phone number, password and SMS verification code, then
 * starts the native login on a worker thread and handles the result when HanderRecvMsg receives
 * method 200002. On creation it either logs in at once with credentials from the launching intent
 * (type 10010), with the form hidden, or restores the saved credentials and jumps to
 * InformationActivity when a saved login and company ID exist. A successful login sets
 * loginStateFinsh and stores the user info, and message 100 then opens InformationActivity. A
 * failed login shows a toast and, when removeCompIdFlag is set, drops the saved company record.
 * The resend countdown runs by TimeUp and runnableTime rescheduling each other once a second.
 */
package com.ixvivik.qihua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.login.LoginForgetpw;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.SwitchEnterprise;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.LoginUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.RoundImageView;
import com.yxt.daemon.BaseApplication;

import java.util.Timer;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public int m_Method = 0;
	public int m_Status = 0;
	public int m_DialogID = 0;
	public int m_Count = 0;
	public String databaseName = "";

	private RoundImageView headImage;
	private TextView forgetPWText;
	private ClearEditText aucodeEdt;
	private Button button;
	private LinearLayout countDownBtn;
	private TextView countDownTextView;
	private ClearEditText UserName;
	private ClearEditText Pw;
	private String uName;
	private String Password;

	private String headUrl;

	private int type;
	// 是否需要移除_compID文件
	private boolean removeCompIdFlag = false;

	/**
	 * Seconds left in the resend countdown. It starts at 60, drops once per tick and is reset to
	 * 60 when it reaches 0.
	 */
	private int Time = 60;

	/**
	 * True while the countdown runs. getAuCode sends no new code while this is set.
	 */
	private boolean isCountDown = false;

	Timer timer;
	/**
	 * Each tick decrements Time and, while it is still positive, calls TimeUp to schedule the next
	 * tick. Starting from 60 the label reads 60s, 59s … 1s; on the tick where Time goes from 1 to
	 * 0 it is reset and the label switches to the retry text.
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

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_main);
		setSwipeBackEnable(false);
		checkNotice(false);

		Intent intent = getIntent();

		// For type 10010 the credentials come from the tel and newPw extras and are saved at once
		// with an empty head URL and zero IDs. init() is skipped, and InitLayout then logs in
		// automatically.
		if (intent != null) {
			type = intent.getIntExtra("type", 0);
			if (type == 10010) {
				showLoadingDialog("登录中...");
				uName = intent.getStringExtra("tel");
				Password = intent.getStringExtra("newPw");
				headUrl = "";
				Save.PutUserInfor(MainActivity.this, uName, Password, "", 0, "");
				InitLayout();
				return;
			}
		}
		init();

		uName = Save.getUserInforName(this);
		Password = Save.getUserInforPw(this);
		headUrl = Save.getUserInforHeadUrl(this);
		InitLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A lock request clears the stored password and the field, so the user must type it again.
		// init runs again in every case.
		boolean isLock = intent.getBooleanExtra("isLock", false);
		if (isLock) {
			Save.putUserInforPw(MainActivity.this, "");
			Password = Save.getUserInforPw(MainActivity.this);
			Pw.setText("");
		}
		init();
	}

	/**
	 * Creates the app directories, starts the keepalive service and the application's run loop. It
	 * is called from the normal onCreate path and from every onNewIntent.
	 */
	private void init() {
		FileHelper.creatDir(Constent.BasePath);
		FileHelper.creatDir(Constent.LogPath);
		FileHelper.creatDir(Constent.DbPath);
		FileHelper.creatDir(Constent.ImagePath);

		// 开启守护进程
		QihuaJni.InitJni(this);
		Intent i1 = new Intent();
		i1.setClass(this, MyService.class);
		i1.setAction("com.ixvivik.qihua.action.ACTION_KEEPALIVE");
		startService(i1);
		BaseApplication app = (BaseApplication) getApplication(); // 获取主控制器类
		app.startRun(getApplicationContext(), 1);

	}

	private void InitLayout() {
		// All view fields are assigned here, so onClick, showInterface, loadImage and isLogin rely
		// on InitLayout having run first.
		findViewById(R.id.check_code_parent).setVisibility(View.VISIBLE);
		aucodeEdt = (ClearEditText) findViewById(R.id.check_code);
		countDownBtn = (LinearLayout) findViewById(R.id.get_code);
		countDownTextView = (TextView) findViewById(R.id.get_code_tv);
		countDownBtn.setOnClickListener(this);
		headImage = (RoundImageView) findViewById(R.id.fragment_main_headImage);
		forgetPWText = (TextView) findViewById(R.id.fragment_main_forgetPWText);
		forgetPWText.setOnClickListener(this);
		button = (Button) findViewById(R.id.btnlogin);
		button.setOnClickListener(this);
		UserName = (ClearEditText) findViewById(R.id.userName);
		Pw = (ClearEditText) findViewById(R.id.userPw);
		UserName.addTextChangedListener(new TextWatcher() {
			int beforeTextLenght = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLenght = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reloads the head image after every edit of the user name, so the picture follows
				// the typed number.
				loadImage(s.toString());
			}
		});
		Pw.addTextChangedListener(new TextWatcher() {
			int beforeTextLenght = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeTextLenght = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The type 10010 path hides the form and logs in at once, with removeCompIdFlag set so
		// that a failure clears the saved company. Otherwise the saved head image is shown and
		// auto-login is tried.
		if (type == 10010) {
			UserName.setText(uName);
			Pw.setText(Password);
			showInterface(false);
			removeCompIdFlag = true;
			loginToServer();
		} else {
			ImageLoaderUtils.getinstance(getApplicationContext()).getImage(
					headImage, headUrl, R.drawable.moren_icon);
			isLogin();
		}

	}

	/**
	 * Fills in the saved name and password. Only when the login flag is saved, both values are
	 * non-empty and a nonzero company ID exists for that name does it start the login in the
	 * background and open InformationActivity straight away, finishing this screen without waiting
	 * for the result.
	 */
	private void isLogin() {
		UserName.setText(uName);
		Pw.setText(Password);
		boolean isLogin = Save.isLogged(getApplicationContext());
		int compid = Save.getCompID(QIhuaAPP.getInstance(), uName);
		if (isLogin && !TextUtils.isEmpty(uName) && !TextUtils.isEmpty(Password)&&(compid!=0)) {
			dismissDialog();
			loginToServer();

			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("isNeedShowAuthPage", true);
			startActivity(intent);

			finish();
		}
	}

	/**
	 * Marks the countdown as running, shows the remaining seconds and posts runnableTime one
	 * second later. getAuCode calls it once to start, and runnableTime keeps calling it.
	 */
	public void TimeUp() {
		isCountDown = true;
		countDownTextView.setText(Time + "s后重新获取");
		mHandler.postDelayed(runnableTime, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getAuCode(v);
			break;
		case R.id.btnlogin:
			// Hides the soft keyboard before validating and logging in.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			login();
			break;
		case R.id.fragment_main_forgetPWText: {
			Intent intent = new Intent(MainActivity.this, LoginForgetpw.class);
			intent.putExtra("shouji", "" + uName);
			startActivityForResult(intent, 10086);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * The phone number is checked first. The countdown starts before the request, so further taps
	 * are ignored even if sending fails. The native call runs off the UI thread and its result is
	 * kept in checkCode, which checkCode() later compares with the entered code. Empty, MAXTIMES
	 * and NOUSER results produce toasts on the UI thread.
	 */
	private void getAuCode(View v) {
		final String tel = UserName.getText().toString().trim();
		
		if (!Utility.isMobileNO(tel)) {
			ConUtil.showToast(MainActivity.this, "请输入正确的手机号");
			return;
		}

		if (!isCountDown) {
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			TimeUp();
			new Thread() {
				@Override
				public void run() {
					checkCode = mQihuaJni.SendLoginCheckCode("" + Constent.getIp(), Constent.getPort(), "" + tel);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(TextUtils.isEmpty(checkCode)) {
								ConUtil.showToast(MainActivity.this, "验证码发送失败");
							}else  if (checkCode.equals("MAXTIMES")) {
								ConUtil.showToast(MainActivity.this, "已达到当日最大发送次数，请明日再试或联系单位林信通管理员");
							} else if (checkCode.equals("NOUSER")) {
								ConUtil.showToast(MainActivity.this, "用户不存在");
							}
							
						}
					});
				}
			}.start();
		}
	}

	/**
	 * The entered code must equal the stored server value exactly, without trimming. For example,
	 * a stored "123456" does not match an entry of "123456 ".
	 */
	private boolean checkCode() {
		boolean b = false;
		String checkCodeStr = aucodeEdt.getText().toString();
		if (TextUtils.isEmpty(checkCodeStr)) {
			ConUtil.showToast(this, "请输入验证码");
		} else if (!checkCode.equals(checkCodeStr)) {
			ConUtil.showToast(this, "验证码不正确");
		} else {
			b = true;
		}
		return b;
	}

	String checkCode = "";

	/**
	 * Checks in order: a trimmed non-empty name, a trimmed non-empty password, a matching code,
	 * then a network connection. Only after all of them pass does it set removeCompIdFlag and
	 * start the login. uName and Password are overwritten even when a later check fails.
	 */
	private void login() {

		uName = UserName.getText().toString().trim();
		if (uName == null || uName.length() == 0) {
			ConUtil.showToast(this, "用户名不能为空");
			return;
		}
		Password = Pw.getText().toString().trim();
		if (Password == null || Password.length() == 0) {
			ConUtil.showToast(this, "密码不能为空");
			return;
		}
		if (checkCode()) {
			if (!ConUtil.isConn(this)) {
				ConUtil.showToast(this, "请检查网络连接");
			} else {
				removeCompIdFlag = true;
				showLoadingDialog("登录中...");
				loginToServer();
			}
		}

	}

	/**
	 * The worker thread saves the company record for the current name under its stored company ID,
	 * then calls the native login. The result arrives later through HanderRecvMsg. uName and
	 * Password are read when the thread runs.
	 */
	private void loginToServer() {
		new Thread() {
			@Override
			public void run() {
				LoginUtil.getInstance().saveUserCompany(
						Save.getCompID(MainActivity.this, uName), uName,
						Password);
				mQihuaJni.LoginToServer(uName, Password);
			}
		}.start();
	}

	/**
	 * Only a well-formed mobile number triggers a lookup of the per-company head URL. Any other
	 * input passes an empty URL with moren_icon as the fallback drawable.
	 */
	private void loadImage(String uName) {

		if (uName == null) {
			return;
		}
		String headUrl = "";
		if (StringUtils.isMobileNO(uName)) {
			int compid = Save.getCompID(QIhuaAPP.getInstance(), uName);
			headUrl = Save.getUserInforHeadUrl(this, uName, compid);

		}

		ImageLoaderUtils.getinstance(getApplicationContext()).getImage(
				headImage, headUrl, R.drawable.moren_icon);

	}

	private String getHeadUrl() {
		UserInfor uInfor = QIhuaAPP.getUserInfor(this);
		return uInfor != null ? "http://"
				+ mQihuaJni.GetFileServer(uInfor.user_icon) + uInfor.user_icon
				: "";
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Both the saved login flag and loginStateFinsh == 1 are required. The latter is set only
		// by a status 0 login result.
		if (Save.isLogged(QIhuaAPP.getInstance())
				&& mQihuaJni.loginStateFinsh == 1) {
			if (msg.what == 100) {
				Activity ac = ScreenManager.getScreenManager().getActivity(
						InformationActivity.class);
				// InformationActivity is opened only when ScreenManager has none. The delayed
				// repeat of message 100 is queued before finish, and onDestroy later clears the
				// handler queue.
				if (ac == null) {
					mHandler.sendEmptyMessageDelayed(100, 200);
					Intent intent = new Intent(this, InformationActivity.class);
					intent.putExtra("loginFlag", true);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this screen after a completed login skips straight to InformationActivity.
		if (Save.isLogged(QIhuaAPP.getInstance())
				&& mQihuaJni.loginStateFinsh == 1) {
			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("loginFlag", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and messages so none run after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,
			String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);

		switch (methodid) {
		// On any nonzero status the form is shown again (it was hidden on the type 10010 path). If
		// removeCompIdFlag is set, the saved company record and ID are deleted. Status 3 also
		// removes the ID whatever the flag says.
		case 200002:// 登录
			if (status != 0) {
				showInterface(true);
			}
			dismissDialog();
			if (status != 0 && removeCompIdFlag) {
				LoginUtil.getInstance().deleteUserCompany(uName,
						Save.getCompID(MainActivity.this, uName));
				Save.removeCompID(MainActivity.this);
			}

			switch (status) {
			case 11:
				Utility.showToast(getApplicationContext(), "必须升级", 1);
				break;
			case 1:
				Utility.showToast(getApplicationContext(), "请求网络失败", 1);
				break;
			case 2:
				Utility.showToast(getApplicationContext(), "未获得响应", 1);
				break;
			case 4:
				Utility.showToast(getApplicationContext(), "密码错误", 1);
				break;
			case 6:
				Utility.showToast(getApplicationContext(), "登录失败", 1);
				break;
			case 3:
				Save.removeCompID(this);
				Utility.showToast(getApplicationContext(), "用户不存在", 1);
				break;
			case 0:
				// loginStateFinsh must be set before message 100 is sent, because handleMessage
				// checks it. The saved info includes the head URL, the user ID and the account,
				// with a null account stored as "".
				mQihuaJni.loginStateFinsh = 1;// 登录完成
				Save.PutUserInfor(this, uName, Password, getHeadUrl(),
						mQihuaJni.GetUserID(),  mQihuaJni.GetUserAccount()==null?"":mQihuaJni.GetUserAccount());
				dismissDialog();
				mHandler.sendEmptyMessage(100);
				LoginUtil.getInstance().resetFinishList();
				break;
			case 16:
				Utility.showToast(getApplicationContext(), "帐号已被锁定，请通过“忘记密码”设置新密码", 1);
				break;
			case 15:
				// Status 15 passes the name, the password and from=main to SwitchEnterprise
				// instead of showing a toast.
				Intent intent = new Intent(this, SwitchEnterprise.class);
				intent.putExtra("name", uName);
				intent.putExtra("psw", Password);
				intent.putExtra("from", "main");
				startActivity(intent);
				break;
			case 14:
				Utility.showToast(getApplicationContext(), "服务到期，请联系管理员", 1);
				break;
			case 20:
				Utility.showToast(getApplicationContext(), "该账号已被锁定，请联系管理员。", 1);
				break;

			}
			break;
		}

	}

	/**
	 * When hidden, the fields use INVISIBLE and keep their layout space, while the code row uses
	 * GONE and collapses.
	 */
	private void showInterface(boolean b) {
		if (b) {
			headImage.setVisibility(View.VISIBLE);
			forgetPWText.setVisibility(View.VISIBLE);
			button.setVisibility(View.VISIBLE);
			UserName.setVisibility(View.VISIBLE);
			Pw.setVisibility(View.VISIBLE);
			findViewById(R.id.check_code_parent).setVisibility(View.VISIBLE);
		} else {
			headImage.setVisibility(View.INVISIBLE);
			forgetPWText.setVisibility(View.INVISIBLE);
			button.setVisibility(View.INVISIBLE);
			UserName.setVisibility(View.INVISIBLE);
			Pw.setVisibility(View.INVISIBLE);
			findViewById(R.id.check_code_parent).setVisibility(View.GONE);
		}
	}

	@Override
	public Resources getResources() {

		// Resets the configuration to defaults on every call, so a changed system font scale, for
		// example, does not alter this screen's resources.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
