/*
 * Serializable received reminder: sender, subject, recipients, remind and stop times, method and
 * type, and an optional voice file with size and duration. Every numeric field is boxed except
 * NotifyMethod.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Recvremind  implements Serializable {

    public Integer ID;
    public Integer NotifyId;
    public String SendName;
    public String Subject;
    public Integer SeeFlag;
    public Integer Deleted;
    public String CreateTime;
    public String RecvUsers;
    public String SendUser;
    public String RemintTime;
    public String StopTime;
    public int NotifyMethod;//提醒方式
    public Integer RemindType;// 提醒类型
    public String audiofile;//语音文件路径
    public Integer audiosize;//语音文件大小
    public Integer audioduration;//语音时长
}
