/*
 * Assigns a car and a driver to the flow item passed in as "yq", then sends the assignment with
 * FlowOutCar. The plate and driver come from ChooseVehicle and ChooseDriver, started for a result
 * with the request codes CAR_NMB and DRIVER_NUM. onActivityResult stores what they return in
 * carNumber, driverID and the matching labels. Submitting needs both labels to be non-empty, and
 * the screen returns code 0 with its own intent only when reply 200706 reports status 0.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;

/**
 * 描述：派车页面
 */
public class ArrangeVehicleActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext, tvRight;
    private TextView tv_inChapter_person, driver_name;
    private TextView car_nmb;
    private EditText edit_content;
    private Context context;
    /**
     * Replaced in onCreate by the "yq" extra, so it is null when the extra is missing.
     */
    YqflowInfo yq = new YqflowInfo();
    /**
     * Request codes that onActivityResult uses to tell the driver picker from the plate picker.
     */
    private static final int DRIVER_NUM = 160;
    private static final int CAR_NMB = 161;
    private RelativeLayout carNmb, drvier;
    /**
     * Stays 0 until a driver is returned; this is the driver id sent to FlowOutCar.
     */
    int driverID = 0;
    String carNumber = "";


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arrnge_vehicle_activity);
        context = this;
        yq = (YqflowInfo) getIntent().getSerializableExtra("yq");
        // Views and click listeners are set up only when yq is present; without it the layout
        // shows with nothing wired.
        if (yq != null) {
            initView();
        }

    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("安排车辆");

        carNmb = (RelativeLayout) findViewById(R.id.rl_chapter_parent_type);
        drvier = (RelativeLayout) findViewById(R.id.rl__chapter_parent_count);
        car_nmb = (TextView) findViewById(R.id.chapter_nmb);
        tv_inChapter_person = (TextView) findViewById(R.id.tv_inChapter_person);
        driver_name = (TextView) findViewById(R.id.driver_name);

        String name = "";
        // driverMan holds a user id as text; it only feeds the hint below and does not preset
        // driverID.
        if (!TextUtils.isEmpty(yq.driverMan)) {
            UserInfor userInfor = dbSevice.getUserInfor(Integer.parseInt(yq.driverMan));
            if (userInfor != null) {
                name = userInfor.Name;
            }
        }
        // The hint row is hidden when no driver is named or the id matches no local user.
        if (!TextUtils.isEmpty(name)) {
            driver_name.setText("申请人选择" + name + "为驾驶员");
        } else {
            driver_name.setVisibility(View.GONE);
        }

        edit_content = (EditText) findViewById(R.id.edit_content);
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        carNmb.setOnClickListener(this);
        drvier.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_chapter_parent_type://选择车牌号

                // FastClickUtil skips the launch on a rapid repeat tap so one tap opens one
                // picker.
                if (!FastClickUtil.isFastClick()) {
                    Intent intent1 = new Intent(context, ChooseVehicle.class);
                    startActivityForResult(intent1, CAR_NMB);
                }
                break;
            case R.id.rl__chapter_parent_count:
                if (!FastClickUtil.isFastClick()) {
                    Intent intent = new Intent(context, ChooseDriver.class);
                    startActivityForResult(intent, DRIVER_NUM);
                }
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (!FastClickUtil.isFastClick()) {
                    // Validation reads the shown labels, not the carNumber and driverID fields.
                    String carNMB = car_nmb.getText().toString();
                    String mdriver = tv_inChapter_person.getText().toString();
                    if (TextUtils.isEmpty(carNMB)) {
                        showToast("请填写车牌号");
                        return;
                    } else if (TextUtils.isEmpty(mdriver)) {
                        showToast("请选择驾驶员");
                        return;
                    } else {
                        showLoadingDialog("");
                        // Sends yq.ID, the picked driverID, the plate label text and the note; the
                        // reply comes back as method id 200706.
                        mQihuaJni.FlowOutCar(yq.ID, driverID, carNMB, "" + edit_content.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are used whatever the result code is, as long as data is present;
        // ChooseDriver returns code 0 with "chooseDriver".
        if (requestCode == DRIVER_NUM && data != null) {
            // A missing extra yields 0; the label changes only when the id matches a local user,
            // otherwise the old label stays while driverID takes the new value.
            driverID = data.getIntExtra("chooseDriver", 0);
            UserInfor userInfor = dbSevice.getUserInfor(driverID);
            if (userInfor != null) {
                tv_inChapter_person.setText("" + userInfor.Name);
            }

        }
        if (requestCode == CAR_NMB && data != null) {
            // A null "carI" leaves both the plate field and the label unchanged.
            if (data.getStringExtra("carI") != null) {
                carNumber = data.getStringExtra("carI");
                car_nmb.setText(carNumber);
            }
        }

    }


    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 200706:
                dismissDialog();
                // Status 0 means success here: the screen returns code 0 with its starting intent;
                // any other status shows a toast and stays open.
                if (status == 0) {
                    Intent intent = getIntent();
                    setResult(0, intent);
                    finish();
                } else {
                    showToast("发送失败");
                }
                break;
        }
    }
}
