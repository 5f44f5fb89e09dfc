package com.ixvivik.qihua.screenpopup;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.screenpopup.popups.UnreadPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the unread items that pop up over the app, by type: 1001 meeting notices, 1002 notices,
 * 1003 telephone notices, 1004 reminders, 1005 approvals (in that order of precedence). When one
 * of them has items, ScreenPopupActivity shows the first item of the current type.
 */
public class ScreenPopupManager {

    private static final int[] TYPES = {1001, 1002, 1003, 1004, 1005};
    private static ScreenPopupManager instance;
    private final SparseArray<UnreadPopup<?>> popups = new SparseArray<UnreadPopup<?>>();

    private ScreenPopupManager() {
        popups.put(1001, new NoticePopup(true));
        popups.put(1002, new NoticePopup(false));
        popups.put(1003, new UnreadPopup<TelNotice>("telNotice") {
            @Override
            protected List<TelNotice> load(DBSevice db) {
                List<TelNotice> unread = new ArrayList<TelNotice>();
                for (TelNotice t : db.getTelNotice(0)) {
                    if (t.SeeFlag == 0 && t.Deleted == 0) {
                        unread.add(t);
                    }
                }
                return unread;
            }
        });
        popups.put(1004, RemindPopup.getInstance());
        popups.put(1005, ApprovalPopup.getInstance());
    }

    public static synchronized ScreenPopupManager getInstance() {
        if (instance == null) {
            instance = new ScreenPopupManager();
        }
        return instance;
    }

    /** Shows the popup when anything unread is waiting (BaseActivity, on resume). */
    public void checkUnreadNotice() {
        if (isHasUnReadMessage(true)) {
            showPopup();
        }
    }

    /** Reloads one type after new data arrived; true when it has items, which are then shown. */
    public boolean notifyDataSetChanged(int type) {
        UnreadPopup<?> popup = popups.get(type);
        if (popup == null) {
            return false;
        }
        popup.refresh();
        if (popup.getCount() > 0) {
            showPopup();
            return true;
        }
        return false;
    }

    /** The first type with items, or 0 when there is nothing to show. */
    public int getCurrentType() {
        for (int type : TYPES) {
            if (popups.get(type).getCount() > 0) {
                return type;
            }
        }
        return 0;
    }

    public Object getViewData(int type) {
        return popups.get(type).getFirstData();
    }

    public int getDataCount(int type) {
        return popups.get(type).getCount();
    }

    public void switchToDetail(ScreenPopupActivity activity, int type) {
        popups.get(type).switchToDetail(activity);
    }

    /** With reload, every type is read again from the database first. */
    public boolean isHasUnReadMessage(boolean reload) {
        boolean has = false;
        for (int type : TYPES) {
            if (reload) {
                popups.get(type).refresh();
            }
            has |= popups.get(type).getCount() > 0;
        }
        return has;
    }

    public void release() {
        for (int type : TYPES) {
            popups.get(type).release();
        }
    }

    private void showPopup() {
        Context context = QIhuaAPP.getInstance();
        context.startActivity(new Intent(context, ScreenPopupActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /** Unread received notices (Type 2): meeting notices (subtype 1) or the others. */
    private static class NoticePopup extends UnreadPopup<Notice> {
        private final boolean meeting;

        NoticePopup(boolean meeting) {
            super("notice");
            this.meeting = meeting;
        }

        @Override
        protected List<Notice> load(DBSevice db) {
            List<Notice> unread = new ArrayList<Notice>();
            for (Notice n : db.getNoticeByType(2, 0)) {
                boolean isMeeting = Integer.valueOf(1).equals(n.subtype);
                if ("0".equals(n.SeeFlag) && !"1".equals(n.Deleted) && !"1".equals(n.Revoke) && isMeeting == meeting) {
                    unread.add(n);
                }
            }
            return unread;
        }
    }
}
