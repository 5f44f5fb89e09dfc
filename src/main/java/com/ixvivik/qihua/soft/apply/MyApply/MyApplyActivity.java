/*
 * Shows the current user's own flow requests in a list that can be filtered with two drop-down
 * choices, opened, or deleted. The two filter label lists are filled first and handed to the
 * SelectBox. Every filter change, and every return to the screen, reloads the rows from dbSevice
 * on a worker thread and then swaps them into yqflowInfos on the UI thread. That same list object
 * is shared with MyApplyAdapter, so the activity changes it in place and then notifies the
 * adapter. Tapping a row opens either the draft editor or a read-only detail screen, and a long
 * press offers deletion.
 */
package com.ixvivik.qihua.soft.apply.MyApply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.AddChapterApply;
import com.ixvivik.qihua.soft.apply.NewApply.AddVehicleApply;
import com.ixvivik.qihua.soft.apply.NewApply.ChooseApplyTypeActivity;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own title-bar clicks through onClick, dispatching by view id.
 */
public class MyApplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_add;
    private RelativeLayout iv_back;
    private SelectBox selectbox;
    private DragListView list_apply;
    /**
     * Labels for the SelectBox's first spinner; a label's position in this list is the index the
     * box reports back.
     */
    private List<String> stateFilters = new ArrayList<String>();
    /**
     * Labels for the second spinner, indexed the same way; index 0 is the catch-all entry in both
     * lists.
     */
    private List<String> typeFilters = new ArrayList<String>();

    /**
     * Backing rows for the list view. The adapter holds this same instance, so it is cleared and
     * refilled rather than replaced, and it is only changed on the UI thread.
     */
    private List<YqflowInfo> yqflowInfos = new ArrayList<YqflowInfo>();
    private MyApplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_apply_activity);
        // setFilterData must run before initView, because initView passes both filter lists to the
        // SelectBox.
        setFilterData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate and each return from an
        // editor or detail screen, so changes made there show up while the current spinner
        // selections are kept.
        loadMyApplyFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());

    }

    /**
     * Clearing first keeps the labels from doubling if this runs again.
     */
    private void setFilterData() {
        stateFilters.clear();
        stateFilters.add("全部");
        stateFilters.add("审批中");
        stateFilters.add("已审批");
        stateFilters.add("待办理");
        stateFilters.add("已办理");
        stateFilters.add("其他");

        typeFilters.clear();
        typeFilters.add("全部");
        typeFilters.add("车辆申请");
        typeFilters.add("用章申请");
    }

    private void initView() {
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        selectbox = (SelectBox) findViewById(R.id.selctbox);

        iv_add.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        selectbox.setData(stateFilters, typeFilters);
        selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
            @Override
            public void selectedSpinner(int index, int index1, int index2) {
                // The first and second spinner indices are passed in that order as the first and
                // second arguments, and the combined index is ignored.
                loadMyApplyFlowInfo(index1, index2);
            }
        });

        // 列表
        list_apply = (DragListView) findViewById(R.id.list_apply);
        adapter = new MyApplyAdapter(this, yqflowInfos);
        list_apply.setAdapter(adapter);

        list_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count toward the adapter position, so they are subtracted before
                // indexing yqflowInfos; with one header, a tap at position 3 reads element 2.
                position = position - list_apply.getHeaderViewsCount();
                YqflowInfo info = yqflowInfos.get(position);
                //草稿跳转到草稿箱编辑
                if (info.draftFlag == 1) {
                    // flowtype 1 means a vehicle request; any other value is treated as a seal
                    // request here and in the detail branch below.
                    if (info.flowtype == 1) {
                        Intent intent = new Intent(MyApplyActivity.this, AddVehicleApply.class);
                        // The whole record is passed so the editor can reopen the draft, which
                        // requires YqflowInfo to be Serializable or Parcelable.
                        intent.putExtra("YqflowInfo", info);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyApplyActivity.this, AddChapterApply.class);
                        intent.putExtra("YqflowInfo", info);
                        startActivity(intent);
                    }
                } else {
                    if (info.flowtype == 1) {
                        // SetSeeInfo is called with the flow ID before the detail screen opens.
                        // Detail screens get only the flow ID and the origin tag "apply".
                        mQihuaJni.SetSeeInfo(10, info.ID);
                        Intent intent = new Intent(MyApplyActivity.this, ApplyCarDetailActivity.class);
                        intent.putExtra("flowId", info.ID);
                        intent.putExtra("from", "apply");
                        startActivity(intent);
                    } else {
                        mQihuaJni.SetSeeInfo(10, info.ID);
                        Intent intent = new Intent(MyApplyActivity.this, ApplySealDetailActivity.class);
                        intent.putExtra("flowId", info.ID);
                        intent.putExtra("from", "apply");
                        startActivity(intent);
                    }
                }
            }
        });

        list_apply.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same header offset as the click handler. position0 is final so that the
                // dialog callback can still use it after this method returns.
                position = position - list_apply.getHeaderViewsCount();
                final int position0 = position;
                final YqflowInfo info = yqflowInfos.get(position0);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean isPositive) {
                        if (isPositive) {
                            // Deletion is allowed only for drafts, revoked requests, or
                            // handlestate 4 or 6, which the adapter labels as completed or
                            // cancelled. Any other state, for example 0 (in approval), is refused
                            // with a toast.
                            if (!(info.draftFlag == 1 || info.revoke == 1 || info.handlestate == 6 || info.handlestate == 4)) {
                                Toast.makeText(MyApplyActivity.this, "不能删除流程未结束的申请", Toast.LENGTH_SHORT).show();
                            } else {
                                // The record is removed from the database first, then from the
                                // in-memory list by the index captured at press time, and then the
                                // adapter is told to redraw.
                                dbSevice.delFlowInfoById(info.ID);
                                yqflowInfos.remove(position0);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, MyApplyActivity.this);
                // Returning true consumes the long press, so the list does not also fire the item
                // click and open the record.
                return true;
            }
        });
    }

    // 加载我的申请信息
    private void loadMyApplyFlowInfo(final int type, final int state) {
        // The query runs off the UI thread, and only the list swap inside runOnUiThread touches
        // the adapter's data.
        showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<YqflowInfo> tempList = dbSevice.getMyApplyFlowInfo(type, state);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling the shared list, instead of assigning a new one,
                        // keeps the adapter pointed at the data it draws.
                        yqflowInfos.clear();
                        yqflowInfos.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the add icon are registered with this listener; any other id
        // falls through with no action.
        switch (v.getId()) {
            case R.id.title_btnBack:
                finish();
                break;
            case R.id.iv_add:
                addApply();
                break;
        }
    }

    // 添加新的申请
    private void addApply() {
        // The new request's type is chosen on ChooseApplyTypeActivity, and onResume reloads this
        // list when the user comes back.
        Intent intent = new Intent(this, ChooseApplyTypeActivity.class);
        startActivity(intent);
    }

}
