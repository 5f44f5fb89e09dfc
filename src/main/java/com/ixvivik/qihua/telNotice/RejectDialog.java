/*
 * Asks for a rejection reason in a non-cancelable dialog and reports the outcome through
 * TelNoticeRejectCallback. Cancel reports false with a null reason; confirm reports true with the
 * entered text, but only when that text is not empty. Each show call builds a new dialog and
 * replaces the stored callback, and alertDialog_content then points to that dialog's EditText. A
 * counter beside the input shows the current length against 200.
 */
package com.ixvivik.qihua.telNotice;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;

public class RejectDialog {
	public EditText alertDialog_content;
	InputMethodManager im;
	private TelNoticeRejectCallback rejectCallback;

	public void show(final Context context, TelNoticeRejectCallback callback) {
		rejectCallback = callback;
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
		// Because it is not cancelable, the back key or an outside touch cannot close it; only the
		// two buttons dismiss it.
		alertDialog.setCancelable(false);
		alertDialog.show();
		LayoutInflater inflaterdl = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View comment_view = inflaterdl.inflate(R.layout.dialog_reject, null,
				true);

		// The custom view is set on the window after show(), so it replaces the layout the
		// AlertDialog installs when shown.
		Window window = alertDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Clearing this flag lets the soft keyboard open for the EditText in the custom view.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(comment_view);
		TextView cancel = (TextView) comment_view.findViewById(R.id.cancel);
		TextView ok = (TextView) comment_view.findViewById(R.id.publish);
		final TextView textCount = (TextView) comment_view
				.findViewById(R.id.text_count);
		alertDialog_content = (EditText) comment_view
				.findViewById(R.id.content);

		alertDialog_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Reads the length of the whole field rather than using count, so typing "abc"
				// shows "3/200".
				int len = alertDialog_content.getText().toString().length();
				textCount.setText(len + "/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden using the input field's window token before the dialog is
				// dismissed.
				InputMethodManager im = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(
						alertDialog_content.getWindowToken(), 0);
				alertDialog.dismiss();
				if (rejectCallback != null) {
					rejectCallback.onRejectCallBack(false, null);
				}
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String content = alertDialog_content.getText()
						.toString();
				// An empty reason only shows a toast and leaves the dialog open.
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(context, "请填写拒绝理由", Toast.LENGTH_LONG).show();
				} else {
					InputMethodManager im = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(
							alertDialog_content.getWindowToken(), 0);
					alertDialog.dismiss();
					if (rejectCallback != null) {
						rejectCallback.onRejectCallBack(true, alertDialog_content.getText().toString());
					}
					alertDialog_content.setText(content);
				}

			}
		});
	}

	/**
	 * Receives the user's choice: isOk true with the typed reason, or false with a null reason
	 * after cancel.
	 */
	public interface TelNoticeRejectCallback {
		void onRejectCallBack(boolean isOk, String reason);
	}
}
