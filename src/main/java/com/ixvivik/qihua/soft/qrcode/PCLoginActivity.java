/*
 * Confirms a desktop sign-in from a scanned QR code. The decoded text arrives as the "data" extra;
 * when the user taps login, it is handed to mQihuaJni.SetQRUserInfo while a loading dialog shows.
 * The reply comes back through HanderRecvMsg, which closes the screen on success or shows a toast
 * on failure. A scan is honoured for five minutes from startTime. After that the buttons swap to a
 * rescan link, which reopens the scanner through ScanUtil; onActivityResult then validates the new
 * code, restarts the clock and restores the buttons.
 */
package com.ixvivik.qihua.soft.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;

public class PCLoginActivity extends BaseActivity implements View.OnClickListener{
	private Button loginBtn;
	private TextView cancelTv;
	private TextView rescanTv;
	private RelativeLayout layoutBack;
	private ScanUtil scanUtil;
	/**
	 * Moment the current QR content was accepted, in epoch milliseconds; it is set in onCreate and
	 * again after each valid rescan, and read only when login is tapped.
	 */
	private long startTime = 0;
	/**
	 * Scanned QR text that pcLogin submits; every rescan result overwrites it, even one that then
	 * fails validation.
	 */
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pclogin);
		scanUtil = new ScanUtil(this);
		startTime = System.currentTimeMillis();
		checkNotice(false);
		content = getIntent().getStringExtra("data");
		layoutBack = (RelativeLayout)findViewById(R.id.title_layout_back);
		layoutBack.setOnClickListener(this);
		rescanTv = (TextView)findViewById(R.id.rescan_tv);
		loginBtn = (Button)findViewById(R.id.login_btn);
		cancelTv = (TextView)findViewById(R.id.cancel_login);
		loginBtn.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
		rescanTv.setOnClickListener(this);
	}
	/**
	 * Switches to the expired state, with login and cancel hidden and rescan shown; showLogin is
	 * its exact reverse.
	 */
	private void timeOut() {
		//时间过期,超过5分钟
		loginBtn.setVisibility(View.GONE);
		cancelTv.setVisibility(View.GONE);
		rescanTv.setVisibility(View.VISIBLE);
	}
	private void showLogin() {
		loginBtn.setVisibility(View.VISIBLE);
		cancelTv.setVisibility(View.VISIBLE);
		rescanTv.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_layout_back:
			finish();
			break;
		case R.id.rescan_tv:
			scanUtil.startScan();
			break;
		case R.id.login_btn:
			pcLogin();
			break;
		case R.id.cancel_login:
			finish();
			break;
		default:
			break;
		}
	}
	private void pcLogin() {
		long currentTime = System.currentTimeMillis();
		// The age check happens only on this tap, with no timer: 5 * 60 * 1000 = 300000 ms, so a
		// tap at 299999 ms still submits while one at 300000 ms expires.
		if(currentTime - startTime >= 5 * 60 * 1000){
			timeOut();
		}else{
			showLoadingDialog("确认中");
			mQihuaJni.SetQRUserInfo(content);
		}
	}
	
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		case 200045://扫描二维码验证
			dismissDialog();
			if(status == 0){//成功
				finish();
			}else{//失败
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the scanner started by ScanUtil.startScan with REQUEST_CODE_SCAN are
		// handled, and a cancelled scan leaves the screen as it was.
		if (requestCode == ScanUtil.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                content = data.getStringExtra(ScanUtil.DECODED_CONTENT_KEY);
                if(scanUtil.isDataAvailable(content)){
                	startTime = System.currentTimeMillis();
                	showLogin();
                }else{
                	Toast.makeText(PCLoginActivity.this, "无效二维码", Toast.LENGTH_SHORT).show();
                }
            }
        }
	}
	
}
