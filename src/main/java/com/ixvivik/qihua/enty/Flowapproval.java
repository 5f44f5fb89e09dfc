/*
 * Serializable approval step of a flow: approver id and info, sort order, user type, state,
 * comment and time.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class Flowapproval implements Serializable {

    public int flowID;
    public int userid;
    public int sortorder;
    public int usertype;
    public int state;//审核状态
    public String content;//审核内容
    public String crtime;//审核时间
    public UserInfor userInfor;//审核人信息
}
