/*
 * Assigns a user id to a flow type code.
 */
package com.ixvivik.qihua.enty;

public class FlowManager {
    public int userId;
    public int flowType;// 流程类型1:车辆调度流程 2会议管理流程
}
