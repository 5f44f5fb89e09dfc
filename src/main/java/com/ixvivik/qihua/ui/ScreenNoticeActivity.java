/*
 * Shows the stored local notifications over the lock screen and opens one on a double tap.
 * initData builds the list adapter over rows read from the database, and getDatasMessage re-reads
 * those rows and pushes them into the adapter. That reload runs on resume and on each new-message
 * broadcast, while a delete broadcast closes the screen. A confirmed second tap dismisses the
 * keyguard and starts IntentSkipActivity with the loaded record under "message" and a kind name
 * under "flag", chosen by the notice type. The screen then finishes.
 */
package com.ixvivik.qihua.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvivik.qihua.BaseNewActivity;
import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ScreenNoticeMulMessagesAdapter;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;

import java.util.ArrayList;

public class ScreenNoticeActivity extends BaseNewActivity implements View.OnClickListener{

	private ListView listview;
	private ScreenNoticeMulMessagesAdapter mulMsgAdapter;

	
	private ArrayList<MessageNotice> datas = new ArrayList<MessageNotice>();
	private QihuaJni jni;
	private DBSevice db;
	private int lastClickId;
	private long lastClickTime;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This undoes the single registerReceiver call in onCreate, so each instance registers and
		// unregisters the receiver exactly once.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.i("news", "Screen=onCreate");
		super.onCreate(savedInstanceState);
		// These flags let the window wake the screen and draw above the keyguard, which is what
		// makes this a lock-screen notice.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
		filter.addAction("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE");
		registerReceiver(mReceiver, filter);
		db = QIhuaAPP.getInstance().dbSevice();
		jni = QIhuaAPP.getContxtQihuajin(this);
		// The new-message action: every open list, this one included, reloads its data.
		Intent mIntent = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");  
		sendBroadcast(mIntent); 
		
	}
	
	/**
	 * The receiver is registered from onCreate to onDestroy, so it also reacts while the activity
	 * is stopped. A delete action closes the screen and a new-message action reloads the list.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.i("zhege", "BroadcastReceiver");
			if("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_DELETE".equals(intent.getAction())){
				MLog.i("zhege", "BroadcastReceiver1");
				ScreenNoticeActivity.this.finish();
				
			}else if("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE".equals(intent.getAction())){
				MLog.i("zhege", "BroadcastReceiver2");
				getDatasMessage();
			}
			
		}
		
	};
	@Override
	public void initViewFromXML() {
		setContentView(R.layout.activity_screennotice);
		MLog.i("zhege", "Screen=initViewFromXML");
		listview = (ListView) findViewById(R.id.listview);
		MLog.i("zhege", "Screen=onCreate");
	}

	
	@Override
	public void initData() {
		// Any missing db or jni is fetched here, so this method does not depend on onCreate having
		// assigned them first.
		if (db == null) {
			db = QIhuaAPP.getInstance().dbSevice();
		}
		if (jni == null) {
			jni = QIhuaAPP.getContxtQihuajin(this);
		}
		if (db == null) {
			db = QIhuaAPP.getInstance().dbSevice();
		}
		// The adapter is built on this list. getDatasMessage then replaces the list through
		// setDatas.
		datas = db.getAllNoticeFromQihua_LocalNotication();

		MLog.i("news", "datas2="+ datas.size());
		mulMsgAdapter = new ScreenNoticeMulMessagesAdapter(this, datas, db,jni);
		listview.setAdapter(mulMsgAdapter);
		getDatasMessage();
	}

	@Override
	public void fillView() {
		MLog.i("zhege", "Screen=fillView");
		
	}
	
	@Override
	public void initListener() {
		MLog.i("zhege", "Screen=initListener");
		this.findViewById(R.id.iv_close).setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap opens an item only if it is the second tap on the same msgid within 1000
				// ms of the first. For example, a tap on message 42 at t=0 arms it, and another
				// tap at t=600 opens it. A second tap at t=1500 only re-arms it.
				if(datas.get(position).msgid == lastClickId && Math.abs(lastClickTime-System.currentTimeMillis())<1000){
					KeyguardManager mKeyguardManager =(KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager.newKeyguardLock("");
					// This flag asks the system to take away the keyguard so the started activity
					// is not hidden behind the lock.
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					// Clearing the armed state makes any later tap count as a first tap again.
					lastClickId = 0;
					lastClickTime = 0L;
					MessageNotice messageNotice = datas.get(position);
					// The type code picks the record loader and the flag. -1 gives "chat", 10087
					// gives "news", and 7, 8, 11 and 12 give telNotice, remind, confSummary and
					// flow. 13 gives approval, 4 to 6 give appMessage, and any other code falls
					// back to "notice".
					if( messageNotice.type == -1){
						Message msg = db.GetUserMessage(messageNotice.msgid);
						Intent intent = null;
						intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", msg);
						intent.putExtra("flag", "chat");
						// When totype is 1, the chat group for touser is looked up and attached
						// under "ChatGroup", but only if one is found.
						if (msg.totype.intValue() == 1) {
							ChatGroup chatGroup = db.GetChatGroupAccont(msg.touser);
							if (chatGroup!=null) {
								intent.putExtra("ChatGroup", chatGroup);
							}
						}
						startActivity(intent);
					}else if(messageNotice.type == 10087){
						// News records are read through a separate DBServiceNews opened on the
						// database name from Save, not through the shared db.
						DBServiceNews	dbNews = new DBServiceNews(ScreenNoticeActivity.this,Save.getDBName(getApplicationContext()),jni);
						NewsVo newsVo =dbNews.getNewsByID(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", newsVo);
						intent.putExtra("flag", "news");
						startActivity(intent);
					}else if(messageNotice.type== 7){
						TelNotice obj = db.getTelNoticeById(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "telNotice");
						startActivity(intent);
					}else if(messageNotice.type== 8){
						Recvremind obj = db.getRecvRemindById(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "remind");
						startActivity(intent);
					}else if(messageNotice.type== 11){//会议总结
						ConfNoticeSummary obj = db.getConfNoticeSummaryByID(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "confSummary");
						startActivity(intent);
					}else if(messageNotice.type== 4 ||  messageNotice.type== 5 ||  messageNotice.type== 6){
						AppMessage obj = db.getAppMessageById(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "appMessage");
						startActivity(intent);
					}else if(messageNotice.type== 12){
						YqflowInfo obj = db.getFlowInfoByID(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "flow");
						startActivity(intent);
					}else if(messageNotice.type== 13){
						ApproveMsg obj = db.getApprovalMsg(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "approval");
						startActivity(intent);
					}else {
						Notice obj = db.getNoticeById(messageNotice.msgid);
						Intent intent = new Intent(ScreenNoticeActivity.this,IntentSkipActivity.class);
						intent.putExtra("message", obj);
						intent.putExtra("flag", "notice");
						startActivity(intent);
					}
					// The lock-screen list closes once the target activity has been started.
					finish();
				}else{
					// A first tap, or a tap on a different item, stores the id and time and shows
					// a hint to tap again.
					lastClickId = datas.get(position).msgid;
					lastClickTime = System.currentTimeMillis();
					showToast("双击进入林信通");
				}
			}
		});
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming re-reads the notices, so items handled elsewhere while paused drop out of the
		// list.
		getDatasMessage();
	}

	
	
	@Override
	protected void onStop() {
		super.onStop();
	}


	
	
	/**
	 * This re-reads all local notices and replaces datas, so the click handler indexes the same
	 * list the adapter shows. If the adapter is not built yet, only the field changes.
	 */
	private void getDatasMessage() {
		MLog.i("zhege", "Screen=getDatasMessage");
		if (db == null) {
			db = QIhuaAPP.getInstance().dbSevice();
		}
		MLog.i("zhege", "Screen=getDatasMessage1");
		datas = db.getAllNoticeFromQihua_LocalNotication();
		MLog.i("zhege", "datas1="+datas);
		MLog.i("zhege", "Screen=getDatasMessage2");
		if (mulMsgAdapter!=null) {
			MLog.i("zhege", "Screen=mulMsgAdapter");
			mulMsgAdapter.setDatas(datas);
			mulMsgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The close icon just finishes the activity.
		case R.id.iv_close:
			finish();
			break;

		}
	}



}
