/*
 * Shows the signed-in user's conversation and service-message rows in a pull-to-refresh list,
 * reading them from the local database on a worker thread and applying the result through a
 * handler. Every reload goes through refrushMessageDatas, whether it comes from resume, a local
 * refresh broadcast, pull-down, the engine callbacks HanderRecvMsg and DataRefrush, or a deletion.
 * The workers stack and the isExecute flag keep at most one load pending and one running. A tap
 * opens a chat for conversation rows, or a screen picked by servicetype for service rows once the
 * matching service check passes; a long press deletes the row after confirmation. After loads and
 * handled taps a count-message broadcast goes out so receivers can recount.
 */
package com.ixvivik.qihua.fragmentTab;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseNewFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.MessageListAdapter;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.listener.MessageListLitener;
import com.ixvivik.qihua.news.AuditActivity;
import com.ixvivik.qihua.news.NewsofMoreActivity;
import com.ixvivik.qihua.remind.RemindActivity;
import com.ixvivik.qihua.soft.ApprovalMsg.ApprovalMsgActivity;
import com.ixvivik.qihua.soft.apply.NewApply.NoticeFlowActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingMinutesActivity;
import com.ixvivik.qihua.soft.meetingManager.activities.MeetingNoticeActivity;
import com.ixvivik.qihua.telNotice.TelNoticeActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ClientLoginSettingActivity;
import com.ixvivik.qihua.uimore.AppMessageActivity;
import com.ixvivik.qihua.uimore.MeetingofMoreActivity;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.uimore.NoticeActivity;
import com.ixvivik.qihua.uimore.SurveyofMoreActivity;
import com.ixvivik.qihua.uimore.VoIPofMoreActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Stack;

@SuppressLint("ValidFragment")
public class MessageListPersonFragment extends BaseNewFragment implements MessageListLitener, View.OnClickListener {
    private MessageListAdapter adapter;
    private DragListView listView;
    private ImageView empty_view;
    /**
     * Backing list shared with the adapter; reloads clear and refill this same instance on the
     * handler thread, so the adapter's reference stays valid.
     */
    private ArrayList<Message> messages = new ArrayList<Message>();
    private Context context;
    private MessageDraftUtil messageDraftUtil;

    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Bound to the looper of the thread that constructs the fragment; load results and delayed
     * reloads are posted through it so list and adapter changes run there.
     */
    private Handler mhHandler = new Handler();

    /**
     * Inflated apart from the main layout; onResume sets its text and its root opens the client
     * login settings screen.
     */
    private View client_login_hint_view;
    private LinearLayout client_login_root;
    private TextView client_login_hint_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        messageDraftUtil = new MessageDraftUtil(getActivity().getApplicationContext());
        // On the refresh action this reruns onResume, which re-registers the fragment as the
        // message-list listener, reloads the list and resets the hint text.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST".equals(intent.getAction())){
                    onResume();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled for the
        // fragment's whole lifetime, including while it is paused.
        broadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.draglistview, null);
        listView = (DragListView) view.findViewById(R.id.listview);

        // 提示用户windows客户端已登录的view
        client_login_hint_view = LayoutInflater.from(getContext()).inflate(R.layout.client_login_hint_layout, null);
        client_login_root = (LinearLayout) client_login_hint_view.findViewById(R.id.client_login_root);
        client_login_root.setOnClickListener(this);
        client_login_hint_text = (TextView) client_login_hint_view.findViewById(R.id.client_login_hint_text);

        empty_view = (ImageView) view.findViewById(R.id.empty_view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData2 uses listView, which onCreateView assigns, so it has to run here, after the
        // view exists.
        initData2();
    }

    @Override
    public void onResume() {
        // Lets the engine call DataRefrush on this fragment; onDestroy clears it again.
        mQihuaJni.messageListLitener = this;
        refrushMessageDatas();

        // The saved client state chooses which of the two hint texts is shown.
        if (Save.getClientState(getContext())) {
            client_login_hint_text.setText("Windows林信通已登录，手机消息通知已关闭");
        } else{
            client_login_hint_text.setText("Windows林信通已登录");
        }
        super.onResume();
    }

    /**
     * Pending loads wait here, and isExecute is true from the moment a load starts until its
     * result has been applied. Because refrushMessageDatas clears the stack before pushing, at
     * most one load waits. For example, if three refreshes arrive while one load is running, only
     * the last is kept, so two loads run in total.
     */
    Stack<Runnable> workers = new Stack<Runnable>();
    boolean isExecute = false;

    /**
     * Does nothing until onCreate has stored the context; otherwise replaces any waiting load with
     * a new one and tries to start it.
     */
    private void refrushMessageDatas() {
        if(context != null){
            workers.clear();
            workers.push(generateRunnable());
            execute();
        }
    }

    /**
     * Builds a load that reads the current account's message list on a worker thread and then
     * posts the list replacement to the handler thread.
     */
    public Runnable generateRunnable() {
        Runnable runnable = new Runnable() {
            public void run() {
                isExecute = true;
                // The database query runs off the handler thread; only the resulting list crosses
                // over, through the posted runnable.
                final ArrayList<Message> tempList = dbSevice.GetNewMessageList(QIhuaAPP.getUserAccount(context));
                mhHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before execute() at the end of this block so that a load queued
                        // during this run can start.
                        isExecute = false;
                        // onDestroy nulls listView, so a result that arrives after destruction is
                        // dropped; returning here also skips execute(), so no queued load starts.
                        if (listView == null) {
                            return;
                        }
                        messages.clear();
                        if (tempList != null) {
                            // Inserting at index 0 into the just-cleared list amounts to a full
                            // replacement; a null result leaves the list empty.
                            messages.addAll(0, tempList);
                        }
                        // The return value is ignored, so any draft data can reach the screen only
                        // through changes to the messages list itself.
                        messageDraftUtil.getMessageNewWithDraft(messages);
                        adapter.notifyDataSetChanged();
                        // Ends the list's refresh state after every load, not only after a
                        // pull-down.
                        listView.completeRefresh();
                        IsVisNew();
                        // Starts the load that may have been queued while this one ran.
                        execute();
                    }
                });

            }
        };
        return runnable;
    }


    /**
     * Pops the waiting load only when none is running. isExecute is set on the calling thread
     * before the worker thread starts, so a second call made right after this one on the same
     * thread starts nothing.
     */
    public void execute() {
        if (workers.size() > 0 && isExecute == false) {
            Runnable worker = workers.pop();
            if (isExecute == false) {
                if (worker != null) {
                    isExecute = true;
                    new Thread(worker).start();
                }
            }
        }
    }

    /**
     * Connects the adapter to the shared messages list, turns on pull-to-refresh but not
     * load-more, and wires the tap and long-press handlers before the first load.
     */
    private void initData2() {
        adapter = new MessageListAdapter(messages, mQihuaJni, context);

        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                refrushMessageDatas();
            }

            @Override
            public void onLoadMore() {
            }
        });
        listView.setAdapter(adapter);
        // The empty image is shown whenever the adapter has no rows, for example when the query
        // returned null.
        listView.setEmptyView(empty_view);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count header rows, so they are subtracted to get an index into
                // messages.
                final int realPos = position - listView.getHeaderViewsCount();
                Message msg = messages.get(realPos);
                // Conversation rows require both SupportService(1) and AuthServiceCreate(1) to be
                // non-zero. totype 0 opens a chat with a user and totype 1 a group chat; any other
                // totype opens nothing but still reaches IsVisNew.
                if (msg.isservice == 0) {
                    if (mQihuaJni.SupportService(1) == 0
                            || mQihuaJni.AuthServiceCreate(1) == 0) {
                        Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (messages.get(realPos).totype == 0) {
                        Intent intent = new Intent(context,
                                ChatMessageAcivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("User", messages.get(realPos).userInfor);
                        startActivity(intent);
                        // The account is copied before the thread starts, so SeeMessage gets it
                        // even if a reload replaces the list entries in the meantime.
                        final String userAccount = messages.get(realPos).userInfor.Account;
                        new Thread() {
                            public void run() {
                                super.run();
                                mQihuaJni.SeeMessage(userAccount);
                            }

                            ;
                        }.start();
                    } else if (messages.get(realPos).totype == 1) {
                        Intent intent = new Intent(context,
                                ChatMessageAcivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("ChatGroup",
                                messages.get(realPos).chatGroup);
                        startActivity(intent);
                        final String groupAccount = messages.get(realPos).chatGroup.GroupAccount;
                        new Thread() {
                            public void run() {
                                super.run();
                                mQihuaJni.SeeMessage(groupAccount);
                            }

                            ;
                        }.start();
                    }
                } else if (msg.isservice == 1) {
                    // Each case checks its own service number and returns with a toast when the
                    // check gives zero, which also skips IsVisNew. An unknown servicetype matches
                    // no case and only sends the count broadcast.
                    switch (msg.servicetype) {
                        case 0: {// 公告
                            if (mQihuaJni.SupportService(4) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            Intent intent = new Intent(context,
                                    NoticeActivity.class);
                            startActivity(intent);
                        }
                        break;
                        case 1: {// 调查
                            if (mQihuaJni.SupportService(7) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            Intent intent = new Intent(context,
                                    SurveyofMoreActivity.class);
                            startActivity(intent);
                        }
                        break;
                        case 2: {// 信息
                            if (mQihuaJni.SupportService(3) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            Intent intent = new Intent(context,
                                    MessageofMoreActivity.class);
                            startActivity(intent);
                        }
                        break;
                        case 3: {// 推文
                            if (mQihuaJni.SupportService(2) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            new DBServiceNews(context, Save.getDBName(context.getApplicationContext()), mQihuaJni);
                            Intent intent = new Intent(context,
                                    NewsofMoreActivity.class);
                            startActivity(intent);

                        }
                        break;
                        case 4: {// 语音通话
                            if (mQihuaJni.SupportService(17) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Unread calls are cleared before the call list screen opens.
                                mQihuaJni.ClearUnReadCall();
                                Intent intent = new Intent(context,
                                        VoIPofMoreActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 5: {// 会议
                            if (mQihuaJni.SupportService(5) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(context,
                                        MeetingofMoreActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 6: {// 审核
                            if (mQihuaJni.SupportService(2) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // After the service check, this case also needs a non-zero approve
                                // permission.
                                if (mQihuaJni.GetApproveAuth() == 0) {
                                    Toast.makeText(context, "您没有权限", Toast.LENGTH_SHORT)
                                            .show();
                                    return;
                                }
                                Intent intent = new Intent(context,
                                        AuditActivity.class);
                                startActivity(intent);
                            }

                        }
                        break;
                        case 7: {// 电话通知
                            if (mQihuaJni.SupportService(2) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(context,
                                        TelNoticeActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 8: {// 提醒
                            if (mQihuaJni.SupportService(10) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(context,
                                        RemindActivity.class);
                                startActivity(intent);
                            }

                        }
                        break;
                        case 9: {// 应用消息
                            // Only blocked when both checks are zero. For example,
                            // SupportService(2)=0 with SupportService(13)=1 still opens the
                            // screen.
                            if (mQihuaJni.SupportService(2) == 0&&mQihuaJni.SupportService(13) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent2 = new Intent(getActivity(), AppMessageActivity.class);
                                startActivity(intent2);
                            }

                        }
                        break;
                        case 10: {// 会议通知
                            if (mQihuaJni.SupportService(13) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), MeetingNoticeActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 11: {// 会议纪要
                            if (mQihuaJni.SupportService(13) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), MeetingMinutesActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 12: {// 发文管理
                            if (mQihuaJni.SupportService(11) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), NoticeFlowActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                        case 13: {// 公文管理
                            // Blocked only when all three services report zero; any one enabled is
                            // enough to open the screen.
                            if (mQihuaJni.SupportService(11) == 0 && mQihuaJni.SupportService(201) == 0&&mQihuaJni.SupportService(13) == 0) {
                                Toast.makeText(context, "您未开通此服务", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                Intent intent = new Intent(getActivity(), ApprovalMsgActivity.class);
                                startActivity(intent);
                            }
                        }
                        break;
                    }

                }
                // Reached only by taps that did not return early on a failed check.
                IsVisNew();

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // An out-of-range position gives a null target; the dialog still appears, but
                // confirming then does nothing.
                final int position1 = position - listView.getHeaderViewsCount();
                final Message target = (position1 >= 0 && position1 < messages.size()) ? messages.get(position1) : null;
                UIAlertView alertView = new UIAlertView();
                alertView.show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean isPositive) {
                        if (isPositive && target != null) {
                            // Conversation rows drop their saved draft and are deleted by sender
                            // and receiver; service rows are deleted by message id.
                            if (target.isservice == 0) {
                                messageDraftUtil.setMessageDraft(target.account, null, 0);
                                dbSevice.DeleteUserMessageId(target.fromuser, target.touser);
                            } else if (target.isservice == 1) {
                                dbSevice.DeleteServiceMessage(target.msgid);
                            }
                            // Removes at most one entry, and only when the chosen message is
                            // still in the list.
                            for (int i = 0; i < messages.size(); i++) {
                                if (messages.get(i) == target) {
                                    messages.remove(i);
                                    break;
                                }
                            }
                            // The row is removed from the screen right away, before the reload
                            // queued on the next line rebuilds the list from the database.
                            adapter.notifyDataSetChanged();
                            refrushMessageDatas();
                        }

                    }
                }, context);
                // Returning true consumes the long press, so it is not also handled as a tap.
                return true;
            }

        });
        // First load. onResume, which runs after this, requests another one; if that comes while
        // this load runs, it waits in the stack.
        refrushMessageDatas();
    }

    /**
     * Sends the count-message action through the local broadcast manager. Nothing is sent before
     * onCreate has stored the context.
     */
    private void IsVisNew() {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.ixvivik.qihua.action.ACTION_COUNT_MESSAGE_NUM");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Both engine listener fields are cleared so no callbacks reach a destroyed fragment. The
     * views are nulled in finally even if unregistering throws, which is what lets a late load
     * result see the null listView and stop.
     */
    @Override
    public void onDestroy() {

        mQihuaJni.personNetWorkLitener = null;
        mQihuaJni.messageListLitener = null;

        try {
            broadcastManager.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            listView = null;
            empty_view = null;
        }

        super.onDestroy();
    }

    /**
     * The base class's setup hooks are left empty; setup here goes through the lifecycle methods
     * above.
     */
    @Override
    public void initViewFromXML() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void fillView() {

    }

    @Override
    public void initListener() {

    }


    /**
     * The listed result ids each trigger a reload. 100024 asks the engine whether the desktop
     * device is logged in and passes that to the adapter; results other than 1 or 0 leave the
     * adapter as it was.
     */
    @Override
    public void HanderRecvMsg(int langid, int result, int cookie, String arg1,
                              String arg2, String arg3) {
        super.HanderRecvMsg(langid, result, cookie, arg1, arg2, arg3);
        switch (langid) {
            // 需要刷新消息列表的通知
            case 100004:
            case 100020:
            case 100029:
            case 100030:
            case 100302:
            case 100303:
            case 100304:
            case 100306:
            case 200004:
            case 200015:
            case 200020:
            case 200031:
            case 200032:
            case 200207:
            case 200307:
            case 200400:
            case 200600:
            case 200620:
            case 200700:
                refrushMessageDatas();
                break;
            case 100024:
                // 电脑端登录状态变化
                int pcLoginResult = mQihuaJni.IsDeviceLogin(1);
                MLog.i("aaa", "==result=" + pcLoginResult);
                if (pcLoginResult == 1) {
                    adapter.setPcLogin(true);
                } else if (pcLoginResult == 0) {
                    adapter.setPcLogin(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the reload 50 ms later through the handler, so it always starts from the handler's
     * thread, whatever thread calls this; calls made before onCreate are ignored.
     */
    @Override
    public void DataRefrush() {
        if(context!=null){
            mhHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refrushMessageDatas();
                }
            },50);
        }
    }

    /**
     * Only taps on the desktop-login hint root are handled; they open the client login settings
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.client_login_root:
                Intent in = new Intent(getContext(), ClientLoginSettingActivity.class);
                startActivity(in);
                break;

            default:
                break;
        }

    }
}
