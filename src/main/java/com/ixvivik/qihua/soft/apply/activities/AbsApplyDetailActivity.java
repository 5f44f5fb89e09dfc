/*
 * Shows one approval flow record, looked up in the local database by the "flowId" intent extra,
 * and lets the viewer act on it. onCreate runs initData, initView and setView in that order, then
 * inflates the subclass layout into flow_detail_container and calls initFlowInfoView, so
 * subclasses can rely on yqflowInfo and the shared views already being set. Actions such as
 * revoking, approving or finishing go to mQihuaJni either directly or after InputCommentsActivity
 * returns a result. Replies arrive in HanderRecvMsg, which reloads the record and redraws the
 * state-dependent parts through updateFlowView. Subclasses supply the type label, the right title
 * menu, the detail layout and the bottom-bar menus for each role.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.AddApprovePsInfoAdapter;
import com.ixvivik.qihua.soft.apply.FlowBottomBar;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.SpecificApprovalOpinionActivity;
import com.ixvivik.qihua.soft.apply.adapters.ApplyDetailInformMeAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请详情基准界面
 */
public abstract class AbsApplyDetailActivity extends BaseActivity
        implements View.OnClickListener,
        FlowBottomBar.OnFlowBarMenuClickListener {
    /**
     * Record key taken from the intent, defaulting to 0; every reload of yqflowInfo and the
     * ApproveFlow and FlowFinish calls use it.
     */
    protected int flowId;
    protected TextView titlecontext;
    protected RelativeLayout titleLeft;
    protected RelativeLayout titleRight;
    protected TextView tvRight;
    protected AddApprovePsInfoAdapter adapterApply;
    protected ApplyDetailInformMeAdapter adapterInform;
    protected RoundImageView imgHead;
    protected TextView txtName;
    protected TextView urgent;
    protected TextView selector;
    protected TextView txtType;
    protected TextView state;
    protected TextView tv_department;
    protected RelativeLayout flow_attachment;
    protected TextView tv_file_name;
    protected TextView tv_file_count;
    protected ImageView file_image;
    protected TextView tv_flow_reason;
    protected TextView approval_instructions;
    protected MyListView listView_approval;
    private RelativeLayout flow_exec_user;
    protected MyListView listView_inform;
    /**
     * Replaced whenever addHandleReason or updateFlowView reloads it, so code that runs after
     * those calls reads the latest database state.
     */
    protected YqflowInfo yqflowInfo;
    private RelativeLayout flow_cancel_car;
    private ImageView cancel_imgHead ;
    private TextView cancel_txtName ;
    private TextView cancel_reason;
    protected TextView cancel_state;
    private TextView cancel_time;
    /**
     * Shared with adapterApply: getApprovalUsers clears and refills this same list, so the adapter
     * keeps its reference and only needs notifyDataSetChanged.
     */
    private List<Flowapproval> flowApprovals = new ArrayList<Flowapproval>();
    /**
     * Filled through addMenu while a config*Bar method runs, and cleared at the start of every
     * setBottomBar so entries from earlier runs do not pile up.
     */
    private List<String> menus = new ArrayList<String>();
    protected FlowBottomBar flowBar;
    private String attachmentUrl;
    private LoadFileUtil loadFileUtil;
    /**
     * addHandleReason passes the literal 100 for approve-type menus, which equals this value, so
     * onActivityResult sends those results to approveFlow.
     */
    private final int HANDLE_FLOW_REQUEST_CODE = 100;
    private final int DISABLE_HANDLE_FLOW_REQUEST_CODE = 102;
    private final int LEAVE_MSG_REQUEST_CODE = 103;

    /**
     * "approval", "apply" or "inform" forces the matching bottom bar; any other value, including
     * the empty default, lets the record's flags decide.
     */
    private String from = null;
    private RelativeLayout flow_detail_container;

    /**
     * Kept in fields so the cancel panel's click listener can pass the same values that are on
     * screen.
     */
    private String cancelReason  = "";
    private String cancelTitle = "";
    private String cancelTime = "";
    /**
     * Time of the last download that started, used to drop repeat taps that come within 500 ms.
     */
    private long lastTime = 0;

    /**
     * The order matters: setView needs the views from initView and the record from initData, and
     * addFlowInfoView needs flow_detail_container, which initView finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_detail_abs);
        checkNotice(false);
        initData();
        initView();
        setView();
        addFlowInfoView();
        initFlowInfoView();
    }

    /**
     * Attaches the subclass layout directly to the container, so initFlowInfoView can find its
     * views with findViewById.
     */
    private void addFlowInfoView() {
        LayoutInflater.from(this).inflate(getFlowInfoRes(), flow_detail_container, true);
    }

    protected abstract String getFlowType();

    protected abstract int getFlowInfoRes();

    protected abstract void initFlowInfoView();

    /**
     * Gives "" when there is no record or no messages, otherwise the count in brackets, e.g. 3
     * gives "(3)". onMenuClick matches message menus with contains, so a label with this suffix
     * still reaches leaveMessage.
     */
    protected String getLeaveMsgCount() {
        int count = 0;
        if (yqflowInfo != null) {
            count = dbSevice.getFlowMessageCount(yqflowInfo.ID);
        }
        return count == 0 ? "" : "(" + count + ")";
    }

    /**
     * from is changed to "" when missing, so the equals calls in setBottomBar always run on a
     * non-null string.
     */
    protected void initData() {
        flowId = getIntent().getIntExtra("flowId", 0);
        from = getIntent().getStringExtra("from");
        from = TextUtils.isEmpty(from) ? "" : from;
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
    }

    protected void initView() {
        initTitle();
        initUserView();
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_flow_reason = (TextView) findViewById(R.id.tv_flow_reason);
        initAttachmentView();
        approval_instructions = (TextView) findViewById(R.id.approval_instructions);
        approval_instructions.setOnClickListener(this);
        listView_approval = (MyListView) findViewById(R.id.listView_approval);
        flow_exec_user = (RelativeLayout) findViewById(R.id.flow_exec_user);
        listView_inform = (MyListView) findViewById(R.id.listView_inform);
        flow_cancel_car = (RelativeLayout) findViewById(R.id.flow_cancel_car);
        cancel_imgHead = (ImageView) findViewById(R.id.cancel_imgHead);
        cancel_txtName = (TextView) findViewById(R.id.cancel_txtName);
        cancel_reason = (TextView) findViewById(R.id.cancel_reason) ;
        cancel_state = (TextView) findViewById(R.id.cancel_state) ;
        cancel_time = (TextView) findViewById(R.id.cancel_time) ;
        flowBar = (FlowBottomBar) findViewById(R.id.flowBar);
        flowBar.setOnFlowBarMenuClickListener(this);
        flow_detail_container = (RelativeLayout) findViewById(R.id.flow_detail_container);
    }

    private void initTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("申请详情");
        titleLeft.setOnClickListener(this);
        setRightMenu();
    }

    /**
     * Shows the right title button only for a non-empty label. Nothing here hides it, so calling
     * again from updateFlowView can show the button but cannot remove it.
     */
    private void setRightMenu() {
        String rightMenu = getRightMenu();
        if (!TextUtils.isEmpty(rightMenu)) {
            titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
            titleRight.setVisibility(View.VISIBLE);
            tvRight = (TextView) findViewById(R.id.tvRight);
            tvRight.setText(rightMenu);
            tvRight.setTextSize(16);
            titleRight.setOnClickListener(this);
        }
    }

    protected abstract String getRightMenu();

    private void initUserView() {
        imgHead = (RoundImageView) findViewById(R.id.imgHead);
        txtName = (TextView) findViewById(R.id.txtName);
        urgent = (TextView) findViewById(R.id.urgent);
        selector = (TextView) findViewById(R.id.selector);
        txtType = (TextView) findViewById(R.id.txtType);
        state = (TextView) findViewById(R.id.state);
    }

    private void initAttachmentView() {
        flow_attachment = (RelativeLayout) findViewById(R.id.flow_attachment);
        file_image = (ImageView) findViewById(R.id.file_image);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_count = (TextView) findViewById(R.id.tv_file_count);
    }

    /**
     * Fills the shared parts of the screen once. Of these, only the exec-user row, the approver
     * list, the cancel panel and the bottom bar are redrawn later, by updateFlowView.
     */
    private void setView() {
        setApplyUserInfo();
        tv_department.setText("" + dbSevice.getUserDeptStrDisplay(yqflowInfo.sendUser));
        setAttachment();
        tv_flow_reason.setText("" + yqflowInfo.reason);
        setApprovalUsers();
        setExeUser();
        setApplyUserState() ;
        setBottomBar();
    }

    /**
     * The cancel panel appears only when handlestate is 6; its title comes from flowtype (1 gives
     * the vehicle text, 2 the seal text), and the text, time and reason are also passed to
     * SpecificApprovalOpinionActivity when the panel is tapped.
     */
    private void setApplyUserState() {
        if(yqflowInfo.handlestate == 6){
            flow_cancel_car.setVisibility(View.VISIBLE);
            final UserInfor us = dbSevice.getUserInfor(yqflowInfo.sendUser);
            if (us != null) {
                ImageLoaderUtils.getinstance(this).getRoundedCornerBitmap(cancel_imgHead, QIhuaAPP.getSeverUrl(us.user_icon) + us.user_icon, R.drawable.moren_icon);
                cancel_txtName.setText(us.Name);
            }
            cancelReason =  yqflowInfo.canceldesc ;

            if(yqflowInfo.flowtype ==1){
                cancelTitle = "(取消用车)";
            }else if(yqflowInfo.flowtype ==2 ){
                cancelTitle = "(取消用章)";
            }
            cancelTime =  yqflowInfo.updatetime ;

            // Final so the click listener below can capture the formatted time.
            final String time = ""+ StringUtils.getFlowFormatTime(cancelTime);
            cancel_state.setText(cancelTitle);

            cancel_reason.setText(cancelReason);
            cancel_time.setText(time);

            flow_cancel_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AbsApplyDetailActivity.this,
                            SpecificApprovalOpinionActivity.class);
                    intent.putExtra("sendUserInfo",dbSevice.getUserInfor(yqflowInfo.sendUser));
                    intent.putExtra("v1",cancelTitle);
                    intent.putExtra("v2",time);
                    intent.putExtra("v3",cancelReason);
                    startActivity(intent);
                }
            });
        }else{
            flow_cancel_car.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is attached before getApprovalUsers fills the list, so its notifyDataSetChanged
     * call refreshes the list that is already on screen.
     */
    private void setApprovalUsers() {
        adapterApply = new AddApprovePsInfoAdapter(this, flowApprovals);
        listView_approval.setAdapter(adapterApply);

        getApprovalUsers();
        listView_approval.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switchToApprovalInfo(position);
            }
        });
    }

    /**
     * Goes through the comma-separated approver ids in order. An id is added only if it has an
     * approval record and a known user. The walk stops at the first record in state 2 or 3, so
     * later approvers are not listed; e.g. "5,8,9" with id 8 in state 2 lists 5 and 8. Each id
     * goes through Integer.parseInt, which throws on text that is not a number.
     */
    private void getApprovalUsers() {
        flowApprovals.clear();
        String userIds = yqflowInfo.approvalUsers == null ? "" : yqflowInfo.approvalUsers;
        if (!TextUtils.isEmpty(userIds)) {
            String[] ids = userIds.split(",");
            for (int i = 0; i < ids.length; i++) {
                Flowapproval flowapproval = dbSevice.getflowapprovalState(yqflowInfo.ID,
                        Integer.parseInt(ids[i]));
                if (flowapproval != null) {
                    UserInfor userinfor = dbSevice.getUserInfor(Integer.parseInt(ids[i]));
                    flowapproval.userInfor = userinfor;
                    if (userinfor != null) {
                        flowApprovals.add(flowapproval);
                    }
                    if (flowapproval.state == 2 || flowapproval.state == 3) {
                        break;
                    }
                }
            }
        }
        adapterApply.notifyDataSetChanged();
    }

    /**
     * True when the current user is not the last id in the chain, e.g. ids "5,8,9": user 8 gives
     * true (the next level follows), user 9 gives false. An empty chain gives false.
     * addHandleReason uses it to choose the notice for an approval.
     */
    private boolean getApprovalUsersState() {
        boolean canAgree = false;
        String userIds = yqflowInfo.approvalUsers == null ? "" : yqflowInfo.approvalUsers;
        if (!TextUtils.isEmpty(userIds)) {
            String[] ids = userIds.split(",");
            if (!String.valueOf(mQihuaJni.GetUserID()).equals(ids[ids.length - 1])) {
                canAgree = true;
            }
        }
        return canAgree;
    }

    /**
     * position indexes flowApprovals, which only holds entries whose userInfor was non-null, so
     * reading Name here has a user to read from.
     */
    private void switchToApprovalInfo(int position) {
        Flowapproval flowapproval = flowApprovals.get(position);
        String name = flowapproval.userInfor.Name;
        Intent intent = new Intent(AbsApplyDetailActivity.this,
                SpecificApprovalOpinionActivity.class);
        intent.putExtra("apply", flowapproval);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    /**
     * Sets the row's visibility first; the inform adapter gets the record and dbSevice so it can
     * build its own rows, and updateFlowView later refreshes it through updateInform.
     */
    private void setExeUser() {
        setExeUserVisible();
        adapterInform = new ApplyDetailInformMeAdapter(this, yqflowInfo, dbSevice);
        listView_inform.setAdapter(adapterInform);
    }

    /**
     * Hides the exec-user row when handlestate is 2 or 3, or when it is 6 and either flowtype is 2
     * or flowtype is 1 with no handle record in the database. Every other case, including
     * handlestate 6 with another flowtype, shows it.
     */
    private void setExeUserVisible() {
        boolean hideExeUser = false;
        if (yqflowInfo.handlestate == 2 || yqflowInfo.handlestate == 3) {
            hideExeUser = true;
        } else {
            if (yqflowInfo.handlestate == 6) {
                if (yqflowInfo.flowtype == 2) {
                    hideExeUser = true;
                } else if (yqflowInfo.flowtype == 1) {
                    boolean hasRecord = dbSevice.isHasFlowHandleRecord(yqflowInfo.ID);
                    if (!hasRecord) {
                        hideExeUser = true;
                    } else {
                        hideExeUser = false;
                    }
                }
            }
        }

        if (hideExeUser) {
            flow_exec_user.setVisibility(View.GONE);
        } else {
            flow_exec_user.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An explicit from value wins. Otherwise the flags are checked in the order sendFlag,
     * handleflag, approvflag and the first one equal to 1 picks the bar. If none match, flowBar
     * gets an empty menu list.
     */
    private void setBottomBar() {
        menus.clear();
        if (from.equals("approval")) {
            configApprovalBar();
        } else if (from.equals("apply")) {
            configMyApplyBar();
        } else if (from.equals("inform")) {
            configInformBar();
        } else {
            if (yqflowInfo.sendFlag == 1) {
                configMyApplyBar();
            } else if (yqflowInfo.handleflag == 1) {
                configInformBar();
            } else if (yqflowInfo.approvflag == 1) {
                configApprovalBar();
            }
        }
        flowBar.setData(menus);
    }

    /**
     * Null or empty labels are dropped, so a subclass can pass a label that may be empty without
     * checking it.
     */
    protected void addMenu(String menu) {
        if (!TextUtils.isEmpty(menu)) {
            menus.add(menu);
        }
    }

    protected abstract void configMyApplyBar();

    protected abstract void configInformBar();

    protected abstract void configApprovalBar();

    /**
     * If the sender is not in the user table, the avatar, name, urgent mark, time and type label
     * are all left unset, not just the avatar.
     */
    private void setApplyUserInfo() {
        final UserInfor us = dbSevice.getUserInfor(yqflowInfo.sendUser);
        if (us != null) {
            ImageLoaderUtils.getinstance(this).getRoundedCornerBitmap(imgHead, QIhuaAPP.getSeverUrl(us.user_icon) + us.user_icon, R.drawable.moren_icon);
            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AbsApplyDetailActivity.this, UserInforAcitvity.class).putExtra("User", us));
                }
            });
            txtName.setText("" + yqflowInfo.sendname);
            if (yqflowInfo.isFast == 1) {
                urgent.setVisibility(View.VISIBLE);
            } else {
                urgent.setVisibility(View.GONE);
            }
            selector.setText("" + StringUtils.getNewsData(yqflowInfo.crtime));
            txtType.setText(getFlowType());
        }
    }

    /**
     * DecodeFileUrl is read with index 0 for the path, 1 for the display name and 2 for the size
     * text. An empty size shows as 0, and text that is not a number makes Integer.valueOf throw. A
     * local copy that still exists replaces the server URL, so pictures load from disk.
     */
    private void setAttachment() {
        if (TextUtils.isEmpty(yqflowInfo.docfile)) {
            flow_attachment.setVisibility(View.GONE);
        } else {
            attachmentUrl = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0);
            attachmentUrl = QIhuaAPP.getSeverUrl(attachmentUrl) + attachmentUrl;
            String name = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 1, 0);
            String sizeStr = mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 2, 0);
            Integer size = TextUtils.isEmpty(sizeStr) ? 0 : Integer.valueOf(sizeStr);
            if (!TextUtils.isEmpty(yqflowInfo.localDocFile) && new File(yqflowInfo.localDocFile).exists()) {
                attachmentUrl = "file://" + yqflowInfo.localDocFile;
            }
            if (mQihuaJni.IsPictureFile(attachmentUrl) == 1) {
                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(file_image, attachmentUrl, R.drawable.item_photo_false);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            } else {
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                Utility.setFujianIcon(file_image, attachmentUrl);
                tv_file_name.setText(name);
                tv_file_count.setText(Utility.formatThemeSize(size));
            }
        }
        // The folder is created before loadFileUtil can write downloads into it. The click
        // listener is set even when there is no attachment, because then the panel is GONE and
        // cannot be tapped.
        FileHelper.creatDir(Constent.FLOW_ATTACHMENT_PATH);
        loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 100);
        flow_attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture check uses the path decoded from docfile, not attachmentUrl, so a
                // local copy does not change which branch runs.
                if (mQihuaJni.IsPictureFile(mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0)) == 1) {
                    switchToBrowsePhoto();
                } else {
                    dowloadFile();
                }
            }
        });
    }

    /**
     * Utility.isNetworkAvailable returns 0 for no network, which shows a toast, and 1 for a direct
     * download. Any other value asks first, with a non-wifi warning. In both download paths, a tap
     * within 500 ms of the last started download is ignored; e.g. taps at 1000 and 1300 ms start
     * only one. The file is saved under FLOW_ATTACHMENT_PATH with the name taken from the URL.
     */
    private void dowloadFile() {
        int isWifi = Utility.isNetworkAvailable(this);
        if (isWifi == 0) {
            showToast("网络无法连接");
        } else if (isWifi == 1) {
            long time = System.currentTimeMillis();
            if (time - lastTime > 500) {
                loadFileUtil.loadFileBS(attachmentUrl, Constent.FLOW_ATTACHMENT_PATH + FileUtils.UrlFileName(attachmentUrl));
                lastTime = time;
            }
        } else {
            new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        long time = System.currentTimeMillis();
                        if (time - lastTime > 500) {
                            loadFileUtil.loadFileBS(attachmentUrl, Constent.FLOW_ATTACHMENT_PATH + FileUtils.UrlFileName(attachmentUrl));
                            lastTime = time;
                        }
                    }
                }
            }, this);
        }
    }

    /**
     * The viewer always gets the decoded server path, even when a local copy exists.
     */
    private void switchToBrowsePhoto() {
        Intent intent = new Intent(this, browPhotoAcitivity.class);
        intent.putExtra("Url", mQihuaJni.DecodeFileUrl(yqflowInfo.docfile, 0, 0));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.approval_instructions:
                // The help page URL is looked up by flowtype, so each flow type can show its own
                // instructions.
                String url = dbSevice.getFlowInstructionUrl(yqflowInfo.flowtype);
                startActivity(new Intent(AbsApplyDetailActivity.this
                        , WebViewActivity.class)
                        .putExtra("key_intowebviewpage", url)
                        .putExtra("key_webviewpagetitle", "审批说明")
                        .putExtra("titleType","flow_instruction"));
                break;
        }
    }

    /**
     * Labels are compared exactly, except message menus, which match by contains so counts added
     * to the label still match. "无法办理" shares addHandleReason with the approval labels but gets
     * its own request code there.
     */
    @Override
    public void onMenuClick(String menu) {
        if (menu.equals("撤回")) {
            revokeFlow();
        } else if (menu.equals("修改")) {
            modifyFlow();
        } else if (menu.equals("同意") || menu.equals("不同意") || menu.equals("驳回")) {
            addHandleReason(menu);
        } else if (menu.equals("无法办理")) {
            addHandleReason(menu);
        } else if (menu.contains("留言")) {
            leaveMessage();
        }
    }

    /**
     * onActivityResult redraws the bottom bar for this request code whatever the result, so
     * message-dependent labels are rebuilt when the user returns.
     */
    private void leaveMessage() {
        Intent intent = new Intent(this, ApplyMessageActivity.class);
        intent.putExtra("flowID", yqflowInfo.ID);
        startActivityForResult(intent, LEAVE_MSG_REQUEST_CODE);
    }

    /**
     * The loading dialog shown after confirming is dismissed in HanderRecvMsg when the reply
     * arrives.
     */
    private void revokeFlow() {
        new UIAlertView().show("撤回申请", "确定要撤回申请吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag) {
                    showLoadingDialog();
                    mQihuaJni.RevokeFlow(yqflowInfo.ID);
                }
            }
        }, this);
    }

    /**
     * Reloads the record first so that a revoke stored since the screen opened blocks the action.
     * "同意", "不同意" and "驳回" map to states 1, 2 and 3; "无法办理" keeps state 0, uses
     * DISABLE_HANDLE_FLOW_REQUEST_CODE, and stops with a toast if FlowUtils finds someone who has
     * already handled it that way.
     */
    private void addHandleReason(String menu) {
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
        if (yqflowInfo.revoke == 1) {
            showToast("申请已撤回");
        } else {
            int state = 0;
            String notice = "";
            int requestCode = 100;
            Intent intent = new Intent(AbsApplyDetailActivity.this, InputCommentsActivity.class);
            if (menu.equals("同意")) {
                state = 1;
                if (getApprovalUsersState()) {
                    notice = "您确认后将跳转到下一级审批";
                } else {
                    notice = "您确认后将转到知会人办理";
                }
            } else if (menu.equals("不同意")) {
                state = 2;
                notice = "申请将退回给申请人";
            } else if (menu.equals("驳回")) {
                state = 3;
                notice = "申请将返回给申请人";
            } else if (menu.equals("无法办理")) {
                String handleName = FlowUtils.getFlowHandledName(dbSevice, yqflowInfo.ID, "无法办理");
                if (!TextUtils.isEmpty(handleName)) {
                    Toast.makeText(this, "该申请已被" + handleName + "处理", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestCode = DISABLE_HANDLE_FLOW_REQUEST_CODE;
                notice = "提交后申请流程全部结束";
            }
            intent.putExtra("state", state);
            intent.putExtra("title", menu);
            intent.putExtra("notice", notice);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * flowtype 1 opens the vehicle form and 2 the seal form, each given the whole record to edit.
     */
    private void modifyFlow() {
        Intent intent = null;
        if (yqflowInfo.flowtype == 1) {
            intent = new Intent(AbsApplyDetailActivity.this, AddVehicleApply.class);
        }
        if (yqflowInfo.flowtype == 2) {
            intent = new Intent(AbsApplyDetailActivity.this, AddChapterApply.class);
        }
        intent.putExtra("YqflowInfo", yqflowInfo);
        startActivity(intent);
    }

    /**
     * Approve and finish results count only with RESULT_OK, so backing out of the comment screen
     * sends nothing. A message result redraws the bar even when cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
            approveFlow(data);
        } else if (requestCode == DISABLE_HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
            disableHandleFlow(data);
        } else if (requestCode == LEAVE_MSG_REQUEST_CODE) {
            setBottomBar();
        }
    }

    /**
     * A null reason is sent as "", so the native call always gets a string.
     */
    private void disableHandleFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            String reason = data.getStringExtra("reason");
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.FlowFinish(flowId, 0, reason);
        }
    }

    /**
     * The state comes back in the result intent, defaulting to 0 if it is missing, and is sent
     * with the reason for flowId.
     */
    private void approveFlow(Intent data) {
        if (data != null) {
            showLoadingDialog();
            int state = data.getIntExtra("state", 0);
            String reason = data.getStringExtra("reason");
            reason = TextUtils.isEmpty(reason) ? "" : reason;
            mQihuaJni.ApproveFlow(flowId, state, reason);
        }
    }

    /**
     * The superclass sees each message first. Each handled case dismisses the loading dialog, and
     * a status of 0 reloads the screen through updateFlowView.
     */
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200702: {
                dismissDialog();
                if (status == 0) {
                    Toast.makeText(this, "撤回成功", Toast.LENGTH_SHORT).show();
                    updateFlowView();
                } else {
                    Toast.makeText(this, "撤回失败", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 200703: {
                dismissDialog();
                if (status == 0) {
                    updateFlowView();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 200708: {
                dismissDialog();
                if (status == 0) {
                    updateFlowView();
                } else {
                    Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 200709:
                dismissDialog();
                if (status == 0) {
                    // Runs before the reload, so updateFlowView reads the database after this
                    // call.
                    mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                    updateFlowView();
                }
                break;
        }
    }

    /**
     * Reloads the record and redraws only the state-dependent parts: exec-user row, bottom bar,
     * approver list, right menu, inform list and cancel panel. The sender header, reason and
     * attachment are not redrawn.
     */
    protected void updateFlowView() {
        yqflowInfo = dbSevice.getFlowInfoByID(flowId);
        setExeUserVisible();
        setBottomBar();
        getApprovalUsers();
        setRightMenu();
        if (adapterInform != null) {
            adapterInform.updateInform(yqflowInfo);
        }
        setApplyUserState();
    }

}
