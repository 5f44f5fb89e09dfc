/*
 * Plain pair of a notice type id and its display name.
 */
package com.ixvivik.qihua.enty;

/**
 * 电话会议下的通知种类
 */
public class ConfNoticeType {
    public int typeId;
    public String typeName;

}
