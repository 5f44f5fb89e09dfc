/*
 * Shows one contact's profile. It loads the person from the local database using intent extras,
 * fills in name, department, position, avatar, phones and email, and masks each value whose
 * per-field visibility check returns 0. Row icons open SMS or email composers, a system call, a
 * network call screen or a chat screen, each gated by service and visibility checks. Before a
 * system call, testCall polls the call state every 100 ms on the main-thread handler and warns
 * about call permission if nothing changes within a second. A telephony listener on its own looper
 * thread and an outgoing-call broadcast receiver both cancel that polling, and onDestroy tears
 * both down.
 */
package com.ixvivik.qihua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RoundImageView;
import com.umeng.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class UserInforAcitvity extends BaseActivity implements View.OnClickListener{

	/**
	 * Signed-in user, read in initView; compared by Account with userInfor to detect that the
	 * viewer is looking at their own profile.
	 */
	private UserInfor mUserInfor;
	/**
	 * Profile on screen, always reloaded from the database by account in onCreate; initData and
	 * every click handler read it.
	 */
	private UserInfor userInfor;

	private TextView TxtName;
	private RoundImageView imgHead;
	private TextView txtTitleName;
	private TextView txtPostion,txtPost;
	private ImageView imgphone0,imgphone1,imgphone2,imgphone3,email;
	private ImageView imgphonemessage0,imgphonemessage1,imgphonemessage2,imgphonemessage3;
	private ImageView imgphoneip0;
	private ImageView imgphoneip1;
	private ImageView imgphoneip2;
	private ImageView imgphoneip3;
	private TextView txtExtension, txtPhone1, txtPhone2, txtPhone3, txtEmail,txtExtPhone;
	private Button btnSend;
	private ImageView back;
	private RelativeLayout layout01,layout02;
	/**
	 * Stays -1 when the "User" extra arrives without "DeptId", and stays 0 when another extra was
	 * used, so initData's deptId > 0 test picks the per-department texts only for a real id.
	 */
	private int deptId;
	private String strUser;

	UIAlertView alertView = new UIAlertView();
	
	/**
	 * The same placeholder drawable is used while loading, for an empty URL and on failure;
	 * RGB_565 stores two bytes per pixel instead of four, halving avatar memory.
	 */
	protected DisplayImageOptions holdOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.moren_icon)
			.showImageForEmptyUri(R.drawable.moren_icon) 
			.showImageOnFail(R.drawable.moren_icon) 
			.cacheInMemory(true) 
			.cacheOnDisc(true)
			.considerExifParams(true) 
			.bitmapConfig(Bitmap.Config.RGB_565) .build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qihua_userinfo);

		listenPhoneState();

		// A "User" extra takes precedence over a "UserInfor" account string, and only the "User"
		// path supplies a department id; either way the record is re-read from the database rather
		// than used as passed.
		if (getIntent().getSerializableExtra("User") != null) {
			userInfor = (UserInfor) getIntent().getSerializableExtra("User");
			deptId = getIntent().getIntExtra("DeptId", -1);
			userInfor = dbSevice.getUserInfor(userInfor.Account);
		}else if(getIntent().getStringExtra("UserInfor") != null){
			strUser = getIntent().getStringExtra("UserInfor");
			userInfor = dbSevice.getUserInfor(strUser);
		}
		// Checked independently of the branch above, so a "contact" extra overrides whatever user
		// was resolved there.
		if(getIntent().getSerializableExtra("contact") != null){
			CommonContact content = (CommonContact) getIntent().getSerializableExtra("contact");
			userInfor = dbSevice.getUserInfor(content.Account); 	
		}
		// If no record is found, the screen closes without registering the receiver; onDestroy's
		// catch absorbs the resulting unregister failure.
		if (userInfor == null) {
			Utility.showToast(getApplicationContext(), "个人信息还没加载完　请稍候", Toast.LENGTH_LONG);
			finish();
		} else {
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			initView();
			initData();
			// Outgoing-call broadcasts cancel the permission-check polling that testCall starts.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Binds views and click listeners and reads the signed-in user; it must run before initData,
	 * which writes into these fields.
	 */
	private void initView() {
		mUserInfor = QIhuaAPP.getUserInfor(this);
		btnSend = (Button) findViewById(R.id.btnSend);
		TxtName = (TextView) findViewById(R.id.txtName);
		imgHead = (RoundImageView) findViewById(R.id.imgHead);
		txtTitleName = (TextView) findViewById(R.id.txtTitleName);
		txtPostion = (TextView) findViewById(R.id.txtPostion);
		txtPost = (TextView) findViewById(R.id.txtPost);
		txtExtension = (TextView) findViewById(R.id.txtExtension);
		txtPhone1 = (TextView) findViewById(R.id.txtWorkPhone1);
		txtPhone2 = (TextView) findViewById(R.id.txtWorkPhone2);
		txtExtPhone=(TextView)findViewById(R.id.txtExtPhone);
		txtPhone3 = (TextView) findViewById(R.id.txtWorkPhone3);
		txtEmail = (TextView) findViewById(R.id.txtWorkEmail);
		email = (ImageView) findViewById(R.id.email);
		imgphoneip0 = (ImageView) findViewById(R.id.imgphoneip0);
		imgphoneip1 = (ImageView) findViewById(R.id.imgphoneip1);
		imgphoneip2 = (ImageView) findViewById(R.id.imgphoneip2);
		imgphoneip3 = (ImageView) findViewById(R.id.imgphoneip3);
		// Network-call icons start GONE; initData only ever sets them INVISIBLE, so none of them
		// is shown after loading.
		imgphoneip0.setVisibility(View.GONE);
		imgphoneip1.setVisibility(View.GONE);
		imgphoneip2.setVisibility(View.GONE);
		imgphoneip3.setVisibility(View.GONE);
		

		imgphonemessage0 = (ImageView) findViewById(R.id.imgphonemessage0);
		imgphonemessage1 = (ImageView) findViewById(R.id.imgphonemessage1);
		imgphonemessage2 = (ImageView) findViewById(R.id.imgphonemessage2);
		imgphonemessage3 = (ImageView) findViewById(R.id.imgphonemessage3);
		
		imgphone0 = (ImageView) findViewById(R.id.imgphone0);
		imgphone1 = (ImageView) findViewById(R.id.imgphone1);
		imgphone2 = (ImageView) findViewById(R.id.imgphone2);
		imgphone3 = (ImageView) findViewById(R.id.imgphone3);
		
		layout01=(RelativeLayout)findViewById(R.id.layout01);
		layout02=(RelativeLayout)findViewById(R.id.layout02);

		imgHead.setOnClickListener(this);
		imgphoneip0.setOnClickListener(this);
		imgphoneip1.setOnClickListener(this);
		imgphoneip2.setOnClickListener(this);
		imgphoneip3.setOnClickListener(this);
		imgphone0.setOnClickListener(this);
		imgphone1.setOnClickListener(this);
		imgphone2.setOnClickListener(this);
		imgphone3.setOnClickListener(this);
		imgphonemessage0.setOnClickListener(this);
		imgphonemessage1.setOnClickListener(this);
		imgphonemessage2.setOnClickListener(this);
		imgphonemessage3.setOnClickListener(this);
		// ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the subject and body
		// are placeholder prompts the user can replace.
		email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data =new  Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:"+userInfor.Email));
				data.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
				data.putExtra(Intent.EXTRA_TEXT, "请输入内容");
				try{
					startActivity(data);
				}catch(Exception e){
					Toast.makeText(UserInforAcitvity.this, "系统中未找到邮件软件，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
				}
			}
		});
		btnSend.setOnClickListener(this);
	}

	/**
	 * Applies privacy rules in layers: own profile or SeeFlag 0 hides all actions first, then each
	 * field's visibility value masks that field. Later steps can hide icons further but never
	 * re-show them, except the email icon.
	 */
	private void initData() {
		if (userInfor != null && mUserInfor != null) {
			// Viewing oneself: title becomes "<name>的账号" and every call, message and email action
			// is hidden.
			if (userInfor.Account.equals(mUserInfor.Account)) {
				txtTitleName.setText(userInfor.Name+"的账号");
				btnSend.setVisibility(View.GONE);
				imgphoneip0.setVisibility(View.INVISIBLE);
				imgphoneip1.setVisibility(View.INVISIBLE);
				imgphoneip2.setVisibility(View.INVISIBLE);
				imgphoneip3.setVisibility(View.INVISIBLE);
				
				imgphone0.setVisibility(View.INVISIBLE);
				imgphone1.setVisibility(View.INVISIBLE);
				imgphone2.setVisibility(View.INVISIBLE);
				imgphone3.setVisibility(View.INVISIBLE);
				
				imgphonemessage0.setVisibility(View.INVISIBLE);
				imgphonemessage1.setVisibility(View.INVISIBLE);
				imgphonemessage2.setVisibility(View.INVISIBLE);
				imgphonemessage3.setVisibility(View.INVISIBLE);
				email.setVisibility(View.INVISIBLE);
			} else {
				// SeeFlag 0 on someone else's profile hides the actions, but the field texts are
				// still filled below.
				if(userInfor.SeeFlag==0){
				  imgphoneip0.setVisibility(View.INVISIBLE);
				  imgphoneip1.setVisibility(View.INVISIBLE);
				  imgphoneip2.setVisibility(View.INVISIBLE);
				  imgphoneip3.setVisibility(View.INVISIBLE);
				  
				  imgphone0.setVisibility(View.INVISIBLE);
				  imgphone1.setVisibility(View.INVISIBLE);
				  imgphone2.setVisibility(View.INVISIBLE);
				  imgphone3.setVisibility(View.INVISIBLE);
				  
				  imgphonemessage0.setVisibility(View.INVISIBLE);
				  imgphonemessage1.setVisibility(View.INVISIBLE);
				  imgphonemessage2.setVisibility(View.INVISIBLE);
				  imgphonemessage3.setVisibility(View.INVISIBLE);
				  email.setVisibility(View.INVISIBLE);
				}
				txtTitleName.setText(userInfor.Name);
			}
		}
		
		
		// Each call passes the user id and one of the selector constants defined at the end of the
		// class; a result of 0 means the field is shown as asterisks.
		int  phoneExtVisible=mQihuaJni.PhoneVisible(userInfor.UserID, phoneExeVisible);	
		
		//为0时不可见，显示***
		int shoujiVisible1 = mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible);
		int shoujiVisible3 = mQihuaJni.PhoneVisible(userInfor.UserID, phone2Visible);
		int bangongdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, workPhoneVisible);
		int jiatingdianhua= mQihuaJni.PhoneVisible(userInfor.UserID, familyPhoneVisible);
		int youjian = mQihuaJni.PhoneVisible(userInfor.UserID, emailVisible);
		
		//分机号
		if(phoneExtVisible==0){
		  txtExtPhone.setText("***********");	
		}else{
		    // An empty or null extension displays "未填写" (not filled in) rather than a blank.
		    if(TextUtils.isEmpty(userInfor.PhoneExt))
		      txtExtPhone.setText("未填写");	    
		    else
		      txtExtPhone.setText(userInfor.PhoneExt);	
		}
		

		if(youjian==0){	
		txtEmail.setText("***********");	
		email.setVisibility(View.GONE);
		}else{
	    // Re-shows the email icon only for another person with SeeFlag not 0, or when the
	    // signed-in user is unknown, so the hide done above for self or SeeFlag 0 stays in force.
	    if (mUserInfor == null || (!userInfor.Account.equals(mUserInfor.Account) && userInfor.SeeFlag != 0))
	        email.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(userInfor.Email))
			txtEmail.setText("未填写");		
		else
		txtEmail.setText(userInfor.Email);
		}
		
		if(shoujiVisible1==0){
			txtExtension.setText("************");
			layout01.setVisibility(View.VISIBLE);
			imgphoneip0.setVisibility(View.INVISIBLE);
			imgphone0.setVisibility(View.INVISIBLE);
			imgphonemessage0.setVisibility(View.INVISIBLE);
		}else{
		// A one-character mobile number counts as missing: "5" shows "未填写", while "13" is
		// displayed as is.
		if (userInfor.Mobile != null && userInfor.Mobile.length() > 1) {
			txtExtension.setText("" + userInfor.Mobile);
		} else {
			layout01.setVisibility(View.VISIBLE);
			imgphoneip0.setVisibility(View.INVISIBLE);
			imgphone0.setVisibility(View.INVISIBLE);
			imgphonemessage0.setVisibility(View.INVISIBLE);
			txtExtension.setText("未填写");
		}
		}
		
		
		// This row is masked when either the mobile or the phone2 selector returns 0, so hiding
		// the mobile also hides this number.
		if(shoujiVisible1==0||shoujiVisible3==0){
			txtPhone1.setText("************");
			layout01.setVisibility(View.VISIBLE);
			imgphoneip1.setVisibility(View.INVISIBLE);
			imgphone1.setVisibility(View.INVISIBLE);
			imgphonemessage1.setVisibility(View.INVISIBLE);
		}else{
			
		if (userInfor.Phone1 != null && userInfor.Phone1.length() > 1) {
			 txtPhone1.setText(userInfor.Phone1);
				
		} else {
			layout01.setVisibility(View.VISIBLE);
			 txtPhone1.setText("未填写");
			 imgphoneip1.setVisibility(View.INVISIBLE);
			 imgphone1.setVisibility(View.INVISIBLE);
			 imgphonemessage1.setVisibility(View.INVISIBLE);
		}
		
	  }
		
		//办公电话
		if(bangongdianhua==0){
			txtPhone2.setText("************");
			imgphoneip2.setVisibility(View.INVISIBLE);
			imgphone2.setVisibility(View.INVISIBLE);
			imgphonemessage2.setVisibility(View.INVISIBLE);	
		}else{
		if (userInfor.Phone2 != null && userInfor.Phone2.length() > 1) {
			txtPhone2.setText(userInfor.Phone2);
		} else {
			txtPhone2.setText("未填写");
			imgphoneip2.setVisibility(View.INVISIBLE);
			imgphone2.setVisibility(View.INVISIBLE);
			imgphonemessage2.setVisibility(View.INVISIBLE);
		}
		
		}	
		if(jiatingdianhua==0){
			txtPhone3.setText("************");
			layout02.setVisibility(View.VISIBLE);
			imgphoneip3.setVisibility(View.INVISIBLE);
			imgphone3.setVisibility(View.INVISIBLE);
			imgphonemessage3.setVisibility(View.INVISIBLE);
		}else{
			
		if (userInfor.Phone3 != null && userInfor.Phone3.length() > 1) {
			txtPhone3.setText(userInfor.Phone3);
		} else {
			layout02.setVisibility(View.VISIBLE);
			txtPhone3.setText("未填写");
			imgphoneip3.setVisibility(View.INVISIBLE);
			imgphone3.setVisibility(View.INVISIBLE);
			imgphonemessage3.setVisibility(View.INVISIBLE);
		}
		}
		
		TxtName.setText(userInfor.Name);
		// With a department id, the department name and the job title for that department are
		// used; otherwise all of the user's departments and the generic Position field are used.
		if(deptId>0)
		{
	      txtPostion.setText(mQihuaJni.GetDepartmentDisplay(deptId));
	      String str=dbSevice.getUserJob(userInfor.UserID, deptId);
	      // Titles longer than nine characters are cut: a 12-character title becomes its first 9
	      // characters plus "...".
	      if(str.length() > 9)
	      {
	    	  txtPost.setText(str.substring(0, 9)+"...");
	      }else{
	    	  txtPost.setText(str);
	      }
		}
		else
		{
		txtPostion.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
		if(userInfor.Position.length() > 9)
		  {
			txtPost.setText(userInfor.Position.substring(0, 9)+"...");
		  }
		else
		txtPost.setText(userInfor.Position);
		}

		// The avatar URL is the server prefix for the icon path followed by the path itself; both
		// loaders target the same view, and the second one applies holdOptions.
		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(imgHead, QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon, R.drawable.moren_icon);
		ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon, imgHead, holdOptions);
		
		// The send button is hidden for one's own profile, for userstate 1, or for SeeFlag 0; any
		// one of these is enough.
		if(mUserInfor != null && userInfor != null){
			if(mUserInfor.Account.equals(userInfor.Account)){
				btnSend.setVisibility(View.GONE);
			}
		
			if (userInfor != null && userInfor.userstate!=null&&userInfor.userstate==1) {
				btnSend.setVisibility(View.GONE);
			}
		
			if(userInfor.Account.equals(mUserInfor.Account))
			{
				btnSend.setVisibility(View.GONE);
			}
		
			if(userInfor.SeeFlag==0){
				btnSend.setVisibility(View.GONE);
			}
		}
		
	}

	Looper sonThreadlooper;	
	/**
	 * Starts a fresh permission check just before a system call is launched; time1 anchors the
	 * one-second window checked in the handler.
	 */
	public void testCall() {
		try {
			// Clears any earlier poll, so repeated taps keep a single polling chain.
			handler.removeCallbacksAndMessages(null);		
			time1 = System.currentTimeMillis();
			handler.sendEmptyMessageDelayed(0, 100);
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}
	
	/**
	 * Latest state read from TelephonyManager; LISTEN_NONE is 0, the same value as the idle call
	 * state.
	 */
	int callState = PhoneStateListener.LISTEN_NONE;
	long time1 = 0;
	int checkMilliseconds = 1000;
	/**
	 * Created without a Looper argument on the main thread, so polls run on the UI thread.
	 * Example: time1 = T, polls at about T+100, T+200 and so on; if the state is still idle at the
	 * first poll past T+1000, the toast shows and polling stops.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (tm != null) {
					long time2 = System.currentTimeMillis();
					callState = tm.getCallState();

					// Still idle: reschedule in 100 ms until the window passes. Any non-idle state
					// means the call started, so polling ends without a warning.
					if(callState==PhoneStateListener.LISTEN_NONE){
						if(time2-time1>checkMilliseconds) 
							showToast("请确认是否已经开启拨打电话权限");							
						else 
							handler.sendEmptyMessageDelayed(0, 100);	
					} else{
						handler.removeCallbacksAndMessages(null);
					}

				} else {					
					handler.removeCallbacksAndMessages(null);					
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	TelephonyManager tm;
	PhoneStateListener listener;
	Thread listenThread;
	/**
	 * Runs the PhoneStateListener on a dedicated thread with its own Looper, so state callbacks do
	 * not go through the UI thread; destoryTelePhoneListener quits that looper.
	 */
	public void listenPhoneState() {
		listenThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener must be created on a thread that already has a prepared Looper;
				// Looper.loop() below then blocks this thread until the looper quits.
				Looper.prepare();
				sonThreadlooper=Looper.myLooper();
				tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				listener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(int state,String incomingNumber) {
						MLog.i("tag", "state: " + state + " incomingNumber:"+ incomingNumber);
						// Any non-idle state reported by the system cancels the pending permission
						// polls.
						if (state != PhoneStateListener.LISTEN_NONE)
							handler.removeCallbacksAndMessages(null);

					}
				};

				tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
				Looper.loop();
			}
		});
		listenThread.start();
	}
	
	/**
	 * Unregisters the listener, stops its looper thread and drops the handler; after this,
	 * testCall and the receiver no longer have a handler to use.
	 */
	public void destoryTelePhoneListener() {

        	try {
    			if (tm != null) {
    				tm.listen(listener, PhoneStateListener.LISTEN_NONE);
    				tm=null;
    			}
    			
    			if (listenThread!=null&&listenThread.isAlive()) {
    				if (sonThreadlooper!=null) {
    					try {
    						sonThreadlooper.quit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}					
				    sonThreadlooper=null;
				}
    			
				handler.removeCallbacksAndMessages(null);
				handler = null;

    		} catch (Exception e) {
    			e.printStackTrace();
    		}

	}

	/**
	 * One dispatcher for the avatar, send button and phone, message and network-call icons; the
	 * email icon has its own listener in initView.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.imgHead:
			if (userInfor != null && userInfor.user_icon != null) {
				intent = new Intent(this, browPhotoAcitivity.class);


                // Prefers the large avatar and falls back to the small one when the large path is
                // null or empty.
                if (userInfor.user_bigicon!=null&&!userInfor.user_bigicon.equals("")){
                    intent.putExtra("Url", userInfor.user_bigicon);
                }else{
                    intent.putExtra("Url", userInfor.user_icon);

                }

				Log.d("test",userInfor.user_icon);
				intent.putExtra("photo_Tag", userInfor);
				intent.putExtra("defaultIcon", R.drawable.moren_icon);
				startActivity(intent);
			}
			break;
		case R.id.btnSend:
			MLog.i("aaa", "daodishiji ==="+mQihuaJni.AuthServiceCreate(1));
			
			//检查是否有收发信息权限
			if(mQihuaJni.SupportService(1)==0||mQihuaJni.AuthServiceCreate(1)==0){
				alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean flag) {				
					}
				}, this);
				break;
			}else if(userInfor!=null && !TextUtils.isEmpty(userInfor.Mobile) &&  mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible) != 0){
				intent = new Intent(this, ChatMessageAcivity.class);
				/* 清除栈中其上的Activity，打开聊天界面 */
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("User", userInfor);
				startActivity(intent);
			}else{
				showToast(userInfor.Name + "的联系方式保密，不能发起聊天。");
			}

			break;

		case R.id.imgphoneip0:
			//检查是否有网络拨打电话权限
			if(mQihuaJni.SupportService(6)==0){
				alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean flag) {				
					}
				}, this);
				break;
			}
			// The call screen opens only when ConUtil.isShowDialog returns true for the contact's
			// mobile.
			if(ConUtil.isShowDialog(this, userInfor.Mobile))
			{
				intent = new Intent(this ,TongHuaActivity.class);
				intent.putExtra("user", userInfor);
				startActivity(intent);
			}

			break;
		case R.id.imgphonemessage0:
			if (userInfor.Mobile != null && userInfor.Mobile.length() > 1) {
				Uri uri = Uri.parse("smsto:"+userInfor.Mobile); 
			intent = new Intent(Intent.ACTION_SENDTO,uri);
			startActivity(intent);
			}
			break;
		case R.id.imgphone0:
			// Dialling requires the visibility value to be exactly 1, not just not 0.
			if(!TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(userInfor.UserID, MobileVisible)==1)
			  callPhone(R.id.imgphone0, userInfor.Mobile);
			break;
		case R.id.imgphone1:
			// The dial check uses only the phone2 selector, while the displayed text is also
			// masked by the mobile selector.
			if(!TextUtils.isEmpty(userInfor.Phone1) && mQihuaJni.PhoneVisible(userInfor.UserID, phone2Visible)==1)
			  makeCall(userInfor.Phone1);
			break;
		case R.id.imgphonemessage1:
			if (userInfor.Phone1 != null && userInfor.Phone1.length() > 1) {
				Uri uri = Uri.parse("smsto:"+userInfor.Phone1); 
				intent = new Intent(Intent.ACTION_SENDTO,uri);
				startActivity(intent);

			}
			break;
			
		case R.id.imgphonemessage2:
			if (userInfor.Phone2 != null && userInfor.Phone2.length() > 1) {
				Uri uri = Uri.parse("smsto:"+userInfor.Phone2); 
				intent = new Intent(Intent.ACTION_SENDTO,uri);
				startActivity(intent);

			}
			break;
			
		case R.id.imgphone2:
			if(!TextUtils.isEmpty(userInfor.Phone2) && mQihuaJni.PhoneVisible(userInfor.UserID, workPhoneVisible)==1)
			  makeCall(userInfor.Phone2);
			break;

		case R.id.imgphonemessage3:
			if (userInfor.Phone3 != null && userInfor.Phone3.length() > 1) {
				Uri uri = Uri.parse("smsto:"+userInfor.Phone3); 
				intent = new Intent(Intent.ACTION_SENDTO,uri);
				startActivity(intent);
			}
			break;
			
		case R.id.imgphone3:
			if(!TextUtils.isEmpty(userInfor.Phone3)  && mQihuaJni.PhoneVisible(userInfor.UserID, familyPhoneVisible)==1)
			 makeCall(userInfor.Phone3);
			break;
		}
	}
	/**
	 * Records the call in the background, starts the permission polling, then fires a CALL intent
	 * for the number; any failure to start the call is silently ignored.
	 */
	private void makeCall(final String phone){
		// WriteCall runs off the UI thread; it is skipped if no profile is loaded.
		new Thread() {
			@Override
			public void run() {
				if (userInfor != null) {
					mQihuaJni.WriteCall(userInfor.Account,
							userInfor.Name, phone);
				}
			}
		}.start();
		// testCall must come before startActivity so that time1 is set before the dialer takes
		// over.
		try {
		   testCall();
		
		 Intent intent2 = new Intent();
	     intent2.setAction("android.intent.action.CALL");
	     intent2.setData(Uri.parse("tel:"+phone));
	    startActivity(intent2);	
		}
		catch (Exception e) {
     }
	}

	/**
	 * When SupportService(6) returns 0, the number is dialled directly; otherwise a popup offers
	 * "网络拨打" (network call) or "手机拨打" (phone call).
	 */
	private void callPhone(int viewId,final String phone) {
		if(mQihuaJni.SupportService(6)==0){
			// If starting the call throws, the catch skips the return and the popup is shown
			// instead.
			try{
				testCall();			
			 Intent intent2 = new Intent();
		     intent2.setAction("android.intent.action.CALL");
		     intent2.setData(Uri.parse("tel:"+phone));
		    startActivity(intent2);	
			return;
			}
			catch (Exception e) {
	     }
		}	
		// The popup is anchored to the tapped icon, and the list order fixes the positions handled
		// in MyListpop.onClick.
		ListPopup listPopup = new ListPopup(this);
		List<String> list = new ArrayList<String>();
		list.add("网络拨打");
		list.add("手机拨打");
		listPopup.show(findViewById(viewId), list, new MyListpop(phone));
		
	}

	/**
	 * Holds the number to dial for one popup; position 0 is a network call and position 1 repeats
	 * makeCall's steps.
	 */
	class MyListpop implements ListPopup.ClickItemListener {
		private String phone;
		
		public MyListpop(String phone) {
			super();
			this.phone = phone;
		}

		@Override
		public void onClick(int position) {
			switch (position) {
			case 0:
				netCall();
				break;
			case 1:
				new Thread() {
					@Override
					public void run() {
						if (userInfor != null) {
							mQihuaJni.WriteCall(userInfor.Account,
									userInfor.Name, phone);
						}
					}
				}.start();
				try {
					testCall();

					Intent intent2 = new Intent();
					intent2.setAction("android.intent.action.CALL");
					intent2.setData(Uri.parse("tel:" + phone));
					startActivity(intent2);
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Checks run in order: service supported, service authorised, not calling oneself,
		 * ConUtil.isShowDialog for the mobile, recording permission. The first failing check shows
		 * its message and ends the attempt.
		 */
		private void netCall() {
			//检查是否开通网络拨打服务
			if(mQihuaJni.SupportService(6)==0){
				UIAlertView alertView = new UIAlertView();
				alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean flag) {				
					}
				}, UserInforAcitvity.this);
				return;
			}
			
			//检测是否有网络拨打权限
			if(mQihuaJni.AuthServiceCreate(6)==0){
				UserInforAcitvity.this.showToast("没有拨打权限");
				return;
			}

			// Reads the signed-in user again instead of using mUserInfor, comparing accounts to
			// block self-calls.
			if (QIhuaAPP.getUserInfor(UserInforAcitvity.this).Account
					.equals(userInfor.Account)) {
				ConUtil.showToast(UserInforAcitvity.this, "自己不能给自己拨电话");
			}else if (ConUtil.isShowDialog(UserInforAcitvity.this, userInfor.Mobile)) {
				//检测录音权限
				if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
					ConUtil.showToast(UserInforAcitvity.this, "请确认录音权限是否已经打开");
				} else {
					Intent intent = new Intent(UserInforAcitvity.this,
							TongHuaActivity.class);
					intent.putExtra("user", userInfor);
					UserInforAcitvity.this.startActivity(intent);
				}
			}
		}
	}

	/**
	 * Only delegates to the base class; the switch has no cases, so this screen adds no message
	 * handling of its own.
	 */
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String text1, String text2, String text3) {
		super.HanderRecvMsg(methodid, status, dialogid, text1, text2, text3);
		switch (methodid) {
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			destoryTelePhoneListener();
			if(receiver != null)
			   unregisterReceiver(receiver);
		} catch (Exception e) {		
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Selectors for the second argument of PhoneVisible, one per profile field: mobile, extension,
	 * phone 1, work phone, home phone and email.
	 */
	public static final int MobileVisible=0;
	public static final int phoneExeVisible=1;
	public static final int phone2Visible=2;
	public static final int workPhoneVisible=3;
	public static final int familyPhoneVisible=4;
	public static final int emailVisible=5;
	
	 /**
	  * Registered in onCreate only when a profile loads; an outgoing-call broadcast cancels the
	  * pending permission polls.
	  */
	 BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
					MLog.i("tag","receiver: ");	
					handler.removeCallbacksAndMessages(null);
				}

			}};
	

}
