package com.ixvivik.qihua.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Tells the user that a permission (e.g. "相机和视频") is missing, with a button to the app's
 * system settings page where it can be turned on.
 */
public class PermissionSetDialog extends AlertDialog {

    public PermissionSetDialog(final Context context, String what) {
        super(context);
        setTitle("权限提示");
        setMessage("无法使用" + what + "，请在手机的应用权限管理中打开" + what + "权限");
        setButton(BUTTON_POSITIVE, "去设置", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    /** For showing from a service: the window becomes a system overlay. */
    public void setSystemAlertType() {
        getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
}
