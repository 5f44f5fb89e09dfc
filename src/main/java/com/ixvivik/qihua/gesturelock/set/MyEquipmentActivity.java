/*
 * Shows the user's logged-in devices in a pull-to-refresh list. initView fills the adapter from
 * dbSevice.getDeviceList before initData asks mQihuaJni for a fresh device list. The reply comes
 * back through HanderRecvMsg, which ends the refresh and reloads the list from dbSevice into the
 * adapter. Pulling down repeats initData; load-more is disabled.
 */
package com.ixvivik.qihua.gesturelock.set;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class MyEquipmentActivity extends BaseActivity implements View.OnClickListener {
    private TextView titlecontext;
    private RelativeLayout titleleft;
    private DragListView lv_my_equipment;
    private MyEquitmentAdapter adapter;
    private ArrayList<Device> list = new ArrayList<>();

    private Context context;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_equipment);
        context = this;
        initView();
        initData();
    }

    private void initData() {
        // Only sends the request; results are handled in HanderRecvMsg, not here.
        mQihuaJni.GetLoginDevice();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("\u6211\u7684\u8bbe\u5907");

        lv_my_equipment = (DragListView)findViewById(R.id.lv_my_equipment);
        // Shows whatever dbSevice already holds, so the list is not blank while the request is
        // pending.
        list = dbSevice.getDeviceList();
        adapter = new MyEquitmentAdapter(list,context);
        lv_my_equipment.setAdapter(adapter);

        lv_my_equipment.setRefreshableAndLoadMoreable(true, false);
        lv_my_equipment.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }
            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            // Ends the pull-to-refresh spinner whatever the result, then re-reads the device list
            // from dbSevice; the null check guards against a reply arriving before initView has
            // built the adapter.
            case 200038://获取登录设备列表
                lv_my_equipment.completeRefresh();
                ArrayList<Device> list = dbSevice.getDeviceList();
                if(adapter!=null){
                    adapter.setList(list);
                }
                break;
            default:
                break;
        }
    }
}
