package com.ixvivik.qihua.listener;

/**
 * Single callback with no arguments that signals a change in team information.
 */
public interface MyPhoneListJniListener {
    //收到消息，群信息有改变
    void RequseNewTeam();
}
