/*
 * Vehicle-use request form. The activity takes a YqflowInfo from the intent, or a new one, and
 * fills the views from it. The user picks a type, times, a driver, places, an attachment,
 * approvers and an executor. setFlow then copies the views back into that same object before
 * either a submit or a draft save. Both go through mQihuaJni: CreateFlow returns an id,
 * SetFlowParam and SetFlowIntParam attach fields to that id, and SendFlow sends it. The result
 * arrives later in HanderRecvMsg, while the picker screens report back through onActivityResult,
 * keyed by the request codes below.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.AddApprovePsAdapter;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.FileChooserManageActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.MyGridView;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * description:车辆申请
 */
public class AddVehicleApply extends BaseActivity implements View.OnClickListener {
    /**
     * onActivityResult tells results apart only by these codes. The driver, approver and executor
     * pickers all open ChooseSingleUserActivity and return the same "user" extra, so these codes
     * must stay distinct or one choice would be applied as another.
     */
    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;                    // 本地文件返回
    private static final int REQUEST_CODE_ATTACHMENT_IMAGE = 202;                   // 相册返回
    private static final int REQUEST_CODE_ATTACHMENT_CAMERA = 203;                  // 相机返回
    private static final int REQUEST_CODE_CHOOSE_APPROVAL = 101;                    // 选择审批人返回
    private static final int REQUEST_CODE_CHOOSE_DRIVER = 100;                      // 选择司机返回
    private static final int REQUEST_CODE_CHOOSE_EXE = 204;                         // 选择执行人返回
    /**
     * Passed as flowtype when the flow is built. The same number also selects the vehicle
     * subtypes, the saved common approvers and the instruction page URL, so these four always
     * refer to the same process.
     */
    private final int FLOW_TYPE = 1;                                                // 用车申请流程号
    private TextView userDeptTv;                         // 部门
    // 用车类型
    private RelativeLayout rl_vehicle_parent_type;
    private TextView tv_vehicle_type;

    // 用车时间
    private RelativeLayout rl_vehicle_parent_time;
    // 结束时间
    private RelativeLayout rl__chapter_parent_endTime;
    // 出车人员
    private RelativeLayout rl_vehicle_parent_person;
    // 选择司机
    private TextView tv_person;

    private ClearEditText edit_place_start, edit_bourn, edit_way_to_place, edit_person_count;      // 用车类型，发车地点：start_place，目的地：bourn;途经地：way_to_place;用车人数：person_count;

    private EditText edit_content;                // 事由;文书内容

    private TextView start_time, tv_vehicle_endTime;

    private RelativeLayout apply_attachment_layout;    // 添加文件的父布局
    private RelativeLayout rl_file;                    // 附件显示父布局
    private ImageView file_image;    // 附件ICon
    private ImageView imageView_close;                 // 删除附件
    private TextView tv_file_name;                     // 附件名字
    private TextView tv_file_count;                    // 附件大小
    private ImageView photoPop;    // 添加图片按钮
    private TextView approve_instructions;

    private MyGridView gridView_approve;
    private AddApprovePsAdapter adapter_add;
    /**
     * The same list instance is handed to adapter_add. It must be changed in place and followed by
     * notifyDataSetChanged, not reassigned. A grid click at position == size is treated as the
     * "add approver" cell.
     */
    private ArrayList<UserInfor> approvalUsers = new ArrayList<UserInfor>();

    private ImageView inform_imgHead;    // 执行人头像
    private TextView inform_imgName;
    private RelativeLayout inform_parent2;
    private ImageView inform_imgHead2;    // 可代办
    private TextView inform_imgName2;

    private SwitchButton check_urgent;

    private RelativeLayout titleLeft;
    private RelativeLayout titleRight;
    private TextView titlecontext;
    private TextView tvRight;

    /**
     * Replaced in init by the database result. ListPopup positions index straight into this list,
     * so selectUserCarType builds its names in the same order.
     */
    private List<FlowType> useCarTypes = new ArrayList<>();

    /**
     * The working copy: views are loaded from it in setView and written back into it by setFlow,
     * and sendFlow reads from it.
     */
    private YqflowInfo yqflowInfo;
    /**
     * Snapshot used by setDraft to decide whether leaving should offer to save a draft. It is
     * taken in init before the executor default is written into yqflowInfo.
     */
    private YqflowInfo tempYqflowInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. init must create yqflowInfo before the views are read, and initView
        // must build adapter_add before setView calls setApprovalView, which notifies that
        // adapter.
        setContentView(R.layout.add_vehicle_apply);
        init();
        initView();
        setView();
    }

    /**
     * 初始化参数
     */
    private void init() {
        // When the extra is absent this is null and is replaced by a fresh YqflowInfo below, so
        // the rest of the class never null-checks it, apart from one check in HanderRecvMsg.
        yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("YqflowInfo");
        // The camera option writes its photo into this directory, so it is created up front when
        // it is not an existing directory.
        File dirFile = new File(Constent.FLOW_ATTACHMENT_PATH);
        if (!dirFile.exists() || dirFile.isFile()) {
            dirFile.mkdirs();
        }
        if (yqflowInfo == null) {
            yqflowInfo = new YqflowInfo();
        }
        tempYqflowInfo = yqflowInfo.generateTempFlow();

        useCarTypes = dbSevice.getFlowSubtypeByType(FLOW_TYPE);

        // Example: a nonzero id such as 37 overrides any executor from a draft with "37". With 0
        // and a draft executor "12", "12" is kept. With 0 and no executor, exeuser becomes "0",
        // which isHasEmptyParam rejects and chooseExeUser lets the user replace.
        int userId = mQihuaJni.GetFlowManager(1, 0);
        if (userId != 0 || TextUtils.isEmpty(yqflowInfo.exeuser)) {
            yqflowInfo.exeuser = userId + "";
        }
    }

    private void initView() {
        configTitle();
        userDeptTv = (TextView) findViewById(R.id.user_dept_tv);
        rl_vehicle_parent_type = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_type);
        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
        rl_vehicle_parent_time = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_time);
        rl__chapter_parent_endTime = (RelativeLayout) findViewById(R.id.rl__chapter_parent_endTime);
        rl_vehicle_parent_person = (RelativeLayout) findViewById(R.id.rl_vehicle_parent_person);

        start_time = (TextView) findViewById(R.id.start_time);
        tv_vehicle_endTime = (TextView) findViewById(R.id.tv_vehicle_endTime);
        tv_person = (TextView) findViewById(R.id.tv_person);

        // 设置监听
        rl_vehicle_parent_type.setOnClickListener(this);
        rl__chapter_parent_endTime.setOnClickListener(this);
        rl_vehicle_parent_time.setOnClickListener(this);
        rl_vehicle_parent_person.setOnClickListener(this);
        // 设置内容
        edit_place_start = (ClearEditText) findViewById(R.id.edit_place_start);
        edit_bourn = (ClearEditText) findViewById(R.id.edit_bourn);
        edit_way_to_place = (ClearEditText) findViewById(R.id.edit_way_to_place);
        edit_person_count = (ClearEditText) findViewById(R.id.edit_person_count);

        edit_content = (EditText) findViewById(R.id.edit_content);    // 事由

        apply_attachment_layout = (RelativeLayout) findViewById(R.id.apply_attachment_layout);
        rl_file = (RelativeLayout) findViewById(R.id.rl_file);

        file_image = (ImageView) findViewById(R.id.file_image);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        tv_file_name = (TextView) findViewById(R.id.tv_file_name);
        tv_file_count = (TextView) findViewById(R.id.tv_file_count);

        file_image.setOnClickListener(this);
        imageView_close.setOnClickListener(this);

        photoPop = (ImageView) findViewById(R.id.photoPop);
        photoPop.setOnClickListener(this);
        approve_instructions = (TextView) findViewById(R.id.approve_instructions);
        approve_instructions.setOnClickListener(this);

        gridView_approve = (MyGridView) findViewById(R.id.gridView_approve);
        adapter_add = new AddApprovePsAdapter(this, approvalUsers);
        gridView_approve.setAdapter(adapter_add);
        gridView_approve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the cell past the last approver opens the picker. Tapping an existing
                // approver does nothing here.
                if (position == approvalUsers.size()) {    // 点击添加审批人

                    Intent intent = new Intent(AddVehicleApply.this, ChooseSingleUserActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CHOOSE_APPROVAL);
                }
            }
        });

        inform_imgHead = (ImageView) findViewById(R.id.inform_imgHead);    // 执行人
        inform_imgName = (TextView) findViewById(R.id.inform_imgName);
        inform_parent2 = (RelativeLayout) findViewById(R.id.inform_parent2);

        inform_imgHead2 = (ImageView) findViewById(R.id.inform_imgHead2);    // 可代办
        inform_imgName2 = (TextView) findViewById(R.id.inform_imgName2);

        check_urgent = (SwitchButton) findViewById(R.id.sfjtBtn);    // 是否加急

        check_urgent.setOnClickListener(this);
        inform_imgHead.setOnClickListener(this);
        inform_imgHead2.setOnClickListener(this);
    }

    private void configTitle() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        // The right title button becomes "提交" (submit) and is wired to createFlow in onClick.
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("提交");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("新建车辆申请");

        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
    }

    private void setView() {
        String deptName = dbSevice.getUserDeptStrDisplay(QIhuaAPP.getUserID());
        userDeptTv.setText(deptName);

        setExeUserView();

        String useCarTypeName = getUseCarTypeName(yqflowInfo.useCarType);
        // getUseCarTypeName returns "" when no subtype matches, so an unknown stored type leaves
        // the view untouched.
        if (!TextUtils.isEmpty(useCarTypeName)){
            tv_vehicle_type. setText(getUseCarTypeName(yqflowInfo.useCarType));
        }
        if (!TextUtils.isEmpty(yqflowInfo.startTime)) {
            // setFlow stores times as "yyyy-MM-dd HH:mm:ss" (19 characters). Cutting to 16
            // characters gives back the "yyyy-MM-dd HH:mm" text the picker produced. A stored
            // value of 16 characters or fewer is shown as empty.
            String s = yqflowInfo.startTime.length() > 16 ? yqflowInfo.startTime.substring(0, 16) : "";
            start_time.setText(s);
        }
        if (!TextUtils.isEmpty(yqflowInfo.endTime)) {
            String s = yqflowInfo.endTime.length() > 16 ? yqflowInfo.endTime.substring(0, 16) : "";
            tv_vehicle_endTime.setText(s);
        }
        if (!TextUtils.isEmpty(yqflowInfo.driverMan)) {
            // driverMan holds a user id as decimal digits, written by the driver picker in
            // onActivityResult. Integer.valueOf throws on anything else.
            UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf( yqflowInfo.driverMan));
            if (userInfor != null) {
                tv_person.setText(userInfor.Name);
            }
        }
        edit_place_start.setText(yqflowInfo.fromPlace);
        edit_bourn.setText(yqflowInfo.toPlace);
        edit_way_to_place.setText(yqflowInfo.passPlace);
        // 0 means no count, so the field stays empty rather than showing "0". setFlow maps an
        // empty field back to 0, keeping the round trip stable.
        if (yqflowInfo.personCount != 0){
            edit_person_count.setText(yqflowInfo.personCount + "");
        }
        edit_content.setText(yqflowInfo.reason);
        setAttachmentView();
        setApprovalView(yqflowInfo.approvalUsers);

        // isFast is 1 for urgent. setFlow writes 1 or 0 from this switch.
        if (yqflowInfo.isFast == 1) {
            check_urgent.setChecked(true);
        }
    }

    /**
     * 展示执行人和可代办
     */
    private void setExeUserView() {
        // The executor comes from the form, and GetFlowManager(1, 1) gives the deputy. Either can
        // be missing locally, and a missing one leaves its view as it is.
        int userId1 = Integer.valueOf(yqflowInfo.exeuser);
        int userId2 = mQihuaJni.GetFlowManager(1, 1);
        UserInfor userInfor1 = dbSevice.getUserInfor(Integer.valueOf(userId1));
        UserInfor userInfor2 = dbSevice.getUserInfor(Integer.valueOf(userId2));

        if (userInfor1 != null) {
            inform_imgName.setText(userInfor1.Name);
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).
                    getRoundedCornerBitmap(inform_imgHead, QIhuaAPP.getSeverUrl(userInfor1.user_icon)
                            + userInfor1.user_icon, R.drawable.moren_icon);
        }
        // 可代办人
        if (userInfor2 != null) {
            // The deputy row is made visible only when a record exists. Nothing in this class
            // hides it again.
            inform_parent2.setVisibility(View.VISIBLE);
            inform_imgName2.setText(userInfor2.Name + "(可代办)");
            ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).
                    getRoundedCornerBitmap(inform_imgHead2, QIhuaAPP.getSeverUrl(userInfor2.user_icon)
                            + userInfor2.user_icon, R.drawable.moren_icon);
        }
    }

    private void setApprovalView(String userStr) {
        // With no approvers stored on the form, the common list saved by FlowUtils for this flow
        // type is used. It is also written into the snapshot, so the snapshot holds the same
        // approver string the grid starts with.
        if (TextUtils.isEmpty(userStr)) {
            userStr = FlowUtils.getCommonApprovalUsers(FLOW_TYPE);
            tempYqflowInfo.approvalUsers = userStr;
        }
        ArrayList<UserInfor> tempUser = new ArrayList<>();
        if (!TextUtils.isEmpty(userStr)) {
            // The string is comma-separated user ids, the format getApprovalUsers builds. Ids
            // without a local user record are dropped without notice, and a non-numeric token
            // makes Integer.valueOf throw.
            String[] userIds = userStr.split(",");
            for (String userId : userIds) {
                UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(userId));
                if (userInfor != null) {
                    tempUser.add(userInfor);
                }
            }
        }
        // The list is cleared and refilled in place, because the adapter holds this exact list.
        approvalUsers.clear();
        approvalUsers.addAll(tempUser);
        adapter_add.notifyDataSetChanged();
    }

    /**
     * Linear search returning the name of the first subtype equal to useCarType, or "" if none
     * matches.
     */
    private String getUseCarTypeName(int useCarType) {
        String name = "";
        for (FlowType carType : useCarTypes) {
            if (carType.subtype == useCarType) {
                name = carType.name;
                break;
            }
        }
        return name;
    }

    private void setAttachmentView() {
        // The attachment row is shown only if the path is non-empty and the file exists. Otherwise
        // the add button is shown instead.
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile) && new File(yqflowInfo.localDocFile).exists()) {
            apply_attachment_layout.setVisibility(View.GONE);
            rl_file.setVisibility(View.VISIBLE);

            if (StringUtils.isphoto(yqflowInfo.localDocFile)) {
                ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(file_image, "file://" + yqflowInfo.localDocFile,
                        R.drawable.item_photo_false);
                tv_file_name.setVisibility(View.GONE);
                tv_file_count.setVisibility(View.GONE);
            } else {
                File file = new File(yqflowInfo.localDocFile);
                // 设置图标
                Utility.setFujianIcon(file_image, yqflowInfo.localDocFile);
                tv_file_name.setVisibility(View.VISIBLE);
                tv_file_count.setVisibility(View.VISIBLE);
                tv_file_name.setText(file.getName());
                tv_file_count.setText(Utility.formatThemeSize(file.length()) + "");
            }
        } else {
            rl_file.setVisibility(View.GONE);
            apply_attachment_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The left title button and the back key (onKeyDown) both go to setDraft, and the right
        // title button submits.
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                setDraft();
                break;
            case R.id.title_layout_rightRel:
                createFlow();
                break;
            case R.id.rl_vehicle_parent_type:
                selectUserCarType();
                break;
            case R.id.rl_vehicle_parent_time:
                selectDate(start_time, false);
                break;
            case R.id.rl__chapter_parent_endTime:
                selectDate(tv_vehicle_endTime, false);
                break;
            case R.id.rl_vehicle_parent_person:
                showSelectDriver();
                break;
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.file_image:    // 点击附件
                openAttachment();
                break;
            case R.id.imageView_close:
                clearAttachmentFile();
                break;
            case R.id.inform_imgHead:
                chooseExeUser();
                break;
            // Opens the flow instruction page for this flow type. The case has no break and falls
            // into default, which only breaks.
            case R.id.approve_instructions: {    // 审批说明
                String url = dbSevice.getFlowInstructionUrl(FLOW_TYPE);
                startActivity(new Intent(this, WebViewActivity.class).putExtra("key_intowebviewpage", url)
                        .putExtra("key_webviewpagetitle", "审批说明").putExtra("titleType", "flow_instruction"));
            }
            default:
                break;

        }
    }

    private void chooseExeUser() {
        // The executor can be picked by hand only when this returns 0, the same value init checks.
        // Otherwise the tap does nothing and the executor set in init stays.
        int userId = mQihuaJni.GetFlowManager(1, 0);
        if (userId == 0) {
            Intent intent = new Intent(this, ChooseSingleUserActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_EXE);
        }
    }

    private void openAttachment() {
        if (StringUtils.isphoto(yqflowInfo.localDocFile)) {
            Intent intent = new Intent(this, browPhotoAcitivity.class);
            intent.putExtra("Url", "file://" + yqflowInfo.localDocFile);
            startActivity(intent);
        } else {
            Utility.OpenFile(yqflowInfo.localDocFile, this);
        }
    }

    private void clearAttachmentFile() {
        // Only the reference is cleared. The file on disk is left, and the view switches back to
        // the add button.
        yqflowInfo.localDocFile = "";
        setAttachmentView();
    }

    private ListPopup.ClickItemListener userCarTypeListener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            // position indexes useCarTypes, matching the name order built in selectUserCarType.
            // The view text set here is what isHasEmptyParam checks for a chosen type.
            tv_vehicle_type.setText(useCarTypes.get(position).name);
            yqflowInfo.useCarType = useCarTypes.get(position).subtype;
        }
    };

    private void selectUserCarType() {
        ListPopup listPopup = new ListPopup(this);
        List<String> typeNames = new ArrayList<>();
        for (FlowType useCarType : useCarTypes) {
            typeNames.add(useCarType.name);
        }
        listPopup.show(rl_vehicle_parent_type, typeNames, userCarTypeListener);
    }

    private void createFlow() {
        // setFlow(0) runs first so validation reads fresh values and the flow is marked as a
        // submit, not a draft. As a side effect it saves the common approvers even if validation
        // then fails.
        setFlow(0);
        if (!isHasEmptyParam()) {
            new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        // The loading dialog opened here is dismissed when the send result reaches
                        // HanderRecvMsg, whether it succeeded or failed.
                        showLoadingDialog("发送中...");
                        sendFlow();
                    }
                }
            }, this);
        }
    }

    private void sendFlow() {
        // CreateFlow returns the id that every later call targets, so SendFlow must come last. The
        // string parameters are attached only when non-empty.
        int id = mQihuaJni.CreateFlow(yqflowInfo.flowtype, yqflowInfo.reason, yqflowInfo.approvalUsers, yqflowInfo.exeuser,
                yqflowInfo.isFast, yqflowInfo.draftFlag);

        // 设置文件
        if (!TextUtils.isEmpty(yqflowInfo.localDocFile)) {
            mQihuaJni.SetFlowParam(id, 1, yqflowInfo.localDocFile);
        }
        // 设置司机
        if (!TextUtils.isEmpty(yqflowInfo.driverMan)) {
            mQihuaJni.SetFlowParam(id, 2, yqflowInfo.driverMan);
        }
        // 设置开始时间
        if (!TextUtils.isEmpty(yqflowInfo.startTime)) {
            mQihuaJni.SetFlowParam(id, 3, yqflowInfo.startTime);
        }
        // 设置结束时间
        if (!TextUtils.isEmpty(yqflowInfo.endTime)) {
            mQihuaJni.SetFlowParam(id, 4, yqflowInfo.endTime);
        }
        // 出发地
        if (!TextUtils.isEmpty(yqflowInfo.fromPlace)) {
            mQihuaJni.SetFlowParam(id, 6, yqflowInfo.fromPlace);
        }
        // 目的地
        if (!TextUtils.isEmpty(yqflowInfo.toPlace)) {
            mQihuaJni.SetFlowParam(id, 7, yqflowInfo.toPlace);
        }
        // 途经地
        if (!TextUtils.isEmpty(yqflowInfo.passPlace)) {
            mQihuaJni.SetFlowParam(id, 8, yqflowInfo.passPlace);
        }
        // 用车类型
        mQihuaJni.SetFlowIntParam(id, 5, yqflowInfo.useCarType);
        // 出车人数
        mQihuaJni.SetFlowIntParam(id, 9, yqflowInfo.personCount);

        mQihuaJni.SendFlow(id);
    }

    /**
     * 绑定参数
     */
    private void setFlow(int draftFlag) {
        // Copies every view into yqflowInfo. draftFlag is 0 for a submit (createFlow) and 1 for a
        // draft (setDraft), and HanderRecvMsg reads it back to pick its message.
        yqflowInfo.flowtype = FLOW_TYPE;
        // 事由
        yqflowInfo.reason = edit_content.getText().toString();
        // 审批人
        yqflowInfo.approvalUsers = getApprovalUsers();
        // 是否加急
        yqflowInfo.isFast = check_urgent.isChecked() ? 1 : 0;
        // The picker gives minute precision, so ":00" is appended to match the "yyyy-MM-dd
        // HH:mm:ss" pattern parsed in isHasEmptyParam. For example "… 08:30" becomes "… 08:30:00".
        // Empty text stays empty.
        String startStr = start_time.getText().toString();
        if (!TextUtils.isEmpty(startStr)) {
            startStr += ":00";
        }
        yqflowInfo.startTime = startStr;
        // 返回时间
        String endStr = tv_vehicle_endTime.getText().toString();
        if (!TextUtils.isEmpty(endStr)) {
            endStr += ":00";
        }
        yqflowInfo.endTime = endStr;
        yqflowInfo.fromPlace = edit_place_start.getText().toString();
        yqflowInfo.toPlace = edit_bourn.getText().toString();
        yqflowInfo.passPlace = edit_way_to_place.getText().toString();
        // 人数
        String countStr = edit_person_count.getText().toString();
        // Empty text means 0. Integer.valueOf throws on non-digit text or on a value beyond int
        // range, such as "99999999999".
        yqflowInfo.personCount = !TextUtils.isEmpty(countStr) ? Integer.valueOf(countStr) : 0;

        yqflowInfo.draftFlag = draftFlag;

        // 保存常规审批人
        FlowUtils.saveCommonApprovalUsers(FLOW_TYPE, yqflowInfo.approvalUsers);
    }

    /**
     * 获取审批人的字符串
     */
    private String getApprovalUsers() {
        // Each id is added with a leading comma, and the first comma is then cut. For example,
        // users 5 and 9 give ",5,9" and then "5,9". An empty list gives "".
        String userIds = "";
        if (approvalUsers != null && approvalUsers.size() > 0) {
            int len = approvalUsers.size();
            for (int i = 0; i < len; i++) {
                userIds += "," + approvalUsers.get(i).UserID;
            }
            userIds = userIds.substring(1);
        }
        return userIds;
    }

    /**
     * 判断是否有空字段
     */
    private boolean isHasEmptyParam() {
        // Returns true when something is missing. Only the final else clears the flag, and each
        // failing branch shows a toast naming the first problem found.
        boolean isEmpty = true;
        if (!ConUtil.isConn(this)) {
            showToast("请检查网络");
        } else if (TextUtils.isEmpty(tv_vehicle_type.getText())) {
            Toast.makeText(this, "请选择用车类型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(yqflowInfo.startTime)) {
            showToast("请选择出发时间");
        } else {
            // If endTime is "", parsing it throws after startDt is already set. stopDt stays null
            // and the end-before-start check is skipped, so a missing return time is accepted. If
            // startTime fails to parse, startDt is null and the "earlier than now" toast is shown.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDt = null, stopDt = null;
            try {
                startDt = sdf.parse(yqflowInfo.startTime);
                stopDt = sdf.parse(yqflowInfo.endTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The start time must be strictly later than the current time, down to the
            // millisecond.
            if (startDt != null && startDt.getTime() > System.currentTimeMillis()) {
                if (startDt != null && stopDt != null && stopDt.getTime() < startDt.getTime()) {
                    showToast("返回时间不能小于出发时间");
                } else if (TextUtils.isEmpty(yqflowInfo.fromPlace)) {
                    showToast("请选择出发地");
                } else if (TextUtils.isEmpty(yqflowInfo.toPlace)) {
                    showToast("请选择目的地");
                } else if (TextUtils.isEmpty(yqflowInfo.reason)) {
                    // Empty and one-character reasons get the same message. The two checks are
                    // split so that length() is only called on non-empty text.
                    showToast("请填写申请事由，至少2个字");
                } else if (yqflowInfo.reason.length() < 2) {
                    showToast("请填写申请事由，至少2个字");
                } else if (approvalUsers.size() == 0) {
                    showToast("审批人不能为空");
                } else if (TextUtils.isEmpty(yqflowInfo.exeuser) || yqflowInfo.exeuser.equals("0")) {
                    showToast("请选择知会人");
                } else {
                    isEmpty = false;    // 都不为空
                }
            } else {
                showToast("出发时间不能小于当前时间");
            }
        }
        return isEmpty;
    }

    /**
     * Called from the left title button and the back key. When the form matches the snapshot, the
     * activity just closes. Otherwise "确定" sends it as a draft, with draftFlag 1 already set by
     * setFlow, and the activity stays open until HanderRecvMsg. "取消" closes without saving.
     */
    private void setDraft() {
        setFlow(1);
        if (yqflowInfo.isChanged(tempYqflowInfo)) {
            new UIAlertView().show("提示", "申请未提交，是否保存草稿？", "取消", "确定", new UIAlertView.AlertCallBack() {
                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        showLoadingDialog("正在保存...");
                        sendFlow();
                    } else {
                        finish();
                    }
                }
            }, this);
        } else {
            this.finish();
        }
    }

    /**
     * 展示人员选择列表
     */
    private void showSelectDriver() {
        Intent intent = new Intent(this, ChooseSingleUserActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_DRIVER);
    }

    /**
     * 展示时间选择列表
     */
    private void selectDate(final View v, boolean showClear) {
        // The current text of the target view is given to the picker as its starting value.
        String strTime = ((TextView) v).getText().toString();
        if (strTime == null) {
            strTime = "";
        }

        QihuaDatePickerDialog pickerDialog = new QihuaDatePickerDialog(showClear);
        pickerDialog.showPickerView(this, strTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean flag, String date) {
                // The chosen date replaces the view text only when the dialog reports a confirmed
                // selection.
                if (flag) {
                    ((TextView) v).setText(date);
                }
            }

            @Override
            public void clearCallBack() {
                ((TextView) v).setText("请选择(非必填)");
            }
        });
    }

    /**
     * 展示添加附件的方式
     */
    private void showActionSheet(View v) {
        // The soft keyboard is hidden before the attachment options popup is anchored on photoPop.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        ListPopup listPopup = new ListPopup(this);
        List<String> list = new ArrayList<String>();
        list.add("相册");
        list.add("拍照");
        list.add("本地文件");
        listPopup.show(findViewById(R.id.photoPop), list, listener);
    }

    /**
     * The positions match the order of the list built in showActionSheet: 0 gallery, 1 camera, 2
     * local file.
     */
    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0: {
                    // Picks one image from external media. The returned Uri is turned into a path
                    // in onActivityResult.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_IMAGE);
                }
                break;
                case 1: {
                    // The output path is chosen and stored before launch. With EXTRA_OUTPUT the
                    // result intent carries no path, so onActivityResult takes it from
                    // CAMERA_ATTACHMENT_PATH. The timestamp makes each capture a new file.
                    if (CameraUtil.isCameraEnable()) {
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                        CAMERA_ATTACHMENT_PATH = Constent.FLOW_ATTACHMENT_PATH + "attachment_"
                                + System.currentTimeMillis() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                new File(CAMERA_ATTACHMENT_PATH)));
                        startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_CAMERA);
                    }
                }
                break;
                case 2: {
                    Intent intent = new Intent(AddVehicleApply.this, FileChooserManageActivity.class);
                    intent.putExtra("type", "attachment");
                    startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Set only when the camera is launched, and read only when the camera result comes back as
     * RESULT_OK.
     */
    private String CAMERA_ATTACHMENT_PATH = "";
    private String tempCameraFileName;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery branch does not check resultCode. A null intent, for example on cancel,
        // returns early.
        if (requestCode == REQUEST_CODE_ATTACHMENT_IMAGE) {    // 相册选图回调
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            String path = uri.toString();
            String filePrefix = "file:///";
            // Paths given as file URIs are cut after the prefix. Other URIs are resolved to a file
            // path through Utility.getRealPathFromUri.
            if (path.startsWith(filePrefix)) {
                yqflowInfo.localDocFile = path.substring(filePrefix.length());
            } else {
                yqflowInfo.localDocFile = Utility.getRealPathFromUri(QIhuaAPP.getInstance(), uri);
            }
            setAttachmentView();
        }

        if (requestCode == REQUEST_CODE_ATTACHMENT_CAMERA && resultCode == RESULT_OK) { // 相机拍照附件回调
            yqflowInfo.localDocFile = CAMERA_ATTACHMENT_PATH;
            setAttachmentView();
        }

        // Two result codes are accepted. With 10010 the path comes from the Document in the "file"
        // extra. Otherwise the first seven characters of the data URI are dropped and the rest is
        // URL-decoded.
        if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode == 10010)) {        // 文件返回
            String path = "";
            try {
                if (resultCode == 10010) {
                    if (data != null) {
                        Document fileD = (Document) data
                                .getSerializableExtra("file");
                        path = fileD.filePath;
                    }
                } else {
                    path = Uri.decode(data.getData().toString().substring(7));
                }
            } catch (Exception e) {

            }
            yqflowInfo.localDocFile = path;
            File attachfile = new File(yqflowInfo.localDocFile);
            if (attachfile.length() == 0) {
                Toast.makeText(this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                yqflowInfo.localDocFile = "";
                setAttachmentView();
                return;
            }
            setAttachmentView();
        }
        // The driver is stored as its user id in decimal text, which setView and sendFlow read
        // back.
        if (requestCode == REQUEST_CODE_CHOOSE_DRIVER && data != null && data.getSerializableExtra("user") != null) {
            UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
            tv_person.setText(userInfor.Name);
            yqflowInfo.driverMan = userInfor.UserID + "";
        }
        if (requestCode == REQUEST_CODE_CHOOSE_APPROVAL && data != null && data.getSerializableExtra("user") != null) {    // 选择审批人
            UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
            // The user's own id and ids already in the list are rejected with a toast. Returning
            // early skips no other branch, since the request code matches only this one.
            if (userInfor.UserID == mQihuaJni.GetUserID()) {
                showToast("审批人不能选择自己");
                return;
            }
            for (UserInfor user : approvalUsers) {
                if (user.UserID == userInfor.UserID) {
                    showToast("审批人已在列表中");
                    return;
                }
            }
            approvalUsers.add(userInfor);
            adapter_add.notifyDataSetChanged();
        }
        if (requestCode == REQUEST_CODE_CHOOSE_EXE && data != null && data.getSerializableExtra("user") != null) {    // 选择知会人
            UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
            // The executor id is stored as text, and setExeUserView reloads the name and avatar
            // from it.
            yqflowInfo.exeuser = userInfor.UserID + "";
            setExeUserView();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;
        // Returning true consumes the back key, so the default finish does not run and setDraft
        // decides whether to prompt, save or close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setDraft();
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200701:    // 发送流程
                dismissDialog();
                // On success the local record with yqflowInfo.ID is deleted when servID is 0. The
                // toast then depends on draftFlag, and a submit also passes arg1, parsed as an
                // int, to SetSeeInfo.
                if (status == 0) {
                    if (yqflowInfo != null && yqflowInfo.servID == 0) {
                        dbSevice.delyqFlowById(yqflowInfo.ID);
                    }
                    if (yqflowInfo.draftFlag == 1) {
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(arg1)) {
                            mQihuaJni.SetSeeInfo(10,
                                    Integer.valueOf(arg1));
                        }
                        Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                    }
                    // ChooseApplyTypeActivity is removed from the ScreenManager stack,
                    // MyApplyActivity is opened and this form closes.
                    ScreenManager.getScreenManager().popActivity(ChooseApplyTypeActivity.class);

                    Intent intent = new Intent(this, MyApplyActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // On failure the form stays open with its values, and the loading dialog was
                    // already dismissed above, so the user can send or save again.
                    if (yqflowInfo.draftFlag == 1) {
                        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
