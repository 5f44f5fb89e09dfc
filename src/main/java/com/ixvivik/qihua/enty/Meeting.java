/*
 * Conference record with creator, subject, both conference codes, times and end flag, plus lists
 * of invited people, removed users and talk participants.
 */
package com.ixvivik.qihua.enty;

import java.util.ArrayList;

public class Meeting {

    public Integer ID;
    public String Creator; //创建者帐号
    public String Subject;//会议标题
    public String ConfId;//短代码
    public String ConfTermId;//长代码
    public String CreateTime;//创建时间
    public String EndTime; //会议结束日期
    public int EndFlag;// 结束标记
    public ArrayList<SelectMeetingPerson> Accounts;// 参会人列表
    public ArrayList<UserInfor> delAccounts;
    public ArrayList<SelectMeetingPerson> TalkAccounts; //列表

}
