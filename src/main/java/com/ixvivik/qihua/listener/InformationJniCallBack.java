package com.ixvivik.qihua.listener;

/**
 * Callback with two notices that take no arguments, one for friend requests and one for team
 * requests.
 */
public interface InformationJniCallBack {
    //申请好友通知
    void RequstMessage();
    //申请群好友
    void RequsetTeam();
}
