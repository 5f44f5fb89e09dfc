/*
 * Shows one saved collection item and lets the user view or play it, choosing a text, image, file,
 * audio or video section from info.type. onCreate calls initData, initView and setContent in that
 * order: initData refreshes the item from the local database, registers this activity as
 * mQihuaJni's chat message listener and derives the local path and the remote url, and the later
 * steps rely on these. Files and videos are fetched with mQihuaJni.GetMsgFile. Their progress
 * arrives in GetMessageFileProgress and their cancellation in HanderRecvMsg, and both are matched
 * by loadFileId. Audio is fetched into the image loader's disk cache and played by the recorder,
 * whose state changes drive a 100 ms handler that updates the countdown and the progress bar.
 */
package com.ixvivik.qihua.collect;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.RoundImageView;
import com.ixvivik.qihua.view.TouchImageView;

import java.io.File;

/**
 * 收藏详情
 */

public class CollectDetailActivity extends BaseActivity implements View.OnClickListener,ChatMessageListener,AudioRecorder2Mp3Util.OnStateChangedListener {
	private TextView title;
	private RoundImageView userIcon;
	private TextView userName;
	private TextView time;
	private TextView collectMsg;
	private TouchImageView collectImage;
	private LinearLayout collectFile;
	private TextView fileName;
	private Button fileCheck;
	private LinearLayout collectDownload;
	private ProgressBar fileProgress;
	private Button fileCancel;
	private LinearLayout collectAudio;
	private TextView audioDuration;
	private ProgressBar audioProgress;
	private ImageView soundImage;
	private FrameLayout collectVideo;
	private ImageView videoImage;
	
	private CollectInfo info ;
	/**
	 * Id returned by GetMsgFile for the current download; -1 means none has started, so cancelFile
	 * has nothing to cancel.
	 */
	private int loadFileId = -1; 
	/**
	 * Set once progress reaches 1000, so later cancelFile calls skip a download that has already
	 * finished.
	 */
	private boolean downloadComplete = false;//文件是否下载完成
	private Bitmap bitmap;
	/**
	 * Local target file under the collect directory; checkFile may replace it with a timestamped
	 * or stored path before downloading.
	 */
	private String path = "";
	private AudioRecorder2Mp3Util mRecorder;//录音
	
	private String url = "";
	/**
	 * Milliseconds of playback elapsed, advanced by 100 on each handler tick and reset to 0 on
	 * stop or error.
	 */
	private int sec=0;//播放时长
	private DisplayImageOptions holdOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_collect_detail);
		initData();
		initView();		
		setContent();
	}
	private void initData() {
		holdOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren_icon)
		.showImageForEmptyUri(R.drawable.moren_icon)
		.showImageOnFail(R.drawable.moren_icon)
		.cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The database copy replaces the intent extra when present, because it can carry a
		// filepath saved by an earlier download.
		info = (CollectInfo) getIntent().getSerializableExtra("collect");
		CollectInfo tempInfo = dbSevice.getCollectInfoById(info.id);
		if(tempInfo!=null){
			info = tempInfo;
		}
		// Registering here routes download progress callbacks to GetMessageFileProgress; onDestroy
		// clears it again.
		mQihuaJni.chatMessageListener = this;
		mRecorder = new AudioRecorder2Mp3Util();
		mRecorder.setOnStateChangedListener(this);
		
		String dir = Utility.CreatSdcard() + "/collect/";
		File dirFile = new File(dir);
		// mkdirs runs when the directory is missing or when its name is taken by a regular file.
		if (!dirFile.exists() || dirFile.isFile()) {
			dirFile.mkdirs();
		}
		if(info!=null){
			// Files (type 2) take their local name from subject and other types from the content
			// path; the download url is always built from content.
			if(info.type == 2){
				path = dir+FileUtils.UrlFileName(info.subject);
			}else{
				path = dir+FileUtils.UrlFileName(info.content);
			}
			url = getSeverUrl(info.content) + info.content;
		}
	}
	private void initView() {
		title=(TextView) findViewById(R.id.title_layout_title);
		title.setText("详情");
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		
		userIcon=(RoundImageView) findViewById(R.id.user_icon);
		userName=(TextView) findViewById(R.id.user_name);
		time=(TextView) findViewById(R.id.time);
		collectMsg=(TextView) findViewById(R.id.collect_msg);
		collectImage=(TouchImageView) findViewById(R.id.collect_image);
		collectFile=(LinearLayout) findViewById(R.id.collect_file);
		fileName=(TextView) findViewById(R.id.file_name);
		fileCheck=(Button) findViewById(R.id.file_check);
		
		collectDownload=(LinearLayout) findViewById(R.id.collect_file_download);
		fileProgress=(ProgressBar) findViewById(R.id.file_progress);
		fileCancel=(Button) findViewById(R.id.file_cancel);		
		collectAudio=(LinearLayout) findViewById(R.id.collect_audio);
		audioDuration=(TextView) findViewById(R.id.audio_duration);
		audioProgress=(ProgressBar) findViewById(R.id.audio_progress);
		soundImage=(ImageView) findViewById(R.id.sound_image);
		collectVideo=(FrameLayout) findViewById(R.id.collect_video);
		videoImage=(ImageView) findViewById(R.id.video_image);
		
		// The peer name stored on the item is preferred; the local user record supplies the avatar
		// and, only when that name is empty, the display name.
		String name = info.peername;
		UserInfor userInfor = dbSevice.getUserInfor(info.peeruser);
		if(userInfor!=null){
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap( userIcon, QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon, R.drawable.moren_icon);
			if(TextUtils.isEmpty(name)){
				name = userInfor.Name;
			}
		}
		userName.setText(name);
		time.setText(StringUtils.getNewsData(info.createtime));
	}
	private void setContent(){	
		if(info==null) {
			finish();
			return;
		}
		// Only the section matching the type is made visible, and click listeners are attached
		// only to the views that type uses.
		switch(info.type){
		case 0://文本
			collectMsg.setVisibility(View.VISIBLE);
			collectMsg.setText(info.content);
			break;
		case 1://图片
			collectImage.setVisibility(View.VISIBLE);
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(collectImage,getSeverUrl(info.content) + info.content,R.drawable.pic_default_round);
			break;
		case 2://文件
			collectFile.setVisibility(View.VISIBLE);
			fileName.setText(FileUtils.UrlFileName(info.subject));
			fileCheck.setOnClickListener(this);
			fileCancel.setOnClickListener(this);
			break;
		case 3://声音
			collectAudio.setVisibility(View.VISIBLE);
			soundImage.setOnClickListener(this);
			// The duration is shown followed by a double quote as the seconds mark.
			audioDuration.setText(info.duration+"\"");			
			break;
		case 4://视频
			collectVideo.setVisibility(View.VISIBLE);
			collectVideo.setOnClickListener(this);
			setVideoImage();
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.file_check:
			checkFile();//查看
			break;
		case R.id.file_cancel:
			cancelFile();//取消
			break;
		case R.id.sound_image:
			webSound(mRecorder,getSeverUrl(info.content) + info.content);
			break;
		case R.id.collect_video:
			playVideo();
			break;
		// Leaving through the title bar cancels any unfinished download before closing.
		case R.id.title_layout_leftRel:
			cancelFile();
			finish();
			break;
		}
	}
	/**
	 * Builds a 207 by 117 dp thumbnail from a frame of the local video if it has already been
	 * downloaded; nothing happens while the file is absent. Errors are only logged, and the
	 * retriever is released in finally.
	 */
	private void setVideoImage(){		
		MediaMetadataRetriever media = null;
		try {
			media = new MediaMetadataRetriever();
			File file = new File(path);
			if(file.exists()){
				media.setDataSource(path);
				bitmap = media.getFrameAtTime();
				MLog.i("aaa", "video image:"+file.toString());
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, Utility.dip2px(QIhuaAPP.getInstance(), 207), Utility.dip2px(QIhuaAPP.getInstance(), 117));
				videoImage.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(media!=null){
				try {
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * An existing local copy opens straight away; otherwise a download starts and
	 * GetMessageFileProgress opens the file on completion.
	 */
	private void playVideo(){
		if(!canOpenFile()){
			loadFileId = mQihuaJni.GetMsgFile(url,path,1);
		}
	}
	/**
	 * An empty info.filepath means the item was never downloaded: the path gets a timestamp if a
	 * file of that name already exists, so it is not overwritten, and the download starts. A
	 * stored path opens directly when its file is present and is downloaded again otherwise.
	 * Either way info.filepath holds the path in memory; the database copy is written only when a
	 * file download completes.
	 */
	private void checkFile(){
		String filepath = info.filepath;//CollectInfo中只要文件名为空，就更新文件名和文件路径
		if(TextUtils.isEmpty(filepath)){
			File file=new File(path);
			if(file.exists()){
				//文件名存在，增加时间戳为文件名
				path = Utility.addTimestampToPath(path);
			}			
			collectDownload.setVisibility(View.VISIBLE);
			fileCheck.setVisibility(View.GONE);
			loadFileId = mQihuaJni.GetMsgFile(url,path, 1);
			info.filepath = path;
		}else{
			path = filepath;
			FileUtils fileUtils=new FileUtils();
			if(fileUtils.isFilePathExist(filepath)){
				//文件存在
				Utility.OpenFile(filepath, this);
			}else{
				//文件不存在				
				collectDownload.setVisibility(View.VISIBLE);
				fileCheck.setVisibility(View.GONE);
				loadFileId = mQihuaJni.GetMsgFile(url,path, 1);
			}
			info.filepath = path;
		}
	}
	/**
	 * Opens the file at path when it exists and reports whether it did, so callers can fall back
	 * to downloading.
	 */
	private boolean canOpenFile(){
		boolean isExist=false;
		FileUtils fileUtils=new FileUtils();
		if(fileUtils.isFilePathExist(path)){
			//文件存在	
			isExist=true;
			Utility.OpenFile(path, QIhuaAPP.getInstance());
		}
		return isExist;
	}
	private void cancelFile(){
		// Cancels only a download that has started and not completed; the title bar handler and
		// onDestroy both rely on this guard.
		if(loadFileId!=-1&&!downloadComplete){
			mQihuaJni.CancelFile(loadFileId);
		}
	}
	@Override
	public void GetMessageFileProgress(final int id,final int progress) {
		// Posting to mHandler moves the view updates onto that handler's thread instead of the
		// caller's; progress for other downloads is ignored by the id check.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(loadFileId==id){
					// Progress runs from 0 to 1000. 1000 marks completion, and lower values are
					// scaled to the 0–100 bar, so 550 shows as 55.
					if(progress==1000){
						collectDownload.setVisibility(View.GONE);
						fileCheck.setVisibility(View.VISIBLE);	
						downloadComplete = true;
						if(info.type==4)setVideoImage();
						if(info.type==2)dbSevice.saveCollectFilePath(info.id,path);
						// The finished file is opened at once, so the user does not have to tap
						// again.
						canOpenFile();						
					}else{
						fileProgress.setProgress( progress/10);	
					}
				}
				
			}
		});
	}
	/**
	 * The audio is loaded through the image loader to get it into the disk cache. The completed
	 * and failed callbacks both look the url up there and play the cached file, and they show the
	 * failure toast only when no cache entry exists.
	 */
	private void webSound(final AudioRecorder2Mp3Util recorder,String url){
		ImageLoader.getInstance().loadImage(url, null, holdOptions, new SimpleImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				File file = DiskCacheUtils.findInCache(imageUri,ImageLoader.getInstance().getDiskCache());
				if (file != null) {
					recorder.startPlayback2(file.getAbsolutePath());
				} else {
					Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				File file = DiskCacheUtils.findInCache(imageUri,
						ImageLoader.getInstance().getDiskCache());
				if (file != null) {
					recorder.startPlayback2(file.getAbsolutePath());
				} else {
					Toast.makeText(CollectDetailActivity.this, "文件加载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Ticks every 100 ms while the recorder reports state 2 (playing); in any other state no
	 * further message is posted, so the chain ends.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(mRecorder.state() == 2){
			sec=sec+100;	
			setProgress();
			handler.sendEmptyMessageDelayed(2, 100);
			}
		}
	};
	private void setProgress(){
		// Example: duration "30" and sec 4500 give 30-4 = 26 seconds left and progress
		// 4500*100/30000 = 15; the two values are clamped to 0 and 100. A duration that does not
		// parse as an integer throws here.
		int dt = Integer.valueOf(info.duration);
		int last = dt-sec/1000;
		if(last<0){
			last = 0;
		}
		int progress = sec*100/(dt*1000);
		if(progress>100){
			progress = 100;
		}
		audioDuration.setText(last+"\"");
		audioProgress.setProgress(progress);
	}
	
	@Override
	public void onStateChanged(int state) {

		switch(state){
		case 2://播放中
			// Starts the 100 ms tick chain that drives setProgress.
			handler.sendEmptyMessageDelayed(2, 100);
			soundImage.setImageResource(R.drawable.collect_audio_pause);
			break;
		case 3://暂停
			soundImage.setImageResource(R.drawable.collect_audio_play);
			break;
		// Stopping restores the full duration text and resets the elapsed counter and the bar.
		case 0://停止
			audioDuration.setText(info.duration+"\"");
			 sec=0;			
			audioProgress.setProgress(0);
            soundImage.setImageResource(R.drawable.collect_audio_play);
            break;
		}
		
	}
	@Override
	public void onError(int error) {
		// Resets the countdown text, the elapsed time and the bar in the same way as a stop.
		audioDuration.setText(info.duration+"\"");
		 sec=0;			
		audioProgress.setProgress(0);
	}
	@Override
	public void AddMessage(int messageId) {

		
	}
	@Override
	public void sendMessageFileProgress(int id, int progress) {

		
	}
	@Override
	public void SendFailStatuas(int id, int status) {

		
	}
	@Override
	public void SendAddTeam(int methodid, int status,int dialogid, String arg1, String arg2, String arg3) {

		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelFile();
		mQihuaJni.chatMessageListener = null;
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
		try {
			if(mRecorder!=null){
				if(mRecorder.state()==2){
					mRecorder.stopPlayback();			
				}else if(mRecorder.state()==3){
             		mRecorder.stopPlayback();
				}
				mRecorder.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,
			String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch(methodid){
		case 100204:
			// For method id 200204's sibling 100204, only the current file download is handled; a
			// nonzero status restores the view button and clears the progress bar.
			if(info.type == 2 && dialogid ==loadFileId){
				if(status!=0){
					//下载文件取消
					Toast.makeText(this, "已取消", Toast.LENGTH_SHORT).show();
					collectDownload.setVisibility(View.GONE);
					fileCheck.setVisibility(View.VISIBLE);
					fileProgress.setProgress(0);
				}
			}
			break;
		}
	}
	
	public String getSeverUrl(String url){		
    	return "http://"+mQihuaJni.GetFileServer("" + url);
    }
}
