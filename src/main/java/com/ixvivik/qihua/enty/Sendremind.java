/*
 * Serializable sent reminder shaped like Recvremind but using primitive ints, so unset numbers
 * read 0 rather than null. It adds a recipient-target value, failure and draft flags, a result
 * string and a service id.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Sendremind implements Serializable {

    public int ID;
    public int NotifyId;
    public String SendName;
    public String Subject;
    public int SeeFlag;
    public int Deleted;
    public String CreateTime;
    public String RecvUsers;
    public String SendUser;
    public String RemintTime;
    public String StopTime;
    public int NotifyWho;
    public int sendfail;
    public int draftflag;
    public String result;
    public int ServID;


    public int RemindType;// 提醒类型
    public String audiofile;//语音文件路径
    public int audiosize;//语音文件大小
    public int audioduration;//语音时长
}
