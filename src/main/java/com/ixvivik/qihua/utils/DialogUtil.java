/*
 * Builds three alert dialogs on the Context given at construction. show_2 says the account is
 * logged in elsewhere; its single button releases the JNI connection, clears the saved login state
 * and opens MainActivity with "isLogOut". show_1 offers an update and hands the url to
 * MDownloadService. show inflates a custom layout to confirm removing a meeting-room member and
 * passes the choice, with the row position, to the listener set through setmDoialogUtilListener.
 */
package com.ixvivik.qihua.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.MainActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MDownloadService;

public class DialogUtil {

	private Context mContext;
	/**
	 * Holds the dialog from the latest show call so the button handlers can close it; each call
	 * replaces it.
	 */
	private AlertDialog alertDialog;


	/**
	 * Optional; both buttons in show check it for null, so without a listener the dialog just
	 * closes.
	 */
	public DoialogUtilListener mDoialogUtilListener;

	private QihuaJni qihuaJni;

	public interface DoialogUtilListener {
		void sureBtn(int position);
		void cancelBtn(int position);
	}

	public DialogUtil(Context context) {

		this.mContext = context;

		// Fetched once at construction; show_2 uses it to drop the connection.
		qihuaJni = QIhuaAPP.getContxtQihuajin(mContext);
	}

	public void show_2() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("本账号在其他客户端登录？");
		builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The connection is released and the login state cleared before MainActivity
				// starts, so the activity sees the logged-out state.
				qihuaJni.releaseJniConnect();
				Save.setLoginState(mContext.getApplicationContext(), false);

				mContext.startActivity(new Intent(mContext, MainActivity.class).putExtra("isLogOut", true));
				dialog.dismiss();

			}
		});
		AlertDialog dialog = builder.create();
		// There is no negative button and outside touches are ignored, so the positive button is
		// the intended way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	public void show_1(final String url) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示").setMessage("有新版本是否需要升级？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mContext, MDownloadService.class);
				intent.putExtra("url", url);
				mContext.startService(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Uses a system alert window so the dialog can appear from a non-activity context such as
		// a service; this window type needs the overlay permission.
		dialog.getWindow().setType((WindowManager.LayoutParams.TYPE_SYSTEM_ALERT));
		dialog.show();
	}

	/**
	 * 显示删除会议室成员的确认对话框
	 */
	public void show(final int position, String name) {

		// The dialog is shown before its content is set because an AlertDialog installs its own
		// layout when first shown, which would replace a view set earlier.
		alertDialog = new AlertDialog.Builder(mContext).create();

		alertDialog.setCancelable(true);
		alertDialog.show();

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View comment_view = inflater.inflate(R.layout.dialog_item, null, false);

		Window window = alertDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets input fields in the custom layout bring up the soft
		// keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(comment_view);

		TextView content = (TextView) comment_view.findViewById(R.id.dialog_item_content);
			content.setText("你确定要删除会议室成员"+name+"吗");

		Button leftBtn = (Button) comment_view.findViewById(R.id.dialog_item_leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if (mDoialogUtilListener != null)
				{
					mDoialogUtilListener.cancelBtn(position);
				}
				
				// Uses cancel rather than dismiss, so any cancel listener on the dialog also
				// fires.
				alertDialog.cancel();
			}
		});
		
		Button rightBtn = (Button) comment_view.findViewById(R.id.dialog_item_rightBtn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mDoialogUtilListener != null)
				{
					mDoialogUtilListener.sureBtn(position);
				}
				
				alertDialog.cancel();
				
			}
		});
	}

	public void setmDoialogUtilListener(DoialogUtilListener listener) {
		mDoialogUtilListener = listener;
	}
	
}
