/*
 * Starts reminders for a Notice. remindClick first checks that a timed notice has not passed its
 * deadline, then routes subtype 1 or 2 to the WebViewHelper with code 100, or calls remind
 * directly. remind maps the subtype to a reminder type and looks up earlier sent reminders in the
 * database. It opens the reminder log when there are some and the add-reminder screen when there
 * are none.
 */
package com.ixvivik.qihua.soft.helpers;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.remind.AddRemindActivity;
import com.ixvivik.qihua.remind.RemindLoggingActivity;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

public class RemindUtil {

    private Notice notice;
    private QihuaJni mQihuaJni;
    private Context context;
    private DBSevice dbSevice;
    private WebViewHelper helper;

    public RemindUtil(Context context, QihuaJni mQihuaJni, DBSevice dbSevice, Object data, WebViewHelper helper) {
        this.context = context;
        this.mQihuaJni = mQihuaJni;
        this.dbSevice = dbSevice;
        this.helper = helper;
        if (data != null && data instanceof Notice) {
            notice = (Notice) data;
        }
    }

    /**
     * isCanRemind runs first, so an expired notice shows its toast and never reaches the helper.
     */
    public void remindClick() {
        if (isCanRemind()) {
            if (isNeedChoice()) {
                helper.loadGetAnswer(100);
            } else {
                remind();
            }
        }
    }

    /**
     * For subtype 1 the start time is checked; for subtype 2 the answer deadline is checked. A
     * passed time shows the matching toast and returns false.
     */
    private boolean isCanRemind() {
        if (notice != null && notice != null
                && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2)) {
            String msg = "";
            String time = "";
            if (notice.subtype == 1) {
                msg = "会议已开始，提醒无效";
                time = notice.startTime;
            } else if (notice.subtype == 2) {
                msg = "报名时间已截止，提醒无效";
                time = notice.answerTime;
            }

            boolean isEnd = Utility.isEnd(time);
            if (isEnd) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
            return !isEnd;
        }
        // Other subtypes and a null notice have no deadline and are always allowed.
        return true;
    }

    public boolean isNeedChoice() {
        return notice != null && notice != null
                && notice.subtype != null
                && (notice.subtype == 1 || notice.subtype == 2);
    }

    /**
     * Subtype 0 maps to type 2, 1 to 3 and 2 to 4; any other subtype uses type 0.
     */
    public void remind() {
        if (notice != null) {
            ArrayList<Sendremind> sendreminds = new ArrayList<>();
            int type = 0;
            if (notice.subtype == 0) {
                type = 2;
            } else if (notice.subtype == 1) {
                type = 3;
            } else if (notice.subtype == 2) {
                type = 4;
            }
            // Reminders are looked up by ServID, but AddRemindActivity is given notice.ID.
            sendreminds = dbSevice.getSendRemindAll(notice.ServID, type);
            // A null or empty result counts as no earlier reminders and leads to the add screen.
            if (sendreminds != null && sendreminds.size() > 0) {
                Intent in = new Intent(context, RemindLoggingActivity.class);
                in.putExtra("notice", notice);
                in.putExtra("sendreminds", sendreminds);
                context.startActivity(in);
            } else {
                Intent in = new Intent(context, AddRemindActivity.class);
                in.putExtra("noticeId", notice.ID);
                in.putExtra("type", type);
                context.startActivity(in);
            }
        }
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }
}
