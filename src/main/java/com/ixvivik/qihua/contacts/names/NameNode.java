/*
 * One row of the contacts list: a user, their department text, the index letter, and flags marking
 * a section's first row.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.enty.UserInfor;

/**
 * 通讯录数据实体
 */

public class NameNode {
    public UserInfor userInfor;

    public String deptStr;
    public String letter;

    public boolean isFirstSection;
    public boolean isSurNameChar;
}
