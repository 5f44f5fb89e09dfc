/*
 * Shows an AlertDialog with a custom layout whose title, message, cancel and confirm texts are
 * each hidden when null or empty, with the divider kept only when both buttons show. Either button
 * dismisses the dialog and then reports false for cancel or true for confirm to the callback, if
 * one was given. show creates the dialog, so setCanceledOnTouchOutside works only after show.
 */
package com.ixvivik.qihua.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvivik.qihua.R;

public class UIAlertView
{
  private AlertDialog alertDialog;
  private AlertCallBack alertCallBack;

  /**
   * Precondition: show must have run, since alertDialog is only created there.
   */
  public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
  {
    this.alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
  }

  public UIAlertView show(final String title, String message, final String cancleTitle, String otherTitle, AlertCallBack alertCallBack, Context context)
  {
    this.alertCallBack = alertCallBack;
    alertDialog = new AlertDialog.Builder(context).create();
    // The dialog is shown before its window content is replaced, so the dialog's own setup does
    // not overwrite the custom layout.
    alertDialog.show();
    Window window = alertDialog.getWindow();
    window.setContentView(R.layout.qihua_alertdialog_lauyout);
    final TextView okButton = (TextView)window.findViewById(R.id.alertDialog_ok);
    TextView alertDialog_title = (TextView)window.findViewById(R.id.alertDialog_title);
    TextView alertDialog_content = (TextView)window.findViewById(R.id.alertDialog_content);
    TextView cancelButton = (TextView)window.findViewById(R.id.alertDialog_cancel);
    View line = window.findViewById(R.id.alert_line);
    // Long messages scroll within 60% of screen height, e.g. 1152 px on a 1920 px screen.
    alertDialog_content.setMaxHeight((int) (getScreenHeight(context)*0.6));
    alertDialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    if ((title == null) || (title.length() == 0))
      alertDialog_title.setVisibility(View.GONE);
    else {
      alertDialog_title.setText(title);
    }

    if ((message == null) || (message.length() == 0))
      alertDialog_content.setVisibility(View.GONE);
    else {
      alertDialog_content.setText(message);
    }

    if ((cancleTitle == null) || (cancleTitle.length() == 0))
      cancelButton.setVisibility(View.GONE);
    else {
      cancelButton.setText(cancleTitle);
    }

    if ((otherTitle == null) || (otherTitle.length() == 0))
      okButton.setVisibility(View.GONE);
    else {
      okButton.setText(otherTitle);
    }

    // The divider between the buttons is hidden unless both labels are present.
    if ((cancleTitle == null) || (cancleTitle.length() == 0) || (otherTitle == null) || (otherTitle.length() == 0)) {
      line.setVisibility(View.GONE);
    }
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView) {
        UIAlertView.this.alertDialog.dismiss();
        if (UIAlertView.this.alertCallBack != null)
          UIAlertView.this.alertCallBack.onCallBack(false);
      }
    });
    okButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view){
        UIAlertView.this.alertDialog.dismiss();
        if (UIAlertView.this.alertCallBack != null)
          UIAlertView.this.alertCallBack.onCallBack(true);
      }
    });
    return this;
  }

  private int  getScreenHeight(Context context){
    DisplayMetrics dm;
    dm = context.getResources().getDisplayMetrics();
    // Returns 0 when no display metrics are available.
    return dm == null ? 0 : dm.heightPixels;
  }
  /**
   * Receives true for the confirm button and false for cancel.
   */
  public static abstract interface AlertCallBack
  {
    public abstract void onCallBack(boolean bool);
  }
}
