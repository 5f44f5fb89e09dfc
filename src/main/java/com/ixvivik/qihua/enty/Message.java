package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Message implements Serializable {

    private static final long serialVersionUID = 6943692925504836731L;

    public Integer ID;
    public Integer totype;//对方类型
    public String touser;//对方用户名
    public String fromuser;//发送者用户名
    public String account;//用户帐号
    public String content;
    public Integer msgtype;//消息类型
    public String localpath;
    public String filepath;
    public Integer filesize;
    public String duration;//持续时间长度，对于语音而言为有效
    public String sendtime;//发送时间
    public Integer sendfail;
    public Integer seeflag;// 是否已读 0：未读  1：已读
    public String crtime;//进来的时间
    public Integer issend;//是否发送  0:接收到的消息  1:发送的消息
    public Integer msgid;//消息ID
    public long MessageCont;
    public boolean isDraft;//是否草稿，如果是，发送的时候应该带上标记，并展示
    public int localsend;//是否本地发送的标志，如果是本地发送，渲染界面时直接更新发送状态即可
    public int isservice;//是否办公管家消息，0：否，1：是
    public int servicetype;//消息类型：1：考勤，2：审批，3：行政，4：电话，5：任务

    /**
     * These four UI-state fields have initializers, so they are never null on a new object. ID,
     * msgtype, seeflag and the other Integer fields start null.
     */
    public Integer soundAni = 0;//语音播放动画标志
    public Integer sendProgressType = 0;//发送进度条标志
    public Integer sendProgressInt = 0;//发送进度条当前进度
    public boolean flagTime = false;//是否显示系统时间
    /**
     * Starts empty, not null, so check for emptiness before parsing width and height.
     */
    public String imageSize = "";//图片消息的长宽 maybe[300,400]
    public Integer deviceType;//设备类型 电脑和手机，android和ios

    public ChatGroup chatGroup; //群
    public UserInfor userInfor; //用户
}
