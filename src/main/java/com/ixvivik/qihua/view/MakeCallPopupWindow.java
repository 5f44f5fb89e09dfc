/*
 * Offers a contact's phone numbers as choices in a ListPopup and places the chosen call.
 * showMakeCallPopup hides the keyboard, rebuilds popupList from the contact's non-empty, visible
 * numbers, and adds a network-call entry when service 6 is both supported and authorised. The
 * click listener passes the chosen position to phoneCall, which reads popupList by that index, so
 * the list must not be rebuilt between showing and clicking. Phone entries start the dialler and
 * log the call; the network entry goes through netCall's checks.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.voiceengine.WebRtcAudioRecord;

public class MakeCallPopupWindow {
	
	private QihuaJni mQihuaJni;
	private Context context;
	
	/**
	 * Popup labels; phoneCall maps a label back to a number by the text it contains, so labels and
	 * those checks must match.
	 */
	private List<String> popupList = new ArrayList<>();
	
	public MakeCallPopupWindow(Context context, QihuaJni mQihuaJni) {
		this.context = context;
		this.mQihuaJni = mQihuaJni;
	}
	
	public void showMakeCallPopup(View view, UserInfor userInfor){
		InputMethodManager imm = (InputMethodManager)context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		
		setPopList(userInfor);
		
		// With no visible number the network option is never offered either, only this message.
		if(popupList.size() == 0){
			Toast.makeText(context,userInfor.Name+"的联系方式保密，不能拨打。",Toast.LENGTH_LONG).show();
		}else {
			
			if ((mQihuaJni.SupportService(6) != 0)
					&& (mQihuaJni.AuthServiceCreate(6) != 0)) {
				popupList.add("网络拨打");
			}else {
				// Without the network option a single number is dialled at once instead of opening
				// a one-row popup.
				if(popupList.size() == 1){
					phoneCall(0, userInfor);
		    		return;
		    	}
			}
			
			ListPopup listPopup = new ListPopup(context);
			listPopup.show(view,popupList,new MakeCallClickListener(userInfor));
		}
	}
	
	/**
	 * Orders labels as mobile, second mobile, office, home, and lists Phone1 only when Mobile is
	 * also visible. Example: visible Mobile and Phone2 give ["手机1：Mobile", "办公电话：Phone2"]; Mobile
	 * alone gives one "手机拨打" label.
	 */
	private void setPopList(UserInfor userInfor){
		popupList.clear();
		boolean isMobile,isPhone1,isWorkCall,isHomeCall;
		
		isMobile = !TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(userInfor.UserID, 0)==1;
		isPhone1 = !TextUtils.isEmpty(userInfor.Phone1) && mQihuaJni.PhoneVisible(userInfor.UserID, 2)==1;
		isWorkCall = !TextUtils.isEmpty(userInfor.Phone2)&& mQihuaJni.PhoneVisible(userInfor.UserID, 3)==1;
		isHomeCall = !TextUtils.isEmpty(userInfor.Phone3)&& mQihuaJni.PhoneVisible(userInfor.UserID, 4)==1;
		if(isMobile && isPhone1){
			popupList.add("手机2："+userInfor.Phone1);
		}
		if(isWorkCall){
			popupList.add("办公电话："+userInfor.Phone2);
		}
		if(isHomeCall){
			popupList.add("家庭电话："+userInfor.Phone3);
		}
		if(isMobile){
			if(popupList.size()==0){
				popupList.add("手机拨打："+userInfor.Mobile);
			}else{				
				popupList.add(0,"手机1："+userInfor.Mobile);
			}
		}
		
	}
	
	/**
	 * Set by phoneCall from the chosen label just before dialling.
	 */
	String number = "";
	private void phoneCall(final int item,final UserInfor userInfor){
		
		String phoneType = popupList.get(item);
		if(phoneType.contains("网络拨打")){
			netCall(userInfor);
		}else{
			if(phoneType.contains("手机1") || phoneType.contains("手机拨打")){
				number = userInfor.Mobile;
			}else if(phoneType.contains("手机2")){
				number = userInfor.Phone1;
			}else if(phoneType.contains("办公电话")){
				number = userInfor.Phone2;
			}else if(phoneType.contains("家庭电话")){
				number = userInfor.Phone3;
			}
			
			try{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel:" +number ));
				context.startActivity(i);
				
				// Copied into a final local so the logging thread gets this call's number even if
				// the field changes later.
				final String calledNumber = number;
				new Thread(new Runnable() {
					@Override
					public void run() {
						mQihuaJni.WriteCall(userInfor.Account,userInfor.Name,calledNumber);
					}
				}).start();
			}catch(Exception e){
				// Starting an ACTION_CALL intent fails without the call permission, so the failure
				// is reported as a permission prompt.
				e.printStackTrace();
				Toast.makeText(context,"请确认是否已经开启拨打电话权限",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Binds the contact so a row click dials by that row's index in popupList.
	 */
	class MakeCallClickListener implements ListPopup.ClickItemListener{
		
		private UserInfor userInfor;
		
		public MakeCallClickListener(UserInfor userInfor){
			this.userInfor = userInfor;
		}
		
		@Override
		public void onClick(int position) {
			phoneCall(position, userInfor);
		}
	}
	
	/**
	 * Opens the in-app call screen only when ConUtil.isShowDialog agrees; on 2G or 3G the user
	 * must first confirm in a dialog.
	 */
	private void showNetStateDialog(final UserInfor userInfor){
		
		if (ConUtil.isShowDialog(context, userInfor.Mobile)) {
			NetWorkUtil newwork = new NetWorkUtil();

			String string = newwork.getCurrentNetworkType();
			if (string.equals("3G") || string.equals("2G")) {
				new UIAlertView().show("",
						"此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean flag) {
								if(flag){
									Intent intent = new Intent(context,TongHuaActivity.class);
									intent.putExtra("user", userInfor);
									context.startActivity(intent);
								}
							}
						}, context);
			}else{
				Intent intent = new Intent(context,TongHuaActivity.class);
				intent.putExtra("user", userInfor);
				context.startActivity(intent);
			}
		}
	}
	
	/**
	 * Rechecks service 6 itself, then needs a visible mobile, a contact other than the logged-in
	 * account, and enabled audio recording before showNetStateDialog runs; each failed check shows
	 * a message and stops.
	 */
	private void netCall(final UserInfor userInfor){
		if((mQihuaJni.SupportService(6)) == 0){
			new UIAlertView().show(null, "您未开通此服务","知道了","", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean flag) {
				}
			},context);
			return;
		}else{
			if((mQihuaJni.AuthServiceCreate(6)) == 0) {
				Toast.makeText(context,"没有拨打权限",Toast.LENGTH_LONG).show();
				return;
			}else{
				if(!TextUtils.isEmpty(userInfor.Mobile) && mQihuaJni.PhoneVisible(
						userInfor.UserID, 0)!=0){
					if(QIhuaAPP.getUserInfor(context).Account.equals( userInfor.Account)){
						Toast.makeText(context,"自己不能给自己拨电话",Toast.LENGTH_LONG).show();
						return;
					}else{
						if (ConUtil.isShowDialog(context,userInfor.Mobile)) {
							if(! WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())){
				        		Toast.makeText(context,"请确认录音权限是否已经打开",Toast.LENGTH_LONG).show();
				        		return;
				        	}
							showNetStateDialog(userInfor);
						}
					}
				}else{
					Toast.makeText(context,userInfor.Name+"的联系方式保密，不能拨打。",Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
