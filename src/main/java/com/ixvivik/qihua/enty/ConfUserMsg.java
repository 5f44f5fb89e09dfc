/*
 * Serializable user message inside a conference, with a long timestamp and a send-failure flag.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话会议中的用户消息
 */
public class ConfUserMsg implements Serializable {
    private static final long serialVersionUID = -2486771444314178237L;
    public int id;
    public int msgType;
    public long timestamp;
    public UserInfor userInfo;
    public String content;
    public int sendfail;

    /**
     * Sets message type and failure flag to zero, which a new message starts with.
     */
    public ConfUserMsg(){
        msgType = 0;
        sendfail = 0;
    }
}
