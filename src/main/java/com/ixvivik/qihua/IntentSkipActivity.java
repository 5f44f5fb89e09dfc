/*
 * Invisible activity that a notification tap opens to route the user to the right screen. It
 * clears the badge count, then checks login, open password or gesture auth screens and a running
 * call. A live WebViewActivity can also block leaving before dealData routes on the intent's
 * "flag" extra. Each handler reads a Serializable "message" extra and usually marks the item seen
 * through mQihuaJni.SetSeeInfo. It then starts InformationActivity and the detail screen above it,
 * and the activity finishes itself. ScreenManager is the shared lookup used throughout to find
 * activities that are still alive.
 */
package com.ixvivik.qihua;

import android.app.Activity;
import android.content.Intent;

import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.news.AuditActivity;
import com.ixvivik.qihua.notification.ShortcutBadger;
import com.ixvivik.qihua.remind.RemindActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;
import com.ixvivik.qihua.ui.TongHuaActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;

public class IntentSkipActivity extends BaseNewActivity {

    /**
     * Lets WebViewActivity answer asynchronously whether leaving it is allowed: true continues to
     * dealData, false returns the user to the web view.
     */
    public interface IntentSkipListener{
        void callback(boolean canSkip);
    }

    @Override
    public void initViewFromXML() {
        // Kept hidden so the routing activity never shows on screen while it decides where to go.
        setVisible(false);
        //清空角标
        SharedUtil sharedUtil = new SharedUtil(IntentSkipActivity.this);
        // Both the stored counter under key "notification" and the launcher badge are set to 0, so
        // opening any one notification clears the whole count rather than decrementing it.
        sharedUtil.saveIntValue("notification", 0);
        ShortcutBadger.applyCount(IntentSkipActivity.this, 0);
    }

    /**
     * Opens a news item unless its Revoke equals 1. ApproveFlag exactly 0 sends it to
     * AuditActivity with no seen mark. Null or any other ApproveFlag marks it seen with code 4 and
     * opens WebViewActivity. Both targets receive the same extras.
     */
    public void DataNews(){
        NewsVo mMessage=(NewsVo)getIntent().getSerializableExtra("message");
        if(mMessage!=null){
            if(mMessage==null||mMessage.Revoke!=1){
                String noticetitle="xinwen";
                Intent intent3;
                Class clazz = null;
                // ApproveFlag is boxed, so the null test must come first; unboxing null for the ==
                // 0 comparison would throw.
                if(mMessage.ApproveFlag!=null&&mMessage.ApproveFlag==0){
                    clazz = AuditActivity.class;
                }else{
                    mQihuaJni.SetSeeInfo(4,mMessage.ID);
                    clazz=WebViewActivity.class;
                }


                // InformationActivity is started first with CLEAR_TOP so the detail screen started
                // next sits directly above it, and back navigation from the detail lands there.
                intent3 =new Intent(this,InformationActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
                intent3.putExtra("isNeedShowAuthPage",true);
                intent3.putExtra("from","skip");

                startActivity(intent3);

                startActivity(new Intent(this,clazz)
                        .putExtra("key_intowebviewpage", mMessage.URL)
                        .putExtra("key_webviewpagetitle", mMessage.Subject)
                        .putExtra("key_compytitle",""+mMessage.Type)
                        .putExtra("data",mMessage)
                        .putExtra("titleType",noticetitle));
            }
        }
    }

    @Override
    public void initData() {
        // Without a stored login the notification target is dropped and StartPageActivity opens
        // instead.
        if (!Save.isLogged(getApplicationContext())) {
            Intent intent = new Intent(this, StartPageActivity.class);
            startActivity(intent);
            finish();
        } else{
            final Activity passwordAuth = ScreenManager.getScreenManager().getActivity(PasswordAuthActivity.class);
            final Activity gestureAuth = ScreenManager.getScreenManager().getActivity(GestureAuthActivity.class);
            // If a password or gesture auth screen is already alive, this tap is discarded by
            // finishing at once, leaving the auth screen in front.
            if(passwordAuth!=null||gestureAuth!=null){
                finish();
            }else{
                final Activity activity = ScreenManager.getScreenManager().getActivity(TongHuaActivity.class);
                if(activity != null){
                    // A live TongHuaActivity triggers a confirmation dialog. Confirming calls its
                    // exit() and continues routing, while cancelling finishes without opening
                    // anything.
                    new UIAlertView().show("", "是否挂断网络电话", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean parm) {
                            if (parm) {
                                ((TongHuaActivity)activity).exit();
                                intentSkip();
                            }else{
                                finish();
                            }
                        }
                    }, IntentSkipActivity.this);
                }else {
                    intentSkip();
                }
            }
        }

    }

    /**
     * Gives a live WebViewActivity the chance to veto leaving. On a veto, ScreenNoticeActivity is
     * popped, this activity finishes and WebViewActivity is started again. With no web view alive,
     * routing goes straight to dealData.
     */
    private void intentSkip() {
        Activity  activity = ScreenManager.getScreenManager().getActivity(WebViewActivity.class);
        if (activity != null) {
            ((WebViewActivity) activity).intentSkip(new IntentSkipListener() {
                @Override
                public void callback(boolean canSkip) {
                    if (canSkip) {
                        //处理数据
                        dealData();
                    } else {
                        ScreenManager.getScreenManager().popActivity(ScreenNoticeActivity.class);
                        finish();
                        Intent intent = new Intent(IntentSkipActivity.this, WebViewActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }else{
            dealData();
        }
    }

    /**
     * Clears the stored local notification records, then dispatches on the flag. For example, flag
     * "remind" runs DataRemind and then finishes. A missing or unknown flag only opens
     * InformationActivity. Any exception from a handler is printed and swallowed, and the closing
     * finish runs in every case so this activity does not linger on the stack.
     */
    private void dealData() {
        QIhuaAPP.getInstance().dbSevice().clearQihua_LocalNotication();
        try{
            // equals is called on the literal, so a missing flag (null) falls through the chain to
            // the final else instead of throwing.
            if("news".equals(getIntent().getStringExtra("flag"))){
                DataNews();
                finish();
            }else if("notice".equals(getIntent().getStringExtra("flag"))){
                DataNotice();
                finish();
            }else if("chat".equals(getIntent().getStringExtra("flag"))){
                DataMessage();
                finish();
            }else if("telNotice".equals(getIntent().getStringExtra("flag"))){
                DataTelNotice();
                finish();
            }else if("remind".equals(getIntent().getStringExtra("flag"))){
                DataRemind();
                finish();
            }else if("confSummary".equals(getIntent().getStringExtra("flag"))){
                DataConfSummary();
                finish();
            }else if("appMessage".equals(getIntent().getStringExtra("flag"))){
                DataAppMsg();
                finish();
            }else if("flow".equals(getIntent().getStringExtra("flag"))){
                DataFlow();
                finish();
            }
            else if("approval".equals(getIntent().getStringExtra("flag"))){
                DataApproval();
                finish();
            }
            else {
                Intent intent = new Intent(this, InformationActivity.class);
                intent.putExtra("isNeedShowAuthPage",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
                startActivity(intent);
            }

        }catch(Exception e){e.printStackTrace();}
        finish();
    }

    @Override
    public void initListener() {

    }

    @Override
    public void fillView() {

    }

    /**
     * Marks the approval seen with code 10 and opens ApprovalMsgActivity without passing the
     * message. A null message opens nothing here, though dealData still finishes.
     */
    private void DataApproval() {
        ApproveMsg approveMsg=(ApproveMsg)getIntent().getSerializableExtra("message");
        if(approveMsg!=null){
            mQihuaJni.SetSeeInfo(10, approveMsg.ID);
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);

            Intent approvalmsg=new Intent(this,ApprovalMsgActivity.class);
            startActivity(approvalmsg);

        }
    }

    /**
     * flowtype 1 opens ApplyCarDetailActivity and any other value opens ApplySealDetailActivity.
     * Either one receives only the flow ID under "flowId".
     */
    private void DataFlow() {
        YqflowInfo yqflowInfo =(YqflowInfo)getIntent().getSerializableExtra("message");
        if(yqflowInfo!=null){
            mQihuaJni.SetSeeInfo(10,yqflowInfo.ID);
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);

            Intent i=null;
            if(yqflowInfo.flowtype==1){
                i=new Intent(this, ApplyCarDetailActivity.class);
            }else {
                i=new Intent(this, ApplySealDetailActivity.class);
            }
            i.putExtra("flowId",yqflowInfo.ID);
            startActivity(i);

        }
    }

    /**
     * The seen mark uses the lowercase id field with code 9. The whole object goes to the web view
     * with titleType "confSummary".
     */
    private void DataConfSummary() {
        ConfNoticeSummary confNoticeSummary =(ConfNoticeSummary)getIntent().getSerializableExtra("message");
        if(confNoticeSummary!=null){
            mQihuaJni.SetSeeInfo(9,confNoticeSummary.id);
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
            Intent i=new Intent(this, WebViewActivity.class);
            i.putExtra("key_intowebviewpage",confNoticeSummary.URL);
            i.putExtra("data",confNoticeSummary);
            i.putExtra("titleType","confSummary");
            startActivity(i);

        }
    }

    /**
     * servtype 4 opens the ExtData URL in the web view with titleType "CNLEAVE". Types 5 and 6
     * look up the related Notice by relationid in the local db and hand it to
     * switchToNoticeWebView. Any other servtype leaves only InformationActivity open after the
     * seen mark with code 7.
     */
    private void DataAppMsg() {
        AppMessage appMessage=(AppMessage)getIntent().getSerializableExtra("message");
        if(appMessage!=null){
            mQihuaJni.SetSeeInfo(7, appMessage.ID);
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
            Intent i;
            switch(appMessage.servtype){
                case 4:
                    i=new Intent(this, WebViewActivity.class);
                    i.putExtra("key_intowebviewpage",appMessage.ExtData);
                    i.putExtra("key_webviewpagetitle","请假记录");
                    i.putExtra("data",appMessage);
                    i.putExtra("titleType","CNLEAVE");
                    startActivity(i);
                    break;
                case 5:
                case 6:
                    Notice n= QIhuaAPP.getInstance().dbSevice().getNoticeByServId(appMessage.relationid);
                    switchToNoticeWebView(n);
                    break;
            }

        }
    }

    /**
     * Marks a notice seen with code 1 and opens it in WebViewActivity with titleType "tongzhi". A
     * null notice, such as a failed db lookup, opens nothing. So does a notice whose Revoke is the
     * string "1".
     */
    public void switchToNoticeWebView(Notice notice){
        //更新通知的用户的查看状态
        if(notice!=null&&(notice.Revoke==null||!notice.Revoke.equals("1"))){
            mQihuaJni.SetSeeInfo(1, notice.ID);
            Intent in=new Intent(this, WebViewActivity.class);
            in.putExtra("key_intowebviewpage",notice.URL)
                    .putExtra("key_webviewpagetitle", notice.Subject)
                    .putExtra("key_compytitle",""+notice.Type)
                    .putExtra("data",notice)
                    .putExtra("titleType","tongzhi");
            startActivity(in);
        }
    }

    /**
     * A null message, or a group message without a ChatGroup extra, only opens
     * InformationActivity. totype 0 opens a one-to-one chat with userInfor under "User", and
     * totype 1 opens a group chat with the ChatGroup extra. Other totype values open nothing, and
     * no seen mark is sent on any path here.
     */
    private void DataMessage() {
        Message mMessage=(Message)getIntent().getSerializableExtra("message");
        if(mMessage==null){
            Intent intent = new Intent(this,InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
        }else if(mMessage.totype==0){
            Intent intent = new Intent(this,InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);

            Intent in=new Intent(this,ChatMessageAcivity.class);
            // CLEAR_TOP removes any activities above an existing ChatMessageAcivity in the task,
            // so chats opened from repeated notifications do not pile up.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            in.putExtra("User", mMessage.userInfor);
            startActivity(in);
        }else if(mMessage.totype==1) {
            ChatGroup mGroup = (ChatGroup)getIntent().getSerializableExtra("ChatGroup");
            if(mGroup==null){
                Intent intent = new Intent(this,InformationActivity.class);
                intent.putExtra("isNeedShowAuthPage",true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
                startActivity(intent);
            }else {
                MLog.i("mmm", "group = " + mGroup);
                MLog.i("mmm", "group = " + mGroup.GroupAccount);

                    Intent intent = new Intent(this,InformationActivity.class);
                    intent.putExtra("isNeedShowAuthPage",true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
                    startActivity(intent);
                    Intent in=new Intent(this,ChatMessageAcivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.putExtra("ChatGroup", mGroup);
                    startActivity(in);
            }
        }
    }

    /**
     * RemindType 1 opens RemindActivity. RemindType 5 treats NotifyId as a phone notice id and
     * marks it seen with code 5. It opens the locally stored TelNotice when one exists with a
     * nonzero ID, otherwise RemindActivity. Other types look up a Notice by NotifyId and open it
     * in the web view, with the same RemindActivity fallback.
     */
    private void DataRemind() {
        Recvremind remind=(Recvremind)getIntent().getSerializableExtra("message");
        if(remind!=null){
            mQihuaJni.SetSeeInfo(6, remind.ID);
            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
            // The reminder itself is marked seen with code 6 before branching, so every non-null
            // reminder path sends that mark even when only the fallback screen opens.
            if(remind.RemindType==1){
                Intent i=new Intent(this,RemindActivity.class);
                startActivity(i);
            }else if(remind.RemindType==5){
                TelNotice tel= QIhuaAPP.getInstance().dbSevice().getTelNoticeByServId(remind.NotifyId);
                mQihuaJni.SetSeeInfo(5, remind.NotifyId);
                if(tel==null||tel.ID==0){
                    Intent i=new Intent(this,RemindActivity.class);
                    startActivity(i);
                }else {
                    Intent i=new Intent(this,TelNoticeDetailActivity.class);
                    i.putExtra("TelNotice", tel);
                    startActivity(i);
                }
            }else {
                Notice n= QIhuaAPP.getInstance().dbSevice().getNoticeByServId(remind.NotifyId);
                // Notice.ID is boxed, so the null test must precede the comparison with 0 to avoid
                // unboxing null.
                if(n==null||n.ID==null||n.ID==0){
                    Intent i=new Intent(this,RemindActivity.class);
                    startActivity(i);
                }else {
                    startActivity(new Intent(this,WebViewActivity.class)
                            .putExtra("key_intowebviewpage",n.URL)
                            .putExtra("key_webviewpagetitle", n.Subject)
                            .putExtra("key_compytitle",""+n.Type)
                            .putExtra("data",n)
                            .putExtra("titleType","tongzhi"));
                }
            }

        }
    }

    /**
     * Marks the phone notice seen with code 5 and passes the whole object to
     * TelNoticeDetailActivity under "TelNotice".
     */
    private void DataTelNotice() {
        TelNotice notice=(TelNotice)getIntent().getSerializableExtra("message");
        if(notice!=null){
            mQihuaJni.SetSeeInfo(5, notice.ID);
            Intent intent = new Intent(this, InformationActivity.class);

            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
            Intent i=new Intent(this,TelNoticeDetailActivity.class);
            i.putExtra("TelNotice", notice);
            startActivity(i);

        }
    }

    /**
     * Type is a numeric string. 0 gives seen code 2 and titleType "gonggao", and 1 gives code 3
     * with "diaocha". 2 gives code 8 when subtype is 1, otherwise code 1, with "tongzhi". Any
     * other number sends no mark and leaves titleType empty but still opens the web view. A
     * non-numeric or null Type makes parseInt throw, which dealData catches, so nothing opens.
     */
    private void DataNotice() {
        String noticetitle="";
        Notice mMessage=(Notice)getIntent().getSerializableExtra("message");
        if(mMessage!=null){
            switch (Integer.parseInt(mMessage.Type)) {
                case 0:
                    mQihuaJni.SetSeeInfo(2, mMessage.ID);
                    noticetitle="gonggao";
                    break;
                case 1:
                    mQihuaJni.SetSeeInfo(3, mMessage.ID);
                    noticetitle="diaocha";
                    break;
                case 2:
                    if(mMessage.subtype==1){
                        mQihuaJni.SetSeeInfo(8, mMessage.ID);
                    }else{
                        mQihuaJni.SetSeeInfo(1, mMessage.ID);
                    }
                    noticetitle="tongzhi";
                    break;
            }



            Intent intent = new Intent(this, InformationActivity.class);
            intent.putExtra("isNeedShowAuthPage",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//如果该Activity在栈中已经启动,则之上的activity都会出栈 然后销毁
            startActivity(intent);
            startActivity(new Intent(this,WebViewActivity.class)
                    .putExtra("key_intowebviewpage",mMessage.URL)
                    .putExtra("key_webviewpagetitle", mMessage.Subject)
                    .putExtra("key_compytitle",""+mMessage.Type)
                    .putExtra("data",mMessage)
                    .putExtra("titleType",noticetitle));

        }
    }

}
