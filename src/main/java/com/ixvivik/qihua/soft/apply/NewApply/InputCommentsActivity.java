/*
 * Shows a screen with an optional title, notice and input hint taken from the starting intent, and
 * hands the typed text back to the caller. The state extra is read on start and returned unchanged
 * with the text, so a caller can tell its requests apart.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.FastClickUtil;

public class InputCommentsActivity extends BaseActivity implements View.OnClickListener{

	private String title;
	private String notice;
	private String hint;
	private RelativeLayout titleLeft;
	private RelativeLayout titleRight;
	private TextView tvRight;
	private TextView titlecontext;
	private TextView content_tv;
	private EditText tv_content_infor;
	private int state = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_comments);
		title = getIntent().getStringExtra("title");
		notice = getIntent().getStringExtra("notice");
		hint = getIntent().getStringExtra("hint");
		// Defaults to 0 when the caller sends no state.
		state = getIntent().getIntExtra("state",0);
		initView();
	}
	
	private void initView() {
		titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("确定");
		tvRight.setTextSize(16);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
	
		content_tv =(TextView) findViewById(R.id.content_tv);
		tv_content_infor=(EditText) findViewById(R.id.tv_content_infor);
		
		// An empty or missing title or notice hides its view rather than leaving blank space; a
		// missing hint keeps whatever hint the field already has.
		if(!TextUtils.isEmpty(title)){
			titlecontext.setText(title);
		}else {
			titlecontext.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(notice)){
			content_tv.setText(notice);
		}else {
			content_tv.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(hint)){
			tv_content_infor.setHint(hint);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.title_layout_rightRel:
			confirmReason(arg0);
			break;
		default:
			break;
		}
	}
	/**
	 * 确认并返回输入的内容
	 */
	private void confirmReason(View view) {
		// Quick repeat taps are ignored.
		if (!FastClickUtil.isFastClick()) {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			// Hides the soft keyboard using the tapped view's window token before the screen
			// closes.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			// The text is returned as typed, even when empty, under reason, together with state
			// and RESULT_OK.
			String reason = tv_content_infor.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("state", state);
			intent.putExtra("reason", reason);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
