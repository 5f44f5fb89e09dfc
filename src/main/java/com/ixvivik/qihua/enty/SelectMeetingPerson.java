/*
 * Serializable meeting participant entry; strings default to empty, the company flag to 0 and
 * callState to 2, so a new entry starts as connecting with no null text.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class SelectMeetingPerson implements Serializable {

	private static final long serialVersionUID = 4933299049724623803L;
	
	public UserInfor userInfor;
	public String name="";
	public String moble="";
	public String Account="";
	public int isincompany=0;
	public int callState=2;// 0取消邀请 1已邀约 2连接中 3通话中
	public int selectedType=0;// 0代表联系人 1代表群 2代表部门
	}
