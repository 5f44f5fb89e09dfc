package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 公司下属人员表
 */
public class Employees  implements Serializable {

	private static final long serialVersionUID = -2269340848455528592L;
	public Integer UserID;// integer(11,0) unsigned 用户ID
	public Integer DeptID;// integer(11,0) unsigned 部门ID
	public Integer CompID;// integer(11,0) unsigned 公司ID
	public Integer SortOrder;// integer(11,0) unsigned 排序
	public String CreateTime;// datetime('yyyy-MM-dd HH:mm:ss') 编辑日期
	public Integer Deleted;// 是否删除
	/**
	 * department is serialized with the employee, and with it that department's users and child
	 * departments.
	 */
	public Department department;

}
