/*
 * Serializable approval message with sender, text, times, state, reason and read flag, plus one
 * slot each for an announcement, a notice or a flow it may carry.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class ApproveMsg implements Serializable {

    public int ID;
    public int servtype;
    public int fromuser;//发送者用户名
    public String fromname;//发送者用户名
    public String msgdesc;
    public String msgtime;
    public int LocalID;
    public int ServID;
    public int State;
    public String ExtData;
    public String Reason;
    public int Deleted;

    public NewsVo newsVo;//公告
    public Notice notice;//通知管理
    public YqflowInfo yqflowInfo;//流程

    public String localtime;
    public int SeeFlag;

}
