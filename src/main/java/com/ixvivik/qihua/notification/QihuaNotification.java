/*
 * Turns incoming broadcasts into local notification records and Android tray notifications.
 * onReceive hands the intent to checkNotification, which reads the type extra and routes it to a
 * case method. Each case method loads the referenced row through DBSevice, drops it when missing,
 * seen or sent by the current user, saves a MessageNotice summary to the local notification table,
 * may refresh a screen popup, and then calls a send method. The send methods call
 * showScreenActivity and then configNotification, while chat messages go through notifiyManager
 * instead. Both builders raise a badge counter stored in SharedUtil under the key "notification",
 * and may ring or vibrate depending on settings read from QihuaJni.
 */
package com.ixvivik.qihua.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixvivik.qihua.IntentSkipActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.MessageNotice;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.notification.empl.XiaomiHomeBadger;
import com.ixvivik.qihua.screenpopup.ScreenPopupManager;
import com.ixvivik.qihua.ui.ScreenNoticeActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.SharedUtil;
import com.ixvivik.qihua.utils.StringUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Receiver for NOTIFI_ACTION and NOTIFI_GROUPNOTICE_ACTION. Each instance caches its own QihuaJni
 * and DBSevice on first use, while the MediaPlayer is static and shared by all instances.
 */
public class QihuaNotification extends BroadcastReceiver {

    /**
     * Action of the main broadcast; its type extra selects the handler in checkNotification.
     */
    public static final String NOTIFI_ACTION = "com.ixvivik.qihua.norification.receiver";
    /**
     * Action for group notice broadcasts, whose msg extra becomes the notification text.
     */
    public static final String NOTIFI_GROUPNOTICE_ACTION = "com.ixvivik.qihua.norification.groupnotice_receiver";
    public int number = 0;
    /**
     * Holds the type value last read by checkNotification.
     */
    public int type = 0;
    public QihuaJni qihuaJni;
    private DBSevice dbSevice;
    /**
     * Static, so one player is created once and every instance reuses it for the tone.
     */
    private static MediaPlayer mMediaPlayer = null;

    /**
     * Created when the receiver is constructed, so it posts to that thread's Looper.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The new thread only posts the work. checkNotification itself runs on the handler's
        // thread, not on this one, so onReceive returns at once.
        new Thread(){
            public void run(){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkNotification(intent);
                    }
                });
                super.run();
            }
        }.start();
    }

    /**
     * The application context is used, so every startActivity from here needs
     * FLAG_ACTIVITY_NEW_TASK. The intent must carry an action: NOTIFI_ACTION or NOTIFI_GROUPNOTICE_ACTION.
     */
    private void checkNotification(Intent intent){
        Context context = QIhuaAPP.getInstance();
        // An action that matches neither constant falls through both branches, and nothing is
        // shown.
        if (intent.getAction().equals(NOTIFI_ACTION)) {
            int id = intent.getIntExtra("ID", -1);
            // Unknown types fall through the switch and do nothing. ID is read only for type 1
            // (type 2 names its message by msg_id). The other types carry their id inside arg3.
            type = intent.getIntExtra("type", 0);
            String arg3 = intent.getStringExtra("arg3");
            switch (type) {
                case 1: //单聊推送
                    case1(context, id, arg3);
                    break;
                case 2: // offline messages: the newest one notifies
                    // Type 2 reuses the single-chat path, taking its id from msg_id instead of ID.
                    // A missing msg_id gives -1, which is passed on as the lookup key.
                    case1(context, intent.getIntExtra("msg_id", -1), arg3);
                    break;
                case 9:
                    caseAppMsg(context, arg3);
                    break;
                case 13:
                    caseApproval(context, arg3);
                    break;
                case 7: //电话通知
                    caseTelNotice(context, arg3);
                    break;
                case 8: //Remind
                    caseRemind(context, arg3);
                    break;
                case 10086: //协同办公(公告，会议通知，通知)
                    case10086(context, arg3);
                    break;
                case 10087: //新闻
                    case10087(context, arg3);
                    break;
                case 11: //会议纪要
                    caseCNSummary(context, arg3);
                    break;
                case 12: //用章申请，车辆申请
                    caseFlow(context, arg3);
                    break;
            }
        } else if (intent.getAction().equals(NOTIFI_GROUPNOTICE_ACTION)) {
            // The id is the action string's hash, a fixed number, so each new group notice
            // replaces the previous one in the tray. The null object leaves the message extra
            // empty.
            configNotification(context, NOTIFI_GROUPNOTICE_ACTION.hashCode(), "讨论组", intent.getStringExtra("msg"), "groupNotice", null);
        }
    }

    // 审批消息
    private void caseApproval(Context context, String arg3) {
        // A null or empty arg3 carries no id, so nothing is stored or shown.
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        // Unlike the other typed cases, arg3 here is the plain decimal id, not an encoded
        // argument. A non-numeric value throws NumberFormatException out of this method.
        int noticeid = Integer.parseInt(arg3);

        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        ApproveMsg appMessage = dbSevice.getApprovalMsg(noticeid);
        if (appMessage != null) {
            MessageNotice savenotice = new MessageNotice();
            savenotice.msgid = noticeid;
            savenotice.senduser = appMessage.fromuser + "";
            // The subject uses the same text as the notification. It is empty when servtype is
            // unknown or the flow row is missing, and the record is still saved.
            savenotice.subject = getApprovalMsgContent(appMessage);
            savenotice.type = 13; // 审批消息type为13
            savenotice.senddate = appMessage.msgtime;
            if (dbSevice == null) {
                dbSevice = getDbSevice(context);
            }
            dbSevice.instertToQihua_LocalNotication(savenotice);

            // Popup 1005 is refreshed only when the saved locked flag is false. The call's boolean
            // result leads nowhere.
            boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
            if (!isScreenLock) {
                if (ScreenPopupManager.getInstance().notifyDataSetChanged(1005)) {
                }
            }
            // sendApproval decides separately whether a tray notification appears.
            sendApproval(context, appMessage);
        }
    }

    private void sendApproval(Context context, ApproveMsg appMessage) {
        // The broadcast and the lock-screen activity run even when State is not 0 and no
        // notification follows.
        showScreenActivity(context);
        String title = "审批事项";
        String content = "";
        // Only State 0 items with recognised content notify. The ApproveMsg ID is the notification
        // id, so a later update for the same item replaces the earlier entry.
        if (appMessage.State == 0) {
            content = getApprovalMsgContent(appMessage);
            if (!TextUtils.isEmpty(content)) {
                String notiFlag = "approval";
                configNotification(context, appMessage.ID, title, content, notiFlag, appMessage);
            }
        }
    }

    /**
     * Maps servtype to fixed text. Type 1 gives news and 2 gives meeting leave. Type 3 looks up
     * the flow by ServID and uses flowtype 2 for seal and 1 for vehicle. Any other case yields an
     * empty string. This method reads dbSevice, which caseApproval sets before either call.
     */
    private String getApprovalMsgContent(ApproveMsg appMessage) {
        String content = "";
        if (appMessage.servtype == 1) {
            content = "[新闻审批] 您有新闻资讯待审批";
        } else if (appMessage.servtype == 2) {
            content = "[会议请假] 您有会议请假待审批";
        } else if (appMessage.servtype == 3) {
            YqflowInfo flowinfo = dbSevice.getFlowInfoBySerID(appMessage.ServID);
            if (flowinfo != null) {
                if (flowinfo.flowtype == 2) {
                    content = "[用章申请] 您有用章申请待审批";
                } else if (flowinfo.flowtype == 1) {
                    content = "[车辆申请] 您有车辆申请待审批";
                }
            }
        }
        return content;
    }

    // 用章申请，车辆申请
    private void caseFlow(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        // arg3 is an encoded argument string, and DecodeArgument returns the value stored under
        // key "id".
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // Integer.valueOf here and the later parseInt read the same string, so a non-numeric id
        // throws before any lookup.
        YqflowInfo flowinfo = dbSevice.getFlowInfoByID(Integer.valueOf(noticeID_str));

        if (flowinfo != null) {
            int noticeid = Integer.parseInt(noticeID_str);
            MessageNotice savenotice = new MessageNotice();
            savenotice.msgid = noticeid;
            savenotice.senduser = flowinfo.sendUser + "";
            // prompttext is used when it is non-empty, otherwise reason. sendFlow picks the
            // notification text the same way.
            savenotice.subject = TextUtils.isEmpty(flowinfo.prompttext) ? flowinfo.reason : flowinfo.prompttext;
            savenotice.type = 12; // 用章,车辆申请类型type为12
            savenotice.senddate = flowinfo.updatetime;
            if (dbSevice == null) {
                dbSevice = getDbSevice(context);
            }
            dbSevice.instertToQihua_LocalNotication(savenotice);
            // 弹出Activity
            sendFlow(context, flowinfo);
        }
    }

    /**
     * Public entry that shows a flow notice directly. The case methods store the record first and
     * then call these send methods.
     */
    public void sendFlow(Context context, YqflowInfo notice) {
        showScreenActivity(context);
        String title = "办事申请";
        String content = TextUtils.isEmpty(notice.prompttext) ? notice.reason : notice.prompttext;
        final String notiFlag = "flow";
        // notice.ID keys both the notification and its PendingIntent. configNotification casts the
        // YqflowInfo to Serializable and attaches it as the message extra for IntentSkipActivity.
        configNotification(context, notice.ID, title, content, notiFlag, notice);
    }

    // 协同会议
    private void caseAppMsg(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        int noticeid = Integer.parseInt(arg3);

        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        AppMessage appMessage = dbSevice.getAppMessageById(noticeid);
        // Only servtypes 4, 5 and 6 that are not yet seen pass this check. Any other case stores
        // nothing.
        if (appMessage == null || (appMessage.servtype != 4 && appMessage.servtype != 5 && appMessage.servtype != 6) || appMessage.SeeFlag == 1) {
            return;
        }
        String content = "";
        // The switch covers exactly the three servtypes the guard lets through, so content is
        // never left empty here.
        switch (appMessage.servtype) {
            case 4:
                content = "[会议]" + "您有请假申请待审批。";
                break;
            case 5:
                content = "[会议]" + "您的请假申请已批准。";
                break;
            case 6:
                content = "[会议]" + "您的请假申请未批准。";
                break;
        }

        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = "";
        savenotice.subject = content;
        // The local record's type is the servtype itself (4, 5 or 6), not a fixed code.
        savenotice.type = appMessage.servtype;
        savenotice.senddate = appMessage.msgtime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        dbSevice.instertToQihua_LocalNotication(savenotice);

        sendAppMsg(context, appMessage);
    }

    public void sendAppMsg(Context context, AppMessage appMessage) {
        showScreenActivity(context);
        // For example, msgdesc X gives the title [会议]-X. The content drops the [会议] prefix that
        // the stored subject carries.
        String title = "[会议]" + "-" + appMessage.msgdesc;
        String content = "";
        final String notiFlag = "appMessage";
        switch (appMessage.servtype) {
            case 4:
                content = "您有请假申请待审批。";
                break;
            case 5:
                content = "您的请假申请已批准。";
                break;
            case 6:
                content = "您的请假申请未批准。";
                break;
        }
        configNotification(context, appMessage.ID, title, content, notiFlag, appMessage);
    }

    // 会议纪要
    private void caseCNSummary(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        // A non-numeric id throws NumberFormatException here, before any lookup.
        int noticeid = Integer.parseInt(noticeID_str);

        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        ConfNoticeSummary confNoticeSummary = dbSevice.getConfNoticeSummaryByID(noticeid);

        // Summaries sent by the current account are dropped, like seen ones. senduser must be
        // non-null for the equals call.
        if (confNoticeSummary == null || confNoticeSummary.SeeFlag == 1 || confNoticeSummary.senduser.equals(qihuaJni.GetUserAccount())) {
            return;
        }
        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = confNoticeSummary.senduser;
        savenotice.subject = confNoticeSummary.subject;
        savenotice.type = 11; // 会议纪要类型type为11
        savenotice.senddate = confNoticeSummary.curtime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        dbSevice.instertToQihua_LocalNotication(savenotice);
        // 弹出Activity
        sendCNSummary(context, confNoticeSummary);
    }

    public void sendCNSummary(Context context, ConfNoticeSummary notice) {
        showScreenActivity(context);
        // For example, sendName A gives the title A发出的会议纪要, with the subject as the body.
        String title = notice.sendName + "发出的" + "会议纪要";
        String content = notice.subject;
        String notiFlag = "confSummary";
        configNotification(context, notice.id, title, content, notiFlag, notice);
    }

    // remind
    private void caseRemind(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        int noticeid = Integer.parseInt(noticeID_str);
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        Recvremind notice = dbSevice.getRecvRemindById(noticeid);

        // SeeFlag is a nullable Integer here, so the null check comes before unboxing. A null flag
        // counts as unseen.
        if (notice == null || (null != notice.SeeFlag && notice.SeeFlag == 1)) {
            return;
        }
        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = notice.SendUser;
        savenotice.subject = notice.Subject;
        savenotice.type = 8; // 提醒类型type为8
        savenotice.senddate = notice.CreateTime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        dbSevice.instertToQihua_LocalNotication(savenotice);

        // Reminder popup 1004 is refreshed only when the saved locked flag is false.
        boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
        if (!isScreenLock) {
            if (ScreenPopupManager.getInstance().notifyDataSetChanged(1004)) {
            }
        }
        // 弹出Activity
        sendRemind(context, notice);
    }

    public void sendRemind(Context context, Recvremind notice) {
        showScreenActivity(context);
        String title = notice.SendName + "发出的" + "提醒";
        String content = notice.Subject;
        String notiFlag = "remind";
        configNotification(context, notice.ID, title, content, notiFlag, notice);
    }

    // 电话通知
    private void caseTelNotice(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        int noticeid = Integer.parseInt(noticeID_str);
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        TelNotice notice = dbSevice.getTelNoticeById(noticeid);

        // Only unseen telephone notices go on. Popup 1003 below follows the same lock rule as
        // reminders.
        if (notice == null || notice.SeeFlag == 1) {
            return;
        }
        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = notice.SendUser;
        savenotice.subject = notice.Subject;
        savenotice.type = 7; // 电话通知类型type为7
        savenotice.senddate = notice.CreateTime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        dbSevice.instertToQihua_LocalNotication(savenotice);

        boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
        if (!isScreenLock) {
            if (ScreenPopupManager.getInstance().notifyDataSetChanged(1003)) {
            }
        }
        // 弹出Activity
        sendTelNotice(context, notice);
    }

    public void sendTelNotice(Context context, TelNotice notice) {
        showScreenActivity(context);
        String title = notice.SendName + "发出的" + "电话通知";
        String content = notice.Subject;
        String notiFlag = "telNotice";
        configNotification(context, notice.ID, title, content, notiFlag, notice);
    }

    private void case10087(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        int noticeid = Integer.parseInt(noticeID_str);
        // News lives in its own database helper, built on each call with the app's database name,
        // not in the cached dbSevice.
        DBServiceNews mDBService = new DBServiceNews(context, Save.getDBName(context.getApplicationContext()), qihuaJni);
        NewsVo notice = mDBService.getNewsByID(noticeid);
        // Revoked news (Revoke 1) and seen news are dropped before anything is stored.
        if (notice == null || (null != notice && notice.Revoke == 1)) {
            return;
        }
        if (notice.SeeFlag != null && notice.SeeFlag == 1) {
            return;
        }

        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = notice.Senduser;
        savenotice.subject = notice.Subject;
        savenotice.type = 10087; // 新闻类型type为10087
        savenotice.senddate = notice.CreateTime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // ApproveFlag 0 and 1 both store and notify. Flag 2 does so only when the news sender
        // equals GetUserAccount(). A null flag or any other value stores nothing.
        if (notice.ApproveFlag != null && notice.ApproveFlag == 0) {
            dbSevice.instertToQihua_LocalNotication(savenotice);
            // 弹出Activity
            SendlocalNotifiy_news(context, notice);
        } else if (notice.ApproveFlag != null && notice.ApproveFlag == 1) {
            dbSevice.instertToQihua_LocalNotication(savenotice);
            SendlocalNotifiy_news(context, notice);
        } else if (notice.ApproveFlag != null && notice.ApproveFlag == 2) {
            if (savenotice.senduser.equals(qihuaJni.GetUserAccount())) {
                dbSevice.instertToQihua_LocalNotication(savenotice);
                SendlocalNotifiy_news(context, notice);
            }
        }
    }

    public void SendlocalNotifiy_news(Context context, NewsVo vo) {
        showScreenActivity(context);
        String titleStr = "林信通";
        String contentStr = "";

        // ApproveFlag is unboxed here. case10087 passes only news whose flag is 0, 1 or 2, so one
        // of the three texts is chosen. For example, flag 2 gives the rejected text with no
        // subject.
        if (vo.ApproveFlag == 0) {
            contentStr = "我的审批: " + vo.Subject;
        } else if (vo.ApproveFlag == 2) {
            contentStr = "您的新闻被驳回";
        } else if (vo.ApproveFlag == 1) {
            contentStr = "新闻 : " + vo.Subject;
        }
        final String notiFlag = "news";
        configNotification(context, vo.ID, titleStr, contentStr, notiFlag, vo);
    }


    private void case10086(Context context, String arg3) {
        if (arg3 == null || arg3.length() <= 0) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        String noticeID_str = qihuaJni.DecodeArgument(arg3, "id");
        int noticeid = Integer.parseInt(noticeID_str);
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        Notice notice = dbSevice.getNoticeById(noticeid);
        if (notice == null) {
            return;
        }
        // A non-empty SendStatus other than "0" skips the notice. A null or empty SendStatus
        // passes.
        if (!TextUtils.isEmpty(notice.SendStatus) && !notice.SendStatus.equals("0")) {
            return;
        }
        // SeeFlag is a string here, and "1" means seen.
        if (notice.SeeFlag.equals("1")) {
            return;
        }

        MessageNotice savenotice = new MessageNotice();
        savenotice.msgid = noticeid;
        savenotice.senduser = notice.sendUser;
        savenotice.subject = notice.Subject;
        // Type is a numeric string; a non-numeric value throws NumberFormatException.
        savenotice.type = Integer.parseInt(notice.Type);
        savenotice.senddate = notice.CreateTime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // The record is stored before the revoke and delete checks. Revoked or deleted notices
        // therefore still reach the local list and the popup, but get no tray notification.
        dbSevice.instertToQihua_LocalNotication(savenotice);
        String revokeFlag = notice.Revoke;
        String deleteFlag = notice.Deleted;

        boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
        if (!isScreenLock) {
            // Only type 2 notices refresh a popup: subtype 1 picks 1001, and any other subtype
            // picks 1002.
            if (Integer.parseInt(notice.Type) == 2) {// 当是会议通知时，显示会议通知app
                int notify_type = 1002;
                if (notice.subtype == 1) {
                    notify_type = 1001;
                }
                if (ScreenPopupManager.getInstance().notifyDataSetChanged(notify_type)) {
                }
            }
        }

        // 收回或删除的通知不显示
        if ((revokeFlag != null && revokeFlag.equals("1")) || (deleteFlag != null && deleteFlag.equals("1"))) {
            return;
        }

        SendlocalNotifiy_notic(context, notice);
    }

    public void SendlocalNotifiy_notic(Context context, Notice notice) {
        showScreenActivity(context);
        String titleStr = "林信通";
        String contentStr;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // The sender's display name comes from the local user table when its Name is non-empty,
        // otherwise from the notice's sendname.
        UserInfor userInfor = dbSevice.getUserInfor(notice.sendUser);
        if (userInfor != null && userInfor.Name.length() > 0) {
            contentStr = userInfor.Name;
        } else {
            contentStr = notice.sendname;
        }
        String noticetitle = "";
        contentStr = contentStr + "发出的";
        // Type 0 gives 公告, 1 gives 调查, and 2 gives 通知 or 会议通知 depending on subtype. Other types
        // leave the label empty. For example, name A, type 2, subtype 1 and subject S give
        // A发出的会议通知: S.
        switch (Integer.parseInt(notice.Type)) {
            case 0:
                noticetitle = "公告";
                break;
            case 1:
                noticetitle = "调查";
                break;
            case 2:
                if (notice.subtype == 1) {
                    noticetitle = "会议通知";
                } else {
                    noticetitle = "通知";
                }
                break;
        }
        contentStr = contentStr + noticetitle + ": " + notice.Subject;
        final String notiFlag = "notice";
        configNotification(context, notice.ID, titleStr, contentStr, notiFlag, notice);
    }

    private void case1(final Context context, final int notiId, String arg3) {
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // notiId is the message row id; a null result means there is nothing to show.
        Message msg = dbSevice.GetUserMessage(notiId);

        if (msg == null) {
            return;
        }
        if (qihuaJni == null) {
            qihuaJni = getQihuaJni(context);
        }
        UserInfor gUserInfo = dbSevice.getUserInfor(qihuaJni.GetUserID());
        // Messages whose sender is the logged-in user's own account are ignored.
        if ((gUserInfo != null && msg.fromuser.equals(gUserInfo.Account))) {
            return;
        }

        if (msg.seeflag != null && msg.seeflag == 1) {
            return;
        }

        MessageNotice notice = new MessageNotice();
        // gid is the conversation key. For one-to-one messages (totype 0) it is the other party's
        // UserID, and for groups it is the GroupID. It stays unset when the lookup finds nothing.
        if (msg.totype == 0) {
            if (msg.fromuser.equals(qihuaJni.GetUserAccount())) {
                UserInfor userInfor = dbSevice.getUserInfor(msg.touser);
                if (userInfor == null) {
                } else {
                    notice.gid = userInfor.UserID;
                }
            } else {
                UserInfor userInfor = dbSevice.getUserInfor(msg.fromuser);
                if (userInfor == null) {
                } else {
                    notice.gid = userInfor.UserID;
                }
            }
        } else {
            ChatGroup chatGroup = dbSevice.GetChatGroupAccont(msg.touser);
            if (chatGroup == null) {
            } else {
                notice.gid = chatGroup.GroupID;
            }
        }

        notice.msgid = msg.ID;
        notice.senduser = msg.fromuser;
        String contentStr = "";
        // msgtype picks the preview text. Type 0 and unknown types show the raw content, and types
        // 5 to 9 show a fixed tag.
        switch (msg.msgtype) {
            case 0:
                contentStr += msg.content;
                break;
            case 5:
                contentStr = "[文件]";
                break;
            case 6:
                contentStr = "[图片]";
                break;
            case 7:
                contentStr = "[语音]";
                break;
            case 8:
                contentStr = "[小视频]";
                break;
            case 9:
                contentStr = "[系统通知]";
                break;
            default:
                contentStr = "" + msg.content;
                break;
        }
        notice.subject = contentStr;
        // The value -1 marks chat entries in the local notification table, apart from the positive
        // codes used by typed notices.
        notice.type = -1;
        notice.senddate = msg.sendtime;
        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }

        // System messages (msgtype 9) are neither stored nor notified.
        if (msg.msgtype != 9) {
            dbSevice.instertToQihua_LocalNotication(notice);
        } else {
            return;
        }

        // When IsDeviceLogin(1) returns 1 and Save.getClientState is true, the record is kept but
        // no tray notification is raised.
        if (qihuaJni.IsDeviceLogin(1) == 1 && Save.getClientState(context)) {

        } else {
            notifiyManager(context, msg, notice);
        }
    }

    public void notifiyManager(Context context, Message msg, MessageNotice mn) {
        if (msg == null) {
            return;
        }

        int msgType = msg.msgid;
        int showtype = 0;
        // Only group messages have a per-group show type. A value of 1 silences the group before
        // any broadcast or screen activity.
        if (msg.totype == 1) {
            showtype = getQihuaJni(context).GetGroupMsgShowType("" + msg.touser);
        }

        if (showtype == 1) { // 消息免打扰
            return;
        }

        boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
        // 判断是否息屏
        PowerManager powerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        // screenOn ends up true when the screen is off, and that is the case in which the
        // lock-screen activity is started.
        boolean screenOn = false;
        if (!powerManager.isScreenOn()) {
            screenOn = true;
        }

        Intent intent_msg = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
        context.sendBroadcast(intent_msg);

        if (screenOn) {
            ScreenManager.getScreenManager().popAllScreenNoticeActivity();
            Intent intent_screenNotice = new Intent(context, ScreenNoticeActivity.class);
            intent_screenNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_screenNotice);
        }

        Notification notification;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (dbSevice == null) {
            dbSevice = getDbSevice(context);
        }
        // 发送者信息
        UserInfor userInfor = dbSevice.getUserInfor(mn.senduser, false);
        if (userInfor == null) {
            return;
        }

        String titleStr = "林信通";
        number++;

        // For example, sender Name and subject hi give （来自:Name）hi. When the group G is found, the
        // text becomes （来自讨论组:G）Name:hi.
        String contentStr = "（来自:" + userInfor.Name + "）" + mn.subject;
        if (msg.totype == 1) {
            ChatGroup thisChatGroup = dbSevice.GetChatGroupAccont(msg.touser);
            if (thisChatGroup == null) {
            } else {
                contentStr = "（来自" + "讨论组:" + thisChatGroup.Groupname + "）"
                        + userInfor.Name + ":" + mn.subject;
            }
        }

        // Clears every notification this app has posted, including typed ones from
        // configNotification, before the chat entry is shown.
        notificationManager.cancelAll();
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.notification);
        remoteView.setImageViewResource(R.id.notification_icon,
                R.drawable.qihua_app_icon);
        remoteView.setTextViewText(R.id.notification_title, titleStr);
        remoteView.setTextViewText(R.id.notification_name, contentStr);
        remoteView.setTextViewText(R.id.notification_time,
                StringUtils.formatSmartDateTimeChatNotice(
                        new Date(System.currentTimeMillis()), "HH:mm"));

        // The expanded view holds only the single current line.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(titleStr);
        inboxStyle.addLine(contentStr);
        builder.setStyle(inboxStyle);

        builder.setContentTitle(titleStr);
        builder.setContentText(contentStr);
        builder.setTicker(contentStr);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.drawable.qihua_app_icon);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        Intent intent = new Intent(context, IntentSkipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("message", msg);
        intent.putExtra("flag", "chat");
        if (msg.totype == 1) {
            if (dbSevice == null) {
                dbSevice = getDbSevice(context);
            }
            ChatGroup thisChatGroup = dbSevice.GetChatGroupAccont(msg.touser);
            if (thisChatGroup != null) {
                intent.putExtra("ChatGroup", thisChatGroup);
            }
        }
        // Each notification's PendingIntent has its notification's id as request code, so a newer
        // one replaces only the extras of its own notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 12580,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        notification = builder.build();
        // The custom layout replaces the builder's default content view after build.
        notification.contentView = remoteView;

        // For one-to-one messages, the tone plays when GetRingType() is 0 and the phone vibrates
        // 500 ms when GetMsgShowType() is 0. Group messages also need GetGroupMsgShowType for that
        // group to be 0. msgtype 9 never rings or vibrates.
        if (msg.totype == 0) {
            if (getQihuaJni(context).GetRingType() == 0 && msg.msgtype != 9) {
                playNotification(context);
            }
            if (getQihuaJni(context).GetMsgShowType() == 0
                    && msg.msgtype != 9) {
                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        } else {
            if ((getQihuaJni(context).GetRingType() == 0 && getQihuaJni(context)
                    .GetGroupMsgShowType(msg.touser) == 0)
                    && msg.msgtype != 9) {
                playNotification(context);
            }
            if (getQihuaJni(context).GetMsgShowType() == 0
                    && getQihuaJni(context).GetGroupMsgShowType(msg.touser) == 0
                    && msg.msgtype != 9) {
                Vibrator vibrator = (Vibrator) context
                        .getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);
            }
        }

        // 角标
        SharedUtil mSharedUtil = new SharedUtil(context);
        // The badge count is a persisted running total. Each chat notification adds one, and
        // configNotification raises the same key.
        int num = mSharedUtil.getIntValueByKey("notification");
        num = num + 1;
        mSharedUtil.saveIntValue("notification", num);
        ShortcutBadger.applyCount(context,
                mSharedUtil.getIntValueByKey("notification"));

        XiaomiHomeBadger.xiaoMiBadge(notification, num);

        // Every chat notification uses the fixed id 12580, so a new one replaces the last.
        notificationManager.notify(12580, notification);
    }

    private void showScreenActivity(Context context) {
        // The new-message broadcast is sent every time. The lock-screen activity starts only when
        // the saved locked flag is true, after any open ones are closed.
        boolean isScreenLock = PreferenceHelper.getBoolean("isScreenLocked", false);
        Intent intent_msg = new Intent("com.ixvivik.qihua.action.ACTION_SCREENNOTICE_NEWMESSAGE");
        context.sendBroadcast(intent_msg);
        if (isScreenLock) {// 锁屏状态
            ScreenManager.getScreenManager().popAllScreenNoticeActivity();
            Intent intent_screenNotice = new Intent(context, ScreenNoticeActivity.class);
            intent_screenNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_screenNotice);
        }
    }

    public void configNotification(Context context, int notifyId, String title,
                                   String content, String notiFlag, Object object) {
        Notification notification;
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification);
        remoteView.setImageViewResource(R.id.notification_icon, R.drawable.qihua_app_icon);
        remoteView.setTextViewText(R.id.notification_time,
                StringUtils.formatSmartDateTimeChatNotice(new Date(System.currentTimeMillis()), "HH:mm"));

        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(content);
        notiBuilder.setTicker(content);
        notiBuilder.setAutoCancel(true);
        notiBuilder.setWhen(System.currentTimeMillis());
        notiBuilder.setSmallIcon(R.drawable.qihua_app_icon);
        notiBuilder.setDefaults(Notification.DEFAULT_LIGHTS);

        Intent intent = new Intent(context, IntentSkipActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // object must be Serializable, or the cast throws ClassCastException. The null passed for
        // group notices goes through as an empty extra.
        intent.putExtra("message", (Serializable) object);
        intent.putExtra("flag", notiFlag);
        // notifyId is also the request code. FLAG_UPDATE_CURRENT refreshes the extras of an
        // earlier PendingIntent that has the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notiBuilder.setContentIntent(contentIntent);
        notification = notiBuilder.build();

        // 对红点通知进行处理
        SharedUtil mSharedUtil = new SharedUtil(context);
        // Uses the same running badge total as notifiyManager: read it, add one, save it, then
        // push the saved value to the launcher badge.
        int num = mSharedUtil.getIntValueByKey("notification");
        num += 1;
        mSharedUtil.saveIntValue("notification", num);
        ShortcutBadger.applyCount(context, mSharedUtil.getIntValueByKey("notification"));
        XiaomiHomeBadger.xiaoMiBadge(notification, num); //小米手机处理

        // Vibration is added to the lights default only when GetMsgShowType() is 0. Unlike chat,
        // there is no per-group check.
        if (getQihuaJni(context).GetMsgShowType() == 0) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        // Posting with the same notifyId replaces an earlier notification that has that id.
        manager.notify(notifyId, notification);

        // The tone plays after posting, and only when GetRingType() is 0.
        if (getQihuaJni(context).GetRingType() == 0) {
            playNotification(context);
            MLog.i("tag", "play notification");
        } else {
            MLog.i("tag", "notification ring close");
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }


    /**
     * 获取QihuaJni接口类
     */
    public QihuaJni getQihuaJni(Context context) {
        // The result is cached on the first call, and later calls reuse the same QihuaJni.
        if (qihuaJni == null) {
            qihuaJni = QIhuaAPP.getContxtQihuajin(context);
        }
        return qihuaJni;
    }

    public DBSevice getDbSevice(Context context) {
        if (dbSevice == null) {
            // Reads the DBSevice from the application object, which must be a QIhuaAPP or the cast
            // throws.
            dbSevice = ((QIhuaAPP) context.getApplicationContext()).dbSevice();
        }
        return dbSevice;
    }

    /**
     * 播放提示音
     */
    public void playNotification(Context context) {
        try {
            if (mMediaPlayer == null) {
                // The two literals differ, so the comparison is false and the player is always
                // created from R.raw.shuidi.
                if ("forestry".equals("yq")) {
                    mMediaPlayer = MediaPlayer.create(context, R.raw.twinkle);
                } else {
                    mMediaPlayer = MediaPlayer.create(context, R.raw.shuidi);
                }
            }
            // A player that is already playing is only logged; start() is then called anyway.
            if (mMediaPlayer.isPlaying()) {
                MLog.i("tag", "notification stop mMediaPlayer");
            }
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
