/*
 * Forwards a Notice to chosen users. transmitClick sends subtype 1 or 2 notices to the
 * WebViewHelper with code 200 and otherwise calls transmit. transmit asks the helper to open the
 * user picker with "forward" and code 12. When the picked users come back, showTransmitDialog
 * shows a summary of their names and an optional message field. On send it calls FWMsgNotice with
 * notice.ID, the helper's id string for those users and the message.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FastClickUtil;

import java.util.ArrayList;

public class TransmitUtil {

    /**
     * Stays null when the constructor data is not a Notice, which makes transmit do nothing.
     */
    private Notice notice;
    private QihuaJni mQihuaJni;
    private BaseActivity context;
    private DBSevice dbSevice;
    private WebViewHelper helper;

    public TransmitUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        if (data != null && data instanceof Notice) {
            notice = (Notice) data;
        }
    }

    public void transmitClick() {
        if (isNeedChoice()) {
            helper.loadGetAnswer(200);
        } else {
            transmit();
        }
    }

    /**
     * True only for subtype 1 or 2; a null notice or null subtype gives false.
     */
    public boolean isNeedChoice() {
        return notice != null && notice != null
                && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2);
    }

    public void transmit() {
        // Skips the call when there is no notice or when the click comes too soon after the last
        // one.
        if (notice != null && !FastClickUtil.isFastClick()) {
            helper.chooseUser("forward", 12);
        }
    }

    /**
     * The dialog is shown first and then given its layout and custom view. Outside touches do not
     * close it, so only the two buttons do.
     */
    public void showTransmitDialog(final ArrayList<UserInfor> worksArray) {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        myDialog.show();
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.transmit_notice_sendwindow, null);
        TextView transmit_cancel_btn = (TextView) view.findViewById(R.id.transmit_cancel_btn);
        TextView transmit_send_btn = (TextView) view.findViewById(R.id.transmit_send_btn);
        TextView transmit_persons = (TextView) view.findViewById(R.id.transmit_persons);
        final EditText transmit_content = (EditText) view.findViewById(R.id.transmit_content);
        Window window = myDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        myDialog.setCanceledOnTouchOutside(false);
        // One user shows their Name; more show the first two and the total, e.g. three users give
        // "A、B...等3人". No users leaves the field empty.
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor model = worksArray.get(0);
                transmit_persons.setText(model.Name);
            } else {
                transmit_persons.setText(worksArray.get(0).Name + "、" + worksArray.get(1).Name + "...等" + worksArray.size() + "人");
            }

        } else {
            transmit_persons.setText("");
        }
        transmit_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        transmit_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Unlike modifyMeeting, an empty message is allowed and sent as "".
                mQihuaJni.FWMsgNotice(notice.ID, helper.getRecvUsers(worksArray), "" + transmit_content.getText().toString());
                // The loading dialog is started after the request and is not dismissed here.
                context.showLoadingDialog("发送中...");
            }
        });
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }
}
