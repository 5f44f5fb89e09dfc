/*
 * Serializable notice record carrying subject, summary, content, recipients, pin and end-of-pin
 * times, send, revoke and read status, sender, local voice, picture and document paths, and
 * conference fields such as start, stop and answer times and place. Most status fields here are
 * Strings rather than numbers. toString prints every field for inspection.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable {

    /**
     * ID starts at 0 rather than null, unlike the boxed ServID, draftflag and subtype.
     */
    public Integer ID=0;
    public String Type;//类型
    public String Subject;//标题
    public String Summary;//概要
    public String URL;//链接
    /**
     * Read flag is kept as a String, like Deleted, SendFlag, SendStatus, Revoke and RecvFlag, so
     * an int value must be converted to text before it is compared or stored here.
     */
    public String SeeFlag;//是否已读
    public String Deleted;//是否删除
    public String CreateTime;//发布时间
    public String content;//内容
    public String recvdepartments;//短代码串
    public String recvusers;//长代码串
    public String toptime;//置顶时间
    public String SendFlag;//发送标志
    public String SendStatus;// 发送状态
    public String Revoke;//撤回标志
    public String RevokeName;//撤销人姓名
    public String RecvFlag;//收件箱标志
    public Integer ServID;//服务编号
    public String sendUser;// 发送人
    public String sendname;//发送人姓名
    public String soundPath;//存放语音在本地的地址
    public ArrayList<String> imgPaths;//存放图片在本地的地址
    /**
     * isZan, isQueRen and isHuifu are primitive here and start at 0, whereas NewsVo starts its
     * matching fields at 1.
     */
    public int isZan;
    public int isQueRen;
    public int isHuifu;
    public int istop = 0;
    public String endtoptime;//会议邀约/会议提醒审核，会议服务审核，会议提醒审核置顶结束时间
    public Integer draftflag;
    public String LocalRecordFile;
    public String LocalPictureFile;
    public Integer subtype;
    public String startTime;
    public String stopTime;
    public String answerTime;
    public String place;
    /**
     * ConfType and ConfManager default to 0, so an unset conference reads as type 0 rather than
     * null.
     */
    public Integer ConfType = 0;
    public Integer ConfManager = 0;
    public int audioduration;
    public int fwid;
    public int modifyid;
    public String localDocFile;

    /**
     * Builds a one-line dump of all fields in declaration order; String fields are wrapped in
     * single quotes while numbers and the imgPaths list are not, and any null value prints as the
     * text null.
     */
    @Override
    public String toString() {
        return "Notice{" +
                "ID=" + ID +
                ", Type='" + Type + '\'' +
                ", Subject='" + Subject + '\'' +
                ", Summary='" + Summary + '\'' +
                ", URL='" + URL + '\'' +
                ", SeeFlag='" + SeeFlag + '\'' +
                ", Deleted='" + Deleted + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", content='" + content + '\'' +
                ", recvdepartments='" + recvdepartments + '\'' +
                ", recvusers='" + recvusers + '\'' +
                ", toptime='" + toptime + '\'' +
                ", SendFlag='" + SendFlag + '\'' +
                ", SendStatus='" + SendStatus + '\'' +
                ", Revoke='" + Revoke + '\'' +
                ", RevokeName='" + RevokeName + '\'' +
                ", RecvFlag='" + RecvFlag + '\'' +
                ", ServID=" + ServID +
                ", sendUser='" + sendUser + '\'' +
                ", sendname='" + sendname + '\'' +
                ", soundPath='" + soundPath + '\'' +
                ", imgPaths=" + imgPaths +
                ", isZan=" + isZan +
                ", isQueRen=" + isQueRen +
                ", isHuifu=" + isHuifu +
                ", istop=" + istop +
                ", endtoptime='" + endtoptime + '\'' +
                ", draftflag=" + draftflag +
                ", LocalRecordFile='" + LocalRecordFile + '\'' +
                ", LocalPictureFile='" + LocalPictureFile + '\'' +
                ", subtype=" + subtype +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + stopTime + '\'' +
                ", answerTime='" + answerTime + '\'' +
                ", place='" + place + '\'' +
                ", ConfType=" + ConfType +
                ", ConfManager=" + ConfManager +
                ", audioduration=" + audioduration +
                ", fwid=" + fwid +
                ", modifyid=" + modifyid +
                ", localDocFile='" + localDocFile + '\'' + '}';
    }
}
