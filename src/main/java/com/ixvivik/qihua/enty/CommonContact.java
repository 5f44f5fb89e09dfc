/*
 * Serializable contact with account, name and an optional group id; new instances start outside
 * the company.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

public class CommonContact implements Serializable {
	public String Account;
	public String Name;
	public Integer GroupId;
	public int isInCompany = 0;//0不在企业中，1企业联系人
	private static final long serialVersionUID = -6757734712332510087L;

}
