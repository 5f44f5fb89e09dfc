/*
 * Shows the rejection reasons of the NewsVo passed in the "news" intent extra as a bulleted list,
 * built by splitting RejectReason on the separator.
 */
package com.ixvivik.qihua.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.NewsVo;

/**
 * 被驳回原因
 */
public class BeRejectedReasonActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout  title_btnBack;
	private TextView tv_reason_content;
	private NewsVo news;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_be_reason);
		initView();
	}
	
	private void initView(){
		title_btnBack=(RelativeLayout) findViewById(R.id.title_btnBack);
		tv_reason_content=(TextView) findViewById(R.id.tv_reason_content);
		news=(NewsVo)getIntent().getSerializableExtra("news");
		title_btnBack.setOnClickListener(this);
		tv_reason_content.setOnClickListener(this);
		setRejectReason();
	}
	
	/**
	 * 分割驳回原因
	 */
	private String separator = "&";
	
	/**
	 * Empty pieces are skipped and each remaining piece becomes one bulleted line. For example,
	 * "a&&b" splits into "a", "" and "b" and yields "■  a\n■  b\n".
	 */
	private void setRejectReason(){
		String rejectReason = news.RejectReason;
		String[] reasons = rejectReason.split(separator);
		String reason = "";
		for(int i = 0; i < reasons.length; i++){
			if(!TextUtils.isEmpty(reasons[i])){
				reason += "■  "+reasons[i] + "\n";
			}
		}
		tv_reason_content.setText(reason);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			finish();
			break;

		default:
			break;
		}
	}

}
