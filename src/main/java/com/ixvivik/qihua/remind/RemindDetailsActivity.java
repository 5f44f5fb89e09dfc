/*
 * Shows one reminder's details, either received or sent as chosen by the intent's "type" extra,
 * and plays its attached audio. initData fills the header from the serialized reminder and asks
 * the native layer for the reminder's schedule. The reply arrives in HanderRecvMsg, which reloads
 * `list` from the database so that the inner adapter can redraw. Playback in webSound either plays
 * a cached file or starts a download whose completion arrives in GetMessageFileProgress. After
 * that, onStateChanged and mHandler drive the progress bar in 100 ms ticks, and reset is the one
 * place that stops everything.
 */
package com.ixvivik.qihua.remind;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RemindDetailsActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {
	private RelativeLayout titleleft,revicer_box;
	private TextView tv_remind_content, recive_name, recive_num, titlecontext;
	private LinearLayout	audioParent;
	
	private MyListView listView;
	private RemindDetailsAdapter adapter;
	
	private TextView audioDuration;
	private ProgressBar audioProgress;
	private ImageView audioImage;
	private AudioRecorder2Mp3Util mRecorder;
	private RemindManager remindManager;
	private String defaultAudioPath;

	
	/**
	 * Id returned by GetMsgFile for the pending audio download. It is 0 when nothing is pending,
	 * and GetMessageFileProgress only starts playback for this id.
	 */
	private int downLoadId;

	Recvremind recvremind = new Recvremind();
	Sendremind sendremind = new Sendremind();

	/**
	 * Receivers resolved from the local database, passed whole to SendScopePeopleListActivity when
	 * the receiver box is tapped.
	 */
	private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
	/**
	 * Replaced, not mutated, on each detail reply; the adapter reads this field on every call, so
	 * reassigning it and notifying is enough.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private int progress = 0;
	/**
	 * Local file being played or downloaded into; the delayed playback after a download reads it.
	 */
	private String path = "";
	/**
	 * Milliseconds played so far, advanced by 100 on each handler tick.
	 */
	private int sec = 0;
	private int defaultAudioDuration = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener must be registered before GetRemindDetail is called, or the detail reply
		// has no receiver here.
		checkNotice(false);
		setContentView(R.layout.remind_details_activity);
		remindManager = new RemindManager(this);
		defaultAudioPath = remindManager.getDefaultAudioPath();
		initView();
		initData();
	}




	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		revicer_box = (RelativeLayout) findViewById(R.id.revicer_box);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("提醒");
		tv_remind_content = (TextView) findViewById(R.id.tv_remind_content);
		recive_name = (TextView) findViewById(R.id.recive_name);
		recive_num = (TextView) findViewById(R.id.recive_num);
		listView = (MyListView) findViewById(R.id.remind_type);
		audioParent = (LinearLayout) findViewById(R.id.audio_parent);
		audioDuration = (TextView) findViewById(R.id.audio_duration);
		audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
		audioImage = (ImageView) findViewById(R.id.audio_image);
		audioImage.setOnClickListener(this);
		titleleft.setOnClickListener(this);
		revicer_box.setOnClickListener(this);
		adapter = new RemindDetailsAdapter();
		listView.setAdapter(adapter);

	}

	private void initData() {
		mRecorder = new AudioRecorder2Mp3Util();
		mRecorder.setOnStateChangedListener(this);
		mQihuaJni.chatMessageListener = this;
		if (null != getIntent().getSerializableExtra("rec") && getIntent().getIntExtra("type", 0) == 0) {
			recvremind = (Recvremind) getIntent().getSerializableExtra("rec");
			String topic = recvremind.RecvUsers;
			this.jieshouren(topic);
			tv_remind_content.setText("" + recvremind.Subject);
			mQihuaJni.GetRemindDetail(0, recvremind.ID + "");
		}
		if (null != getIntent().getSerializableExtra("send") && getIntent().getIntExtra("type", 0) == 1) {
			sendremind = (Sendremind) getIntent().getSerializableExtra("send");
			// The audio row is hidden only for a sent reminder with zero duration; a received
			// reminder always shows it.
			if(sendremind.audioduration==0){
				audioParent.setVisibility(View.GONE);
			}
			String topic = sendremind.RecvUsers;
			jieshouren(topic);
			tv_remind_content.setText(sendremind.Subject);
			mQihuaJni.GetRemindDetail(0, sendremind.ID + "");
		}
		
		

	}

	/**
	 * Resolves the comma-separated user ids through dbSevice, skipping unknown ids, and shows the
	 * joined names cut to 10 characters. Each name is appended with a trailing comma, so two
	 * three-character names give "xxx,yyy," of length 8 and are shown whole. The count beside them
	 * comes from CountItem on the raw id string, so unresolved ids may still be counted.
	 */
	private void jieshouren(String topic) {
		if (!TextUtils.isEmpty(topic)) {
			String[] userIds = topic.split(",");
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < userIds.length; i++) {
				UserInfor userInfor = dbSevice.getUserInfor(userIds[i]);
				if (userInfor != null) {
					worksArray.add(userInfor);
					buffer.append(userInfor.Name + ",");
				}
			}
			String names = buffer.toString();
			names = names.substring(0, names.length());
			if (names.length() > 10) {
				recive_name.setText("接收人：" + names.substring(0, 10) + "...");
				recive_num.setText(mQihuaJni.CountItem(topic) + "人");
			} else if (names.length() > 0 && names.length() <= 10) {
				recive_name.setText("接收人：" + names);
				recive_num.setText(mQihuaJni.CountItem(topic) + "人");
			} else {
				recive_name.setText("接收人：");
				recive_num.setText("");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.audio_image:
			webSound();
			break;
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.revicer_box:
			Intent intent = new Intent(this, SendScopePeopleListActivity.class);
			intent.putExtra("data", worksArray);
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}

	@Override
	public void SendAddTeam(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		
		
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		switch (methodid) {
		// 获取提醒详情的返回
		case 200622:
			// On a non-zero status the old list stays on screen.
			if(status==0){
				if (getIntent().getIntExtra("type", 0) == 0) {
					list = dbSevice.getRemindDetails(recvremind.ID + "");
				} else {
					list = dbSevice.getRemindDetails(sendremind.ID + "");
				}
				adapter.notifyDataSetChanged();
				
			}
			break;

		default:
			break;
		}
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
	}

	public void webSound() {
		String url;
		// A received reminder (type 0) plays its own file; sendremind is then empty.
		String audiofile = getIntent().getIntExtra("type", 0) == 0 ? recvremind.audiofile : sendremind.audiofile;
		// A sent reminder with audio but no file name falls back to the manager's default
		// recording.
		if(sendremind.audioduration!=0&&TextUtils.isEmpty(audiofile)){
			url = defaultAudioPath;
		}else{
			url = getSeverUrl(audiofile) + audiofile;			
		}

		if (TextUtils.isEmpty(url)) {
			Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
		} else {
			// 2 表示正在播放
			if (mRecorder.state() == 2) {
				reset();
			} else {
				reset();
				audioImage.setImageResource(R.drawable.collect_audio_pause);
				if (!url.equals(defaultAudioPath)) {
					// Remote files are cached under AUDIO_PATH by their URL file name, so a second
					// tap plays the cached copy without downloading.
					path = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
				} else {
					path = defaultAudioPath;
				}

				File file = new File(path);
				if (file.exists()) {
					mRecorder.startPlayback(path);
				} else {
					// The returned id is kept so reset can cancel the download and
					// GetMessageFileProgress can match its completion.
					downLoadId = mQihuaJni.GetMsgFile(url, path, 1);
				}

			}
		}
	}

	/**
	 * Cancels the pending download, drops queued ticks and any delayed playback start, stops
	 * playback and zeroes the progress UI. The handler must be cleared here, or a queued tick
	 * would keep advancing sec after a stop.
	 */
	private void reset() {
		progress = 0;
		sec = 0;
		mQihuaJni.CancelFile(downLoadId);
		downLoadId = 0;
		mHandler.removeCallbacksAndMessages(null);
		mRecorder.stopPlayback();
		audioImage.setImageResource(R.drawable.collect_audio_play);
		audioProgress.setProgress(progress);
	}

	@Override
	public void AddMessage(int messageId) {

	}
	@Override
	public void sendMessageFileProgress(int id, int progress) {

	}

	@Override
	public void GetMessageFileProgress(int id, int progress) {
		// 1000 表示下载完成
		if (progress == 1000) {
			if (id == downLoadId) {
				// Playback starts 500 ms after completion; clearing downLoadId afterward keeps a
				// repeated 1000 from starting it twice.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mRecorder.startPlayback(path);
					}

				}, 500);
				downLoadId = 0;
			}
		}
	}

	@Override
	public void SendFailStatuas(int id, int status) {

	}
	/**
	 * Turns elapsed ms into a 0–100 percent of the reminder's duration in seconds. For a 30 s clip
	 * at sec = 4500, this gives 4500 × 100 / 30000 = 15. The result is capped at 100 when playback
	 * runs past the stated length.
	 */
	private void setProgress() {
		int duration = Integer.valueOf(sendremind.audioduration);
		if (duration == 0) {
			return;
		}
		int last = duration - sec / 1000;
		int progress = sec * 100 / (duration * 1000);
		if (progress > 100) {
			progress = 100;
		}
		this.progress = progress;
	}

	// 播放时每100毫秒刷新一次进度
	private Handler mHandler = new Handler() {
		// Reposts itself only while state is 2, so the tick loop ends on its own once playback
		// stops.
		public void handleMessage(Message msg) {
			if (mRecorder.state() == 2) {
				sec += 100;
				setProgress();
				mHandler.sendEmptyMessageDelayed(2, 100);
				audioImage.setImageResource(R.drawable.collect_audio_pause);
				audioProgress.setProgress(progress);
			}
		};
	};

	@Override
	public void onStateChanged(int state) {
		switch (state) {
		case 0:
			reset();
			break;

		case 2:
			// Starts the 100 ms tick loop that mHandler keeps alive while playing.
			mHandler.sendEmptyMessageDelayed(2, 100);
			break;
		}
	}
	@Override
	public void onError(int error) {
		reset();
	}

	public String getSeverUrl(String url) {
		String u = "http://" + mQihuaJni.GetFileServer("" + url);
		return u;
	}
	/**
	 * 不再把activity作为消息接收者
	 */
	protected void onDestroy() {
		reset();
		super.onDestroy();

		// The listener is cleared only if it still belongs to this class, so a screen that
		// registered itself since is left attached.
		synchronized (mQihuaJni) {
			if (mQihuaJni.chatMessageListener != null
					&& mQihuaJni.chatMessageListener.getClass().getSimpleName()
							.equals("RemindDetailsActivity")) {
				mQihuaJni.chatMessageListener = null;
			}
		};

	}

	class RemindDetailsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RemindDetailsActivity.this).inflate(R.layout.remindtypeitem, null);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvTime.setText(list.get(position).get("starttime"));
			final String type = list.get(position).get("method");
			// Method "1" and "2" get their labels; any other value shows a blank.
			if (type.equals("1")) {
				holder.tvType.setText("弹窗提醒");
			} else if (type.equals("2")) {
				holder.tvType.setText("电话提醒");
			} else {
				holder.tvType.setText(" ");
			}

			return convertView;
		}

		class ViewHolder {
			private TextView tvTime, tvType;
		}
	}
}
