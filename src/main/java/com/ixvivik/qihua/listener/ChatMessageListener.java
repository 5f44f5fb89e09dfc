/*
 * Callback for chat events, each keyed by a message id, plus a team notice carrying type, team id,
 * time, info, name and title.
 */
package com.ixvivik.qihua.listener;

public interface ChatMessageListener {

    //收到消息
    public void AddMessage(int id);
    //文件发送状态
    public void SendFailStatuas(int status,int msgid);
    //文件下载进度
    public void GetMessageFileProgress(int status,int msgid);
    //发送文件进度
    public void sendMessageFileProgress(int status,int msgid);
    //加入群公告
    public void SendAddTeam(int type,int teamid,int lTime,String TeamInfo,String name,String title);
}
