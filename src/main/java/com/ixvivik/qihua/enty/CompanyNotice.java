/*
 * Serializable company notice with subject, summary, URL, body, recipient departments and users,
 * pin time, and send and revoke status. Every numeric data field is a boxed Integer, so any of
 * them may be null until filled.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CompanyNotice implements Serializable {

    public Integer ID;
    public Integer NewsType;
    public String Subject;
    public String Summary;
    public String URL;
    public Integer SeeFlag;
    public Integer Deleted;
    public String CreateTime;
    public String content;
    public String recvdepartments;
    public String recvusers;
    public String toptime;
    public Integer SendFlag;
    public Integer SendMsgID;
    public Integer SendStatus;
    public String Senduser;
    public Integer Revoke;
    public String RevokeTime;
    public Integer Type;

    private static final long serialVersionUID = 6757734712332508067L;

}
