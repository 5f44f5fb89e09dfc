/*
 * Lists the user's flow records from the local database, narrowed by a type filter picked from a
 * hidden panel. onCreate builds the adapter and the three filter labels. onResume and each filter
 * pick reread the records into the same list the adapter holds. Tapping a row reports it and opens
 * the car or seal detail screen by its flowtype, while a long press offers local deletion for some
 * states. The back button closes the filter panel first when it is open.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.AppMessageFilterAdapter;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.soft.apply.adapters.NoticeFlowAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeFlowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout flow_filter,title_btnBack;
    private ListView flow_filter_list;
    private DragListView lv_flow_msg;
    private NoticeFlowAdapter adapterflow;
    private List<YqflowInfo> list = new ArrayList<YqflowInfo>();
    private ImageView iv_filter;
    private AppMessageFilterAdapter filterAdapter;
    private ArrayList<String> filters = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fow_notice);


        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needs filters and filterAdapter, which initView sets up in onCreate; rereading on every
        // return keeps the list in step with the database.
        initData(getCurrentFilter());
    }
    
    private void initTitle(){
    	title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
    	iv_filter = (ImageView) findViewById(R.id.iv_filter);
    	
    	title_btnBack.setOnClickListener(this);
    	iv_filter.setOnClickListener(this);
    }

    private void initView() {
        lv_flow_msg = (DragListView) findViewById(R.id.lv_flow_msg);
        // The adapter keeps this list object, so initData and deletes change it in place rather
        // than replacing it.
        adapterflow = new NoticeFlowAdapter(this, list);
        lv_flow_msg.setAdapter(adapterflow);
        
        initFilter();

        lv_flow_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Header rows of DragListView count in position, so they are subtracted before
                // indexing list.
                position = position - lv_flow_msg.getHeaderViewsCount();
                YqflowInfo yqflowInfo = list.get(position);
                // Reports the record to the native layer with SetSeeInfo before opening it.
                mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
                // flowtype 1 opens the car detail screen and any other value opens the seal detail
                // screen, both keyed by the record ID under flowId.
                if (yqflowInfo.flowtype == 1) {
                    Intent intentflow = new Intent(NoticeFlowActivity.this, ApplyCarDetailActivity.class);
                    intentflow.putExtra("flowId", yqflowInfo.ID);
                    startActivity(intentflow);
                } else {
                    Intent intentflow = new Intent(NoticeFlowActivity.this, ApplySealDetailActivity.class);
                    intentflow.putExtra("flowId", yqflowInfo.ID);
                    startActivity(intentflow);
                }
            }
        });

        lv_flow_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position = position - lv_flow_msg.getHeaderViewsCount();
                final YqflowInfo yqflowInfo = list.get(position);
                // Only drafts, revoked records and the handlestate values 4, 5 and 6 offer
                // deletion; on other records a long press does nothing.
                if (yqflowInfo.draftFlag == 1 || yqflowInfo.revoke == 1 || yqflowInfo.handlestate == 4 || yqflowInfo.handlestate == 5 || yqflowInfo.handlestate == 6) {
                    new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean real) {
                            if (real) {
                                // Deletes from the local database only, then removes the row
                                // captured at long-press time.
                                dbSevice.delFlowInfoById(yqflowInfo.ID);
                                // Searching by ID finds the row even if positions shifted while
                                // the dialog was open.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).ID == yqflowInfo.ID) {
                                        list.remove(i);
                                        break;
                                    }
                                }
                                adapterflow.notifyDataSetChanged();
                            }
                        }
                    }, NoticeFlowActivity.this);
                }
                // Returns true in all cases, so the long press is consumed and no item click
                // follows.
                return true;
            }
        });
    }

    private void initData(int filter) {
        list.clear();
        // getFlowAll takes the filter code and the current user's ID from the native layer.
        List<YqflowInfo> listflow = dbSevice.getFlowAll(filter, mQihuaJni.GetUserID());
        list.addAll(listflow);
        adapterflow.notifyDataSetChanged();
    }

    private int getCurrentFilter() {
        int filter = 0;
        // Maps the selected label to a code: 全部 gives 0, 车辆申请 gives 1 and 用章申请 gives 2, so picking
        // the second row yields 1.
        String type = filters.get(filterAdapter.getSelected());
        if (type.equals("车辆申请")) {
            filter = 1;
        } else if (type.equals("用章申请")) {
            filter = 2;
        }
        return filter;
    }

    private void initFilter() {
        flow_filter = (RelativeLayout) findViewById(R.id.flow_filter);
        flow_filter.setOnClickListener(this);
        flow_filter_list = (ListView) findViewById(R.id.flow_filter_list);
    	// Label order matters, because getCurrentFilter reads the label at the adapter's selected
    	// index.
    	filters.add("全部");
        filters.add("车辆申请");
        filters.add("用章申请");
        filterAdapter = new AppMessageFilterAdapter(this, filters);
        flow_filter_list.setAdapter(filterAdapter);
        flow_filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                filterAdapter.setSelected(position);
                // The panel is open when a row is picked, so this toggle closes it.
                showOrHideFilter();
                initData(getCurrentFilter());
            }
        });
    }

    private void showOrHideFilter() {
        if (flow_filter.getVisibility() == View.VISIBLE) {
            flow_filter.setVisibility(View.GONE);
        } else {
            flow_filter.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filter:
                showOrHideFilter();
                break;
            case R.id.title_btnBack:
                // Back first closes an open filter panel and finishes the screen only when the
                // panel is already hidden.
                if (flow_filter.getVisibility() == View.VISIBLE) {
                    flow_filter.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
