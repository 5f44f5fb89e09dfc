/*
 * Runs a single call screen for both outgoing and incoming calls placed through the native
 * mQihuaJni object. onCreate reads the dialed number, contact, user flag, dialog id and video flag
 * from the Intent. init then wires the views and video surfaces and picks the incoming or outgoing
 * layout by whether a dialog id was passed, and initData places the outgoing call and fills in the
 * caller card. After that, HanderRecvMsg events keyed by method id update the UI, start the
 * elapsed-time counter or finish the activity, while onClick handles answering, hanging up, mute,
 * speaker, video and camera switching. DialogId ties every native call to one dialog, and the
 * looping ringtone in mPlayer is stopped on each path that closes the call.
 */
package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dialog.PermissionSetDialog;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertView.AlertCallBack;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.UnitConversionUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.VolumnController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Registered in init as the click listener for every control, so every tap is routed through
 * onClick.
 */
public class TongHuaActivity extends BaseActivity implements OnClickListener,CommonCallBack{

	/**
	 * Request code checked in onActivityResult to recognise the returned list of meeting
	 * attendees.
	 */
	private final int EVENT_ADD_PEOPLE_FLAG = 1;
	private VolumnController volumnController;//进度条设置
	private LinearLayout tonghua_layout_linear,bohaoLinear,nameTopLinear,nameBottomLinear,topLinear;
	private TextView titleNameText,contentNameText,positionText,
			contentCauseText,textViewTime,tv_xinhao;
	private ImageView iconImage,yuyingjieting,mobile;
	/**
	 * Camera switch button; it is only visible while the video panels are shown.
	 */
	private Button ringOffBtn,qiehuan;
	private RelativeLayout bohaoBackRel,connectLinear;
	private ImageView muteImage,HFImage,videoImage, xinhao1, xinhao2 ,xinhao3 ,xinhao4;
	/**
	 * Camera index toggled between 0 and 1 by the switch button and passed to UpdateCamera.
	 */
	private int flagUp = 0;
	private AudioManager audioManager;
	private Handler mhHandler = new Handler();
	/**
	 * isHF starts true, so the first setSeakerOpenOrClose after connecting routes audio to the
	 * speakerphone; isMute only changes while InCall is true.
	 */
	private boolean isHF = true,isMute;
	private SoundPool sp;
	float streamVolumeMax;
	/**
	 * After onCreate this holds the number with every "_m" and "_p" removed.
	 */
	private String networkNumber;//当前呼叫电话号码
	private UserInfor mInfor,OhterUserInfor;
	private DisplayImageOptions options;

	/**
	 * Holds the remote renderer and is also handed to StartCapture in onResume.
	 */
	private LinearLayout mLlRemoteSurface = null ;
	private LinearLayout mLlLocalSurface = null;
	private SurfaceView remoteSurfaceView = null;
	private SurfaceView svLocal = null;
	private EditText numberEdit;
	
	private PermissionSetDialog dialog;
	AlertDialog alertDialog;
	
	/**
	 * -1 means the Intent carried no dialog id, which init and initData treat as an outgoing call;
	 * initData then replaces it with a fresh id from CreateDialogID.
	 */
	private int DialogId = -1;
	/**
	 * "1" selects video. init's incoming branch and event 200308 call equals on it without a null
	 * check, so incoming Intents must supply it.
	 */
	private String VideoFlag = "";
	/**
	 * Volume step between 1 and 9, changed only by the volume keys in onKeyDown.
	 */
	private int progress=3;
	private boolean IsOpenVideo = false;
	private int UserFlag = 0; //0:代表员工，1:代表手机，2:代表电话1，3：代表电话2，5：代表分机
	/**
	 * isMeeting is set when IsConfCall returns 1; InCall becomes true once a call is answered here
	 * or the 100105 event arrives, and gates the mute button.
	 */
	private boolean isMeeting = false,InCall=false;
	/**
	 * True only when initData placed the call itself; it chooses the waiting text shown for event
	 * 200308.
	 */
	private boolean isOutgoing = false;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		checkNotice(false);
		// Lets the window show over the lock screen and wake the display, so a ringing call is
		// visible at once.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.tonghua_layout1);
		setSwipeBackEnable(false);
		qiehuan = (Button) findViewById(R.id.qiehuan);
		qiehuan.setOnClickListener(this);

		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		 
		// Raw number, possibly still carrying the "_m" or "_p" suffix tested by IsConfCall below.
		networkNumber = this.getIntent().getStringExtra("calling");
		
		// The conference check runs on the raw string before its suffixes are stripped; the ""
		// concatenation turns a missing extra into the text "null" instead of passing null.
		if (mQihuaJni.IsConfCall(""+networkNumber)==1) {
			isMeeting = true;
			mQihuaJni.GetConfInfo(networkNumber);
		}
				
		// Example: "8001_m" becomes "8001", which is then the key for the database lookup and the
		// text shown when no contact is found.
		if (networkNumber != null) {
			networkNumber = networkNumber.replaceAll("_m", "");
			networkNumber = networkNumber.replaceAll("_p", "");
		}
			
		// May be null for numbers not in the local database; initData then falls back to showing
		// the number itself.
		OhterUserInfor = dbSevice.getUserInfor(networkNumber);
	    mInfor = (UserInfor) this.getIntent().getSerializableExtra("user");
	 	UserFlag = getIntent().getIntExtra("Userflag", 0);
	    
	    // A present dialog_id means the call is incoming and already has a native dialog.
	    DialogId = getIntent().getIntExtra("dialog_id", -1);
	    VideoFlag = getIntent().getStringExtra("video");
	    
	    // init must run first because initData uses audioManager, the surfaces and the text views
	    // that init assigns.
	    init();
		initData();
		
        KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);  
        // The keyguard stays disabled for the life of the screen and is re-enabled in onDestroy.
        mKeyguardLock = mKeyguardManager.newKeyguardLock(""); 
        mKeyguardLock.disableKeyguard();
	}

	/**
	 * Joins the contact's department string with its position, e.g. department "Sales" and
	 * position "Lead" give "Sales->Lead".
	 */
	public String GetMemployees(UserInfor user)
	{
		String txtContentStr = dbSevice.getUserDeptStrAll(user.UserID);
		return txtContentStr+"->"+user.Position;
	}
	
	/**
	 * Builds image options, audio and SoundPool objects, both video renderers and all view
	 * references, then shows either the outgoing controls or the incoming answer buttons.
	 */
	private void init(){
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren_icon) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.moren_icon)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.moren_icon) // 设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
		.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
		
		audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		float audioMaxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		streamVolumeMax=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volumnRatio = audioMaxVolume / streamVolumeMax;
		volumnController = new VolumnController(this);
		sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			}
		});
		
		mLlRemoteSurface = (LinearLayout)findViewById(R.id.llRemoteView);
		mLlLocalSurface = (LinearLayout)findViewById(R.id.llLocalView);

		// The remote renderer is created with the true flag and the local one without it. The
		// local one is put on top in z-order so the small preview draws over the full-size remote
		// view.
		remoteSurfaceView = ViERenderer.CreateRenderer(this, true);
		mLlRemoteSurface.removeAllViews();
		mLlRemoteSurface.addView(remoteSurfaceView);

		svLocal = ViERenderer.CreateRenderer(this);
		svLocal.setZOrderOnTop(true);
		svLocal.setZOrderMediaOverlay(true);
		mLlLocalSurface.removeAllViews();
		mLlLocalSurface.addView(svLocal);
		// Gives the capture side the local preview surface before any call starts, so video
		// answered later has somewhere to draw.
		VideoCaptureAndroid.setLocalPreview(svLocal.getHolder());

		tonghua_layout_linear = (LinearLayout) findViewById(R.id.tonghua_layout_linear);
		tonghua_layout_linear.setOnClickListener(this);
		titleNameText = (TextView)findViewById(R.id.tonghua_layout_nameText);
		iconImage = (ImageView)findViewById(R.id.tonghua_layout_icon);
		
		contentNameText = (TextView)findViewById(R.id.tonghua_layout_nameText1);
		positionText = (TextView)findViewById(R.id.tonghua_layout_positionText1);
		contentCauseText = (TextView)findViewById(R.id.tonghua_layout_causeText);
		ringOffBtn = (Button)findViewById(R.id.tonghua_layout_ringOffBtn);
		ringOffBtn.setOnClickListener(this);
		
		// 信号
		tv_xinhao = (TextView) findViewById(R.id.tv_xinhao);
		xinhao1 = (ImageView) findViewById(R.id.xinhao1);
		xinhao2 = (ImageView) findViewById(R.id.xinhao2);
		xinhao3 = (ImageView) findViewById(R.id.xinhao3);
		xinhao4 = (ImageView) findViewById(R.id.xinhao4);

		bohaoLinear = (LinearLayout)findViewById(R.id.tonghua_layout_bohao);
		videoImage = (ImageView)findViewById(R.id.tonghua_bohao_layout_videoImage);
		muteImage = (ImageView)findViewById(R.id.tonghua_bohao_layout_muteImage);
		HFImage = (ImageView)findViewById(R.id.tonghua_bohao_layout_HFImage);
		
		yuyingjieting = (ImageView) findViewById(R.id.yuyingjieting);
		mobile = (ImageView) findViewById(R.id.mobile);
		
		HFImage.setOnClickListener(this);
		mobile.setOnClickListener(this);
		yuyingjieting.setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_addPeopleLinear).setOnClickListener(this);
		findViewById(R.id.tonghua_bohao_layout_videoLinear).setOnClickListener(this);
		muteImage.setOnClickListener(this);
		
		bohaoBackRel = (RelativeLayout)findViewById(R.id.tonghua_layout_bohao_backRel);
		bohaoBackRel.setOnClickListener(this);
		connectLinear = (RelativeLayout)findViewById(R.id.tonghua_layout_connectLinear);
		
		findViewById(R.id.tonghua_layout_VideoBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_VoiceBtn).setOnClickListener(this);
		findViewById(R.id.tonghua_layout_hangupBtn).setOnClickListener(this);
		bohaoLinear.setVisibility(View.GONE);
		// Outgoing: the ringback starts at once when the ringer is in normal mode. Incoming: the
		// same ringtone is posted 50 ms later and the accept and reject buttons are shown instead
		// of the in-call controls.
		if(DialogId == -1){
			
			ringOffBtn.setVisibility(View.VISIBLE);
			HFImage.setVisibility(View.VISIBLE);
			muteImage.setVisibility(View.VISIBLE);
			connectLinear.setVisibility(View.GONE);
			int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			
			// In silent or vibrate mode the ring stream is forced to 0; in normal mode it is set
			// to its own current level and the looping tone starts.
			if(audioManager.getRingerMode() ==AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
				audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			}else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
				audioManager.setStreamVolume(AudioManager.STREAM_RING, streamVolumeCurrent, 0);
				playCallRinging();
			}
			
		}else {
			
			mhHandler.postDelayed(new Runnable() {
				public void run() {
					int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					
					if(audioManager.getRingerMode() ==AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
						audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
					}else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						audioManager.setStreamVolume(AudioManager.STREAM_RING, streamVolumeCurrent, 0);
						playCallRinging();
					}
				}
			}, 50);
			
			ringOffBtn.setVisibility(View.GONE);
			HFImage.setVisibility(View.GONE);
			muteImage.setVisibility(View.GONE);
			connectLinear.setVisibility(View.VISIBLE);
			// For a video call both the video-answer button and the voice-answer icon are shown;
			// for voice only the voice button from the layout remains.
			if (VideoFlag.equals("1")) {
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				contentCauseText.setText("视频来电中...");
				yuyingjieting.setVisibility(View.VISIBLE);
			}
			else{
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				contentCauseText.setText("语音来电中...");
				yuyingjieting.setVisibility(View.GONE);
			}
		}
		
		nameTopLinear = (LinearLayout)findViewById(R.id.tonghua_layout_linear_topLinear);
		nameBottomLinear = (LinearLayout) findViewById(R.id.tonghua_layout_linear_bottomLinear);

		// The local preview is a quarter of the screen width with a 288:352 shape, e.g. width 1080
		// gives 270 wide and 270*352/288 = 330 tall.
		int ScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int ScreenHeight = getWindowManager().getDefaultDisplay().getHeight()- UnitConversionUtils.dip2px(getApplicationContext(), 26);
		ViewGroup.LayoutParams cusviewlp = mLlLocalSurface.getLayoutParams();
		cusviewlp.width = ScreenWidth * 1 / 4;
		cusviewlp.height = ((ScreenWidth / 4) * 352) / 288;
		mLlLocalSurface.setLayoutParams(cusviewlp);
		
	}
	
	// 单人点击拨号事件
		private void initData() {
			// Places the call only for outgoing screens; incoming screens keep the dialog id they
			// were given.
			if(DialogId == -1)
			{
				isOutgoing = true;
				DialogId = mQihuaJni.CreateDialogID();
				// With no contact, the raw number is dialed with media flag 0; across this file
				// the third MakeCall argument is 1 for video and 0 for voice.
				if (mInfor == null) {
					mQihuaJni.MakeCall(""+networkNumber,DialogId,0, remoteSurfaceView);
				} else {

					// Video call: the panels open first. Staff (UserFlag 0) are dialed by Account;
					// other flags prepend GetCalloutPrefix to the mobile, phone or extension field
					// that matches the flag.
					if (VideoFlag!=null && VideoFlag.equals("1")) {

						tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
						IsOpenVideo = true;
						isOpenVideo(IsOpenVideo);
						if (UserFlag == 0) {
							tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
							mQihuaJni.MakeCall(""+mInfor.Account, DialogId, 1, remoteSurfaceView);
						} else if(UserFlag == 1){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Mobile, DialogId, 1, remoteSurfaceView);
						} else if(UserFlag == 2){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Phone1, DialogId, 1, remoteSurfaceView);
						} else if(UserFlag == 3){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Phone2, DialogId, 1, remoteSurfaceView);
						}
						else if(UserFlag == 5){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.PhoneExt, DialogId, 1, remoteSurfaceView);
						}
						mLlRemoteSurface.setVisibility(View.VISIBLE);
						mLlLocalSurface.setVisibility(View.VISIBLE);
						qiehuan.setVisibility(View.VISIBLE);
						// Ringback for the outgoing call is posted 50 ms later using the same
						// ringer-mode rules as init.
						mhHandler.postDelayed(new Runnable() {
							public void run() {
								int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
								
								if(audioManager.getRingerMode() ==AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
									audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
								}else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
									audioManager.setStreamVolume(AudioManager.STREAM_RING, streamVolumeCurrent, 0);
									playCallRinging();
								}
							}
						}, 50);
			
					}else{
						
						tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
						IsOpenVideo = false;
						isOpenVideo(IsOpenVideo);
						mhHandler.postDelayed(new Runnable() {
							public void run() {
								int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
								
								if(audioManager.getRingerMode() ==AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE){
									audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
								}else if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
									audioManager.setStreamVolume(AudioManager.STREAM_RING, streamVolumeCurrent, 0);
									playCallRinging();
								}
							}
						}, 50);

						
						if (UserFlag == 0) {
							mQihuaJni.MakeCall(mInfor.Account,DialogId,0, remoteSurfaceView);
						} else if(UserFlag == 1){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Mobile, DialogId, 0, remoteSurfaceView);
						} else if(UserFlag == 2){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Phone1, DialogId, 0, remoteSurfaceView);
						} else if(UserFlag == 3){
							mQihuaJni.MakeCall(mQihuaJni.GetCalloutPrefix()+mInfor.Phone2, DialogId, 0, remoteSurfaceView);
						}
						else if(UserFlag == 5){
							// In the voice branch the extension is dialed as is, without
							// GetCalloutPrefix, whereas the video branch adds the prefix.
							mQihuaJni.MakeCall(""+mInfor.PhoneExt, DialogId, 0, remoteSurfaceView);
						}
						qiehuan.setVisibility(View.GONE);
						mLlRemoteSurface.setVisibility(View.INVISIBLE);
						mLlLocalSurface.setVisibility(View.INVISIBLE);
						
					}
				}
				
			}

			// On a fresh screen isMute is still false, so this shows the normal mute icon and
			// writes back the ring stream's current level.
			int streamVolumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			if (isMute) {
				muteImage.setImageResource(R.drawable.callphone_jy_sel);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
			} else {
				muteImage.setImageResource(R.drawable.callphone_jy_nor);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, streamVolumeCurrent, 0);
			}
			if (isHF) {
				HFImage.setImageResource(R.drawable.callphone_tt_sel);
			} else {
				HFImage.setImageResource(R.drawable.callphone_tt_nor);
			}
			// Display precedence: the contact passed in the Intent, then the database match for
			// the number, then the bare number with a default icon.
			if (mInfor != null) {
		    	// The avatar URL is the server base returned for the icon name followed by the
		    	// icon name itself.
		    	ImageLoaderUtils.getinstance(this).getRoundedImage(iconImage, QIhuaAPP.getSeverUrl(mInfor.user_icon)+ mInfor.user_icon,R.drawable.moren_icon,R.drawable.moren_icon);
		    	titleNameText.setText(mInfor.Name);
				contentNameText.setText(mInfor.Name);
			positionText.setText(GetMemployees(mInfor));
		} else if(OhterUserInfor != null){
            ImageLoaderUtils.getinstance(this).getRoundedImage(iconImage, QIhuaAPP.getSeverUrl(OhterUserInfor.user_icon)+ OhterUserInfor.user_icon,R.drawable.moren_icon,R.drawable.moren_icon);
			titleNameText.setText(OhterUserInfor.Name);
			if (isMeeting) {
				contentNameText.setText(OhterUserInfor.Name+"召集的会议");
			}else {
				contentNameText.setText(OhterUserInfor.Name);
			}
			
			positionText.setText(GetMemployees(OhterUserInfor));
		} else {
			ImageLoaderUtils.getinstance(this).getRoundedImage(iconImage, "",R.drawable.moren_icon,R.drawable.moren_icon);
			titleNameText.setText(networkNumber);
			if (isMeeting) {
				contentNameText.setText(networkNumber+"召集的会议");
			}else {
				contentNameText.setText(networkNumber);
			}
			positionText.setText("");
		}
		
		// 信号
		NetWorkUtil newwork = new NetWorkUtil();
		String type = newwork.getCurrentNetworkType();
		if (type.equals("4G")) {
			tv_xinhao.setText("信号优秀");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (type.equals("3G")) {
			tv_xinhao.setText("信号中等");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (type.equals("2G")) {
			tv_xinhao.setText("信号差");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (type.equals("WiFi")) {
			tv_xinhao.setText("信号优秀");
			xinhao1.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao2.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao3.setBackgroundResource(R.drawable.networkstatus_sel);
			xinhao4.setBackgroundResource(R.drawable.networkstatus_sel);
		} else if (type.equals("未知")) {
			tv_xinhao.setText("信号未知");
		}

		}

		@Override
		protected void onResume() {
			super.onResume();
			// Capture starts on every resume and StopCapture runs on every pause, so the camera is
			// held only while the screen is in the foreground.
			mQihuaJni.StartCapture(mLlRemoteSurface);
			PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
			// Each resume replaces wakeLock with a new screen-bright lock object.
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "TAG");
		}

		@Override
		protected void onPause() {
			super.onPause();
			Log.e("test", "onPause");
			mQihuaJni.StopCapture();
			
		}
		
		/**
		 * Set by the first startTime call so the shared TimerTask is scheduled only once.
		 */
		boolean isTimer = false;
		
		PowerManager.WakeLock wakeLock;
		
		int secTime;
		Timer timer = new Timer();
		/**
		 * Runs on the Timer thread and posts to handler, because views may only be changed on the
		 * main thread. Each tick shows secTime as a time string and then increments it, so the
		 * first tick, about 100 ms after start, shows 0.
		 */
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						contentCauseText.setText(Utility.secToTime(secTime));
						secTime++;
					}
				});
			}
		};
		Handler handler = new Handler();
		//开启计时器
		public void startTime(){
			if (isTimer) {
				secTime = 0;
				return;
			}
    		isTimer = true;
    		secTime = 0;
			timer.schedule(task, 100, 1000);
			
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tonghua_bohao_layout_addPeopleLinear:
			//添加人员
			if(mQihuaJni.SupportService(5)==0)
			{
				new UIAlertView().show(null,"您未开通此服务","知道了","",new AlertCallBack(){	
					@Override
					public void onCallBack(boolean alertCallBackBtnIndex) {
						
					}	
				},this);
				break;
			}
			if(mQihuaJni.AuthServiceCreate(5)==0)
			{
				new UIAlertView().show(null,"您没有权限","知道了","",new AlertCallBack(){	
					@Override
					public void onCallBack(boolean alertCallBackBtnIndex) {
						
					}	
				},this);

				break;
			}
			// Builds a two-entry list: the signed-in user first, then the other party. isincompany
			// is 0 for known contacts and 1 when only the bare number is known.
			ArrayList<SelectMeetingPerson> arrayList = new ArrayList<SelectMeetingPerson>();
			SelectMeetingPerson user = new SelectMeetingPerson();
			UserInfor tempUser = QIhuaAPP.getUserInfor(getApplicationContext());
			user.isincompany = 0;
			user.name = tempUser.Name;
			user.Account = tempUser.Account;
			user.moble = tempUser.Account;
			arrayList.add(user);
			SelectMeetingPerson other = new SelectMeetingPerson();
			if (mInfor != null) {
				other.isincompany = 0;
				other.name = mInfor.Name;
				other.Account = mInfor.Account;
				other.moble = mInfor.Account;
			}else if(OhterUserInfor != null){
				other.isincompany = 0;
				other.name = OhterUserInfor.Name;
				other.Account = OhterUserInfor.Account;
				other.moble = OhterUserInfor.Account;
			}
			else {
				other.name = networkNumber;
				other.Account = networkNumber;
				other.moble = networkNumber;
				
				other.isincompany = 1;
				
			}
			arrayList.add(other);
			// Ends this call and closes the screen before opening the add-member view for the new
			// meeting.
			closeCallRinging();
			mQihuaJni.CancelCall(DialogId);
			activityFinish("挂断电话");
			showMeetingAddMemberView(this,0,0,arrayList);
			break;
		case R.id.tonghua_bohao_layout_videoLinear:
			//视频
            	try{
            			// The panels are switched before the native call. Any exception is
            			// swallowed, so the panels stay switched even if OpenVideo or CloseVideo
            			// fails.
            			if (!IsOpenVideo) {
            				isOpenVideo(true);
							mQihuaJni.OpenVideo(DialogId,remoteSurfaceView);
						} else{
							isOpenVideo(false);
							mQihuaJni.CloseVideo(DialogId);
						}
            	 }catch (Exception e) {
				}
			break;
		case R.id.tonghua_bohao_layout_muteImage:
			//禁音
			if ( InCall ) {
				if (isMute) {
					isMute = false;
					muteImage.setImageResource(R.drawable.callphone_jy_nor);
					mQihuaJni.MuteSpeak(DialogId,0);
				} else {
					isMute = true;
					muteImage.setImageResource(R.drawable.callphone_jy_sel);
					mQihuaJni.MuteSpeak(DialogId,1);
				}
			}
			break;
		case R.id.tonghua_bohao_layout_HFImage:
			//扬声器
			if (isHF) {
				closeSpeaker();
			} else {
				openSpeaker();
			}
			break;
		case R.id.tonghua_layout_ringOffBtn:
			//挂断
			closeCallRinging();
			mQihuaJni.CancelCall(DialogId);
			break;
		case R.id.tonghua_layout_VideoBtn:
			//视频接听
			IsOpenVideo = true;
			isOpenVideo(true);
			    InCall = true;
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				connectLinear.setVisibility(View.GONE);
				mobile.setVisibility(View.VISIBLE);
				ringOffBtn.setVisibility(View.VISIBLE);
				HFImage.setVisibility(View.VISIBLE);
				muteImage.setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
				closeCallRinging(); 
				setSeakerOpenOrClose();
				
				startTime();
            	yuyingjieting.setVisibility(View.GONE);
    			bohaoLinear.setVisibility(View.VISIBLE);
    			nameBottomLinear.setVisibility(View.VISIBLE);
				
				mQihuaJni.MakeAnswer(1,DialogId, 1, remoteSurfaceView);
				
				mLlRemoteSurface.setVisibility(View.VISIBLE);
				mLlLocalSurface.setVisibility(View.VISIBLE);
				qiehuan.setVisibility(View.VISIBLE);
			break;
		// Voice answer, shared by the layout button and the voice icon; it makes the same UI
		// changes but sends media flag 0 and hides the remote view.
		case R.id.tonghua_layout_VoiceBtn:
		case R.id.yuyingjieting:
			//语音接听
				InCall = true;
				findViewById(R.id.tonghua_layout_VideoBtn).setVisibility(View.GONE);
				findViewById(R.id.tonghua_layout_VoiceBtn).setVisibility(View.GONE);
				connectLinear.setVisibility(View.GONE);
				mobile.setVisibility(View.VISIBLE);
				findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
				yuyingjieting.setVisibility(View.GONE);
				ringOffBtn.setVisibility(View.VISIBLE);
				HFImage.setVisibility(View.VISIBLE);
				muteImage.setVisibility(View.VISIBLE);
            	
				closeCallRinging();
				setSeakerOpenOrClose();
				startTime();
            	bohaoLinear.setVisibility(View.VISIBLE);
    			nameBottomLinear.setVisibility(View.VISIBLE);
				/*******接听**********/
            	mQihuaJni.MakeAnswer(1,DialogId, 0, remoteSurfaceView);
            	mLlRemoteSurface.setVisibility(View.INVISIBLE);
            	qiehuan.setVisibility(View.GONE);
			break;
		case R.id.tonghua_layout_hangupBtn:
			//挂断
			
			closeCallRinging();
			mQihuaJni.MakeAnswer(0,DialogId, 0, remoteSurfaceView);
			activityFinish("挂断电话");
		break;
		// Tapping the background only changes anything once the timer runs, i.e. the call is
		// connected. In video mode it hides and shows the controls; in voice mode the hide branch
		// shows the controls again straight away, so they stay visible.
		case R.id.tonghua_layout_linear:
			tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
			if (isTimer) {
				if (bohaoLinear.getVisibility()==View.VISIBLE) {
					bohaoLinear.setVisibility(View.GONE);
					nameTopLinear.setVisibility(View.GONE);
					nameBottomLinear.setVisibility(View.GONE);
					mobile.setVisibility(View.GONE);
					if (IsOpenVideo) {
						if (connectLinear.isShown()) {
							findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
							mobile.setVisibility(View.GONE);
							nameTopLinear.setVisibility(View.GONE);
							HFImage.setVisibility(View.GONE);
							muteImage.setVisibility(View.GONE);
						}else {
							nameTopLinear.setVisibility(View.GONE);
							mobile.setVisibility(View.GONE);
							ringOffBtn.setVisibility(View.GONE);
							HFImage.setVisibility(View.GONE);
							muteImage.setVisibility(View.GONE);
						}
					}else {
				    	bohaoLinear.setVisibility(View.VISIBLE);
						nameBottomLinear.setVisibility(View.VISIBLE);
						mobile.setVisibility(View.VISIBLE);
						
						if (connectLinear.isShown()) {
							findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.VISIBLE);
							nameTopLinear.setVisibility(View.VISIBLE);
							HFImage.setVisibility(View.VISIBLE);
							muteImage.setVisibility(View.VISIBLE);
							ringOffBtn.setVisibility(View.VISIBLE);
						}else {
							nameTopLinear.setVisibility(View.VISIBLE);
							ringOffBtn.setVisibility(View.VISIBLE);
							HFImage.setVisibility(View.VISIBLE);
							muteImage.setVisibility(View.VISIBLE);
						}

					}
				}else {
					bohaoLinear.setVisibility(View.VISIBLE);
					nameTopLinear.setVisibility(View.VISIBLE);
					nameBottomLinear.setVisibility(View.VISIBLE);
					mobile.setVisibility(View.VISIBLE);
					
					if (connectLinear.isShown()) {
						findViewById(R.id.tonghua_layout_hangupBtn).setVisibility(View.GONE);
						HFImage.setVisibility(View.GONE);
						muteImage.setVisibility(View.GONE);
					}else {
						ringOffBtn.setVisibility(View.VISIBLE);
						HFImage.setVisibility(View.VISIBLE);
						muteImage.setVisibility(View.VISIBLE);
					}
					
				}
			}
			break;
		case R.id.qiehuan:
			// With two or more cameras each tap alternates index 0 and 1; with one camera it
			// always selects 0; with none nothing happens.
			if (Camera.getNumberOfCameras()>1) {
				if (flagUp == 0) {
					flagUp = 1;
					mQihuaJni.UpdateCamera(1);
				} else {
					flagUp = 0;
					mQihuaJni.UpdateCamera(0);
				}
			}else if(Camera.getNumberOfCameras() == 1) {

				flagUp = 0;
				mQihuaJni.UpdateCamera(0);

			}
	    	break;
		// Hands the call over to the phone's dialer. The native call is cancelled first; then, if
		// account, name and mobile are all present, WriteCall runs on a background thread and an
		// ACTION_CALL intent dials the mobile number.
		case R.id.mobile:
			//转移到手机
			
			closeCallRinging();
			mQihuaJni.CancelCall(DialogId);
			
			final UserInfor tempUser2 = new UserInfor();
						
			if (mInfor != null) {
				tempUser2.Account = mInfor.Account;
				tempUser2.Name = mInfor.Name;
				tempUser2.Mobile = mInfor.Mobile;
			} else if(OhterUserInfor != null){
				tempUser2.Account = OhterUserInfor.Account;
				tempUser2.Name = OhterUserInfor.Name;
				tempUser2.Mobile = OhterUserInfor.Mobile;
			}
			
			if(!TextUtils.isEmpty(tempUser2.Account) && !TextUtils.isEmpty(tempUser2.Name)
					&& !TextUtils.isEmpty(tempUser2.Mobile)){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						mQihuaJni.WriteCall(tempUser2.Account,tempUser2. Name,tempUser2.Mobile);									
					}
				}).start();
				
				
				// ACTION_CALL needs the call-phone permission; the resulting exception is caught
				// and printed, so a denied permission just leaves the call cancelled.
				try {
					Intent callIntent = new Intent();
					callIntent.setAction(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse("tel:"+tempUser2.Mobile));
					
					startActivity(callIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		// The mobile case has no break and falls through to here, which only leaves the switch.
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it cannot close a live call. The volume keys step the stored
		// level between 1 and 9, pass it to SetVolume and show it scaled by ten, e.g. level 3 up
		// gives 4 and a 40 display.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Reads the stored level rather than the field, so the value is shared with other
			// screens; a stored 9 plus 1 is clamped back to 9.
			progress = PreferenceHelper.getInt("VOICE_VOLUME", 3)+1;
			if(progress > 9)
				progress =9;
			PreferenceHelper.putInt("VOICE_VOLUME", progress);
			QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);

			volumnController.show(progress * 10);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			progress = PreferenceHelper.getInt("VOICE_VOLUME", 3)-1;
			if(progress < 1)
				progress = 1;
			PreferenceHelper.putInt("VOICE_VOLUME", progress);
			QIhuaAPP.getInstance().getQIhuaJni().SetVolume(progress);

			volumnController.show(progress * 10);
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Restores the speakerphone and normal audio mode before finishing, so the next screen does
	 * not keep in-call routing; an empty message skips the toast.
	 */
	private void activityFinish(String toastStr){
		try{
			if(audioManager == null){
				audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			}
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}catch (Exception e) {
		
		}
		if(!TextUtils.isEmpty(toastStr)){
			ConUtil.showToast(TongHuaActivity.this, toastStr);
		}
		TongHuaActivity.this.finish();
	}
	
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,String userId,String extra,String name) {
		super.HanderRecvMsg(methodid, status, dialogid,userId,extra,name);
		MLog.i("tonghua","methodid="+methodid+"   status="+status+"   dialogid="+dialogid);
		switch (methodid) {
		case 100000://媒体通道建立
			MLog.i("tonghua","100000=");
			mQihuaJni.MediaSetup(""+userId);
			break;
		case 100102://通话中，对方挂断
			closeCallRinging(); 
			// Status 1 or 2 reports the call as handled on another device; any other status
			// reports that the other party hung up.
			if(status==1 || status==2){
				activityFinish("已在其他设备处理");
			}else{
				activityFinish("对方挂断");
			}
			MLog.i("tonghua","_EVENT_CLEAR_CALL=1");
			break;
		case 100103://呼叫失败
			// Failure statuses show a toast but do not close the screen.
			if(500==status){
				Toast.makeText(TongHuaActivity.this, "对方未开启录音权限，无法接听网络电话", Toast.LENGTH_SHORT).show();
			}else if(480==status){
				Toast.makeText(TongHuaActivity.this, "对方不在线，呼叫失败", Toast.LENGTH_SHORT).show();
			}else if(486==status){
				Toast.makeText(TongHuaActivity.this, "对方正在通话，呼叫失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(TongHuaActivity.this, "呼叫失败", Toast.LENGTH_SHORT).show();
			}
			MLog.i("tonghua","_EVENT_CALL_FAILE=1");
			break;
		case 100104://电话振铃
			MLog.i("tonghua","_EVENT_CALL_RINGING=1");
			contentCauseText.setText("对方振铃中...");
			break;
		case 100105://通话中
            // Connected: InCall and isHF are set before setSeakerOpenOrClose, so a connected call
            // always starts on the speaker. The status text set here is replaced at the timer's
            // first tick.
            InCall = true;
			isHF = true;
			tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
            yuyingjieting.setVisibility(View.GONE);
            contentCauseText.setText("语音来电中...");
            
			mobile.setVisibility(View.VISIBLE);
			startTime();
			bohaoLinear.setVisibility(View.VISIBLE);
			nameBottomLinear.setVisibility(View.VISIBLE);
			closeCallRinging(); 
			setSeakerOpenOrClose();
			
			break;
		case 100106://呼叫无人接听
			MLog.i("tonghua","_EVENT_CALL_NOANSWER=");
			break;
		case 100107://通话释放
			closeCallRinging(); 
			activityFinish("");
			MLog.i("tonghua","_EVENT_CALL_RELEASE=1");
			break;
		case 100110://收到打开视频请求
			MLog.i("tonghua","_EVENT_OPEN_VIDEO=");
				// Uses the screen's own DialogId, not the event's dialogid, for the answer sent
				// from the dialog.
				showDialogTime(DialogId);
			break;
		case 100111://收到关闭视频请求
			MLog.i("tonghua","_EVENT_CLOSE_VIDEO=");
			iconImage.setVisibility(View.VISIBLE);
			
			break;
		case 100112: // 对方允许打开视频
			MLog.i("tonghua","_EVENT_ALLOW_VIDEO=");
			tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
			isOpenVideo(true);//进入视频模式
			break;
		case 100113://对方不允许打开视频
			MLog.i("tonghua","_EVENT_NOALLOW_VIDEO=");
			Utility.showToast(getApplicationContext(), "对方不允许接通视频", 1);
			svLocal.setZOrderOnTop(false);
			iconImage.setVisibility(View.VISIBLE);
			break;
		case 200308://呼叫状态
			// Outgoing calls show the waiting text; incoming calls show video or voice text by
			// VideoFlag. For meetings the caller card is refreshed from the event's userId and
			// name.
			if(isOutgoing)
			{
				contentCauseText.setText("等待对方接听...");
				tonghua_layout_linear.setBackgroundResource(R.drawable.callphone_bg);
			}
			else
			{
				tonghua_layout_linear.setBackgroundResource(R.drawable.jainbian);
				if (VideoFlag.equals("1")) {
					contentCauseText.setText("视频来电中...");
				}
				else
					contentCauseText.setText("语音来电中...");
			}
			
			if (isMeeting) {
				UserInfor tempUser = dbSevice.getUserInfor(""+userId);
				if(tempUser!= null){
					OhterUserInfor = tempUser;
				}
				contentNameText.setText(""+name);
				positionText.setText("");
			}
			
			break;
		
		default:
			break;
		}
	}

	/**
	 *  更新视频Button图标，切面板
	 */
	private void isOpenVideo(boolean flag)
	{
		// Keeps IsOpenVideo in step with the panels, so callers passing the flag need not also set
		// the field.
		IsOpenVideo = flag;
		if (IsOpenVideo) {
			videoImage.setImageResource(R.drawable.callphone_video_dis);
			qiehuan.setVisibility(View.VISIBLE);
			mLlRemoteSurface.setVisibility(View.VISIBLE);
			mLlLocalSurface.setVisibility(View.VISIBLE);
		}
		else {
			videoImage.setImageResource(R.drawable.callphone_video);
			qiehuan.setVisibility(View.GONE);
			mLlRemoteSurface.setVisibility(View.GONE);
			mLlLocalSurface.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		try{
			timer.cancel();
			if (mKeyguardLock != null) {
				mKeyguardLock.reenableKeyguard();
			}
			closeCallRinging(); 
		}catch (Exception e) {
		
		}
		
		super.onDestroy();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
    }
	
	/**
	 * Asks whether to accept the other party's video. It replaces any earlier prompt, shows a
	 * 20-second countdown and answers AnswerOpenVideo with 1 or 0. On timeout or back-press the
	 * dialog closes without sending an answer.
	 */
	public void showDialogTime(final int dialogId)
	{
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		 alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(true);
		alertDialog.show();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View comment_view = inflater.inflate(R.layout.tonghua_dialog_item, null, false);
		final Window window = alertDialog.getWindow();

		window.setLayout(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);		
		window.setContentView(comment_view);
		textViewTime = (TextView)comment_view.findViewById(R.id.tonghua_dialog_item_time);
		final Button cancleBtn = (Button)comment_view.findViewById(R.id.tonghua_dialog_item_cancleBtn);
		Button sureBtn = (Button)comment_view.findViewById(R.id.tonghua_logout_dialog_item_sureBtn);
		

		// Reset before TimeUp so each prompt counts down from 20 even when an earlier countdown
		// was interrupted.
		Time = 20;
		TimeUp();
		cancleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/*******视频拒绝**********/
				mhHandler.removeCallbacks(runnableTime);
				mQihuaJni.AnswerOpenVideo(dialogId,0,remoteSurfaceView);				
				alertDialog.dismiss();
			}
		});
		
		sureBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				/*******视频应答**********/
				IsOpenVideo = true;
				isOpenVideo(true);
				
				mhHandler.removeCallbacks(runnableTime);
				mQihuaJni.AnswerOpenVideo(dialogId,1,remoteSurfaceView);
				qiehuan.setVisibility(View.VISIBLE);
            	mLlRemoteSurface.setVisibility(View.VISIBLE);
            	mLlLocalSurface.setVisibility(View.VISIBLE);
            	
				alertDialog.dismiss();
			}
		});
		
	}
	
	
	/**
	 * Removes any pending tick before posting the next, so at most one countdown runnable is
	 * queued on mhHandler at a time.
	 */
	public void TimeUp()
	{
		mhHandler.removeCallbacks(runnableTime);
		mhHandler.postDelayed(runnableTime, 1000);
		textViewTime.setText(""+Time);
	}
	public int Time = 20;
	Handler mHandler = new Handler();
	/**
	 * Starting at 20 the text reads 20, then 19 after a second, and so on down to 1. The tick
	 * after 1 brings Time to 0 and cancels the dialog, about 20 seconds in all.
	 */
	Runnable runnableTime = new Runnable() {

		@Override
		public void run() {
			Time -- ;
			if(Time>0)
			{
				TimeUp();
			}
			else {
				alertDialog.cancel();
			}
		}
	};
	
	/**
	 * Dismisses any earlier permission dialog first, so at most one is open.
	 */
	public void showPermissionSetDialog(Context activity,String permissionName){
		dismissPermissionSetDialog();
		dialog = new PermissionSetDialog(activity,permissionName);
		dialog.show();
	}
	
	public void dismissPermissionSetDialog(){
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	
	/**
	 * The HFImage null check lets this run before init; speaker on with MODE_NORMAL is also the
	 * state activityFinish leaves behind.
	 */
	public void openSpeaker(){
		isHF = true;
		if(HFImage != null)
			HFImage.setImageResource(R.drawable.callphone_tt_sel);
		try{
			if(audioManager == null){
				audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			}
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}catch (Exception e) {
		}
	}
	
	/**
	 * Routes audio to the earpiece by turning the speakerphone off and switching to in-call mode.
	 */
	public void closeSpeaker(){
		isHF = false;
		if(HFImage != null)
			HFImage.setImageResource(R.drawable.callphone_tt_nor);
		try{
			if(audioManager == null){
				audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
			}
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}catch (Exception e) {
		}
	}

	/**
	 * Reapplies the stored isHF choice; called when a call is answered or connected.
	 */
	public void setSeakerOpenOrClose(){
		if(isHF){
			openSpeaker();
		}else{
			closeSpeaker();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case EVENT_ADD_PEOPLE_FLAG:// 添加参会人员
				if (data != null) {
					ArrayList<SelectMeetingPerson> smpList = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
					if (smpList != null) {
						Intent intent = new Intent(TongHuaActivity.this, ConfirmationMeetingInforAcitvity.class);
						intent.putExtra("data", smpList);
						startActivity(intent);
						
						closeCallRinging();
						mQihuaJni.CancelCall(DialogId);
						activityFinish("挂断电话");
					}
				}
				break;
			}
		}
	}
	
	MediaPlayer mPlayer;
	/**
	 * Closes any current player first so two tones never overlap. If create fails, the exception
	 * is caught and mPlayer is left null, which closeCallRinging accepts.
	 */
	public void playCallRinging(){
		closeCallRinging();
		try {
          mPlayer = MediaPlayer.create(this,R.raw.gc);
          mPlayer.setLooping(true);
          mPlayer.start();
		} catch (IllegalArgumentException e) {
		  mPlayer = null;
		} catch (Exception e) {
		  mPlayer = null;
		}
	}
	
	/**
	 * Safe to call repeatedly: the player is stopped, released and cleared only if one exists.
	 */
	public void closeCallRinging(){
		if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
	}
	
	boolean isPlayingRing = false;
	
	/**
	 * Stops the ringtone and cancels the dialog but leaves the screen open.
	 */
	public void exit(){
		closeCallRinging(); 
		mQihuaJni.CancelCall(DialogId);
	}
}
