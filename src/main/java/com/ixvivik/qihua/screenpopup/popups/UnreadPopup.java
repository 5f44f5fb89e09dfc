package com.ixvivik.qihua.screenpopup.popups;

import android.content.Intent;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.screenpopup.ScreenPopupActivity;
import com.ixvivik.qihua.screenpopup.ScreenPopupInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One kind of popup: the unread items of that kind in the local database. The first item is the
 * one on show; its detail opens through IntentSkipActivity, which routes it (and marks it read)
 * as a tap on its notification does.
 */
public abstract class UnreadPopup<T extends Serializable> implements ScreenPopupInterface<T> {

    /** IntentSkipActivity's flag for this kind. */
    private final String flag;
    protected volatile List<T> list = new ArrayList<T>();

    protected UnreadPopup(String flag) {
        this.flag = flag;
    }

    /** The unread items, as the database lists them. */
    protected abstract List<T> load(DBSevice db);

    public void refresh() {
        List<T> items = load(QIhuaAPP.getInstance().dbSevice());
        list = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
    }

    @Override
    public List<T> getDataList() {
        return list;
    }

    @Override
    public void release() {
        list = new ArrayList<T>();
    }

    @Override
    public T getFirstData() {
        List<T> items = list;
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /** Takes the shown item off the popup and opens its detail screen. */
    @Override
    public void switchToDetail(ScreenPopupActivity activity) {
        T first = getFirstData();
        if (first != null) {
            list.remove(first);
            activity.startActivity(new Intent(activity, IntentSkipActivity.class)
                    .putExtra("flag", flag).putExtra("message", first));
        }
    }
}
