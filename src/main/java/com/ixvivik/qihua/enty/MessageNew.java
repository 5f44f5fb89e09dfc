/*
 * Per-account row with time, count, message id and service markers.
 */
package com.ixvivik.qihua.enty;

/**
 * 新消息列表
 */
public class MessageNew {
    public String crtime;
    public String account;
    public long Count;
    public int msgid;
    public int isservice;
    public int servicetype;
}
