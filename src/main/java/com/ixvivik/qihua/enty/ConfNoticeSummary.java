/*
 * Holds a conference notice's fields and detects edits to them. generateSummary copies six
 * editable fields (subject, join time, place, join users, content, recipients) into a fresh
 * snapshot, and isChanged later compares the current object with such a snapshot. Null and empty
 * strings count as equal, so clearing a field to empty is not a change. Other fields, such as ids
 * and status flags, are neither copied nor compared.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 电话会议使用的简要信息
 */
public class ConfNoticeSummary implements Serializable {
    public int ServID;
    public String subject;
    public String JoinUser; //参会人
    public String content;
    public int noticeid; //短代码
    public int SendStatus; //发送状态，发送成功为0，发送失败为1，草稿为2
    public String joinPlace; //参会地点
    public String joinTime; //参会时间
    public String curtime;
    public int SendFlag;
    public String URL;
    public int SeeFlag;
    public int Deleted;
    public String recvusers;
    public String recvdepartments;
    public String senduser;
    public int draftflag;
    public String sendName;
    public String docfile;
    public String localdocfile;
    public int id;
    public int fwid;//超级会议共享id

    public int RecvFlag;//参会状态

    /**
     * Returns a new instance whose six compared fields point at the same strings as this one;
     * every other field keeps its default of 0 or null. Take the snapshot before editing so
     * isChanged has a baseline.
     */
    public ConfNoticeSummary generateSummary() {
        ConfNoticeSummary summary = new ConfNoticeSummary();
        summary.subject = this.subject;
        summary.joinTime = this.joinTime;
        summary.joinPlace = this.joinPlace;
        summary.JoinUser = this.JoinUser;
        summary.content = this.content;
        summary.recvusers = this.recvusers;
        return summary;
    }

    /**
     * Returns true when summary is null or any of the six fields differs; for example subject "A"
     * against "A " differs because equals is exact, while null against "" counts as the same.
     */
    public boolean isChanged(ConfNoticeSummary summary) {
        boolean isChanged = true;
        if (summary != null) {
            boolean isSubjectSame = true;
            // Checking the snapshot side with TextUtils.isEmpty first means equals is never called
            // on a null field.
            if (TextUtils.isEmpty(summary.subject)) {
                isSubjectSame = TextUtils.isEmpty(this.subject);
            } else {
                isSubjectSame = summary.subject.equals(this.subject);
            }
            boolean isJoinTimeSame = true;
            if (TextUtils.isEmpty(summary.joinTime)) {
                isJoinTimeSame = TextUtils.isEmpty(this.joinTime);
            } else {
                isJoinTimeSame = summary.joinTime.equals(this.joinTime);
            }
            boolean isJoinPlaceSame = true;
            if (TextUtils.isEmpty(summary.joinPlace)) {
                isJoinPlaceSame = TextUtils.isEmpty(this.joinPlace);
            } else {
                isJoinPlaceSame = summary.joinPlace.equals(this.joinPlace);
            }
            boolean isJoinUserSame = true;
            if (TextUtils.isEmpty(summary.JoinUser)) {
                isJoinUserSame = TextUtils.isEmpty(this.JoinUser);
            } else {
                isJoinUserSame = summary.JoinUser.equals(this.JoinUser);
            }
            boolean isContentSame = true;
            if (TextUtils.isEmpty(summary.content)) {
                isContentSame = TextUtils.isEmpty(this.content);
            } else {
                isContentSame = summary.content.equals(this.content);
            }
            boolean isRecvUserSame = true;
            if (TextUtils.isEmpty(summary.recvusers)) {
                isRecvUserSame = TextUtils.isEmpty(this.recvusers);
            } else {
                isRecvUserSame = summary.recvusers.equals(this.recvusers);
            }
            isChanged = !(isSubjectSame && isJoinTimeSame && isJoinPlaceSame && isJoinUserSame && isContentSame && isRecvUserSame);
        }

        return isChanged;
    }

}
