/*
 * Serializable contact group holding its boxed id, account, name, creation time, a friends string
 * and a list of CommonContact members.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

public class ComGroup implements Serializable {

	public Integer GroupID;
	public String GroupAccount; 
	public String Groupname;
	public ArrayList<CommonContact> GroupMembers;
	public String CreateTime;
	public String friends;

	private static final long serialVersionUID = -6757734712332510086L;

}
