package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class Department implements Serializable {

    private static final long serialVersionUID = -3236443847451171788L;

    /**
     * DeptID and isTop start at 0, while the other Integer fields start null, and unboxing a null
     * throws.
     */
    public Integer DeptID = 0;// integer(11,0) unsigned ID
    public Integer CompID;// integer(11,0) unsigned 公司ID
    public String Deptname;// varchar(45) 部门名称
    public Integer ParentID;// integer(11,0) unsigned 父ID
    public String Leader;// varchar(45) 部门负责人
    public String Notes;// varchar(255) 备注
    public Integer Deleted;// 是否删除
    public Integer SortOrder;// integer(11,0) unsigned 排序
    public long CreateTime;// 编辑日期
    public boolean isexpd;// 是否展开
    public boolean isChoosed;
    public ArrayList<UserInfor> users;
    /**
     * childDepts and parrentDept link in both directions, so serializing one department serializes
     * every department and user reachable from it.
     */
    public ArrayList<Department> childDepts;
    public Date topTime;
    public Integer isTop = 0;
    public long Datetime;
    public Department parrentDept;
    public int NODE;

}
