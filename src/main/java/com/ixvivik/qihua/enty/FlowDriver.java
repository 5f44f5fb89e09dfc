/*
 * Links a user id to its UserInfor and a creation time.
 */
package com.ixvivik.qihua.enty;

public class FlowDriver {
    public int userid;
    public UserInfor userInfor;
    public String crtime;
}
