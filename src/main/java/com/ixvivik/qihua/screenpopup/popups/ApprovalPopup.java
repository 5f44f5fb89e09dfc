package com.ixvivik.qihua.screenpopup.popups;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ApproveMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of unread pending approval items (type 1005): close marks the shown one read.
 */
public class ApprovalPopup extends UnreadPopup<ApproveMsg> {

    private static ApprovalPopup instance;

    private ApprovalPopup() {
        super("approval");
    }

    public static synchronized ApprovalPopup getInstance() {
        if (instance == null) {
            instance = new ApprovalPopup();
        }
        return instance;
    }

    @Override
    protected List<ApproveMsg> load(DBSevice db) {
        List<ApproveMsg> unread = new ArrayList<ApproveMsg>();
        for (ApproveMsg msg : db.getApprovalMsgAll(0, 0)) {
            if (msg.SeeFlag == 0 && msg.Deleted == 0) {
                unread.add(msg);
            }
        }
        return unread;
    }

    public void close() {
        ApproveMsg first = getFirstData();
        if (first != null) {
            list.remove(first);
            QIhuaAPP.getInstance().getQIhuaJni().SetSeeInfo(10, first.ID);
        }
    }
}
