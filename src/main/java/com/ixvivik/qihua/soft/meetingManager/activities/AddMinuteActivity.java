/*
 * Edits a meeting minute that is either passed in, loaded from the local database, or built from
 * an associated meeting notice, and then sends it or saves it as a draft through the native
 * mQihuaJni layer. restoreMinute runs the load chain in a fixed order: it finds the associated
 * notice, makes sure confNoticeSummary exists, locks the association once the minute has a server
 * id, fills the views, and finally snapshots the minute into tempSummary for later change
 * detection. Recipients and attendees are resolved on background threads and posted back with
 * runOnUiThread. Sending and drafting both copy the view fields into confNoticeSummary through
 * setMinute, then create, configure and send a native message. HanderRecvMsg handles the reply,
 * removes the local copy and returns to the minutes list.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AddMinuteActivity extends AbstractAddMinuteActivity implements View.OnClickListener {
    /**
     * Server id of the notice passed in the intent; it is replaced when another notice is
     * associated and reset to 0 when the association is removed.
     */
    private int noticeId;
    /**
     * Set just before a native message is created, so that HanderRecvMsg can choose between save
     * texts and send texts.
     */
    private boolean isDraft = false;
    /**
     * 是否可以修改关联的会议
     */
    private boolean isCanModifyAssociate = true;
    //关联的会议通知
    private Notice associateNotice;
    //会议纪要
    private ConfNoticeSummary confNoticeSummary;
    //没有变更之前的confNoticeSummary
    private ConfNoticeSummary tempSummary;
    //会议未能参会的人
    private List<String> leaveIds;

    @Override
    protected void init() {
        // Either extra may be absent: the minute is then null and noticeId is 0, and
        // getAssociateNotice and initConfNoticeSummary fill in the gaps.
        confNoticeSummary = (ConfNoticeSummary) getIntent().getSerializableExtra("confNoticeSummary");
        noticeId = getIntent().getIntExtra("noticeId", 0);
    }

    @Override
    protected void restoreMinute() {
        // The order matters here. initConfNoticeSummary guarantees a non-null confNoticeSummary,
        // and every later step dereferences it. tempSummary is taken last, so it records the state
        // as first shown.
        getAssociateNotice();
        initConfNoticeSummary();
        isAssociateNoticeCanModify();
        restoreView();
        setAssociateView();
        setAttachmentView();
        tempSummary = confNoticeSummary.generateSummary();
    }

    /**
     * 获取关联的会议通知
     */
    private void getAssociateNotice() {
        // A minute that already names its notice wins. Otherwise noticeId is used to load both the
        // notice and any stored minute for it, which replaces a passed minute whose noticeid is 0.
        // When neither applies, both fields stay unchanged.
        if (confNoticeSummary != null && confNoticeSummary.noticeid != 0) {
            associateNotice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        } else if (0 != noticeId) {
            associateNotice = dbSevice.getNoticeByServId(noticeId);
            confNoticeSummary = dbSevice.getSummaryByNoticeServerID(noticeId);
        }
    }

    /**
     * 初始化ConfNoticeSummary
     */
    private void initConfNoticeSummary() {
        // An existing minute keeps its own attendee text and only has its recipient ids resolved.
        // A new minute copies subject, start time and place from the notice, and gets recipients
        // and attendees computed from it.
        if (confNoticeSummary != null) {
            // A null department argument means that only the minute's stored recipient user ids
            // are resolved.
            setRecvUsers(null, confNoticeSummary.recvusers);
        } else {
            confNoticeSummary = new ConfNoticeSummary();
            if (associateNotice != null) {
                confNoticeSummary.noticeid = associateNotice.ServID;
                confNoticeSummary.subject = associateNotice.Subject;
                confNoticeSummary.joinTime = associateNotice.startTime;
                confNoticeSummary.joinPlace = associateNotice.place;
                // With no associated notice, the new minute stays blank apart from defaults.
                filterNoticeLeave(associateNotice);
            }
        }
    }

    private void isAssociateNoticeCanModify() {
        //没有会议草稿时
        isCanModifyAssociate = confNoticeSummary.ServID == 0;
    }

    private void setAssociateView() {
        //变化的内容有：1.会议的名称 2.是否可配置关联会议 3.底部的箭头
        if (isCanModifyAssociate) {
            deleteAssociate.setVisibility(View.VISIBLE);
            relative_notice_name.setTextColor(getResources().getColor(R.color.black));
            relative_notice_add.setImageResource(R.drawable.tjfsfw);
        } else {
            deleteAssociate.setVisibility(View.GONE);
            relative_notice_add.setImageResource(R.drawable.add_disable);
            relative_notice_name.setTextColor(getResources().getColor(R.color.normal_gray));
        }
        if (associateNotice != null) {
            relative_notice_name.setText(associateNotice.Subject);
        } else {
            relative_notice_name.setText("关联会议");
        }
        // The delete button is shown only when the minute is editable and there is a notice to
        // remove. This decides its final visibility regardless of the branch above.
        if (isCanModifyAssociate && associateNotice != null) {
            deleteAssociate.setVisibility(View.VISIBLE);
        } else {
            deleteAssociate.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true unless the string parses as "yyyy-MM-dd HH:mm:ss" and lies after the current
     * device time. An unparsable value therefore counts as already started.
     */
    public boolean isMeetingStart(String startTiem) {
        boolean isMeetingStart = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDt = sdf.parse(startTiem);
            if (startDt != null) {
                long startLongTime = startDt.getTime();
                if (startLongTime > System.currentTimeMillis()) {
                    isMeetingStart = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isMeetingStart;
    }

    /**
     * GetConfNoticeLeave is called with the notice's local ID, not its ServID, and runs on a
     * worker thread. A comma-separated result such as "5,9" becomes the list ["5","9"]. An empty
     * result leaves leaveIds null, which getJoinUser treats as nobody absent.
     */
    private void filterNoticeLeave(final Notice notice) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String leaves = mQihuaJni.GetConfNoticeLeave(notice.ID);
                leaveIds = null;
                if (!TextUtils.isEmpty(leaves)) {
                    String[] vs = leaves.split(",");
                    leaveIds = Arrays.asList(vs);
                }
                // This starts a second worker, so leaveIds is already set before attendees are
                // computed from it.
                setRecvAndJoinUsers(notice.recvdepartments, notice.recvusers);
            };
        }).start();
    }

    private void setRecvUsers(final String recvdepartments, final String recvusers) {
        new Thread() {
            @Override
            public void run() {
                // The user lookup runs off the UI thread. Only the adapter update, the label
                // refresh and the dialog dismissal are posted back to it.
                final ArrayList<UserInfor> worksArray = getRecvUsersFromNotice(recvdepartments, recvusers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fsfwHelper.setWorksArray(worksArray);
                        setDeptLabelText();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    private void setRecvAndJoinUsers(final String recvdepartments, final String recvusers) {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<UserInfor> worksArray = getRecvUsersFromNotice(recvdepartments, recvusers);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Attendees are the resolved recipients minus anyone in leaveIds. They
                        // fill both the short label and the full text view.
                        confNoticeSummary.JoinUser = getJoinUser(worksArray);
                        fsfwHelper.setWorksArray(worksArray);
                        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
                        minute_join_content.setText(confNoticeSummary.JoinUser);
                        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();
                        // tempSummary is null if this finishes before restoreMinute takes its
                        // snapshot. Otherwise the snapshot gets the same auto-filled recipients
                        // and attendees, so setDraft compares edits against them.
                        if (null != tempSummary) {
                            tempSummary.recvusers = confNoticeSummary.recvusers;
                            tempSummary.JoinUser = confNoticeSummary.JoinUser;
                        }
                        setDeptLabelText();
                        dismissDialog();
                    }
                });
            }
        }.start();
    }

    private void restoreView() {
        minute_title.setText(confNoticeSummary.subject);
        String time = confNoticeSummary.joinTime;
        // A stored time such as "yyyy-MM-dd HH:mm:ss" (19 characters) is cut to its first 16,
        // dropping the seconds. setMinute appends ":00" again before saving.
        if (!TextUtils.isEmpty(time) && time.length() > 16) {
            time = time.substring(0, 16);
        }
        minute_start.setText(time);
        minute_address.setText(confNoticeSummary.joinPlace);
        minute_join.setText(getSubString(minute_join, confNoticeSummary.JoinUser));
        minute_join_content.setText(confNoticeSummary.JoinUser);
        String editContent = minute_edit_content.getText().toString();
        // Text already typed is kept, so calling this again after re-association does not
        // overwrite the user's content.
        if (TextUtils.isEmpty(editContent)) {
            minute_edit_content.setText(confNoticeSummary.content);
        }
        Notice notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
        // This label stays when there is no notice, the notice has no ConfType, or no type id
        // matches. The first matching type wins.
        String typeTitle = "其他";
        if (null != notice && null != notice.ConfType) {
            ArrayList<ConfNoticeType> datas = dbSevice.getConfNoticeType();
            for (ConfNoticeType data : datas) {
                if (data.typeId == notice.ConfType.intValue()) {
                    typeTitle = data.typeName;
                    break;
                }
            }
        }
        minute_conf_type.setText(typeTitle);
    }

    @Override
    protected void setStartTime() {
        final String strTime = minute_start.getText().toString();
        QihuaDatePickerDialog dialogTileDatePicker = new QihuaDatePickerDialog(false);
        dialogTileDatePicker.showPickerView(this, strTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean flag, String datetime) {
                // The field changes only when the picker reports confirmation. The clear callback
                // leaves it as it is.
                if (flag) {
                    minute_start.setText(datetime);
                }
            }

            @Override
            public void clearCallBack() {
            }
        });
    }

    @Override
    protected void sendMinute() {
        // The view values must be copied into confNoticeSummary first, because checkEmpty
        // validates the model and not the views.
        setMinute();
        if (checkEmpty()) {
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        isDraft = false;
                        showLoadingDialog("发送中...");
                        // The native message is built in steps: create it and get msgId, attach
                        // recipients, attach the file only when a path is set, then send. The
                        // result arrives later in HanderRecvMsg.
                        int msgId = mQihuaJni.CreateConfNoticeSummary(
                                confNoticeSummary.noticeid,
                                confNoticeSummary.subject,
                                confNoticeSummary.content,
                                confNoticeSummary.joinTime,
                                confNoticeSummary.joinPlace,
                                confNoticeSummary.JoinUser,
                                "",
                                meetingNoticeUtils.getSelectedTypeId(),
                                confNoticeSummary.ServID);
                        mQihuaJni.SetRecvUsers(msgId, fsfwHelper.getRecvUsers());
                        if (!TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                            mQihuaJni.SetDocFile(msgId, confNoticeSummary.localdocfile);
                        }
                        mQihuaJni.SendConfNoticeSummary(msgId);
                    }
                }
            }, AddMinuteActivity.this);
        }
    }

    /**
     * The start field shows minutes only, so a non-empty value such as "yyyy-MM-dd HH:mm" gets
     * ":00" to become a full timestamp. An empty value stays empty, and checkEmpty then rejects
     * it.
     */
    private void setMinute() {
        String title = minute_title.getText().toString();
        String startTime = minute_start.getText().toString();
        String address = minute_address.getText().toString();
        String participant = minute_join_content.getText().toString();
        String content = minute_edit_content.getText().toString();
        confNoticeSummary.subject = title;
        if (!TextUtils.isEmpty(startTime)) {
            startTime += ":00";
        }
        confNoticeSummary.joinTime = startTime;
        confNoticeSummary.joinPlace = address;
        confNoticeSummary.JoinUser = participant;
        confNoticeSummary.content = content;
        confNoticeSummary.recvusers = fsfwHelper.getRecvUsers();
    }

    private boolean checkEmpty() {
        // The checks run in a fixed order and only the first missing field is reported. The result
        // is true only when subject, time, content and recipients are all non-empty.
        boolean isSend = false;
        if (TextUtils.isEmpty(confNoticeSummary.subject)) {
            Toast.makeText(AddMinuteActivity.this, "请填写会议名称", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confNoticeSummary.joinTime)) {
            Toast.makeText(AddMinuteActivity.this, "请填写会议开始时间", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confNoticeSummary.content)) {
            Toast.makeText(AddMinuteActivity.this, "纪要内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confNoticeSummary.recvusers)) {
            Toast.makeText(AddMinuteActivity.this, "请选择发送人员", Toast.LENGTH_SHORT).show();
        } else {
            isSend = true;
        }
        return isSend;
    }

    @Override
    protected void setDraft() {
        setMinute();
        // When nothing differs from the snapshot taken at load, the screen closes without asking.
        // Cancelling the prompt also closes it without saving.
        if (confNoticeSummary.isChanged(tempSummary)) {
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "纪要尚未发送，是否保存到\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        isDraft = true;
                        int msgId = mQihuaJni.CreateConfNoticeSummary(
                                confNoticeSummary.noticeid,
                                confNoticeSummary.subject,
                                confNoticeSummary.content,
                                confNoticeSummary.joinTime,
                                confNoticeSummary.joinPlace,
                                confNoticeSummary.JoinUser,
                                "",
                                meetingNoticeUtils.getSelectedTypeId(),
                                confNoticeSummary.ServID);
                        mQihuaJni.SetRecvUsers(msgId, fsfwHelper.getRecvUsers());
                        if (!TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                            mQihuaJni.SetDocFile(msgId, confNoticeSummary.localdocfile);
                        }
                        // This is the same sequence as sending, with SetDraft called before
                        // SendConfNoticeSummary to mark the message as a draft.
                        mQihuaJni.SetDraft(msgId);
                        mQihuaJni.SendConfNoticeSummary(msgId);
                        showLoadingDialog("正在保存...");
                    } else {
                        finish();
                    }
                }
            }, AddMinuteActivity.this);
        } else {
            finish();
        }
    }

    @Override
    protected void setAttachment(String filePath) {
        confNoticeSummary.localdocfile = filePath;
        setAttachmentView();
    }

    private void setAttachmentView() {
        // The attachment row appears only when a path is set and the file exists on disk.
        // Otherwise the row is hidden.
        if (confNoticeSummary != null && !TextUtils.isEmpty(confNoticeSummary.localdocfile) && new File(confNoticeSummary.localdocfile).exists()) {
            attachment_file.setVisibility(View.VISIBLE);
            File file = new File(confNoticeSummary.localdocfile);
            Utility.setFujianIcon(attachment_icon, confNoticeSummary.localdocfile);
            attachment_name.setVisibility(View.VISIBLE);
            attachment_size.setVisibility(View.VISIBLE);
            attachment_name.setText(file.getName());
            attachment_size.setText("" + Utility.formatThemeSize(file.length()));
        } else {
            attachment_file.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAssociateNotice(Notice notice) {
        if (null != notice) {
            // The current attachment path is kept across the reload, because the minute is
            // discarded and rebuilt for the new notice.
            String docFile = confNoticeSummary.localdocfile;
            // Clearing the minute and setting noticeId makes getAssociateNotice take its noticeId
            // branch. That loads the chosen notice and any stored minute for it, and
            // initConfNoticeSummary creates a fresh minute when none is stored.
            confNoticeSummary = null;
            noticeId = notice.ServID;
            getAssociateNotice();
            initConfNoticeSummary();
            // An attachment stored with the loaded minute takes priority over the one carried
            // over.
            if (TextUtils.isEmpty(confNoticeSummary.localdocfile)) {
                confNoticeSummary.localdocfile = docFile;
            }
            restoreView();
            setAssociateView();
            setAttachmentView();
        }
    }

    @Override
    protected void clearAttachmentFile() {
        // An empty string counts as no attachment in setAttachmentView and in the send paths.
        confNoticeSummary.localdocfile = "";
        setAttachmentView();
    }

    @Override
    protected void associateNotice() {
        if (!isCanModifyAssociate) {
            Toast.makeText(AddMinuteActivity.this, "不能修改", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(AddMinuteActivity.this, AssociateNoticeActivity.class);
            // The local ID of the current notice goes to the picker as "associateId", where it is
            // handed to its adapter.
            if (confNoticeSummary.noticeid != 0) {
                Notice notice = dbSevice.getNoticeByServId(confNoticeSummary.noticeid);
                if (null != notice) {
                    intent.putExtra("associateId", notice.ID);
                }
            }
            startActivityForResult(intent, 500);
        }
    }

    @Override
    protected void deleteAssociateNotice() {
        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("", "确定取消关联会议吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag) {
                    // Both noticeId and the minute's noticeid are cleared, so later reloads and
                    // sends carry no association.
                    noticeId = 0;
                    confNoticeSummary.noticeid = 0;
                    associateNotice = null;
                    setAssociateView();
                    // These lines reapply the gray color and placeholder after setAssociateView,
                    // which sets black while the minute is editable.
                    relative_notice_name.setTextColor(getResources().getColor(R.color.normal_gray));
                    relative_notice_name.setText("关联会议");
                }
            }
        }, AddMinuteActivity.this);
    }

    private String getJoinUser(ArrayList<UserInfor> worksArray) {
        String joinUser = "";
        for (UserInfor userInfor : worksArray) {
            // Ids are compared as strings. For users 1:A, 2:B, 3:C with leaveIds ["2"], the loop
            // builds "、A、C", which the substring below turns into "A、C".
            if (null == leaveIds || !leaveIds.contains(userInfor.UserID + "")) {
                joinUser += ("、" + userInfor.Name);
            }
        }
        if (!TextUtils.isEmpty(joinUser)) {
            joinUser = joinUser.substring(1);
        }
        return joinUser;
    }

    @Override
    public void HanderRecvMsg(int mothedid, int status, int msgid, String method_param, String param1, String param2) {
        // The base class handles the callback first. Only method id 200033 is acted on here.
        super.HanderRecvMsg(mothedid, status, msgid, method_param, param1, param2);
        switch (mothedid) {
            case 200033:
                dismissDialog();
                // The local stored minute is deleted whatever the status. Status 0 shows a success
                // message and any other value a failure message, worded as save or send according
                // to isDraft.
                dbSevice.deleteConNoticeSummary(confNoticeSummary.id);
                if (status == 0) {
                    if (isDraft) {
                        Toast.makeText(AddMinuteActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddMinuteActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isDraft) {
                        Toast.makeText(AddMinuteActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddMinuteActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
                Intent intent = new Intent(AddMinuteActivity.this, MeetingMinutesActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    public boolean isFileOutOfSize(String path) {
        boolean isOutOfSize = false;
        // An empty path keeps size at 0, and File.length also gives 0 for a file that does not
        // exist. A maximum of 0 disables the check. For example, with a maximum of 1000, a
        // 1500-byte file returns true.
        long size = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            size = file.length();
        }
        long maxFile = mQihuaJni.GetMaxFileSize();
        if (maxFile != 0 && size > maxFile) {
            isOutOfSize = true;
        }
        return isOutOfSize;
    }
}
