/*
 * Shows a list of meeting records read from dbSevice and lets the user open, enter or delete them.
 * Database reads run on background threads. Their results are posted to the main thread through
 * mHandler, where the shared static meetings list is refilled or extended and the adapter is
 * created once or notified. Pull-to-refresh reloads the first page, and load-more appends records
 * fetched from the CreateTime of the last loaded record. The activity registers itself with
 * mQihuaJni as conference and network listener in onResume and clears both in onDestroy. MeettConf
 * callbacks are moved onto the main thread before they show a re-enter dialog or enter a
 * conference.
 */
package com.ixvivik.qihua.uimore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.MeetingAdapter;
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.listener.MeettConfLitener;
import com.ixvivik.qihua.listener.OnScrollMoreListener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.MeettingStarting;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MeetingofMoreActivity extends BaseActivity implements StartMeetNetWorkLitener, MeettConfLitener,OnScrollMoreListener.OnLoadMoreListener,View.OnClickListener{
	/**
	 * Static, so it is shared by every instance of this activity; it is also the adapter's data
	 * source and is mutated only inside runnables posted to the main thread.
	 */
	private static ArrayList<Meeting> meetings=new ArrayList<Meeting>();
	private Handler mHandler = new Handler();
	private Handler mhHandler = new Handler();
	private DragListView listView;
	private MeetingAdapter meetingAdapter;
	/**
	 * Stays false until the first onResume, so the refresh already started in onCreate is not
	 * repeated right away.
	 */
	private boolean flag = false;
	private ImageView meet_add;
	private ImageView empty_view;
	/**
	 * Its loading-more flag is true while a load-more read is in flight and is reset once the
	 * results are posted.
	 */
	OnScrollMoreListener onScrollMoreListener = new OnScrollMoreListener(this);

	@Override
	public void onDestroy() {
		// Detaches the native callbacks so they no longer reach this destroyed activity.
		mQihuaJni.meettConfLitener = null;
		mQihuaJni.startMeetNetWorkLitener = null;
		super.onDestroy();
 	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_frament);
		meet_add = (ImageView) findViewById(R.id.meet_add);
		listView = (DragListView) findViewById(R.id.meeting_fragment_listview);
		this.findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		listView.setRefreshableAndLoadMoreable(true, false);
		listView.setOnRefreshAndLoadMoreListener(onAndLoadMoreListener);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		refrushDatas();		
		// The add button is shown only when AuthServiceCreate(5) returns nonzero.
		if (mQihuaJni.AuthServiceCreate(5)==0) {
			meet_add.setVisibility(View.GONE);
		}else {
			meet_add.setVisibility(View.VISIBLE);
		}
		meet_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMeetingAddMemberView(MeetingofMoreActivity.this, 0, 0, null);
					}
		});
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener(){

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// List positions include header rows; with one header, position 1 maps to meetings
			// index 0.
			final int position1 = position - listView.getHeaderViewsCount();
			final Meeting meeting = meetings.get(position1);
			new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean pickedTrue) {
					if (pickedTrue) {
						// A return of 1 counts as success; the local record is then removed by
						// matching ID, not by position1, so it is still found if a reload has
						// shifted indices.
						int i = mQihuaJni.DeleteConf(meeting.ID);
						Log.w("ceshi", "i=="+i);
						if (i==1) {
							for (int k = 0; k < meetings.size(); k++) {
								if (meetings.get(k).ID.equals(meeting.ID)) {
									meetings.remove(k);
									break;
								}
							}
							meetingAdapter.notifyDataSetChanged();
						}else {
							ConUtil.showToast(MeetingofMoreActivity.this, "删除会议记录失败");
						}
					}
				}
			}, MeetingofMoreActivity.this);
			
			// Reloads the list from the database; returning true consumes the long press so no
			// item click follows it.
			refrushDatas();
			return true;
		}
		
	}; 
	private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener( ) {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Same header offset as the long-click handler.
			int position = pos-listView.getHeaderViewsCount();	
			// If either native check returns 0 the tap only shows a notice.
			if(mQihuaJni.SupportService(5)==0||mQihuaJni.AuthServiceCreate(5) == 0){
				new UIAlertView().show("", "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean pickedTrue) {
					}
				}, MeetingofMoreActivity.this);
			}else {
				String time1 = ConUtil.timeFormat(meetings.get(position).CreateTime);
				// An unfinished meeting (EndFlag 0) that IsMyConf reports as ours opens
				// MeettingStarting with its accounts; an unfinished meeting of someone else is
				// entered through the native layer by ConfTermId; an ended one opens the details
				// screen with its formatted creation time.
				if (meetings.get(position).EndFlag==0&&mQihuaJni.IsMyConf(""+meetings.get(position).ConfTermId)==1) {
					Intent i=new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
					i.putExtra("data",meetings.get(position).Accounts);
					i.putExtra("meetingId", meetings.get(position).ConfTermId);
					i.putExtra("meetingEntyFlag", true);
					startActivity(i);
				}else if (meetings.get(position).EndFlag==0) {
					mQihuaJni.EnterConf(""+meetings.get(position).ConfTermId);
				}else {
				Intent i=new Intent(MeetingofMoreActivity.this, ConfirmationMeetingInforAcitvity.class);
				i.putExtra("data",meetings.get(position).Accounts);
				i.putExtra("createTime1",time1);
				startActivity(i);
				}
			}
		}
	};

	/**
	 * Both DragListView gestures funnel into the same loaders: refresh reloads from the start,
	 * load-more appends.
	 */
	private DragListView.onRefreshAndLoadMoreListener onAndLoadMoreListener = new DragListView.onRefreshAndLoadMoreListener() {
		
		@Override
		public void onRefresh() {
			refrushDatas();
		}
		@Override
		public void onLoadMore() {
			refrushDatasMore();
		}
	};
	
	
		
		/**
		 * Scroll-triggered load-more uses the same appending path as the pull gesture.
		 */
		@Override
		public void onLoadMore(AbsListView view) {
			refrushDatasMore();
		}
		
		/**
		 * Builds a custom two-button dialog asking whether to re-enter the unfinished meeting
		 * called name.
		 */
		public void showLogOut(final String confId,final String name) {
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setCancelable(true);
			// The dialog is shown before its window content is set, because AlertDialog installs
			// its own layout when first shown and setContentView afterwards replaces it.
			alertDialog.show();
			View comment_view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.set_logout_dialog_item, null,false);
			 Window window = alertDialog.getWindow();
			 window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			 window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			 window.setContentView(comment_view);
			TextView title=(TextView)comment_view.findViewById(R.id.dialog_title);
			title.setText("重新进入会议");
			TextView contentView=(TextView)comment_view.findViewById(R.id.dialog_content);
			contentView.setText(name+"会议还没有结束,是否重新进入?");
			Button cancleBtn = (Button) comment_view.findViewById(R.id.set_logout_dialog_item_cancleBtn);
			cancleBtn.setText("取消进入");
			Button sureBtn = (Button) comment_view.findViewById(R.id.set_logout_dialog_item_sureBtn);
			sureBtn.setText("重新进入");
			cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
				
			});
			sureBtn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reloads this conference from dbSevice into the shared list, copies the first
					// record's accounts (none if nothing matched) and reopens MeettingStarting as
					// the owner.
					meetings=(ArrayList<Meeting>) dbSevice.GetMeetingFind(confId);
					ArrayList<SelectMeetingPerson> arrayList = new ArrayList<SelectMeetingPerson>();
					if (meetings.size()>0) {
					arrayList.addAll(meetings.get(0).Accounts);
					}
					Intent intent = new Intent(MeetingofMoreActivity.this, MeettingStarting.class);
					intent.putExtra("data",arrayList);
					intent.putExtra("meetingId", confId);
					intent.putExtra("meetingEntyFlag", true);
					startActivity(intent);
				alertDialog.cancel();
				}
			});
		}
		@Override
		public void MeettConf(int methodid, final int status, int dialogid,final String confId, String arg2,final String name) {
			mhHandler.post(new Runnable() {
				public void run() {
					if (status == 0) {
						if (mQihuaJni.IsMyConf(""+confId)==1) {
							showLogOut(confId,name);
						}else {
							mQihuaJni.EnterConf(""+confId);
						}
					}
				}
			});
		}
		@Override
		public void NetWorkLink(int methodid, final int  netLink, int dialogid,
				String arg1, String arg2, String arg3,final boolean isNetWorkLink ) {
			mhHandler.post(new Runnable() {
				public void run() {
					if (isNetWorkLink) {
				   }
					}
			});
		}

	@Override
	public void onResume() {
		super.onResume();
		// Listeners are registered on every resume and cleared only in onDestroy, so callbacks
		// still arrive while the activity is paused.
		mQihuaJni.startMeetNetWorkLitener = this;// 会议开始监听
		mQihuaJni.meettConfLitener = this;// 进入会议监听
		if (this != null) {
			if (flag) {
				refrushDatas();
			} else {
				flag = true;
			}
		}
	}
	
	
	/**
	 * Reads the first page (GetMeetingList(0)) off the main thread, then clears and refills
	 * meetings in place on the main thread. The first result creates the adapter and attaches the
	 * empty view; later results go through setMeetings and notify. completeRefresh ends the pull
	 * indicator either way.
	 */
	private void refrushDatas(){
		new Thread(){
			public void run() {
				MLog.i("devlog","refrushDatas");
				final ArrayList<Meeting> tempList = (ArrayList<Meeting>)dbSevice.GetMeetingList(0);
				MLog.i("devlog","tempList = " + tempList);
				mHandler.post(new Runnable() {
					public void run() {
						meetings.clear();
						meetings.addAll(tempList);
						MLog.i("devlog","meetings = " + meetings);
						if (meetingAdapter == null) {
							meetingAdapter = new MeetingAdapter(meetings,dbSevice);
								listView.setAdapter(meetingAdapter);
								listView.setEmptyView(empty_view);
						} else {
							meetingAdapter.setMeetings(meetings);
							meetingAdapter.notifyDataSetChanged();
						}
						listView.completeRefresh();
					}
				});
			}
		}.start();
	}
	

	/**
	 * Uses the last loaded record's CreateTime as the cursor; with 20 records loaded, record 20's
	 * CreateTime is passed to GetMeetingListMore and the returned rows are appended after it.
	 */
	private void refrushDatasMore() {
		onScrollMoreListener.setLoadingMore(true);
		new Thread() {
			public void run() {
				Meeting meeting = meetings.get(meetings.size()-1);
				final ArrayList<Meeting> tempList = (ArrayList<Meeting>) dbSevice.GetMeetingListMore(0,meeting.CreateTime);
				mHandler.post(new Runnable() {
					public void run() {
						meetings.addAll(tempList);
						if (meetingAdapter == null) {
							meetingAdapter = new MeetingAdapter(meetings,dbSevice);
							listView.setAdapter(meetingAdapter);
						} else {
							meetingAdapter.setMeetings(meetings);
							meetingAdapter.notifyDataSetChanged();
						}
						listView.completeRefresh();
						onScrollMoreListener.setLoadingMore(false);
					}
				});
			}
		}.start();
	}
	
	 /**
	  * After the base handling, methodid 100408 reruns onResume, which re-registers the listeners
	  * and, since flag is already true, reloads the list.
	  */
	 @Override
		public void HanderRecvMsg(int methodid, int status, int sequenceId,String arg1, String arg2, String arg3) {
				super.HanderRecvMsg(methodid, status, sequenceId, arg1, arg2, arg3);
			switch (methodid) {
			case 100408:
				onResume();
				break;
			}
		}
	
	/**
	 * Only the title bar's left area is handled; it closes the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			this.finish();
			break;
		default:
			break;
		}
		
	}
}
