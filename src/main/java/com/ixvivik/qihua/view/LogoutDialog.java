/*
 * Builds and immediately shows a two-button confirmation dialog from its constructor, so creating
 * an instance is the whole call. Each button first dismisses the dialog and then calls its
 * listener if one was given.
 */
package com.ixvivik.qihua.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvivik.qihua.R;

/**
 *  退出登录对话框
 * 
 */
public class LogoutDialog {
	private Dialog mDialog;
	private ClickPositionButtonListener mPositionListener;
	private ClickCancelButtonListener mCancelListener;

	public LogoutDialog(Context context, String title, String buttontitle01, String buttonTitle03, ClickPositionButtonListener positionlistener, ClickCancelButtonListener cancelListener) {
		mPositionListener = positionlistener;
		mCancelListener = cancelListener;
		mDialog = new Dialog(context, R.style.myDialogTheme);
		// Touching outside does not close the dialog, so it closes only through the two buttons or
		// other cancel paths.
		mDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.logout_dialog, null);
		mDialog.setContentView(view);
		TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		dialog_title.setText(title);
		Button btn_position = (Button) view.findViewById(R.id.btn_position);
		btn_position.setText(buttontitle01);
		btn_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing before the callback means the listener always runs with the dialog
				// already closed.
				mDialog.dismiss();
				if (mPositionListener != null) {
					mPositionListener.onClick();
				}
			}
		});
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setText(buttonTitle03);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
				if (mCancelListener != null) {
					mCancelListener.onClick();
				}
			}
		});
		mDialog.show();
	}

	public interface ClickPositionButtonListener {
		void onClick();
	}

	public interface ClickCancelButtonListener {
		void onClick();
	}

}
