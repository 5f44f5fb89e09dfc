/*
 * Text entry on a message, with author id, UserInfor and creation time.
 */
package com.ixvivik.qihua.enty;

public class FlowText {
    public int id;
    public int msgID;
    public int userID;
    public String content;
    public String crtime;
    public UserInfor userInfor;
}
