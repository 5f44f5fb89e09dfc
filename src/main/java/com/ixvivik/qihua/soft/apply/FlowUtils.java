/*
 * Keeps the last-used approvers per user and flow type in the private preferences file
 * flow_common_approval, keyed through approvalKey. It also finds who handled a flow step by
 * scanning the flow's handle records for the state that step writes and looking up that user's
 * name.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.FlowHandle;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.List;

/**
 * 流程公用方法：常用审批人（按流程类型、按用户保存），以及某一步是否已被人办理
 */
public class FlowUtils {

    private static SharedPreferences getPreferences() {
        return QIhuaAPP.getInstance().getSharedPreferences("flow_common_approval", Context.MODE_PRIVATE);
    }

    /**
     * The key joins the current user id and flow type. For example, user 12 and flow type 3 give
     * "12_3", so users sharing a device keep separate lists.
     */
    private static String approvalKey(int flowType) {
        return QIhuaAPP.getUserID() + "_" + flowType;
    }

    /**
     * 上次提交时的审批人，逗号分隔的 UserID；没有时为 ""
     */
    public static String getCommonApprovalUsers(int flowType) {
        return getPreferences().getString(approvalKey(flowType), "");
    }

    public static void saveCommonApprovalUsers(int flowType, String approvalUsers) {
        // A null list is stored as "". commit writes synchronously, so a following read sees the
        // new value.
        getPreferences().edit().putString(approvalKey(flowType), approvalUsers == null ? "" : approvalUsers).commit();
    }

    /**
     * 已办理这一步的人的姓名，还没人办理时为 ""。"安排车辆"看派车记录（状态 2），
     * 其余（填写用车信息、确认办理、无法办理）看结束记录（状态 1）。
     */
    public static String getFlowHandledName(DBSevice dbSevice, int flowId, String handleName) {
        int state = "安排车辆".equals(handleName) ? FlowHandle.FLOW_HANDLE_STATE_OUT_CAR : FlowHandle.FLOW_HANDLE_STATE_CLOSE;
        List<FlowHandle> handles = dbSevice.getFlowHandlesByFlowId(flowId);
        if (handles != null) {
            // The first record with the matching state wins. A null list or no match gives "", and
            // so does a matching record whose user is not found.
            for (FlowHandle handle : handles) {
                if (handle.state == state) {
                    UserInfor user = dbSevice.getUserInfor(handle.userid);
                    return user == null ? "" : user.Name;
                }
            }
        }
        return "";
    }
}
