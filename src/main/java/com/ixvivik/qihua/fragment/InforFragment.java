/*
 * Shows the contact details of the user held by the host CallPhoneDetailsActivity and turns its
 * buttons into in-app calls, phone dials, SMS, email and chat. onCreateView runs init to find the
 * views, wire clicks and hide rows or buttons, then initData to fill or mask the text. Every click
 * reads mActivity.userInfor afresh, and the call, dial and SMS actions first pass ifCall, which
 * asks mQihuaJni whether service 6 is available. When the shown account is the logged-in user's
 * own, the contact buttons are hidden, leaving only the chat button.
 */
package com.ixvivik.qihua.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.CallPhoneDetailsActivity;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Each button in the layout is routed to onClick by its view id.
 */
public class InforFragment extends BaseFragment implements View.OnClickListener{
	public View view;
	private TextView txtExtension,txtPhone0,txtPhone1,txtPhone2,txtEmail;
	/**
	 * Host activity cast once in onCreateView; all fields read from its userInfor, so this
	 * fragment must be hosted by a CallPhoneDetailsActivity or the cast throws.
	 */
	private CallPhoneDetailsActivity mActivity;
	private RelativeLayout layout01,layout02;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Cast first because init and initData both dereference mActivity.
		mActivity = (CallPhoneDetailsActivity)getActivity();
		view = inflater.inflate(R.layout.info_fragment, null);
		// Order matters: initData writes into the TextViews that init looks up.
		init(view);
		initData();
		return view;
	}
	/**
	 * Finds views, registers this as click listener, and sets visibility from userInfor and the
	 * logged-in user.
	 */
	private void init(View view){
		txtExtension = (TextView) view.findViewById(R.id.info_fragment_txtExtension);
		txtPhone0 = (TextView) view.findViewById(R.id.info_fragment_txtWorkPhone0);
		txtPhone1 = (TextView) view.findViewById(R.id.info_fragment_txtWorkPhone1);
		txtPhone2 = (TextView) view.findViewById(R.id.info_fragment_txtWorkPhone2);
		txtEmail = (TextView) view.findViewById(R.id.info_fragment_txtWorkEmail);
		layout01 = (RelativeLayout) view.findViewById(R.id.layout01);
		layout02 = (RelativeLayout) view.findViewById(R.id.layout02);
		
		view.findViewById(R.id.info_fragment_imgphoneip0).setOnClickListener(this);
		view.findViewById(R.id.info_fragment_imgphoneip1).setOnClickListener(this);
		view.findViewById(R.id.info_fragment_imgphoneip2).setOnClickListener(this);
		view.findViewById(R.id.info_fragment_imgphoneip3).setOnClickListener(this);
		view.findViewById(R.id.info_fragment_imgphoneip0_left1).setOnClickListener(this);//电话
		view.findViewById(R.id.info_fragment_imgphoneip2_left1).setOnClickListener(this);//电话2
		view.findViewById(R.id.info_fragment_imgphoneip3_left1).setOnClickListener(this);//电话3
		view.findViewById(R.id.info_fragment_imgphoneip0_left2).setOnClickListener(this);//短信
		view.findViewById(R.id.info_fragment_imgphoneip2_left2).setOnClickListener(this);//短信2
		view.findViewById(R.id.info_fragment_imgphoneip3_left2).setOnClickListener(this);//短信3
		
		view.findViewById(R.id.info_fragment_imgemail).setOnClickListener(this);
		Button btn = (Button) view.findViewById(R.id.info_fragment_btnSend);
		// No user data means there is no one to chat with, so the send button is removed.
		if(mActivity.userInfor == null){
			btn.setVisibility(View.GONE);
		}
		// A number counts as present only if longer than one character, e.g. "0" or "-" hides the
		// row; onClick uses the same length > 1 rule before dialing.
		if(mActivity.userInfor != null && mActivity.userInfor.Phone1 != null && mActivity.userInfor.Phone1.length() > 1){
		}else{
			layout01.setVisibility(View.GONE);
		}
		
		if(mActivity.userInfor != null && mActivity.userInfor.Phone2 != null && mActivity.userInfor.Phone2.length() > 1){
		}else{
			layout02.setVisibility(View.GONE);
		}
		
		btn.setOnClickListener(this);
		
		// Viewing one's own card: the account matches the logged-in user, so every call, dial, SMS
		// and email button is hidden.
		if(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null && mActivity.userInfor != null &&
				mActivity.userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)){
			view.findViewById(R.id.info_fragment_imgemail).setVisibility(View.GONE);
			
			view.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.GONE);
			
			view.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.GONE);
			
			view.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.GONE);
			view.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.GONE);
		}else{
			view.findViewById(R.id.info_fragment_imgemail).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.info_fragment_imgphoneip3_left2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip3_left1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip3).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.info_fragment_imgphoneip2_left1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip2_left2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip2).setVisibility(View.VISIBLE);
			
			view.findViewById(R.id.info_fragment_imgphoneip0).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip0_left1).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip0_left2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.info_fragment_imgphoneip1).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fills the text fields: real values only when SeeFlag is 1 and phoneVisible approves;
	 * otherwise phone fields show a mask.
	 */
	private void initData(){
		
		if(mActivity.userInfor != null){
			if(mActivity.userInfor.SeeFlag == 1){//允许查看电话
				if (phoneVisible(mActivity.userInfor)) {
					// Concatenating with "" turns PhoneExt into text for setText.
					txtExtension.setText(""+mActivity.userInfor.PhoneExt);
					txtPhone0.setText(mActivity.userInfor.Mobile);
					txtPhone1.setText(mActivity.userInfor.Phone1);
					txtPhone2.setText(mActivity.userInfor.Phone2);
					txtEmail.setText(mActivity.userInfor.Email);
				} else {
					txtExtension.setText("***********");
					txtPhone0.setText("***********");
					txtPhone1.setText("***********");
					txtPhone2.setText("***********");
					txtEmail.setText("***********");
				}
			}else{
				// With SeeFlag not 1 only the email stays readable; the four phone fields are
				// masked.
				txtExtension.setText("***********");
				txtPhone0.setText("***********");
				txtPhone1.setText("***********");
				txtPhone2.setText("***********");
				txtEmail.setText(mActivity.userInfor.Email);
			}
		}
		else
			view.setVisibility(View.GONE);
	}
	
	
	
	/**
	 *  info_fragment_imgphoneip0..3    通话
		info_fragment_imgphoneip0_left1 一键拨号
		info_fragment_imgphoneip2_left1 一健拨号
		info_fragment_imgphoneip3_left1 一键拨号
		info_fragment_imgphoneip0_left2 短信
		info_fragment_imgphoneip2_left2 短信
		info_fragment_imgphoneip3_left2 短信
		info_fragment_imgemail email
		info_fragment_btnSend  消息
	 */
	
	
	@Override
	public void onClick(View v) {
		// Each early return leaves the screen unchanged with no message, except the ifCall refusal
		// and the audio check, which show a notice.
		switch (v.getId()) {
		// All four phoneip buttons start the same in-app call to the whole user object, regardless
		// of which number row they sit on.
		case R.id.info_fragment_imgphoneip1:
		case R.id.info_fragment_imgphoneip0:
		case R.id.info_fragment_imgphoneip2:
		case R.id.info_fragment_imgphoneip3:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			QihuaJni mQihuaJni = QihuaJni.getInstance(QIhuaAPP.getInstance());
			if(mQihuaJni == null) return;
			
			// Call screen opens only if audio recording works; otherwise a toast asks the user to
			// check the recording permission.
			boolean isEnable =  WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance());
			if(!isEnable){
				ConUtil.showToast(getActivity(), "请确认录音权限是否已经打开");
				break;
			}
			Intent intent = new Intent(getActivity(), TongHuaActivity.class);
			intent.putExtra("user", mActivity.userInfor);
			startActivity(intent);
			break;
		// left2 buttons send SMS and left1 buttons dial; pairs 0, 2 and 3 use Mobile, Phone1 and
		// Phone2 respectively.
		case R.id.info_fragment_imgphoneip0_left2:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Mobile == null || mActivity.userInfor.Mobile.length() <=1) return;
			 Uri uri = Uri.parse("smsto:" + mActivity.userInfor.Mobile);
			 Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			 startActivity(it);
			break;
		case R.id.info_fragment_imgphoneip0_left1:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Mobile == null || mActivity.userInfor.Mobile.length() <=1) return;
			Intent intent1=new Intent();
			// Uses the CALL action, which dials directly rather than opening the dialer.
			intent1.setAction("android.intent.action.CALL");
			intent1.setData(Uri.parse("tel:" + mActivity.userInfor.Mobile));
			startActivity(intent1);
			break;
		case R.id.info_fragment_imgphoneip2_left2:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Phone1 == null || mActivity.userInfor.Phone1.length() <=1) return;
			 Uri uri_m2 = Uri.parse("smsto:" + mActivity.userInfor.Phone1);
			 Intent it_m2 = new Intent(Intent.ACTION_SENDTO, uri_m2);
			 startActivity(it_m2);
			break;
		case R.id.info_fragment_imgphoneip2_left1:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Phone1 == null || mActivity.userInfor.Phone1.length() <=1) return;
			Intent intent2=new Intent();
			intent2.setAction("android.intent.action.CALL");
			intent2.setData(Uri.parse("tel:" + mActivity.userInfor.Phone1));
			startActivity(intent2);
			break;
			
		case R.id.info_fragment_imgphoneip3_left2:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Phone2 == null || mActivity.userInfor.Phone2.length() <=1) return;
			 Uri uri_m3 = Uri.parse("smsto:" + mActivity.userInfor.Phone2);
			 Intent it_m3 = new Intent(Intent.ACTION_SENDTO, uri_m3);
			 startActivity(it_m3);
			break;
		case R.id.info_fragment_imgphoneip3_left1:
			if(ifCall()) return;
			if(mActivity.userInfor == null) return;
			if(mActivity.userInfor.Phone2 == null || mActivity.userInfor.Phone2.length() <=1) return;
			Intent intent3=new Intent();
			intent3.setAction("android.intent.action.CALL");
			intent3.setData(Uri.parse("tel:" + mActivity.userInfor.Phone2));
			startActivity(intent3);
			break;
			
		// Email is not gated by ifCall; the try catches the failure to find a mail app and shows a
		// toast (duration 0 is the short length).
		case R.id.info_fragment_imgemail:
			if(mActivity.userInfor != null){
				try{
					Intent data=new Intent(Intent.ACTION_SENDTO);
					data.setData(Uri.parse("mailto:"+mActivity.userInfor.Email));
					data.putExtra(Intent.EXTRA_SUBJECT, "请输入标题");
					data.putExtra(Intent.EXTRA_TEXT, "请输入内容");
					startActivity(data);
				}catch(Exception e){
					Toast.makeText(getActivity(), "系统中未找到邮件软件，请您下载后在尝试打开", 0).show();
				}
			}
			break;
		case R.id.info_fragment_btnSend:
			if(mActivity.userInfor != null){
				Intent intent_message = new Intent(getActivity(),
						ChatMessageAcivity.class);
				// CLEAR_TOP reuses an existing chat activity in the task, closing those above it;
				// note the extra key here is "User", while the call screen reads "user".
				intent_message.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent_message.putExtra("User", mActivity.userInfor);
				startActivity(intent_message);
			}
			break;
		}
	}
	
	/**
	 * Returns true when the service is unavailable, after showing a notice, so callers return;
	 * false means the action may go ahead.
	 */
	private boolean ifCall(){
		// Both checks must return non-zero; && skips AuthServiceCreate when SupportService already
		// returns 0.
		if(mQihuaJni.SupportService(6) != 0 && mQihuaJni.AuthServiceCreate(6) != 0){
			return false;
		}else{
			new UIAlertView().show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean is) {
					
				}
			},getActivity());
			return true;
		}
	}
}
