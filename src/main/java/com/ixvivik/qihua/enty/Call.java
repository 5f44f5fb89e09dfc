/*
 * Serializable call-log entry holding caller, dialled number, contact name and user info, status
 * code, time, duration, video and device markers, and a read flag.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Call implements Serializable {

    private static final long serialVersionUID = -9020704092058132005L;

    public int ID;
    public int count;
    public String calluser;//发送者用户名
    public String callnumber;//通话号码
    public String callname;//联系人名称
    public UserInfor userInfor;
    public int status;//状态，1为主叫呼出，2为主叫接听，3为主叫未接听，4为被叫接听，5为被叫未接听，6为被叫呼出
    public String calltime;
    public int duration;
    public int Outcall;
    public int videoflag;//是否为视频通话标记 1：是 2：不是
    public int topstn;
    public int deviceType;
    public int SeeFlag;//是否已读0:未读  1：已读（标记为1后，单条线路以及全部线路的未读数要100%减去1）
}
