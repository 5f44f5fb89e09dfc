/*
 * Runs the meeting-notice actions for one Notice: adding minutes, adding participants or joiners,
 * and sending a change note. Click methods either hand off to the WebViewHelper with a numeric
 * code or act directly. The participant flow runs in two steps. First addParticipants or
 * addjoinpants pass the current recipients to helper.chooseUser. Then showPartDialog receives the
 * picked users, drops anyone already a recipient and, once confirmed, sends the rest through the
 * native interface. Native calls use notice.ID, while minutes and the database use ServID.
 */
package com.ixvivik.qihua.soft.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeetingNoticeUtil {

    /**
     * Stays null when the constructor data is not a Notice; getNoticeRecvUsers replaces it with
     * the copy loaded from the database.
     */
    private Notice notice;
    private QihuaJni mQihuaJni;
    private BaseActivity context;
    private DBSevice dbSevice;
    private WebViewHelper helper;

    public MeetingNoticeUtil(BaseActivity context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        if (data != null && data instanceof Notice) {
            notice = (Notice) data;
        }
    }

    /**
     * Notices of subtype 1 or 2 go to the helper with code 400 instead of opening the minutes
     * screen directly.
     */
    public void meetMinutesClick() {
        if (isNeedChoice()) {
            helper.loadGetAnswer(400);
        } else {
            addMeetingMinutes();
        }
    }

    /**
     * Passes ServID, not the ID used by the native calls.
     */
    public void addMeetingMinutes() {
        Intent intent = new Intent(context, AddMinuteActivity.class);
        intent.putExtra("noticeId", notice.ServID);
        context.startActivity(intent);
    }

    /**
     * True only for subtype 1 or 2; a null notice or null subtype gives false.
     */
    public boolean isNeedChoice() {
        return notice != null && notice != null
                && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2);
    }

    /**
     * A fast repeat click is ignored. Once the start time has passed, a toast is shown and nothing
     * is sent.
     */
    public void addParticipants() {
        if (!FastClickUtil.isFastClick()) {
            if (Utility.isEnd(notice.startTime)) {
                Toast.makeText(context, "会议已开始，不能追加与会人", Toast.LENGTH_SHORT).show();
                return;
            }

            ArrayList<UserInfor> worksArray = getNoticeRecvUsers();

            // The current recipients go to the picker with code 13, which showPartDialog later
            // uses to choose AppendConfNoticeUser.
            helper.chooseUser("addpart", 13, worksArray);

        }

    }

    /**
     * Same as addParticipants but with no start-time check, and with code 15, which leads
     * showPartDialog to JoinConfNoticeUser.
     */
    public void addjoinpants() {
        if (!FastClickUtil.isFastClick()) {
            ArrayList<UserInfor> worksArray = getNoticeRecvUsers();

            helper.chooseUser("addjoin", 15, worksArray);

        }
    }

    /**
     * Returns the notice's recipients as UserInfor objects, without duplicates and skipping ids
     * not found locally. An empty or missing recvusers gives an empty list.
     */
    private ArrayList<UserInfor> getNoticeRecvUsers() {
        ArrayList<UserInfor> worksArray = new ArrayList<>();
        if (notice != null && !TextUtils.isEmpty(notice.recvusers)) {
            // Refreshes the shared notice from the database first, so the recvusers split below
            // and the later showPartDialog check both use the stored list.
            notice = dbSevice.getNoticeByServId(notice.ServID);
            String[] users = notice.recvusers.split(",");
            for (int i = 0; i < users.length; i++) {
                String account = users[i];
                // Each entry must parse as an integer. The contains check depends on how UserInfor
                // defines equality.
                UserInfor model = dbSevice.getUserInfor(Integer.valueOf(account));
                if (model != null) {
                    if (!worksArray.contains(model)) {
                        worksArray.add(model);
                    }
                }
            }
        }
        return worksArray;
    }

    /**
     * Example: recvusers "3,5" with picked users 3 and 8 keeps only user 8. So works is "8" and
     * message is user 8's Name.
     */
    public void showPartDialog(final ArrayList<UserInfor> worksArray1, final int type) {
        String message = "";
        String works = "";
        if (worksArray1 != null && worksArray1.size() > 0) {

            List<String> userIds = Arrays.asList(notice.recvusers.split(","));
            for (int i = 0; i < worksArray1.size(); i++) {
                UserInfor model = worksArray1.get(i);
                if (!userIds.contains(model.UserID + "")) {
                    message = message + "," + worksArray1.get(i).Name;
                    works = works + "," + model.UserID;
                }
            }
            // Strips the leading comma added by the loop; the empty checks keep an empty string
            // empty.
            if (TextUtils.isEmpty(works)) {
                works = "";
            } else {
                works = works.substring(1);
            }
            if (TextUtils.isEmpty(message)) {
                message = "";
            } else {
                message = message.substring(1);
            }
        }
        // Shows a toast instead of a dialog when nothing is picked or all picked users are already
        // recipients.
        if (TextUtils.isEmpty(works)) {
            Toast.makeText(context, "请选择人员", Toast.LENGTH_SHORT).show();
        } else {
            String title;
            // Only code 13 prefixes the names with the send-to label; other codes show the bare
            // names.
            if (type == 13) {
                title = "追加与会人";
                message = "发送给：" + message;
            } else {
                title = "加人";
            }

            final String finalWorks = works;
            new UIAlertView().show(title, message, "取消", "发送", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean flag) {
                            if (flag) {
                                if (type == 13) {
                                    mQihuaJni.AppendConfNoticeUser(notice.ID, "" + finalWorks);
                                } else {
                                    mQihuaJni.JoinConfNoticeUser(notice.ID, "" + finalWorks);
                                }
                                // The loading dialog is started after the request and is not
                                // dismissed here.
                                context.showLoadingDialog("发送中...");
                            }
                        }
                    }, context);
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    /**
     * Opens a custom dialog to enter a change note and sends it with ModifyMsgNotice against
     * notice.ID.
     */
    public void modifyMeeting() {
        final AlertDialog myDialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window is configured and given the custom view.
        myDialog.show();
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_modify_meeting_notice, null);
        TextView modify_cancel_btn = (TextView) view.findViewById(R.id.modify_cancel_btn);
        TextView modify_send_btn = (TextView) view.findViewById(R.id.modify_send_btn);
        final TextView modify_input_count = (TextView)view.findViewById(R.id.modify_input_count);
        final EditText modify_content = (EditText)view.findViewById(R.id.modify_content);
        modify_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length against 200, e.g. "12/200"; it only displays the count.
                int len = modify_content.getText().length();
                modify_input_count.setText(len + "/200");
            }
        });
        Window window = myDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing this flag lets the soft keyboard appear for the EditText inside the custom
        // window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(view);
        myDialog.setCanceledOnTouchOutside(false);

        modify_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        modify_send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = modify_content.getText().toString();
                // Empty text is refused with a toast and the dialog stays open; otherwise the
                // dialog closes before the native call.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "请填写变更内容", Toast.LENGTH_SHORT).show();
                } else {
                    myDialog.dismiss();
                    mQihuaJni.ModifyMsgNotice(notice.ID, content);
                    context.showLoadingDialog("发送中...");
                }
            }
        });

    }
}
