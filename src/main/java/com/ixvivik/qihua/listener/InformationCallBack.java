package com.ixvivik.qihua.listener;

/**
 * Single-method callback that passes one boolean flag to its implementer.
 */
public interface InformationCallBack {
    //通知刷新消息列表
    void NewsVis(boolean vi);
}
