/*
 * Lists and posts messages for one flow, identified by the "flowID" extra, which defaults to 0.
 * initData reads the messages from dbSevice on a worker thread and swaps them into the adapter's
 * list on the UI thread. Sending and removing go through mQihuaJni, and their results arrive in
 * HanderRecvMsg under method IDs 200710 and 200711. removeMsg and the 200711 branch share
 * removePosition, so the row removed is the one last requested.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowText;
import com.ixvivik.qihua.soft.apply.adapters.LeaveMessageAdapter;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ApplyMessageActivity extends BaseActivity implements View.OnClickListener,
		LeaveMessageAdapter.LeaveMessageListener {
	private RelativeLayout	titleleft;
	private TextView				titlecontext;



	private DragListView								listView;
	private EditText replyContent;
	private TextView		replySend;

	/**
	 * This is the same list instance handed to the adapter, so it is only cleared, filled or
	 * trimmed in place, and only on the UI thread.
	 */
	private ArrayList<FlowText>		messages				=	new ArrayList<FlowText>();
	private SimpleDateFormat			sdf							=	new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LeaveMessageAdapter adapter;
	private int flowID			=	0;
	/**
	 * Only one pending removal is tracked; a second removeMsg before the first result arrives
	 * overwrites it.
	 */
	private int removePosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setContentView(R.layout.activity_tel_notice_reply);
		flowID			=	getIntent().getIntExtra("flowID", 0);
		initView();
		initData();
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("留言");
		titleleft.setOnClickListener(this);
		listView	=	(DragListView) findViewById(R.id.reply_list);

		replyContent	=	(EditText) findViewById(R.id.reply_content);
		replySend			=	(TextView) findViewById(R.id.reply_send);

		replySend.setOnClickListener(this);

		adapter	=	new LeaveMessageAdapter(this,this, messages);
		listView.setAdapter(adapter);
	}

	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The database query runs off the main thread, and the list change plus
				// notifyDataSetChanged are posted back to the UI thread.
				final ArrayList<FlowText>	temps	=	dbSevice.getFlowMessageByFlowID(flowID);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						messages.clear();
						messages.addAll(temps);
						adapter.notifyDataSetChanged();
						listView.setSelection(0);
					}
				});
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.reply_send:
			sendReply();
			break;
		default:
			break;
		}

	}

	/**
	 * 发送留言
	 */
	private void sendReply() {
		String content	=	replyContent.getText().toString();
		// Empty input is ignored. The field is cleared and the keyboard hidden right after
		// sending, before any result arrives.
		if (!TextUtils.isEmpty(content)) {
			showLoadingDialog();
			mQihuaJni.SendFlowText(flowID, content);
			replyContent.setText("");
			InputMethodManager imm		=	(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(replyContent.getWindowToken(),0);
		}
	}


	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		case 200710:
			// 发送留言结果
			dismissDialog();
			// On success (status 0) the whole list is reloaded from the database; on failure arg1
			// is put back into the input field.
			if (status == 0)
				initData();
			else
				replyContent.setText(arg1);
			break;
		case 200711:
			// 删除留言结果
			dismissDialog();
			if (status == 0) {
				// The row index stored by removeMsg is removed locally instead of reloading the
				// list.
				messages.remove(removePosition);
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void removeMsg(int position, int msgid) {
			showLoadingDialog();
		// The index is kept so the 200711 result can drop the matching row.
		mQihuaJni.RemoveFlowText(msgid);
		removePosition = position;
	}
}
