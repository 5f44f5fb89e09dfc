package com.ixvivik.qihua.screenpopup.popups;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Recvremind;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup of unread received reminders (type 1004): close marks the shown one read, next puts it
 * at the end of the queue.
 */
public class RemindPopup extends UnreadPopup<Recvremind> {

    private static RemindPopup instance;

    private RemindPopup() {
        super("remind");
    }

    public static synchronized RemindPopup getInstance() {
        if (instance == null) {
            instance = new RemindPopup();
        }
        return instance;
    }

    @Override
    protected List<Recvremind> load(DBSevice db) {
        List<Recvremind> unread = new ArrayList<Recvremind>();
        for (Recvremind r : db.getRecvRemindAll()) {
            if (Integer.valueOf(0).equals(r.SeeFlag) && !Integer.valueOf(1).equals(r.Deleted)) {
                unread.add(r);
            }
        }
        return unread;
    }

    public void close() {
        Recvremind first = getFirstData();
        if (first != null) {
            list.remove(first);
            QIhuaAPP.getInstance().getQIhuaJni().SetSeeInfo(6, first.ID);
        }
    }

    public void next() {
        Recvremind first = getFirstData();
        if (first != null) {
            list.remove(first);
            list.add(first);
        }
    }
}
