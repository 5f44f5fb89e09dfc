/*
 * One user-show entry, read from the local database and shown by both adapters; url is opened when
 * the entry is tapped.
 */
package com.ixvivik.qihua.soft.AllyMeni;

//风采秀
public class Usershow {
    public int id;
    public String username;
    public String pictrue;
    public String duty; //职务
    public String compname; //公司名
    public String mobile1;
    public String createtime;
    public int sortindex;
    public String industry; //行业id
    public String industryname;  //行业名
    public String bigpicurue;
    public String jointime;  //加入时间
    public String url;

}
