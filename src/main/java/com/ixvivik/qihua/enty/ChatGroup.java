/*
 * Serializable chat group with id, account, name, owner account, creation time, version, mode,
 * bulletin, an exit-lock flag and a list of image strings.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class ChatGroup implements Serializable {
	public int GroupID;
	public String GroupAccount;
	public String Groupname;
	public String UserAccount;
	public String CreateTime;
	public int Version;
	public int mode;
	public String Bulletin;//群公告
	public int forbidexit;//禁止退出0：正常，1禁止
	public ArrayList<String> images;
	private static final long serialVersionUID = -5758808595925791218L;

}
