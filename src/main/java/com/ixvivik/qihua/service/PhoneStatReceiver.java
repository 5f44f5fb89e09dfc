/*
 * Shows an overlay card with a caller's number, name, position, departments and icon when a call
 * rings from a number found in the company contacts. onReceive, run on each broadcast, inflates
 * the card view once into static fields, rebinds its child views, close button and image options,
 * and swaps in a fresh TeleListener on the telephony service. The listener shows the card on
 * RINGING when the number belongs to a user whose SeeFlag is 1 and for whom the native layer
 * reports the number as visible. It removes the card on IDLE or OFFHOOK. The static
 * isShowPhoneWindow flag records whether the card is attached and is shared by the close button
 * and the listener.
 */
package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.InsertPhone;
import com.ixvivik.qihua.utils.MLog;

public class PhoneStatReceiver extends BroadcastReceiver {
	private InsertPhone insert = new InsertPhone();
	/**
	 * Static so the inflated card survives across receiver instances; it is inflated only while
	 * null, and the window code adds and removes this same view.
	 */
	public static View view;
	public static ImageLoader imageLoader;
	public static DisplayImageOptions options;
	public static TextView phoneNum;
	public static TextView post;
	public static TextView posts;
	public static ImageView imgIcon;
	public static RelativeLayout re_close;
	/**
	 * True while the card is treated as shown; every removal path clears it first.
	 */
	public static boolean isShowPhoneWindow = false;
	private DBSevice db;
	private QihuaJni mQihuaJni;
	/**
	 * Static so a later broadcast can find and stop the previous listener.
	 */
	private static TeleListener teleListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		TelephonyManager mTelephonyMgr;
		LayoutInflater mInflater;

		mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		mInflater = (LayoutInflater) LayoutInflater.from(context);
		if (view == null) {
			view = mInflater.inflate(R.layout.toast_loyout, null);
		}

		// Child lookups and the close listener are redone on every broadcast, always against the
		// same shared view.
		phoneNum = (TextView) view.findViewById(R.id.phone_num);
		post = (TextView) view.findViewById(R.id.post_textView);
		posts = (TextView) view.findViewById(R.id.posts_textView);
		imgIcon = (ImageView) view.findViewById(R.id.iconImage);
		re_close = (RelativeLayout) view.findViewById(R.id.re_close);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		re_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MLog.i("aaa", "close1==");
				// The flag check avoids calling removeView on a card that is not shown.
				if (isShowPhoneWindow) {
					MLog.i("aaa", "close2==");
					isShowPhoneWindow = false;
					WindowManager wm = (WindowManager) context
							.getSystemService(QIhuaAPP.WINDOW_SERVICE);
					if (wm != null && view != null) {
						wm.removeView(view);
					}
				}
			}
		});
		// 创建一个监听对象，监听电话状态改变事件
		if (teleListener != null) {
			// LISTEN_NONE unregisters the old listener, so each broadcast replaces the listener
			// instead of adding one more.
			mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
		}
		teleListener = new TeleListener(context, false);
		mTelephonyMgr.listen(teleListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		db = QIhuaAPP.getInstance().dbSevice();
		mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
		// 如果是去电（拨出）
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			// For an outgoing call the dialled number comes from the PHONE_NUMBER extra and is
			// passed on with status 1.
			String outPhoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			sendMsgByIntentService(context, outPhoneNumber, 1);
		}
	}

	/**
	 * Called with status 1 for an outgoing number, 2 when the card is shown and 3 for each ringing
	 * call seen while no card is up.
	 */
	private void sendMsgByIntentService(Context context, String phone, int status) {
	}

	/******
	 * 电话状态改变的监听类 *
	 ********/
	public class TeleListener extends PhoneStateListener {
		private Context context;

		/**
		 * The isShowPhoneWindow argument is not stored; the listener reads the outer static flag
		 * instead.
		 */
		public TeleListener(Context context, boolean isShowPhoneWindow) {
			this.context = context;
		}

		// state和incomingNumber 其中一个代表当前电话状态，另一个代表来电号码
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 空闲状态
				// IDLE and OFFHOOK both take the card down, so it goes away when the call is
				// answered or ends.
				if (isShowPhoneWindow)
					popPhoneRemove();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: // 通话中状态
				if (isShowPhoneWindow)
					popPhoneRemove();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// Nothing new is shown while a card is already up.
				if (!isShowPhoneWindow) {
					if (db.isPhoneNumInCompany(incomingNumber)) {
						UserInfor use = db.getUserByMobel(incomingNumber);
						if (use != null) {
							int a = 0;
							// PhoneVisible is called with 0 for a match on Mobile and 2 for a
							// match on Phone1. A number matching neither leaves a = 0, so no card
							// is shown. For example, a call from Phone1 shows the card only if
							// PhoneVisible(UserID, 2) returns 1 and SeeFlag is 1.
							if (use.Mobile.equals(incomingNumber)) {
								a = mQihuaJni.PhoneVisible(use.UserID, 0);
							} else if (use.Phone1.equals(incomingNumber)) {
								a = mQihuaJni.PhoneVisible(use.UserID, 2);
							}
							if (use != null && use.SeeFlag == 1 && a == 1) {
								phoneNum.setText(incomingNumber);
								post.setText(use.Name + "  " + use.Position);
								posts.setText(db.getUserDeptStrAll(use.UserID));
								// The icon URL is the server base from getSeverUrl followed by the
								// icon name; the default icon shows while loading, for an empty
								// URL and on failure.
								imageLoader.displayImage(
										QIhuaAPP.getSeverUrl(use.user_icon)
												+ use.user_icon, imgIcon,
										options);
								popPhone(incomingNumber, view);
								sendMsgByIntentService(context, incomingNumber,
										2);
							}
						}
					}
					sendMsgByIntentService(context, incomingNumber, 3);
				}
				break;
			}
		}

		/**
		 * 弹出来电框
		 */
		private void popPhone(String num, View view) {

			// Set before the window call, so the listener and close button treat the card as shown
			// from this point.
			isShowPhoneWindow = true;
			WindowManager wm = (WindowManager) context
					.getSystemService(QIhuaAPP.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			if (Build.VERSION.SDK_INT >= 19) {
				params.type = WindowManager.LayoutParams.TYPE_TOAST;
			} else {
				params.type = WindowManager.LayoutParams.TYPE_PHONE;
			}
			// Not focusable and not touch-modal, so touches outside the card reach the apps behind
			// it; it can also show over the lock screen and turn the screen on.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
			params.x = 0;
			params.y = -500;
			params.format = PixelFormat.TRANSLUCENT;
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// A view that already has a parent is removed rather than added, because adding a view
			// that has a parent throws.
			if (view.getParent() != null) {
				wm.removeView(view);
			} else if (view.getParent() == null) {
				wm.addView(view, params);
			}
		}

		public void popPhoneRemove() {
			// The flag is cleared before the view is detached, so the close button and the
			// listener both see the card as gone.
			isShowPhoneWindow = false;
			WindowManager wm = (WindowManager) context
					.getSystemService(QIhuaAPP.WINDOW_SERVICE);
			if (wm != null && view != null) {
				wm.removeView(view);
			}
		}
	}
}
