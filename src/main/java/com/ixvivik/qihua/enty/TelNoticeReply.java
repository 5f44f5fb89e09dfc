/*
 * Serializable reply record that ties a reply's content and metadata to the sending UserInfor.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class TelNoticeReply implements Serializable {
	public int ID;
	public String account;
	public String CreateTime;
	public int MsgID;
	public String MsgType;
	public String SendContent;
	public UserInfor userInfor;
}
