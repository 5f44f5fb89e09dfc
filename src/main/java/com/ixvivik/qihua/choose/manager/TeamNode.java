/*
 * Plain data record for one row of the group picker, either a group or a member, filled and
 * updated by ChooseTeamManager.
 */
package com.ixvivik.qihua.choose.manager;

import com.ixvivik.qihua.enty.UserInfor;

public class TeamNode {
    public int nodeId;
    public boolean isgroup; //这个节点是组节点
    public boolean expand;
    public boolean isChoosed; //是否已选择
    public int parentId;
    public String name;
    public String account;
    public int isInCompany = 0;//0 不是内部联系人，1是
    public boolean enable = true;
    public UserInfor userInfor;//非内部联系人的情况下
}
