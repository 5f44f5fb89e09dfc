/*
 * Shows a list of choices as a dialog at the bottom of the screen. content[0] is the title, hidden
 * along with its divider when empty, and each later entry becomes a row. Tapping a row passes its
 * zero-based index (position in content minus one) to the DialogOnitem callback, and any tap
 * closes the dialog. create() builds and shows a separate inner Dialog rather than this one.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

@SuppressLint("Override")
public class BottomSslideDialog extends Dialog implements View.OnClickListener {
	private Dialog customDialog;
	private Context context;
	private String[] content;
	private DialogOnitem OnItemClickListener;
	/**
	 * The array is kept as given, so its entries are read only when create() runs.
	 */
	public BottomSslideDialog(Context context, boolean cancelable, OnCancelListener cancelListener,String[] content,DialogOnitem OnItemClickListener) {
		super(context, cancelable, cancelListener);
		this.context=context;
		this.OnItemClickListener=OnItemClickListener;
		this.content=content;
	}

	@Override
	public void create() {
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bottom_dialog, null);
		new DisplayMetrics();
		int width = context.getResources().getDisplayMetrics().widthPixels;
		customDialog = new Dialog(context, R.style.Dialog); 
		// The content is sized to the full screen width; the window is then made 85% opaque and
		// placed at the bottom.
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
		customDialog.setContentView(layout,layoutParams);
		customDialog.setCanceledOnTouchOutside(true);
		Window window = customDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 0.85f;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		LinearLayout parentView=(LinearLayout) window.findViewById(R.id.parentView);
		View cancel_textview=window.findViewById(R.id.cancel_textview);
		cancel_textview.setOnClickListener(this);
		// A null or empty content array throws inside this block; the exception is caught and the
		// dialog is still shown, with only the cancel view.
		try {
			TextView title_textview=(TextView) window.findViewById(R.id.title_textview);
			title_textview.setTextColor(Color.parseColor("#c2c0c0"));
			title_textview.setText(content[0]);
			if (content[0].equals("")) {
				window.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				title_textview.setVisibility(View.GONE);
			}
			int size=content.length;
			for (int i = 1; i < size; i++) {
				View dialog_text_item = inflater.inflate(R.layout.dialog_text_item, null);
				TextView textView=(TextView) dialog_text_item.findViewById(R.id.dialog_textview);
				textView.setText(content[i]);
				parentView.addView(dialog_text_item);
				// Every row except the last gets the row background; the last row's divider is
				// hidden.
				if(i!=size-1) textView.setBackgroundResource(R.drawable.alertdialog_okbt_circle_bg_n);
				if(i==size-1)  dialog_text_item.findViewById(R.id.dialog_line).setVisibility(View.GONE);
				// Tags are zero-based, e.g. {"Title","Copy","Delete"} tags Copy 0 and Delete 1.
				dialog_text_item.setTag(i-1);
				dialog_text_item.setOnClickListener(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		customDialog.show();
	}

	@Override
	public void onClick(View view) {
	   // Views without a tag, such as the cancel view, map to 100 and only dismiss; a row tagged
	   // 100 (the 101st choice) is treated the same way.
	   int position=(Integer) view.getTag()==null?100:(Integer) view.getTag();
		if (position==100) {
			customDialog.dismiss();
		}else{
			if (OnItemClickListener!=null) {
				OnItemClickListener.onItemClickListener((Integer) view.getTag());
			}
			customDialog.dismiss();
		}
	}

}
