/*
 * Screen for clearing stored chat, call or meeting records. Each of the three rows opens a
 * confirmation dialog, and confirming calls the matching delete method on the inherited dbSevice
 * and then shows a toast. Clearing chat also sends a local broadcast with the
 * ACTION_REFRUSH_CHATACTIVITY action.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;

public class AssistActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assist_layout);
		init();
	}
	
	private void init()
	{
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
		TextView title_tv = (TextView)findViewById(R.id.title_layout_title);
		title_tv.setText("清空记录");
		findViewById(R.id.assist_layout_chatRel).setOnClickListener(this);
		findViewById(R.id.assist_layout_callRel).setOnClickListener(this);
		findViewById(R.id.assist_layout_meetingRel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The three record rows share the dialog path, and the back row closes the screen.
		switch (view.getId()) {
		case R.id.assist_layout_chatRel:
			showDeleteDialog(R.id.assist_layout_chatRel);
			break;
		case R.id.assist_layout_callRel:
			showDeleteDialog(R.id.assist_layout_callRel);
			break;
		case R.id.assist_layout_meetingRel:
			showDeleteDialog(R.id.assist_layout_meetingRel);
			break;
		case R.id.title_layout_leftRel:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The row's view id is carried into the callback to pick which records to delete; an id other
	 * than the three rows matches no case and deletes nothing.
	 */
	public void showDeleteDialog(final int id)
	{
		UIAlertView alertView=new UIAlertView();
		alertView.show("提示", "确定要删除吗?", 
				"取消", "确定", 
				new UIAlertView.AlertCallBack() { 
					@Override
					public void onCallBack(boolean flag) {
						// Nothing is deleted unless the callback reports true.
						if(flag){
							switch (id) {
								case R.id.assist_layout_chatRel:
									dbSevice.DeleteMessage();
									ConUtil.showToast(AssistActivity.this, "聊天记录已全部清空");
									Intent intent = new Intent();
									intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
									// LocalBroadcastManager delivers this only to receivers
									// registered in the same app process.
									LocalBroadcastManager.getInstance(AssistActivity.this).sendBroadcast(intent);
									break;
								case R.id.assist_layout_callRel:
									dbSevice.DeleteCallphone();
									ConUtil.showToast(AssistActivity.this, "通话记录已全部清空");
									break;
								case R.id.assist_layout_meetingRel:
									dbSevice.DeleteMeeTing();
									ConUtil.showToast(AssistActivity.this, "会议记录已全部清空");
									break;
								default:
									break;
							}
						}
					}
				}, 
				AssistActivity.this);
	}

}
