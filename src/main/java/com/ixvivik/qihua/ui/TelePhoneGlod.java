/*
 * Places an outgoing call as soon as the screen opens and lets the user cancel it. A new dialog ID
 * is created first and kept, so the cancel button ends that same call; the back button only closes
 * the screen without cancelling.
 */
package com.ixvivik.qihua.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;

/**
 * 通话界面
 */
public class TelePhoneGlod extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	
	private String phone_num;
	
	private TextView cancelCall;
	
	private QihuaJni qihuaJni;
	/**
	 * Ties MakeCall and CancelCall to the same call.
	 */
	private int dialogID;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qihua_talkpage);
        phone_num = getIntent().getStringExtra("phone_num");
        back = (ImageView) findViewById(R.id.back_btn);
        back.setOnClickListener(this);
        qihuaJni = QIhuaAPP.getContxtQihuajin(this);  
		dialogID = qihuaJni.CreateDialogID();    
		qihuaJni.MakeCall(""+phone_num, dialogID, 0, 0);
		
		cancelCall = (TextView) findViewById(R.id.cancelcall);
		cancelCall.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cancelcall:
			qihuaJni.CancelCall(dialogID);
			finish();
			break;
		default:
			break;
		}
	}}
