/*
 * Lets a reviewer reject a news item. The reviewer ticks any of six preset reasons and/or a
 * free-text "other" reason. The choices are joined with "&" and sent through the JNI approval
 * call, and the result arrives later in HanderRecvMsg. The loading dialog opened on submit is
 * closed at once if the call returns 0, or otherwise when the reply arrives. On success the
 * activity returns RESULT_OK with its original intent and closes.
 */
package com.ixvivik.qihua.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.ConUtil;

public class ReasonforRefusalActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Preset reason texts from the reject_reason array; entries 0 to 5 map to box1 to box6, so the
	 * array needs at least six items.
	 */
	private String[] rejectReasons;
	private RelativeLayout title_reasonBack;
	/**
	 * The news item to reject; it stays null if the intent carries no "news" extra.
	 */
	private NewsVo news;
	private TextView iv_add;
	private CheckBox box1,box2,box3,box4,box5,box6,box7;
	private EditText other_content;
	private QihuaJni jni;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason_refusal);
		jni = QIhuaAPP.getContxtQihuajin(this);
		Intent intent = getIntent();
		if (intent != null && intent.getSerializableExtra("news") != null) {
			news = (NewsVo) intent.getSerializableExtra("news");
		}
		rejectReasons = getResources().getStringArray(R.array.reject_reason);
		initView();	
	}
	private void initView() {
		title_reasonBack = (RelativeLayout) findViewById(R.id.title_reasonBack);
		title_reasonBack.setOnClickListener(this);
		 iv_add = (TextView) findViewById(R.id.iv_add);
		 other_content = (EditText) findViewById(R.id.other_content);
		 box1 = (CheckBox)findViewById(R.id.checkBox1);
		 box2 = (CheckBox)findViewById(R.id.checkBox2);
		 box3 = (CheckBox)findViewById(R.id.checkBox3);
		 box4 = (CheckBox)findViewById(R.id.checkBox4);
		 box5 = (CheckBox)findViewById(R.id.checkBox5);
		 box6 = (CheckBox)findViewById(R.id.checkBox6);
		 box7 = (CheckBox)findViewById(R.id.checkBox7);
		 iv_add.setOnClickListener(this);
		 
		 // unchecking "other" clears the custom reason text
		 box7.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Clearing the text fires the text watcher, which sets box7 to false again; since
				// it is already unchecked, the two listeners do not loop.
				if(!isChecked){
					other_content.setText("");
				}
				
			}
		});
		 
		 // typing a custom reason checks "other" automatically
		 other_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checks box7 whenever the field holds any text, even only spaces; submission
				// trims the text, so spaces alone still fail the empty-reason check.
				box7.setChecked(!TextUtils.isEmpty(other_content.getText().toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			iv_addClick();
			break;
		case R.id.title_reasonBack:
			finish();
			break;
		default:
			break;
		}
	}
	public void iv_addClick(){
		 // Checks run in order: nothing ticked, then "other" ticked with blank text after
		 // trimming, then no network; each shows a toast and sends nothing.
		 if(!box1.isChecked() 
					&& !box2.isChecked()
					&& !box3.isChecked()
					&& !box4.isChecked()
					&& !box5.isChecked()
					&& !box6.isChecked()
					&& !box7.isChecked()){
			   showToast("请选择驳回理由");
		 }else if(box7.isChecked() 
				 && other_content.getText().toString().trim().length() == 0){
			 showToast("请输入驳回理由");
		 }else{
			 if(!ConUtil.isConn(this)){
				showToast("网络连接失败");
				return;
			}
			
			// Each ticked reason is appended with a leading "&", e.g. box2 plus box7 with "late"
			// gives "&" + rejectReasons[1] + "&late". The checks above require at least one ticked
			// box, so the string is never empty when substring(1) strips that first separator.
			String rejectReasonString = "";
			String and = "&";
			if(box1.isChecked()){
				rejectReasonString +=and+rejectReasons[0];
			}
			if(box2.isChecked()){
				rejectReasonString +=and+rejectReasons[1];
			}
			if(box3.isChecked()){
				rejectReasonString +=and+rejectReasons[2];
			}
			if(box4.isChecked()){
				rejectReasonString +=and+rejectReasons[3];
			}
			if(box5.isChecked()){
				rejectReasonString +=and+rejectReasons[4];
			}
			if(box6.isChecked()){
				rejectReasonString +=and+rejectReasons[5];
			}
			if(box7.isChecked()){
				rejectReasonString +=and+other_content.getText().toString().trim();
			}
			// drop the leading separator
			rejectReasonString = rejectReasonString.substring(1);
			
			showLoadingDialog("请稍后...");	
			// A return of 0 is treated as the request not being sent, so the dialog is closed
			// here; otherwise it stays open until HanderRecvMsg receives the reply.
			int sendFlag = jni.ApproveMsgNews(news.ID, 1, rejectReasonString);
			if(sendFlag == 0){
				dismissDialog();
				showToast("操作失败");
			}
		 }
	}
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,String arg2,String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1,arg2,arg3);
		switch(methodid){
		// The dialog is closed for this reply in every case. Status 0 returns RESULT_OK and
		// finishes. Status 17 is shown as the news already having been approved. Any other status
		// is shown as a plain failure and leaves the screen open for another attempt.
		case 200023:
			dismissDialog();
			if(status == 0){
				showToast("操作成功");
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);	
				finish();
			}else if(status == 17){
				showToast("操作失败，新闻已被审批");
			}
			else{
				showToast("操作失败");
			}
			break;
		default:
			break;
		}
	}
}
