package com.ixvivik.qihua.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;

/**
 * Shown by MyService (so as a system overlay) when a group event arrives while the app is in the
 * foreground: the group was dissolved (100302), the owner removed me (100304), or a user answered
 * my invitation (100306). One dialog is reused; resetView puts the newest event in it.
 */
public class GroupNoticeDialog extends AlertDialog {

    public GroupNoticeDialog(Context context, int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super(context);
        getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setTitle("群组通知");
        setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
        resetView(context, methodid, status, dialogid, arg1, arg2, arg3);
    }

    /** arg1 group account, arg2 group name (100302/100304) or user account (100306), arg3 "1" = agreed. */
    public void resetView(Context context, int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        String message = "";
        switch (methodid) {
            case 100302:
                message = arg2 + "群组已被群主解散";
                break;
            case 100304:
                message = "群主已把我移除群组" + arg2;
                break;
            case 100306:
                ChatGroup group = QIhuaAPP.getInstance().dbSevice().GetChatGroupAccont(arg1);
                UserInfor user = QIhuaAPP.getInstance().dbSevice().getUserInfor(arg2);
                message = ("1".equals(arg3) ? "同意加入群组" : "拒绝加入群组");
                if (group != null && user != null) {
                    message = user.Name + message + group.Groupname;
                }
                break;
            default:
                break;
        }
        setMessage(message);
    }
}
