/*
 * Serializable record pairing a message id and gid with subject, sender, send date and a
 * forward-result type.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 通知定义的意义已经改变，现用来存储消息状态
 */
public class MessageNotice  implements Serializable {
    private static final long serialVersionUID = -2624380965209746011L;
    public int msgid; //短代码
    public int gid;
    public String subject;
    public String senduser; //发送人
    public String senddate; //发送时间
    public int type; //状态，转发失败为0，转发成功为1
}
