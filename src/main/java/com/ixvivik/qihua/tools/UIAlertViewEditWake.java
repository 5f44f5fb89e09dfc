/*
 * Shows the same kind of non-cancelable input dialog as UIAlertViewEdit, built from another layout
 * that adds a count label. Title, buttons and count are each hidden when their text is null or
 * empty, a non-empty message prefills the field with the cursor at its end, and both buttons hide
 * the keyboard, dismiss and report false or true. The confirm button empties the field only after
 * its callback, so alertDialog_content still holds the entered text while the callback runs.
 */
package com.ixvivik.qihua.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertViewEditWake {

	private AlertCallBackEdit alertCallBack;
	/**
	 * Public so the entered text can be read; each show replaces it with the new dialog's field.
	 */
	public EditText alertDialog_content;
	InputMethodManager im;

	public void show(final String title, String message, final String cancleTitle, String otherTitle, String hintName ,
			String strCount,AlertCallBackEdit callBack, final Context context) {
		alertCallBack = callBack;
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Only the two buttons can close it.
		alertDialog.setCancelable(false);
		alertDialog.show();
		LayoutInflater view = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View comment_view = view.inflate(R.layout.wake_dialog_item, null, true);
		Window window = alertDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Clearing the flag AlertDialog sets when created without a text field lets the soft
		// keyboard open.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(comment_view);
		final Button okButton = (Button) comment_view.findViewById(R.id.chatgroup_dialog_item_sureBtn);
		TextView alertDialog_title = (TextView) comment_view.findViewById(R.id.title);
		alertDialog_content = (EditText) comment_view.findViewById(R.id.chatgroup_dialog_item_edit);

		// Concatenation turns a null hintName into the text "null" rather than an empty hint.
		alertDialog_content.setHint(""+hintName);
		final Button cancelButton = (Button) comment_view.findViewById(R.id.chatgroup_dialog_item_cancleBtn);
		TextView count = (TextView) comment_view.findViewById(R.id.tv_count);
		ImageView line = (ImageView) comment_view.findViewById(R.id.alert_line);


		if (title == null || title.length() == 0)
			alertDialog_title.setVisibility(View.GONE);
		else {
			alertDialog_title.setText(title);
		}

		if (cancleTitle == null || cancleTitle.length() == 0)
			cancelButton.setVisibility(View.GONE);
		else {
			cancelButton.setText(cancleTitle);
		}

		// strCount is shown as given, with no counting done here; an empty value hides the label.
		if (strCount == null || strCount.length() == 0)
			count.setVisibility(View.GONE);
		else {
			count.setText(""+strCount);
		}
		if (otherTitle == null || otherTitle.length() == 0)
			okButton.setVisibility(View.GONE);
		else {
			okButton.setText(otherTitle);
		}

		// The divider is kept only when both buttons are labelled.
		if (cancleTitle == null || cancleTitle.length() == 0 || otherTitle == null || otherTitle.length() == 0) {
			line.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(message)){
			alertDialog_content.setText(message);
			// The cursor goes to the end of the prefilled text.
			alertDialog_content.setSelection(message.length());
		}
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
				alertDialog.dismiss();
				if (alertCallBack != null)
					alertCallBack.onCallBackEdit(false);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(alertDialog_content.getWindowToken(), 0);
				alertDialog.dismiss();
				if (alertCallBack != null)
					alertCallBack.onCallBackEdit(true);
				alertDialog_content.setText("");
			}


		});

	}

	public static abstract interface AlertCallBackEdit {
		public abstract void onCallBackEdit(boolean paramBoolean);
	}
}
