/*
 * Builds and shows a list dialog from a string array. The first element is the title, which is
 * hidden along with its divider when empty, and each later element becomes a clickable row. create
 * builds and shows a separate Dialog with the MyDialog style at 88% of the screen width instead of
 * showing this Dialog itself. Clicking a row passes its zero-based index to the DialogOnitem
 * listener, then dismisses the dialog.
 */
package com.ixvivik.qihua.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

@SuppressLint("Override")
public class DialogList extends Dialog implements View.OnClickListener {

    private Context context;
    private DialogOnitem OnItemClickListener;
    private String[] content;
    private Dialog customDialog;
    private boolean cancelable;
    private DialogInterface.OnCancelListener cancelListener;

    /**
     * cancelable and cancelListener are kept so that create can apply them to the inner dialog it
     * shows.
     */
    public DialogList(Context context, boolean cancelable,
                      DialogInterface.OnCancelListener cancelListener, String[] content,
                      DialogOnitem onItemClickListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        this.cancelable = cancelable;
        this.cancelListener = cancelListener;
        OnItemClickListener = onItemClickListener;
        this.content = content;
    }

    public void create() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_list, null);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Example: a 1080 px wide screen gives a 950 px dialog.
        int screenWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);

        customDialog = new Dialog(context, R.style.MyDialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        customDialog.setContentView(layout, layoutParams);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setCancelable(cancelable);
        customDialog.setOnCancelListener(cancelListener);
        Window dialogWindow = customDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);

        LinearLayout parentView = (LinearLayout) dialogWindow.findViewById(R.id.parentView);
        // An exception while filling the title and rows, for example from an empty content array,
        // is swallowed, and the dialog shows whatever was added.
        try {
            TextView title_textview = (TextView) dialogWindow.findViewById(R.id.title_textview);
            title_textview.setText(content[0]);
            if (content[0].equals("")) {
                (dialogWindow.findViewById(R.id.dialog_line)).setVisibility(View.GONE);
                title_textview.setVisibility(View.GONE);
            }
            int size = content.length;
            for (int i = 1; i < size; i++) {
                View dialog_text_item = inflater.inflate(R.layout.dialog_list_item, null);
                TextView textView = (TextView) dialog_text_item.findViewById(R.id.tv_title);
                textView.setText(content[i]);
                parentView.addView(dialog_text_item);
                // The last row hides its divider.
                if (i == size - 1) {
                    (dialog_text_item.findViewById(R.id.view_divder_line)).setVisibility(View.GONE);
                }
                // Tags store the row index minus one, so content[1] reports position 0.
                dialog_text_item.setTag(i - 1);
                dialog_text_item.setOnClickListener(this);
            }
        } catch (Exception ex) {

        }
        customDialog.show();
    }

    public void onClick(View v) {
        // Position 100 stands for a view without a tag, which only dismisses the dialog.
        int position = (Integer) v.getTag() == null ? 100 : (Integer) v
                .getTag();
        if (position == 100) {
            customDialog.dismiss();
        } else {
            if (OnItemClickListener != null) {
                OnItemClickListener.onItemClickListener((Integer) v.getTag());
            }
            customDialog.dismiss();
        }

    }

}
