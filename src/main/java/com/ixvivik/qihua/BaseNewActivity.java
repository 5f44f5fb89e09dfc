/*
 * Base activity that ties each screen to the shared native interface and to the activity stack for
 * exactly its lifetime. onCreate takes the QihuaJni from the application, adds itself as a message
 * callback and pushes itself on the screen stack; onDestroy removes the callback, closes the
 * dialog and pops the stack entry. Resume and pause are reported to the analytics agent. The class
 * holds at most one loading dialog at a time in loadingDialog.
 */
package com.ixvivik.qihua;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity base for screens built in the ViewInit steps: onCreate registers the native callback
 * and the activity stack entry, then runs initViewFromXML, initData, fillView and initListener in
 * that order (so initData may use the views). Also a loading dialog and toasts.
 */
public abstract class BaseNewActivity extends FragmentActivity implements ViewInit, CommonCallBack {

    public QihuaJni mQihuaJni;
    private Dialog loadingDialog;

    /**
     * The Handler is created while the activity is being constructed, so it binds to that thread's
     * looper and posts run there.
     */
    public Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is fetched before the ViewInit steps so that subclasses can already use mQihuaJni
        // in initData and fillView.
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        mQihuaJni.addCallback(this);
        ScreenManager.getScreenManager().pushActivity(this);
        initViewFromXML();
        initData();
        fillView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops native messages from reaching a destroyed screen. Dismissing
        // the dialog next keeps a window that belongs to this activity from outliving it.
        mQihuaJni.removeCallBack(this);
        dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
    }

    /** Native callback; subclasses override what they wait for. */
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String command, String msg, String data) {
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        // Any dialog already on screen is closed first, so repeated calls never stack dialogs or
        // lose the reference to one that is still showing.
        dismissDialog();
        View view = View.inflate(this, R.layout.loading_dialog_view, null);
        ((TextView) view.findViewById(R.id.textView1)).setVisibility(View.GONE);
        Drawable drawable = ((ImageView) view.findViewById(R.id.loading_mark_iv)).getDrawable();
        // The frame animation starts only when the layout's image is an AnimationDrawable; any
        // other drawable is simply shown still.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
        loadingDialog = new Dialog(this);
        // Touches outside the dialog do not close it, so callers are expected to close it through
        // dismissDialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view);
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes a second call do nothing, which lets both showLoadingDialog
            // and onDestroy call it freely.
            loadingDialog = null;
        }
    }
}
