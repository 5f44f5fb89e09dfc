/*
 * Plays a message's audio clip into three bound views, downloading the file first when it is not
 * already on disk. webSound either stops a running clip or resets and resolves a local path, then
 * starts playback or asks QihuaJni for the file; GetMessageFileProgress starts playback once that
 * download reports 1000. onStateChanged starts a 100 ms main-thread tick loop while the player
 * reports state 2, and each tick advances the elapsed time and redraws progress and seconds.
 * setView must come before webSound, because reset touches the views and setView also registers
 * this object as the JNI chat listener.
 */
package com.ixvivik.qihua.screenpopup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.remind.RemindManager;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;

import java.io.File;

public class PlayAudioUtil implements AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {

	private int progress = 0;
	private Context context;
	private QihuaJni mQihuaJni;
	private int duration;
	private int downLoadId;
	private ImageView audioImage;
	private ProgressBar audioProgress;
	private TextView audioDuration;
	private DBSevice dbSevice;
	private AudioRecorder2Mp3Util mRecorder;// 音频播放
	/**
	 * Resolved local file of the current clip; the delayed start in GetMessageFileProgress reads
	 * it, so webSound sets it before any download is requested.
	 */
	private String path = "" ;

	public PlayAudioUtil(Context context) {
		this.context = context;
		this.mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
		this.dbSevice = QIhuaAPP.getInstance().dbSevice();

		mRecorder = new AudioRecorder2Mp3Util();
		mRecorder.setOnStateChangedListener(this);
		
		// Creates the audio directory when it is missing or the name is taken by a plain file, so
		// downloads have a target folder.
		File path = new File(Constent.AUDIO_PATH);
		if (!path.exists() || path.isFile()) {
			path.mkdirs();
		}
	}
	
	public void setView(ImageView imageView,ProgressBar progressBar,TextView textView){
		this.audioImage = imageView;
		this.audioProgress = progressBar;
		this.audioDuration = textView;
		mQihuaJni.chatMessageListener = this;
	}
	
	public void setDuration(int duration){
		this.duration = duration;
	}

	public void webSound(String audiofile,int notifyMethod){
		// The activity passes 8 for reminders, so an empty reminder file falls back to the default
		// sound while other types show a toast.
		if (notifyMethod == 8 && TextUtils.isEmpty(audiofile)) {
			audiofile = RemindManager.getDefaultAudioPath();
		}
		
		if(TextUtils.isEmpty(audiofile)){
			Toast.makeText(context, "录音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// state 2: playing
		if(mRecorder.state() == 2){
			// A tap during playback works as a toggle: reset stops the clip and restores the play
			// icon.
			reset();
		}else {
			// Resetting first cancels any earlier download and pending ticks before a new clip
			// starts.
			reset();
			audioImage.setImageResource(R.drawable.collect_audio_pause);
			
			// Remote files map to AUDIO_PATH plus the name taken from the URL; the default sound
			// is played from its own path.
			if(!RemindManager.getDefaultAudioPath().equals(audiofile)){
				path = Constent.AUDIO_PATH + FileUtils.UrlFileName(audiofile);
			}else {
				path = audiofile;
			}
			
			File file = new File(path);
			if(file.exists()){
				mRecorder.startPlayback(path);
			}else {
				// The id is kept so GetMessageFileProgress can match the finished transfer and
				// reset can cancel it.
				downLoadId = mQihuaJni.GetMsgFile(audiofile,path, 1);
			}
		}
	}
	private int sec = 0;
	/**
	 * sec counts elapsed milliseconds; progress is sec*100/(duration*1000), capped at 100.
	 * Example: duration 10, sec 2500 gives 250000/10000 = 25. A zero duration gives 0.
	 */
	private void setProgress(){
		int lastsec = duration - sec / 1000;
		
		int progresss = duration > 0 ? (int) (sec * 100 / (duration*1000)) : 0;
		
		if(progresss > 100){
			progresss = 100;
		}
		this.progress = progresss;
	}
	
	/**
	 * Runs on the main looper so the views are updated on the UI thread. Each message reschedules
	 * itself every 100 ms while the player is in state 2, so the loop ends by itself once the
	 * state changes.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			int state = mRecorder.state();
			
			switch (state) {
			case 2:
				sec = sec + 100;
				setProgress();
				mHandler.sendEmptyMessageDelayed(2, 100);
				audioImage.setImageResource(R.drawable.collect_audio_pause);
				audioProgress.setProgress(progress);
				// Seconds shown come from progress with integer division: duration 10 and progress
				// 25 give "2秒".
				audioDuration.setText(duration*progress/100 + "秒");
				break;
			default:
				break;
			}
		};
	};
	
	private void reset(){
		progress = 0;
		sec = 0;
		mQihuaJni.CancelFile(downLoadId);
		downLoadId = 0;
		mHandler.removeCallbacksAndMessages(null);
		mRecorder.stopPlayback();
		audioImage.setImageResource(R.drawable.collect_audio_play);
		audioProgress.setProgress(progress);
	}

	
	/**
	 * Stops the clip of an item that is left, with its download and ticks. Before any play the
	 * views are not bound and nothing runs.
	 */
	public void stop(){
		if(audioImage != null){
			reset();
		}
	}

	@Override
	public void GetMessageFileProgress(int messageID, int per) {
		// Only a report of 1000 for this instance's own download id starts playback, 500 ms later.
		// Clearing the id stops a later reset from cancelling a finished transfer.
		if(per==1000&&messageID ==downLoadId){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecorder.startPlayback(path);
				}
			}, 500);
			
			downLoadId = 0;
		}	
	}
	
	@Override
	public void onStateChanged(int state) {
		switch (state) {
		case 2:
			// Entering state 2 starts the tick loop; state 0 resets the views and the counters.
			mHandler.sendEmptyMessageDelayed(2, 100);
			break;
		case 0:
			reset();
			break;

		default:
			break;
		}
	}

	@Override
	public void onError(int error) {
		// Any player error returns the UI to its idle state.
		reset();
	}


	
	/**
	 * The remaining chat callbacks are not needed for playback and do nothing.
	 */
	@Override
	public void AddMessage(int type) {

	}
	@Override
	public void sendMessageFileProgress(int msgid, int per) {
	}
	@Override
	public void SendFailStatuas(int msgid, int errstatus) {
		
	}

	@Override
	public void SendAddTeam(int status, int istatus, int msgid, String cpk,
			String teamid, String teamname) {

	}
}
