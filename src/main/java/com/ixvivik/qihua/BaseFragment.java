/*
 * Base fragment that registers itself for QihuaJni callbacks in onCreate and unregisters in
 * onDetach, and gives subclasses a database handle, handler-forwarded messages, toasts and a
 * loading dialog like BaseActivity's. The dialog and toast helpers do nothing while getActivity()
 * is null, and the open dialog is closed in onDestroyView so it does not outlive the view.
 */
package com.ixvivik.qihua;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;

public class BaseFragment extends Fragment implements CommonCallBack {

    public QihuaJni mQihuaJni;
    public DBSevice mdbSevice;
    private Dialog loadingDialog;
    private AnimationDrawable loading = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; every message goes to the
     * overridable handleMessage, a no-op here.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BaseFragment.this.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate; mQihuaJni and mdbSevice are null before this runs.
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        mQihuaJni.addCallback(this);
        mdbSevice = QIhuaAPP.getInstance().dbSevice();
    }

    @Override
    public void onDestroyView() {
        // The loading dialog is closed here, before the view goes away, rather than in onDestroy.
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Default no-op; subclasses override it to receive results through the callback registered in
     * onCreate, until onDetach removes it.
     */
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String command, String msg, String data) {

    }

    /**
     * @param msg void
     * @Title: handleMessage
     */
    protected void handleMessage(Message msg) {

    }

    @Override
    public void onDetach() {
        // Detach follows onDestroy, so the callback can still fire between onDestroyView and
        // onDetach while no view exists.
        mQihuaJni.removeCallBack(this);
        super.onDetach();

    }

    public void showToast(final String resid) {
        // Unlike BaseActivity.showToast this runs on the calling thread, so it must be called from
        // a thread with a Looper, normally the main one.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), resid, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 默认强制显示等待
     */
    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    /**
     * 从此界面打开进度对话框
     * <p/>
     * 不带监听退出
     *
     * @param loadingStr 显示字符文字
     * @return void 返回类型
     */
    public void showLoadingDialog(String loadingStr) {
        // A detached fragment shows nothing. No back-key listener is set here, so Back can cancel
        // the dialog like any AlertDialog.
        if (getActivity() != null) {
            dismissDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            loadingDialog = builder.create();
            loadingDialog.show();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_dialog_view, null);
            ImageView loading_mark_iv = (ImageView) view.findViewById(R.id.loading_mark_iv);

            TextView textView = (TextView) view.findViewById(R.id.textView1);
            if (TextUtils.isEmpty(loadingStr)) {
                textView.setVisibility(View.GONE);
            }
            textView.setText(loadingStr);
            loading = (AnimationDrawable) loading_mark_iv.getDrawable();
            loadingDialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的后面
            Window dialogWindow = loadingDialog.getWindow();
            loadingDialog.setCanceledOnTouchOutside(false);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // A square of two thirds of the screen width: a 1080-pixel-wide screen gives 720 by
            // 720.
            lp.height = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3; // 高度设置为屏幕宽度的2/3
            lp.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3; // 宽度设置为屏幕宽度的2/3
            dialogWindow.setAttributes(lp);
            loading.start();
            loadingDialog.show();
        }
    }

    /**
     * 从此界面关闭进度对话框
     *
     * @return void 返回类型
     */
    public void dismissDialog() {

        // No-op when no dialog is open; exceptions from stop or dismiss are ignored and leave the
        // fields set.
        if (loadingDialog != null) {
            try {
                loading.stop();
                loadingDialog.dismiss();
                loadingDialog = null;
                loading = null;
            } catch (Exception e) {
            }
        }

    }


    /**
     * usr must not be null. True when any of four pairs has a non-empty number and a nonzero
     * PhoneVisible result: Mobile with 0, Phone1 with 2, Phone2 with 3, Phone3 with 4. Example:
     * only Phone2 filled and channel 3 returning 1 gives true.
     */
    public boolean phoneVisible(UserInfor usr){
       boolean isphonevisible = false;


        boolean shoujiVisivle = false;
        int shouji1 = mQihuaJni.PhoneVisible(usr.UserID, 0);
        if (!TextUtils.isEmpty(usr.Mobile) && shouji1 != 0) {
            shoujiVisivle = true;
        }
        boolean shoujiVisivle2 = false;
        shouji1 = mQihuaJni.PhoneVisible(usr.UserID, 2);
        if (!TextUtils.isEmpty(usr.Phone1) && shouji1 != 0) {
            shoujiVisivle2 = true;
        }
        boolean shoujiVisivle3 = false;
        shouji1 = mQihuaJni.PhoneVisible(usr.UserID, 3);
        if (!TextUtils.isEmpty(usr.Phone2) && shouji1 != 0) {
            shoujiVisivle3 = true;
        }
        boolean shoujiVisivle4 = false;
        shouji1 = mQihuaJni.PhoneVisible(usr.UserID, 4);
        if (!TextUtils.isEmpty(usr.Phone3) && shouji1 != 0) {
            shoujiVisivle4 = true;
        }
        if (shoujiVisivle||shoujiVisivle2||shoujiVisivle3||shoujiVisivle4){
            isphonevisible = true;
        }
        return isphonevisible;

    }
}
