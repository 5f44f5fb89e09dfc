/*
 * Shows the settings screen for either a one-to-one chat or a group chat, chosen by which extra
 * the launching intent carries. onCreate lays out the views for that mode, then initData loads the
 * member list on a background thread and hands it to the grid adapter on the UI thread. Group
 * actions (rename, mode and exit switches, notification type, adding members, transferring the
 * manager, dismissing or leaving) are sent through mQihuaJni. Their replies arrive later in
 * HanderRecvMsg, which closes the loading dialog, reloads data or finishes with a result code.
 * modeId and forbid are shared by the switch handlers, the rename dialog and setGroupContent, so
 * each ModifyGroup call resends the current group flags.
 */
package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ChatGroupSettingAdapter;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CreatgroupListener;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertView.AlertCallBack;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.tools.UIAlertViewEdit.AlertCallBackEdit;
import com.ixvivik.qihua.uimore.MoreGroupChatPersonActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;

public class GroupSetting extends BaseActivity implements OnClickListener, CreatgroupListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout update_chatgroup;
    TextView title, update_arrow;
    private MyGridView gView;
    private TextView TXTnotifi, groupChat_count;
    private RelativeLayout groupChat_count_layout, rl_istop, rl_exit, rl_transfer, rl_dismiss;
    private SwitchButton istop, mode, exit;
    private LinearLayout ll_manger_all;
    private Button qiut;
    /**
     * Members shown in the grid. It is replaced or refilled by the loader threads and read on the
     * UI thread once they post back.
     */
    private ArrayList<UserInfor> arrayList;
    private ChatGroupSettingAdapter settingAdapter;
    private ChatGroup chatGroup;
    private UserInfor userInfor;
    /**
     * The signed-in user. It comes from the intent in one-to-one mode and from the application in
     * group mode, and is used when deleting one-to-one history.
     */
    private UserInfor MyUser;
    public String str1 = "";
    /**
     * Copy of the picker's selection taken in onActivityResult. It is emptied when the server
     * rejects the add.
     */
    ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();

    /**
     * Member count read from the database. It decides whether the "more members" row shows,
     * instead of the length of the loaded list.
     */
    private int groupMemberCount = 0;
    UIAlertViewEdit viewedit = new UIAlertViewEdit();
    final static public int GROUP_CHOOSE_PERSON = 0x9a;    // request code for choosing the new group manager
    /**
     * Same value that setResult(1022) returns after a successful leave.
     */
    final static public int LEVEAGROUP = 1022;
    /**
     * Returned to the caller when the user picks "search chat history", before this screen closes.
     */
    final static public int SEACH_MESSAGE = 0x309;


    private boolean isModeFlag = false, isExitFlag = false;
    /**
     * Cached group flags read in setGroupContent and updated by the switch handlers. modeId 1 goes
     * with the mode switch on. forbid 0 goes with the exit switch checked and forbid 1 with it
     * unchecked.
     */
    int modeId = 0, forbid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The mode is decided by the extras. If "UserInfor" is present this is one-to-one mode and
        // the peer is read from "ToUserInfor". Otherwise, if "chatGroup" is present, it is group
        // mode and the current user comes from the application.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        arrayList = new ArrayList<UserInfor>();
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            userInfor = (UserInfor) getIntent().getSerializableExtra("ToUserInfor");
            MyUser = (UserInfor) getIntent().getSerializableExtra("UserInfor");
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
            chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");
            MyUser = QIhuaAPP.getUserInfor(this);
        }
        // initView must run first because it creates settingAdapter, which the loader threads call
        // setData on.
        initView();
        initData();
        // Attached after initView so that, in one-to-one mode, the switches also get listeners;
        // setGroupContent attaches them itself in group mode.
        mode.setOnCheckedChangeListener(this);
        exit.setOnCheckedChangeListener(this);
    }

    private void initData() {
        // Each loader dismisses this dialog from its UI-thread callback once the list is ready.
        showLoadingDialog("请稍后...");
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            setUerinforMemberCount();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            setgroupMemberCount();
        }
    }

    /**
     * Builds a two-entry list (the current user, then the peer) off the UI thread and posts it to
     * the adapter. Because the list always has two entries, the count row stays hidden.
     */
    private void setUerinforMemberCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                arrayList.clear();
                arrayList.add(QIhuaAPP.getUserInfor(getApplicationContext()));
                arrayList.add(userInfor);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        settingAdapter.setData(arrayList);
                        if (arrayList.size() > 10) {
                            groupChat_count_layout.setVisibility(View.VISIBLE);
                            groupChat_count.setText("讨论组成员(" + arrayList.size() + ")");
                        } else {
                            groupChat_count_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads the member count and member list for chatGroup.GroupID from dbSevice on a worker
     * thread. It then updates the adapter and shows the count row only when the group has more
     * than 10 members; for example 12 members gives "讨论组成员(12)".
     */
    private void setgroupMemberCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both queries run off the UI thread; only the view updates are posted back with
                // runOnUiThread.
                groupMemberCount = dbSevice.GetChatGroupCount(chatGroup.GroupID);
                arrayList = dbSevice.GetChatGroupPerson(chatGroup.GroupID, chatGroup.UserAccount + "", 0);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        settingAdapter.setData(arrayList);
                        if (groupMemberCount > 10) {
                            groupChat_count_layout.setVisibility(View.VISIBLE);
                            groupChat_count.setText("讨论组成员(" + groupMemberCount + ")");
                        } else {
                            groupChat_count_layout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Finds the shared views and wires the click listeners, then delegates to the one-to-one or
     * group layout.
     */
    private void initView() {
        update_arrow = (TextView) findViewById(R.id.update_arrow);
        findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
        findViewById(R.id.title_layout_rightRel).setVisibility(View.GONE);
        qiut = (Button) findViewById(R.id.qiut);
        title = (TextView) findViewById(R.id.title_layout_title);
        title.setText("工作群设置");
        findViewById(R.id.setting_setrel).setOnClickListener(this);
        TXTnotifi = (TextView) findViewById(R.id.TXTnotifi);
        findViewById(R.id.setting_seeMessage).setOnClickListener(this);
        findViewById(R.id.setting_cleanMessage).setOnClickListener(this);
        update_chatgroup = (RelativeLayout) findViewById(R.id.update_chatgroup);
        groupChat_count = (TextView) findViewById(R.id.groupChat_count);
        groupChat_count_layout = (RelativeLayout) findViewById(R.id.groupChat_count_layout);
        groupChat_count_layout.setOnClickListener(this);
        findViewById(R.id.qiut).setOnClickListener(this);
        gView = (MyGridView) findViewById(R.id.gridView1);
        istop = (SwitchButton) findViewById(R.id.istop);
        mode = (SwitchButton) findViewById(R.id.mode);
        exit = (SwitchButton) findViewById(R.id.exit);
        rl_istop = (RelativeLayout) findViewById(R.id.rl_istop);
        // Hidden in both modes; its switch still gets a listener, but that branch of
        // onCheckedChanged does nothing.
        rl_istop.setVisibility(View.GONE);
        rl_exit = (RelativeLayout) findViewById(R.id.rl_exit);
        rl_transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
        rl_dismiss = (RelativeLayout) findViewById(R.id.rl_dismiss);
        ll_manger_all = (LinearLayout) findViewById(R.id.ll_manger_all);
        rl_transfer.setOnClickListener(this);
        rl_dismiss.setOnClickListener(this);
        istop.setOnCheckedChangeListener(this);
        if (getIntent().getSerializableExtra("UserInfor") != null) {
            setUserinfroContent();
        } else if (getIntent().getSerializableExtra("chatGroup") != null) {
            setGroupContent();
        }
        // arrayList was just created empty, so this hides the count row until a loader fills the
        // list.
        if (arrayList.size() > 10) {
            groupChat_count_layout.setVisibility(View.VISIBLE);
            groupChat_count.setText("讨论组成员(" + arrayList.size() + ")");
        } else {
            groupChat_count_layout.setVisibility(View.GONE);
        }
    }

    /**
     * 个人
     */
    private void setUserinfroContent() {
        // One-to-one mode hides every group-only control: quit, manager section, notification row,
        // rename row and header.
        findViewById(R.id.qiut).setVisibility(View.GONE);
        title.setText("聊天设置");
        rl_istop.setVisibility(View.GONE);
        ll_manger_all.setVisibility(View.GONE);
        findViewById(R.id.setting_setrel).setVisibility(View.GONE);
        update_chatgroup.setVisibility(View.GONE);
        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        TXTnotifi.setVisibility(View.GONE);
        // Adapter built without a group, since there is no group membership to manage.
        settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this, false, null);
        gView.setAdapter(settingAdapter);
    }


    /**
     * 讨论组
     */
    private void setGroupContent() {
        // Listeners are detached first so that the setChecked calls below do not trigger
        // onCheckedChanged and send a ModifyGroup. They are reattached at the end; keep that order
        // when adding switch updates here.
        mode.setOnCheckedChangeListener(null);
        exit.setOnCheckedChangeListener(null);
        findViewById(R.id.LayoutGroupTop).setVisibility(View.GONE);
        update_chatgroup.setVisibility(View.VISIBLE);
        update_chatgroup.setOnClickListener(this);
        // Show type 0 is labelled "接收并提醒" and 1 "接收不提醒"; any other value leaves the label
        // unchanged.
        if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 0) {
            TXTnotifi.setText("接收并提醒");
        } else if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 1) {
            TXTnotifi.setText("接收不提醒");
        }
        title.setText("讨论组设置");
        qiut.setText("退出讨论组");
        String name = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
        // Names longer than six characters are cut. For example a ten-character name becomes its
        // first six characters plus "...", and a null name is passed to setText as is.
        if (name != null && name.length() > 6) {
            update_arrow.setText(name.substring(0, 6) + "...");
        } else {
            update_arrow.setText(name);
        }
        ((TextView) findViewById(R.id.mes_receive_set)).setText("消息免打扰");
        modeId = mQihuaJni.GroupMode(chatGroup.GroupID);
        forbid = mQihuaJni.GroupForbidExit(chatGroup.GroupID);
        // A manager gets the mode and exit switches. The exit switch row is shown only when mode
        // is 1, and the switch is checked when forbid is 0.
        if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, mQihuaJni.GetUserAccount()) == 1) {
            ll_manger_all.setVisibility(View.VISIBLE);
            MLog.i("aaa", " ChatGroup mode== " + modeId + "---forbidexit ==" + forbid);
            if (modeId == 1) {
                mode.setChecked(true);
                rl_exit.setVisibility(View.VISIBLE);
                if (forbid == 0) {
                    exit.setChecked(true);
                } else {
                    exit.setChecked(false);
                }
            } else {
                rl_exit.setVisibility(View.GONE);
                mode.setChecked(false);
                if (forbid == 1) {
                    exit.setChecked(false);
                } else {
                    exit.setChecked(true);
                }
            }
        } else {
            // A non-manager gets no switches. With mode 1, renaming is enabled and the quit button
            // shows only if forbid is 0. With any other mode, renaming is disabled and the quit
            // button is hidden.
            MLog.i("aaa", " 非管理员 modeId== " + modeId + "---forbidexit ==" + forbid);
            if (modeId == 1) {
                modeState(true);
                if (forbid == 0) {
                    qiut.setVisibility(View.VISIBLE);
                } else {
                    qiut.setVisibility(View.GONE);
                }
            } else {
                qiut.setVisibility(View.GONE);
                modeState(false);
            }
            ll_manger_all.setVisibility(View.GONE);
        }
        // A new group-aware adapter replaces any earlier one, because this method is called again
        // after member changes and manager transfers.
        settingAdapter = new ChatGroupSettingAdapter(GroupSetting.this, true, chatGroup);
        gView.setAdapter(settingAdapter);
        mode.setOnCheckedChangeListener(this);
        exit.setOnCheckedChangeListener(this);
    }

    /**
     * Opens the add-member view: type 1 with the peer's account and an empty name in one-to-one
     * mode, or type 2 with the group account and name in group mode.
     */
    public void addUserInfo() {
        if (userInfor != null) {
            showChatGroupAddMemberView(this, 1, userInfor.Account, "");
        } else if (chatGroup != null) {
            showChatGroupAddMemberView(this, 2, chatGroup.GroupAccount, chatGroup.Groupname);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the listener reference kept on mQihuaJni so it no longer points at a destroyed
        // activity.
        mQihuaJni.creatgroupListener = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 returns from the member picker. The selection is read from
        // ChooseHelper.allSelectedUser, not from the result intent.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            tempList.clear();
            tempList.addAll(ChooseHelper.allSelectedUser);
            // With an empty selection, nothing is sent to the server.
            if (tempList.size() == 0) {
                ConUtil.showToast(this, "请选择人员");
                return;
            }
            // Joins the accounts with commas. For example accounts a, b and c give "a,b,c"; the
            // empty check keeps a leading comma off the first entry.
            String userlist = "";
            for (int i = 0; i < tempList.size(); i++) {
                if (userlist.equals("")) {
                    userlist = tempList.get(i).Account;
                } else {
                    userlist = userlist + "," + tempList.get(i).Account;
                }
            }
            // The reply arrives as message 200205 in HanderRecvMsg, which dismisses this loading
            // dialog.
            mQihuaJni.GroupAddUser(chatGroup.GroupAccount + "", userlist + "");
            showLoadingDialog("添加中...");
        } else if (requestCode == GROUP_CHOOSE_PERSON && data != null && data.getSerializableExtra("user") != null) {
            UserInfor user = (UserInfor) data.getSerializableExtra("user");
            MLog.i("aaa", "user.account" + user.Account);
            MLog.i("aaa", "chargroupid" + chatGroup.GroupID);
            mQihuaJni.GroupChangeManager(chatGroup.GroupAccount, user.Account);
        }
    }

    /**
     * Confirmation dialog for clearing chat history. On confirm it deletes the group's messages,
     * or the messages between MyUser and the peer. It then sends a local broadcast so the chat
     * screen reloads, returns result 100099 and closes.
     */
    public void showCleanDataOut() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comment_view = layoutInflater.inflate(R.layout.set_logout_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the custom content take keyboard input inside the
        // AlertDialog window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(comment_view);
        ((TextView) comment_view.findViewById(R.id.dialog_title)).setText("清空聊天记录");
        ((TextView) comment_view.findViewById(R.id.dialog_content)).setText("您确定要清空聊天记录吗？");
        final Button cancleBtn = (Button) comment_view.findViewById(R.id.set_logout_dialog_item_cancleBtn);
        final Button sureBtn = (Button) comment_view.findViewById(R.id.set_logout_dialog_item_sureBtn);
        cancleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        sureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatGroup != null) {
                    dbSevice.DeleteGroupMessageId(chatGroup.GroupAccount);
                } else {
                    dbSevice.DeleteUserMessageId(MyUser.Account, userInfor.Account);
                }
                Intent intent = new Intent();
                intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
                LocalBroadcastManager.getInstance(GroupSetting.this).sendBroadcast(intent);
                alertDialog.cancel();
                setResult(100099);
                finish();
            }
        });
    }

    @Override
    public void statuas(int type, String msg) {
    }

    /**
     * Dialog for choosing the group notification type. The option matching the current show type
     * is drawn with select_p and the other with select_n.
     */
    public void showNewsDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comment_view = layoutInflater.inflate(R.layout.set_wifi_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(comment_view);
        final Button linkBtn = (Button) comment_view.findViewById(R.id.set_wifi_dialog_item_linkBtn);
        final Button systemBtn = (Button) comment_view.findViewById(R.id.set_wifi_dialog_item_systemBtn);
        final RelativeLayout linkrt = (RelativeLayout) comment_view.findViewById(R.id.set_wifi);
        final RelativeLayout systemrt = (RelativeLayout) comment_view.findViewById(R.id.item_system);
        // Type 0 highlights the first row; any other value highlights the second.
        if (mQihuaJni.GetGroupMsgShowType(chatGroup.GroupAccount + "") == 0) {
            linkBtn.setBackgroundResource(R.drawable.select_p);
            systemBtn.setBackgroundResource(R.drawable.select_n);
        } else {
            linkBtn.setBackgroundResource(R.drawable.select_n);
            systemBtn.setBackgroundResource(R.drawable.select_p);
        }
        linkrt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set straight away without waiting for a reply, because
                // SetGroupMsgShowType has no callback in HanderRecvMsg.
                TXTnotifi.setText("接收并提醒");

                if (chatGroup != null) {
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 0);
                }
                alertDialog.cancel();
            }
        });
        systemrt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TXTnotifi.setText("接收不提醒");
                if (chatGroup != null) {
                    mQihuaJni.SetGroupMsgShowType(chatGroup.GroupAccount + "", 1);
                }
                alertDialog.cancel();
            }
        });
    }

    /**
     * Moves the first member that mQihuaJni reports as manager to the front of arrayList. For
     * example [A, B(manager), C] becomes [B, A, C].
     */
    private void sortMembers() {
        if (chatGroup != null) {
            for (int i = 0; i < arrayList.size(); i++) {
                UserInfor infor = arrayList.get(i);
                if (mQihuaJni.IsGroupManager(chatGroup.GroupAccount, infor.Account) == 1) {
                    arrayList.remove(i);
                    arrayList.add(0, infor);
                    // The loop stops after the move, because removing and reinserting shifts the
                    // indices it is walking.
                    break;
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel://返回键
                GroupSetting.this.finish();
                break;
            case R.id.groupChat_count_layout://查看讨论组成员
                Intent intent = new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
                intent.putExtra("chatGroup", chatGroup);
                startActivity(intent);
                break;
            //修改讨论组名称
            case R.id.update_chatgroup:
                updatechatgroup();
                break;
            case R.id.setting_setrel://接受消息提醒
                showNewsDialog();
                break;
            case R.id.rl_transfer://转让管理员
                // The extra "account" = 1 is passed to the member list screen when it is opened to
                // pick a new manager; the pick comes back in onActivityResult under
                // GROUP_CHOOSE_PERSON.
                Intent intent2 = new Intent(GroupSetting.this, MoreGroupChatPersonActivity.class);
                intent2.putExtra("account", 1);
                intent2.putExtra("chatGroup", chatGroup);
                startActivityForResult(intent2, GROUP_CHOOSE_PERSON);
                break;
            case R.id.rl_dismiss://解散讨论组
                dimissChatgoup();
                break;
            case R.id.setting_seeMessage://查找聊天记录
                setResult(SEACH_MESSAGE);
                GroupSetting.this.finish();
                break;
            case R.id.setting_cleanMessage://清空聊天信息
                showCleanDataOut();
                break;
            case R.id.qiut://退出讨论组
                setqiut();
                break;
        }
    }

    /***
     * 解散讨论组
     */
    private void dimissChatgoup() {
        // Only a confirmed dialog sends DropGroup; the outcome is reported as 200204.
        new UIAlertView().show("", "解散后所有成员将退出讨论组,确定解散吗?", "取消", "确定", new AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag) {
                    showLoadingDialog();
                    mQihuaJni.DropGroup(chatGroup.GroupAccount);
                }
            }
        }, GroupSetting.this);
    }

    /**
     * Leaving is refused with a toast when Utility.isNetworkAvailable returns 0. Otherwise a
     * confirmation sends LeaveGroup and waits for 200207.
     */
    private void setqiut() {
        if (Utility.isNetworkAvailable(GroupSetting.this) == 0) {
            ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
        } else {
            new UIAlertView().show("退出", "您确定退出讨论组吗?", "取消", "确定", new AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        if (chatGroup != null) {
                            mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                        } else {
                            mQihuaJni.LeaveGroup(chatGroup.GroupAccount + "");
                        }
                        showLoadingDialog("退出中...");
                    }
                }
            }, GroupSetting.this);
        }
    }

    /**
     * 更新讨论组名称
     */
    private void updatechatgroup() {
        // On confirm, the entered name must have 1 to 16 characters. For example 16 characters are
        // sent and 17 are rejected by the length < 17 test. The keyboard is hidden when a valid
        // name is sent and on cancel.
        viewedit.show("修改讨论组名称", null, "取消", "确定", "讨论组名称修改限制16个字", new AlertCallBackEdit() {
            @Override
            public void onCallBackEdit(boolean flag) {
                if (flag) {
                    str1 = viewedit.alertDialog_content.getText().toString();
                    if (str1 != null && str1.length() > 0) {
                        if (str1.length() < 17) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewedit.alertDialog_content.getWindowToken(), 0); // 强制隐藏键盘

                            // Resends the cached modeId and forbid with the new name so that
                            // renaming does not change those flags. The reply is 200203.
                            mQihuaJni.ModifyGroup(chatGroup.GroupAccount, str1, "", modeId, forbid);
                            showLoadingDialog("修改中，请稍后...");
                        } else {
                            ConUtil.showLongToast(GroupSetting.this, "讨论组名称超过16个字，请重新修改");
                        }
                    } else {
                        ConUtil.showLongToast(GroupSetting.this, "讨论组名称不能为空");
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(viewedit.alertDialog_content.getWindowToken(), 0); // 强制隐藏键盘
                }
            }
        }, GroupSetting.this);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.istop:
                break;
            case R.id.mode:
                showLoadingDialog();
                // Resets the exit switch without firing its own listener, so only one ModifyGroup
                // is sent for this toggle.
                exit.setOnCheckedChangeListener(null);
                exit.setChecked(false);
                exit.setOnCheckedChangeListener(this);
                modeId = isChecked ? 1 : 0;
                if (isChecked) {
                    rl_exit.setVisibility(View.VISIBLE);
                } else {
                    rl_exit.setVisibility(View.GONE);
                }
                MLog.i("aaa", "mode==" + modeId);
                // Always sends forbid 1, which matches the exit switch that was just unchecked.
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount),
                        chatGroup.Bulletin, modeId, 1);
                break;
            case R.id.exit:
                showLoadingDialog();
                // Checked means forbid 0. The mode is read from the switch, so the request carries
                // both current flags.
                forbid = isChecked ? 0 : 1;
                modeId = mode.isChecked() ? 1 : 0;
                MLog.i("aaa", "exit mode== " + modeId + "---forbidexit ==" + forbid);
                mQihuaJni.ModifyGroup(chatGroup.GroupAccount, mQihuaJni.GetGroupName(chatGroup.GroupAccount)
                        , chatGroup.Bulletin, modeId, forbid);
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables the rename row for non-managers and adds or removes its arrow drawable
     * to match.
     */
    private void modeState(boolean b) {
        Drawable drawable = getResources().getDrawable(
                R.drawable.arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 这一步必须要做,否则不会显示.
        if (b) {
            update_chatgroup.setEnabled(true);
            update_arrow.setCompoundDrawables(null, null, drawable, null);
        } else {
            update_chatgroup.setEnabled(false);
            update_arrow.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void HanderRecvMsg(int msgDefine, int code, int param, String userAccount, String userName, String content) {
        super.HanderRecvMsg(msgDefine, code, param, userAccount, userName, content);
        switch (msgDefine) {
            //讨论组信息更新
            case 100203:
                if (chatGroup != null) {
                    // Refreshes the cached group from the database, so later ModifyGroup calls use
                    // the current Bulletin.
                    chatGroup = dbSevice.GetChatGroup(chatGroup.GroupID);
                }
                break;
            //讨论组成员变化通知
            case 100301:
                dismissDialog();
                // A membership change reloads the list and redraws the controls, since the manager
                // or the flags may have changed.
                initData();
                setGroupContent();
                break;
            case 100302://群状态改变时
                finish();
                break;
            //修改讨论组名称回调
            case 200203:
                dismissDialog();
                if (code == 0) {
                    initData();
                    // userName carries the new group name in this reply; it is shortened the same
                    // way as in setGroupContent.
                    if (userName != null && userName.length() > 6) {
                        update_arrow.setText(userName.substring(0, 6) + "...");
                    } else {
                        update_arrow.setText(userName + "");
                    }
                } else {
                    ConUtil.showToast(GroupSetting.this, "修改讨论组名称失败");
                }
                break;
            //讨论组解散
            case 200204:
                dismissDialog();
                if (code == 0) {
                    showToast("已经成功解散");
                    finish();
                } else {
                    showToast("解散失败");
                }
                break;
            //讨论组成员变化回调
            case 200205:
                dismissDialog();
                if (code == 0) {
                    ConUtil.showToast(GroupSetting.this, "添加成功");
                    initData();
                } else if (code == 1) {
                    ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
                } else {
                    // On failure the copied selection is dropped so that a later add does not
                    // reuse it.
                    tempList.clear();
                    ConUtil.showToast(GroupSetting.this, "添加用户失败");
                }
                break;
            //删除群成员回调
            case 200206:
                // This reply does not close the loading dialog.
                if (code == 0) {
                    initData();
                } else if (code == 1) {
                    ConUtil.showToast(GroupSetting.this, "连接服务器失败，请检查网络");
                } else {
                    ConUtil.showToast(GroupSetting.this, "删除用户失败");
                }
                break;
            //退出群组回调
            case 200207:
                dismissDialog();
                if (code == 0) {
                    ConUtil.showToast(GroupSetting.this, "退出成功");
                    // The caller receives 1022 (LEVEAGROUP) when the user has left the group.
                    setResult(1022);
                    finish();
                } else {
                    ConUtil.showToast(GroupSetting.this, "退出失败");
                }
                break;
            //转让管理员回调
            case 200210:
                dismissDialog();
                if (code == 0) {
                    // After a transfer, the manager section must be rebuilt, because this user may
                    // no longer be the manager.
                    initData();
                    setGroupContent();
                } else {
                    showToast("转让管理员失败");
                }
                break;
        }
    }
}
