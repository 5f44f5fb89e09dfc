/*
 * Base activity that every screen in the app extends to share lifecycle wiring, a loading dialog,
 * touch handling and member-picker launchers. onCreate registers the activity as a QihuaJni
 * callback, pushes it onto ScreenManager and attaches a swipe-back layout; onDestroy removes the
 * callback, closes any open dialog and pops the activity again. onResume and onPause report to
 * analytics and drive the SafeAuthUtil auth page, guarded by the checkAuth and checkNotice flags.
 * The two add-member methods read the database on a worker thread behind the loading dialog, then
 * return to the UI thread to dismiss it and start a picker with the preselected IDs.
 */
package com.ixvivik.qihua;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.choose.activity.ChatGroup_choose;
import com.ixvivik.qihua.choose.activity.ConferenceCall;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.SwipeBackLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

//Activity 基类，提供统一的回调、加载对话框等方法
public class BaseActivity extends FragmentActivity implements CommonCallBack {

    /**
     * Taken from QIhuaAPP in onCreate and shared across screens; it is null until onCreate runs,
     * so subclasses must not use it earlier.
     */
    public QihuaJni mQihuaJni;
    /**
     * Database access from QIhuaAPP, also assigned in onCreate and read by the worker threads of
     * the add-member methods.
     */
    public DBSevice dbSevice;
    public SwipeBackLayout swipeBackLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The callback registered here is removed in onDestroy; InitJni is given the application
        // context rather than the activity and runs once for each activity created.
        mQihuaJni = QIhuaAPP.getInstance().getQIhuaJni();
        mQihuaJni.addCallback(this);
        mQihuaJni.InitJni(getApplicationContext());
        dbSevice = QIhuaAPP.getInstance().dbSevice();
        // Paired with popActivity in onDestroy.
        ScreenManager.getScreenManager().pushActivity(this);
        super.onCreate(savedInstanceState);
        //activity 切换动画
        overridePendingTransition(R.anim.activity_ani_enter, 0);
        //背景透明，可以看到的顶层窗口
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        //取消背景窗口绘制
        getWindow().getDecorView().setBackgroundDrawable(null);
        swipeBackLayout= (SwipeBackLayout) LayoutInflater.from(this).inflate(R.layout.base,null);
        swipeBackLayout.attachToActivity(this);
    }
    //设置手势返回是否可用
    public void setSwipeBackEnable(boolean b) {
        // Only valid after onCreate, because swipeBackLayout is assigned there and is null before.
        swipeBackLayout.setEnableGesture(b);
    }
    /**
     * Only sets the exit animation and does not call super, so this method does not close the
     * activity itself; the hardware Back key is consumed earlier by onKeyDown, which calls finish.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(0,R.anim.activity_ani_exist);
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish(), so every finish, including the one
        // from onKeyDown, leaves with activity_ani_exist.
        super.finish();
        //结束的activity切换动画
        overridePendingTransition(0, R.anim.activity_ani_exist);
    }

    /**
     * 默认强制显示等待
     */
    public void showLoadingDialog() {
        // Empty text hides the label, so only the animation shows.
        showLoadingDialog("");
    }

    /**
     * 用于对话框中强制显示等待
     *
     * @param loadingStr  显示字符文字
     * @param withListener 是否拦截返回键并禁止取消
     * @return void        返回类型
     */
    public void showLoadingDialogWithListener(String loadingStr, boolean withListener) {
        // Any open dialog is closed first, so loadingDialog and loading always describe a single
        // dialog.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With withListener true the dialog cannot be cancelled and keylistener swallows Back, so
        // only dismissDialog closes it; otherwise Back cancels it like a normal AlertDialog.
        if (withListener) {
            builder.setOnKeyListener(keylistener).setCancelable(false);
        }
        loadingDialog = builder.create();
        loadingDialog.show();
        View view = LayoutInflater.from(this).inflate(R.layout.loading_dialog_view, null);
        ImageView loading_mark_iv = (ImageView) view.findViewById(R.id.loading_mark_iv);

        TextView textView = (TextView) view.findViewById(R.id.textView1);
        // The text is still set when hidden; an empty or null string only changes visibility.
        if (TextUtils.isEmpty(loadingStr)) {
            textView.setVisibility(View.GONE);
        }
        textView.setText(loadingStr);
        // The layout's ImageView drawable must be an AnimationDrawable or this cast fails; it is
        // kept so dismissDialog can stop it.
        loading = (AnimationDrawable) loading_mark_iv.getDrawable();
        loadingDialog.setContentView(view);// 自定义布局应该在这里添加，要在dialog.show()的后面
        Window dialogWindow = loadingDialog.getWindow();
        loadingDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Both sides use the screen width, giving a square: on a 1080-pixel-wide screen, 1080 * 2
        // / 3 = 720, so the dialog is 720 by 720 pixels.
        lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3; // 高度设置为屏幕宽度的2/3
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3; // 宽度设置为屏幕宽度的2/3
        dialogWindow.setAttributes(lp);
        loading.start();
        loadingDialog.show();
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
        showLoadingDialogWithListener(loadingStr, false);
    }

    /**
     * 从此界面关闭进度对话框
     *
     * @return void 返回类型
     */
    public void dismissDialog() {
        // A null dialog makes this a no-op, so it can be called freely, as
        // showLoadingDialogWithListener and onDestroy do.
        if (loadingDialog != null) {
            // Exceptions from stop or dismiss are swallowed; if one is thrown the fields are not
            // cleared and the next call tries again.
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
     * Turning this off before onResume skips the unread-notice check there; it stays off until set
     * again.
     */
    public void checkNotice(boolean b) {
        this.checkNotice = b;
    }
    /**
     * When false, onResume does not register this page with SafeAuthUtil.
     */
    public void checkAuth(boolean b) {
        this.checkAuth = b;
    }
    @Override
    protected void onResume() {
        // Analytics session and error reporting start on every resume and are paired with
        // MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onError(this);
        if (checkAuth)
            SafeAuthUtil.getInstance().registerSafeAuthPage(this);
        // Unread notices are checked only when both this flag and SafeAuthUtil.authPageEnable()
        // are true.
        if (checkNotice&&SafeAuthUtil.authPageEnable())
            ScreenPopupManager.getInstance().checkUnreadNotice();
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
           // After super.onPause, if the top task's top activity belongs to another package, the
           // app counts as backgrounded and SafeAuthUtil is told to show its auth page next time.
           if (!isRunningForeground()){
               SafeAuthUtil.getInstance().setIsNeedShowAuthPage(true);
           }
    }
    public boolean isRunningForeground (){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the single most recent task and compares its top activity's package with this
        // app's; true means this app is on top.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) { return true; }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes onCreate's registrations after super.onDestroy.
        mQihuaJni.removeCallBack(this);
        dismissDialog();
        ScreenManager.getScreenManager().popActivity(this);
    }

    /**
     * Default no-op; subclasses override it to receive results through the QihuaJni callback
     * registered in onCreate.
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

    /**
     * @param
     * @return void
     * @Title: showToast
     * @Description: 通过字符串显示提示Toast
     */
    public void showToast(final String resid) {
        // Posting through runOnUiThread lets worker threads, such as the one in
        // showMeetingAddMemberView, show toasts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, resid, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Set together when a loading dialog is shown and cleared together by dismissDialog.
     */
    private Dialog loadingDialog;
    private AnimationDrawable loading = null;
    /**
     * Both flags default to true and are read in onResume; checkNotice(boolean) and
     * checkAuth(boolean) change them.
     */
    protected boolean checkNotice = true;
    protected boolean checkAuth = true;

    /**
     * Bound to the looper of the thread that constructs the activity, the main thread for
     * framework-created activities; every message is forwarded to the overridable handleMessage, a
     * no-op here.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returns true for Back events with repeat count 0, which covers both press and
            // release, so the first Back does not reach the dialog; other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { // 拦截返回键
                return true;
            }
            return false;
        }
    };

    /**
     * 开启群聊添加成员界面
     *
     * @param context
     * @param inviteType 邀请类型
     * @param groupaccount
     * @param groupName
     */
    public void showChatGroupAddMemberView(Context context, int inviteType, final String groupaccount,
                                           String groupName)

    {

        final String userAccount = QIhuaAPP.getUserAccount(BaseActivity.this);
        showLoadingDialog("请稍后...");
        // The database lookups run on a new thread while the loading dialog is shown.
        new Thread() {

            @Override
            public void run() {
                ArrayList<String> memberIdArray = new ArrayList<String>();
                // Builds the preselected user IDs: type 0 the current user; type 1 the current
                // user plus the contact whose account is groupaccount, the contact only if the
                // current user was found; type 2 every user ID of the group found by groupaccount.
                // Other types leave the list empty.
                switch (inviteType) {
                    case 0:
                    {
                        UserInfor userInfor = dbSevice.getUserInfor(userAccount);
                        if (userInfor != null) {
                            memberIdArray.add(userInfor.UserID + "");
                        }
                    }
                    break;
                    case 1: {
                        UserInfor userInfor = dbSevice.getUserInfor(userAccount);
                        if (userInfor != null) {
                            memberIdArray.add(userInfor.UserID + "");
                            UserInfor tocontact = dbSevice.getUserInfor(groupaccount);
                            if (tocontact != null) {
                                memberIdArray.add(tocontact.UserID + "");
                            }
                        }
                    }
                    break;
                    case 2: {
                        ChatGroup group = dbSevice.GetChatGroupAccont(groupaccount);
                        ArrayList<String> chatGroupmemberArray = dbSevice.GetUserIdInChatGroup(group.GroupID);
                        memberIdArray.addAll(chatGroupmemberArray);
                    }
                    break;
                    default:
                        break;
                }


                // Back on the UI thread the dialog is dismissed before any picker starts; for an
                // unknown type nothing is started.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ChatGroup_choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            case 0:
                                startActivity(intent);
                                break;
                            case 1:
                                // Request codes 1002 for type 1 and 1001 for type 2 let
                                // onActivityResult tell the two flows apart.
                                startActivityForResult(intent, 1002);
                                break;
                            case 2:
                                // The group is looked up again on the UI thread so it can travel
                                // as the chatGroup extra.
                                ChatGroup group = dbSevice.GetChatGroupAccont(groupaccount);
                                intent.putExtra("chatGroup", group);
                                startActivityForResult(intent, 1001);
                                break;
                        }

                    }
                });

            }
        }.start();

    }


    /**
     * inviteType 0 preselects the current user, and with arrayList (a call's parties) those people
     * too, read as type 2 reads them; it starts without a result. Type 2 sorts arrayList and starts
     * with resultcode as the request code. Other values start nothing.
     */
    public void showMeetingAddMemberView(final Context context, final int inviteType, final int resultcode,
                                         final ArrayList<SelectMeetingPerson> arrayList)

    {
        final String useraccount = QIhuaAPP.getUserAccount(BaseActivity.this);
        showLoadingDialog("请稍后...");
        // The worker fills two lists: memberIdArray with user IDs of in-company entries and
        // personArray with the accounts of entries whose isincompany is nonzero.
        new Thread() {

            @Override
            public void run() {
                ArrayList<String> memberIdArray = new ArrayList<String>();
                ArrayList<String> personArray = new ArrayList<String>();

                switch (inviteType) {
                    // Type 0 with a null arrayList stops after adding the current user; otherwise
                    // it falls through into case 2.
                    case 0:
                    {
                        UserInfor userInfor = dbSevice.getUserInfor(useraccount);
                        if (userInfor != null) {
                            memberIdArray.add(userInfor.UserID + "");
                        }
                    }
                    if (arrayList == null) break; // a call's parties are read as type 2 reads them
                    case 2: {
                        for (SelectMeetingPerson p : arrayList) {
                            // Only entries with isincompany 0 are looked up in the database;
                            // accounts not found there are skipped without a toast.
                            if (p.isincompany == 0) {
                                UserInfor userInfor = dbSevice.getUserInfor(p.Account);
                                if (userInfor == null) continue;

                                int shouji1 = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
                                int shouji2 = mQihuaJni.PhoneVisible(userInfor.UserID, 2);
                                int bangongdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, 3);
                                int jiatingdianhua = mQihuaJni.PhoneVisible(userInfor.UserID, 4);

                                // An entry is kept only if SeeFlag is not 0 and at least one of
                                // the four PhoneVisible results is nonzero; for example SeeFlag 1
                                // with results 0, 0, 1, 0 is kept, while SeeFlag 1 with all four 0
                                // gets the contact toast and is dropped. Each dropped entry shows
                                // its own toast.
                                if (userInfor.SeeFlag == 0) {
                                    showToast("用户不可见");
                                } else if (shouji1 == 0 && shouji2 == 0 && bangongdianhua == 0 && jiatingdianhua == 0) {
                                    showToast("用户联系方式不可见");
                                } else {
                                    memberIdArray.add(userInfor.UserID + "");
                                }
                            } else {
                                personArray.add(p.Account);
                            }

                        }
                        break;
                    }
                    default:
                        break;
                }


                // Both lists are sent even when empty.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        Intent intent = new Intent(context, ConferenceCall.class);
                        intent.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        intent.putExtra("type", inviteType);
                        switch (inviteType) {
                            case 0:
                                startActivity(intent);
                                break;
                            case 2:
                                startActivityForResult(intent, resultcode);
                                break;
                        }

                    }
                });

            }
        }.start();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and finish runs directly, so onBackPressed is not reached from the
        // hardware key; other keys use the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Off by default; when on, dispatchTouchEvent hides the soft keyboard for touches outside the
     * focused EditText.
     */
    private boolean hideInputOnTouchOutside = false;

    /**
     * 使用一个开关来控制是否启用点击空白区域隐藏输入法的功能
     *
     * @param flag
     */
    public void sethideInputOnTouchOutside(boolean flag) {
        this.hideInputOnTouchOutside = flag;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden first when isShouldHideInput says so, and the
        // event still goes through normal dispatch, so the touched view receives it too.
        if (hideInputOnTouchOutside) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                if (isShouldHideInput(v, ev)) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
                return super.dispatchTouchEvent(ev);
            }
            // 必不可少，否则所有的组件都不会有TouchEvent了
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        } else {
            // With the feature off, exceptions thrown during dispatch are printed and the touch is
            // reported as unhandled by returning false.
            try {
                return super.dispatchTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds.
     * Example: an EditText at (100, 300) sized 400 by 80 spans x 100 to 500 and y 300 to 380; a
     * touch at (250, 340) keeps the keyboard, a touch at (250, 500) hides it. The comparisons are
     * strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        boolean isShouldHideInput = false;
        if (v != null && (v instanceof EditText)) {
            isShouldHideInput = true;
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                isShouldHideInput = false;
            }
        }
        return isShouldHideInput;
    }


    /**
     * userInfor must not be null. Only Mobile with PhoneVisible channel 0 and Phone1 with channel
     * 2 are checked; the result is true if either number is non-empty and its channel result is
     * nonzero. Example: empty Mobile, non-empty Phone1 and a result of 1 for channel 2 gives true.
     */
    public boolean phoneVisible(UserInfor userInfor){
        boolean isVisible = false;
        boolean shoujiVisivle1 = false;
        int shouji = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
        if (!TextUtils.isEmpty(userInfor.Mobile) && shouji != 0) {
            shoujiVisivle1 = true;
        }
        boolean shoujiVisivle2 = false;
        shouji = mQihuaJni.PhoneVisible(userInfor.UserID, 2);
        if (!TextUtils.isEmpty(userInfor.Phone1) && shouji != 0) {
            shoujiVisivle2 = true;
        }
        if (shoujiVisivle1||shoujiVisivle2){
            isVisible = true;
        }
        return isVisible;
    }
}
