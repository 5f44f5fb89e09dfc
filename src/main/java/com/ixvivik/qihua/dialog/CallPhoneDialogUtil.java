/*
 * Keeps a Context from construction and a listener set afterwards; each of the listener's two
 * callbacks receives the position of the call-record entry being acted on.
 */
package com.ixvivik.qihua.dialog;

import android.content.Context;

/**
 * 通话记录的操作对话框；删除、加入常用由监听者处理
 */
public class CallPhoneDialogUtil {
    private Context mContext;
    private DoialogUtilListener mDoialogUtilListener;

    public CallPhoneDialogUtil(Context context) {
        this.mContext = context;
    }

    public void setmDoialogUtilListener(DoialogUtilListener listener) {
        this.mDoialogUtilListener = listener;
    }

    public interface DoialogUtilListener {
        void deletData(int position);

        void addOftenData(int position);
    }
}
