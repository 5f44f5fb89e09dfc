/*
 * Shows and edits the wake-protection settings kept by SafeAuthUtil: whether protection is on,
 * whether it uses a gesture or a login password, and which period it covers. setView reads the
 * stored auth type and wake period and shows or hides rows to match. It runs at creation and again
 * on every onResume, so changes made in other screens appear on return. Turning protection on or
 * off, or switching to a gesture, first opens a verification or setup screen for a result.
 * onActivityResult applies the change to SafeAuthUtil only on RESULT_OK and then refreshes the
 * view.
 */
package com.ixvivik.qihua.gesturelock.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.gesturelock.GesturePref;
import com.ixvivik.qihua.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.gesturelock.ResetGestureAuthActivity;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class WakeProtectActivity extends BaseActivity implements View.OnClickListener{
	//新增手势密码
	public static final int REQUEST_CODE_SET_GESTURE = 100;
	//新增登录密码
	public static final int REQUEST_CODE_SET_PASSWORD = 200;
	//关闭唤醒保护
	public static final int REQUEST_CODE_CLOSE_AUTH = 300;
	//开启唤醒保护
	public static final int REQUEST_CODE_OPEN_AUTH = 400;
	
	private RelativeLayout titleleft;
	private TextView titlecontext;
	
	private LinearLayout awake_off_parent;
	private SwitchButton set_wakeup_off;
	private RelativeLayout set_layout_protect_type;
	private TextView set_layout_protect_type_tv;
	private RelativeLayout set_modify_gesture;
	private RelativeLayout set_show_gesture_path;
	private SwitchButton set_show_gesture_path_btn;
	private RelativeLayout awake_protect_time;
	private TextView  awake_protect_time_tv;
	private LinearLayout awake_parent;
	private TextView awake_auth_notice;
	
	/**
	 * Shared by both choice popups and refilled before each one opens; the item listener maps the
	 * tapped position back to its label through this list.
	 */
	private List<String> popupList = new ArrayList<String>(); 	
	private SafeAuthUtil safeAuthUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wake_protect);
		// init must come first because initView calls setView, which reads safeAuthUtil.
		init();
		initView();
	}
	
	private void init(){
		safeAuthUtil = new SafeAuthUtil();
		safeAuthUtil.initServerWakeMode();
	}
	
	private void initView(){
		titleleft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView)findViewById(R.id.title_layout_title);
		titlecontext.setText("唤醒保护");
		
		
		awake_off_parent = (LinearLayout)findViewById(R.id.awake_off_parent);
		set_wakeup_off = (SwitchButton)findViewById(R.id.set_wakeup_off);
		set_layout_protect_type = (RelativeLayout)findViewById(R.id.set_layout_protect_type);
		set_layout_protect_type_tv = (TextView)findViewById(R.id.set_layout_protect_type_tv);
		set_modify_gesture = (RelativeLayout)findViewById(R.id.set_modify_gesture);
		set_show_gesture_path = (RelativeLayout)findViewById(R.id.set_show_gesture_path);
		set_show_gesture_path_btn = (SwitchButton)findViewById(R.id.set_show_gesture_path_btn);
		awake_protect_time = (RelativeLayout)findViewById(R.id.awake_protect_time);
		awake_protect_time_tv = (TextView)findViewById(R.id.awake_protect_time_tv);
		awake_parent = (LinearLayout)findViewById(R.id.awake_parent);
		awake_auth_notice = (TextView)findViewById(R.id.awake_auth_notice);
		
		setView();

		set_layout_protect_type.setOnClickListener(this);
		awake_protect_time.setOnClickListener(this);
		set_modify_gesture.setOnClickListener(this);
		awake_off_parent.setOnClickListener(this);
		
		set_wakeup_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The switch shows the new state before anything is stored. SafeAuthUtil changes
				// only in onActivityResult, so if verification is cancelled, the next setView in
				// onResume puts the switch back to the stored type.
				int type = safeAuthUtil.getAuthType();
				// Unchecking with type 1 asks for the gesture and with type 2 for the login
				// password; with type 0 nothing is started.
				if(!isChecked){
					//关闭唤醒保护
					if(type == 1){
						//原来是手势密码。
						Intent intent = new Intent(WakeProtectActivity.this,ResetGestureAuthActivity.class);
						intent.putExtra("type", "close_auth");
						startActivityForResult(intent, REQUEST_CODE_CLOSE_AUTH);
					} else if(type == 2){
						//原来是登录密码
						Intent intent = new Intent(WakeProtectActivity.this,PasswordAuthActivity.class);
						intent.putExtra("type", "close_auth");
						startActivityForResult(intent, REQUEST_CODE_CLOSE_AUTH);
					}
				}else{
					//打开唤醒保护
					if(safeAuthUtil.getAuthType() == 0){
						//原来没有密码。弹出输入登录密码界面
						Intent intent = new Intent(WakeProtectActivity.this,PasswordAuthActivity.class);
						intent.putExtra("type", "open_auth");
						startActivityForResult(intent, REQUEST_CODE_OPEN_AUTH);
					}
				}
			}
		});
		// Path display defaults to true when the preference is unset, and each toggle is written
		// straight to GesturePref.
		set_show_gesture_path_btn.setChecked(GesturePref.getBoolean("showGesturePath",true));
		set_show_gesture_path_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GesturePref.putBoolean("showGesturePath", isChecked);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setView();
	}
	private void setView(){
		// Under server wake mode the switch is disabled; tapping its parent row then shows a toast
		// from onClick instead.
		if(safeAuthUtil.isSetServerWakeMode()){
			set_wakeup_off.setEnabled(false);
		}
		int currentAuthType = safeAuthUtil.getAuthType();
		// Any type other than 0, 1 or 2 leaves the views as they were.
		switch(currentAuthType){
		case 0:
			//原来是无保护
			configNoneAuthView();
			break;
		case 1:
			//现在是手势密码保护
			configGestureView();
			break;
		case 2:
			//现在是登录密码保护
			configPasswordView();
			break;
		}
	}
	
	private void configNoneAuthView(){
		set_wakeup_off.setChecked(false);
		awake_parent.setVisibility(View.GONE);
		awake_auth_notice.setVisibility(View.GONE);
	}
	
	private void configPasswordView(){
		set_wakeup_off.setChecked(true);
		awake_parent.setVisibility(View.VISIBLE);
		awake_auth_notice.setVisibility(View.VISIBLE);
		set_layout_protect_type.setVisibility(View.VISIBLE);
		awake_protect_time.setVisibility(View.VISIBLE);
		set_modify_gesture.setVisibility(View.GONE);
		set_show_gesture_path.setVisibility(View.GONE);
		set_layout_protect_type_tv.setText("登录密码");
		setProtectTime();
		
	}
	
	private void configGestureView(){
		set_wakeup_off.setChecked(true);
		awake_parent.setVisibility(View.VISIBLE);
		awake_auth_notice.setVisibility(View.VISIBLE);
		set_layout_protect_type.setVisibility(View.VISIBLE);
		awake_protect_time.setVisibility(View.VISIBLE);
		set_modify_gesture.setVisibility(View.VISIBLE);
		set_show_gesture_path.setVisibility(View.VISIBLE);
		set_layout_protect_type_tv.setText("手势密码");
		setProtectTime();
		
	}
	
	/**
	 * Values other than 1 or 2 leave the previous label text in place.
	 */
	private void setProtectTime(){
		//唤醒保护时间段 ：1，全程时段，2，断网时段
		int protectTime = safeAuthUtil.getWakeTime();
		switch(protectTime){
		case 1:
			awake_protect_time_tv.setText("全程时段");
			break;
		case 2:
			awake_protect_time_tv.setText("断网时段");
			break;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			this.finish();
			break;
		case R.id.set_layout_protect_type:
			//修改密码类型
			changeProjectType();
			break;
		case R.id.set_modify_gesture:
			//修改手势
			modifyGesture();
			break;
		case R.id.awake_protect_time:
			//修改保护时间段
			modifyProjectTime();
			break;
		case R.id.awake_off_parent:
			if(safeAuthUtil.isSetServerWakeMode()){
				//服务器控制关。
				Toast.makeText(this, "单位管理员开启，不能关闭", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * Login password is applied at once through setPasswordLock, while a gesture needs
	 * GestureSetupActivity to return RESULT_OK first. Picking the type already in use does
	 * nothing.
	 */
	private void changeProjectType(){
		popupList.clear();
		popupList.add("登录密码");
		popupList.add("手势密码");
		ListPopup listPopup = new ListPopup(this);
		listPopup.show(set_layout_protect_type, popupList, new ListPopup.ClickItemListener() {
			@Override
			public void onClick(int position) {
				String string = popupList.get(position);
				if(string.contains("登录密码")){
						//登录密码
					if(safeAuthUtil.getAuthType() != 2){
						//不是登录密码模式, 直接修改
						safeAuthUtil.setPasswordLock();
						setView();
						Toast.makeText(WakeProtectActivity.this, "登录密码设置成功", Toast.LENGTH_SHORT).show();
					}
				} else if(string.contains("手势密码")){
					if(safeAuthUtil.getAuthType() != 1){
						//不是手势密码模式，直接修改
						Intent intent = new Intent(WakeProtectActivity.this,GestureSetupActivity.class);
						intent.putExtra("type", "set_gesture");
						startActivityForResult(intent, REQUEST_CODE_SET_GESTURE);
					}
				}
			}
		});
	}
	
	private void modifyProjectTime(){
		//修改保护时段
		if(!safeAuthUtil.isCanChangeWakeTime()){
			Toast.makeText(this, "单位管理员设置，不能修改", Toast.LENGTH_SHORT).show();
			return;
		}
		popupList.clear();
		popupList.add("断网时段");
		popupList.add("全程时段");
		ListPopup listPopup = new ListPopup(this);
		listPopup.show(set_layout_protect_type, popupList, new ListPopup.ClickItemListener() {
			@Override
			public void onClick(int position) {
				String string = popupList.get(position);
				// The popup lists the offline period first, but the stored codes are 2 for the
				// offline period and 1 for the full period, so position does not equal the code.
				if(string.contains("断网时段")){
					safeAuthUtil.setWakeTime(2);
				} else if(string.contains("全程时段")){
					safeAuthUtil.setWakeTime(1);
				}
				setProtectTime();
			}
		});
	}
	
	private void modifyGesture(){
		//重新设置手势密码
		Intent intent = new Intent(this,ResetGestureAuthActivity.class);
		intent.putExtra("type", "set_gesture");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful gesture setup, GestureSetupActivity is opened again without extras;
		// the new type is displayed by setView when this activity resumes.
		if(requestCode == REQUEST_CODE_SET_GESTURE  && resultCode == RESULT_OK){
			//手势密码设置成功。跳转到手势密码界面
			Intent intent = new Intent(WakeProtectActivity.this,GestureSetupActivity.class);
			startActivity(intent);
		}else if(requestCode == REQUEST_CODE_SET_PASSWORD && resultCode == RESULT_OK){
			//登录密码设置成功。
			safeAuthUtil.setPasswordLock();
			setView();
		}else if(requestCode == REQUEST_CODE_CLOSE_AUTH && resultCode == RESULT_OK){
			//解除加密成功
			safeAuthUtil.closeAuth();
			setView();
		}else if(requestCode == REQUEST_CODE_OPEN_AUTH && resultCode == RESULT_OK){
			//重新开启加密成功。加密类型为登录密码
			safeAuthUtil.setWakeTime(1);
			safeAuthUtil.setPasswordLock();
			setView();
		}
	}
}
