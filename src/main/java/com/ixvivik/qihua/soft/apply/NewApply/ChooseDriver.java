/*
 * Lists the drivers stored locally so the user can pick one, add drivers from the member chooser,
 * or delete one with a long press. The pick is returned with result code 0 as "chooseDriver",
 * holding the adapter's checked id. Adds and deletes go through the native bridge followed by an
 * upload, and when reply 200704 arrives the list is reloaded from the local database and passed to
 * the adapter. listf is shared by the adapter, the long-press handler and both addDriver methods.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.FlowDriver;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.apply.ChooseDriverAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：选择驾驶员
 */
public class ChooseDriver extends BaseActivity implements View.OnClickListener {
    private static final int ADD_DRIVER = 150;//添加驾驶员
    private RelativeLayout titleLeft, titleRight;
    private TextView titlecontext, tvRight, add;
    private DragListView list_choose_driver;
    private ChooseDriverAdapter adapter;
    private List<FlowDriver> listf = new ArrayList<>();
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_driver_activity);
        context = this;
        initView();
    }

    private void initView() {
        titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleRight.setVisibility(View.VISIBLE);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择驾驶员");
        add = (TextView) findViewById(R.id.add);
        list_choose_driver = (DragListView) findViewById(R.id.list_choose_driver);

        List<FlowDriver> listflow = dbSevice.getflowDriver();
        listf.clear();
        listf.addAll(listflow);


        adapter = new ChooseDriverAdapter(context, listf);

        list_choose_driver.setAdapter(adapter);

        list_choose_driver.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Subtracts header rows so the position indexes listf; with one header, row 3 maps
                // to listf index 2.
                int position1 = position - list_choose_driver.getHeaderViewsCount();
                UIAlertView.AlertCallBack alertCallBack = new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean flag) {
                        // On confirm, removes the driver by user id and uploads; the list
                        // refreshes only when HanderRecvMsg gets 200704.
                        if (flag) {
                            showLoadingDialog();
                            mQihuaJni.RemoveDriver(listf.get(position1).userid);
                            mQihuaJni.UploadUserFlowInfoToServer();
                        }
                    }


                };
                UIAlertView alterView = new UIAlertView();
                alterView.show("删除", "确定删除吗？", "取消", "确定", alertCallBack, context);


                // Returning true consumes the long press so a normal item click does not follow
                // it.
                return true;
            }
        });
        titleLeft.setOnClickListener(this);
        titleRight.setOnClickListener(this);
        add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add://新增驾驶员

                addDriver();


                break;

            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.title_layout_rightRel:
                if (!FastClickUtil.isFastClick()) {
                    // The adapter's checked id is returned as it is, with no check that a driver
                    // was picked.
                    int checkid = adapter.getCheckIdTag();
                    Intent intent = new Intent();

                    intent.putExtra("chooseDriver", checkid);
                    setResult(0, intent);
                    finish();
                }
                break;


            default:
                break;
        }
    }


    private void addDriver() {
        Intent intent = new Intent(ChooseDriver.this, Message_Choose.class);
        // Current drivers' ids go to the chooser as already chosen, with fromType naming this
        // flow.
        ArrayList<String> memberIdArray = new ArrayList<>();
        for (FlowDriver flowDriver : listf) {
            memberIdArray.add("" + flowDriver.userid);
        }

        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
        intent.putExtra("fromType",
                "flow_choose_driver");
        startActivityForResult(intent, ADD_DRIVER);

    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("aaa", "methodiaid======" + methodid);
        switch (methodid) {
            // Clears the old list object, then swaps in a fresh list from the database and passes
            // it to the adapter through setList.
            case 200704:
                dismissDialog();
                listf.clear();
                listf = dbSevice.getflowDriver();
                adapter.setList(listf);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Acts only on RESULT_OK, and reads the chosen users from the static
        // ChooseHelper.allSelectedUser, working on a copy of that list.
        if (requestCode == ADD_DRIVER && resultCode == RESULT_OK) {
            ArrayList<UserInfor> worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
            addDriver(worksArray);
        }
    }

    /**
     * Skips users whose id is already in listf, comparing ids as strings: with drivers "5" and "7"
     * and picks 5 and 9, only AddDriver(9) is sent. The upload still runs once even when every
     * pick was already a driver.
     */
    private void addDriver(ArrayList<UserInfor> worksArray) {
        if (worksArray != null && worksArray.size() > 0) {
            ArrayList<String> memberIdArray = new ArrayList<>();
            for (FlowDriver flowDriver : listf) {
                memberIdArray.add("" + flowDriver.userid);
            }
            for (UserInfor userInfor : worksArray) {
                if (!memberIdArray.contains("" + userInfor.UserID)) {
                    mQihuaJni.AddDriver( userInfor.UserID);
                }
            }
            mQihuaJni.UploadUserFlowInfoToServer();//上传数据
        }
    }


}
