/*
 * Shows the current user's approval flows in a filterable list and lets the user open, delete or
 * act on them. The SelectBox indices feed loadMyApprovalFlowInfo, which queries dbSevice on a
 * worker thread and refills listApply, the same list object the adapter renders. Acting on a flow
 * runs from the adapter popup into handleFlow, which stores the freshly read flow in handleFlow
 * and opens InputCommentsActivity for a comment. onActivityResult then sends the decision through
 * mQihuaJni, and HanderRecvMsg reloads the list when the reply reports success, so handleFlow must
 * run before any result arrives.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalActivity extends BaseActivity implements View.OnClickListener,
		MyApprovalAdapter.OnHandleFlowListener {

	/**
	 * Ties the InputCommentsActivity launch in handleFlow to the check in onActivityResult.
	 */
	private final static int HANDLE_FLOW_REQUEST_CODE = 100;

	private RelativeLayout iv_back;

	private SelectBox selectbox;
	private List<String> stateFilters = new ArrayList<String>();
	private List<String> typeFilters = new ArrayList<>();

	private DragListView list_my_approval;

	private List<YqflowInfo> listApply = new ArrayList<YqflowInfo>();
	private MyApprovalAdapter adapter;

	/**
	 * Set in handleFlow and read again in onActivityResult for the ID passed to ApproveFlow; it
	 * stays null until handleFlow has run.
	 */
	private YqflowInfo handleFlow;
	private int handleState;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.my_approval_activity);
		setFilterData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume so changes made in the detail screens show up, reusing the
		// filter indices currently chosen in the SelectBox.
		loadMyApprovalFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
	}

	private void setFilterData() {
		// The order of each list is the index the SelectBox reports back, so position 0 is the
		// "all" entry in both lists.
		stateFilters.clear();
		// 筛选状态全部：0 未处理：1 同意：2 不同意：3 已驳回：4
		stateFilters.add("全部");
		stateFilters.add("未处理");
		stateFilters.add("同意");
		stateFilters.add("不同意");
		stateFilters.add("已驳回");
		// 筛选类型 全部：0 车辆：1 用章：2
		typeFilters.clear();
		typeFilters.add("全部");
		typeFilters.add("车辆申请");
		typeFilters.add("用章申请");
	}

	private void initView() {
		iv_back = findViewById(R.id.title_btnBack);
		selectbox = findViewById(R.id.selctbox);
		iv_back.setOnClickListener(this);

		// stateFilters fills the first filter and typeFilters the second, and the chosen indices
		// come back in that order to loadMyApprovalFlowInfo.
		selectbox.setData(stateFilters, typeFilters);
		selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
			@Override
			public void selectedSpinner(int selectedSpinner,
					int selectedFilter1, int selectedFilter2) {
				loadMyApprovalFlowInfo(selectedFilter1, selectedFilter2);
			}
		});

		list_my_approval = findViewById(R.id.list_my_approval);
		adapter = new MyApprovalAdapter(this, listApply, this);
		list_my_approval.setAdapter(adapter);

		list_my_approval.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions include header views, so the header count is subtracted to index
				// listApply; with one header, position 3 maps to listApply index 2.
				int index = position - list_my_approval.getHeaderViewsCount();
				YqflowInfo yqflowInfo = listApply.get(index);
				// The seen call comes before the revoke check, so a revoked flow is still reported
				// as seen.
				mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
				if (yqflowInfo.revoke == 1) {
					Toast.makeText(MyApprovalActivity.this, "申请已撤回，无法查看", Toast.LENGTH_SHORT).show();
				} else if (yqflowInfo.flowtype == 1) {
					Intent intent = new Intent(MyApprovalActivity.this,
                            ApplyCarDetailActivity.class);
                    intent.putExtra("flowId", yqflowInfo.ID);
                    intent.putExtra("from", "approval");
                    startActivity(intent);
				} else {
					Intent intent = new Intent(MyApprovalActivity.this, 
							ApplySealDetailActivity.class);
                    intent.putExtra("flowId", yqflowInfo.ID);
                    intent.putExtra("from", "approval");
                    startActivity(intent);
				}
			}
		});

		list_my_approval.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int index = position - list_my_approval.getHeaderViewsCount();
				final YqflowInfo yqflowInfo = listApply.get(index);
				// Only flows already handled (handlestate not 0) offer deletion; a long click on a
				// pending flow does nothing.
				if (yqflowInfo.handlestate != 0) { // 未处理的无法删除
					new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定",
							new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean value) {
									if (!value) return;
									// Removing the row from both the database and listApply keeps
									// the adapter in step without a reload; index was fixed when
									// the dialog opened.
									dbSevice.delFlowInfoById(yqflowInfo.ID);
									listApply.remove(index);
									adapter.notifyDataSetChanged();
								}
							}, MyApprovalActivity.this);
				}
				// Returning true consumes the long click so the item click does not also fire.
				return true;
			}
		});
	}

	private void loadMyApprovalFlowInfo(final int type, final int state) {
		showLoadingDialog();
		new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread; only the list change is posted back, because
                // the adapter reads listApply on the UI thread.
                final List<YqflowInfo> tempList = dbSevice.getMyApprovalFlowInfo(
                        type, state, mQihuaJni.GetUserID());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear and addAll keep the list object the adapter holds, so
                        // notifyDataSetChanged sees the new rows.
                        listApply.clear();
                        listApply.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
                dismissDialog();
            }
        }).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_btnBack:
			finish();
			break;
		}
	}

	@Override
	public void handleFlow(int state, YqflowInfo yqflowInfo) {
		// 处理前重新获取一次数据库，确保撤回申请也刷新数据
		handleFlow = dbSevice.getFlowInfoBySerID(yqflowInfo.servID);
		if (handleFlow.revoke == 1) {
			showToast("申请已撤回");
		} else {
			handleState = state;
			String menu = "";
			String notice = "";
			Intent intent = new Intent(this, InputCommentsActivity.class);
			// 处理状态：未处理：0，同意：1，不同意：2，不同意后驳回 3
			switch (state) {
			case 1:
				menu = "同意";
				notice = "您确认后将跳转到下一级审批";
				break;
			case 2:
				menu = "不同意";
				notice = "申请将退回给申请人";
				break;
			case 3:
				menu = "驳回";
				notice = "申请将返回给申请人";
				break;
			default:
				break;
			}
			// state arrives as 1 to 3 from the adapter popup (position plus one); any other value
			// leaves title and notice empty.
			intent.putExtra("state", state);
			intent.putExtra("title", menu);
			intent.putExtra("notice", notice);
			startActivityForResult(intent, HANDLE_FLOW_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data sends nothing; a null or empty reason is sent as an empty string.
		if (requestCode == HANDLE_FLOW_REQUEST_CODE && data != null) {
			showLoadingDialog();
			int state = data.getIntExtra("state", 0);
			String reason = data.getStringExtra("reason");
			if (TextUtils.isEmpty(reason))
				reason = "";
			// The result of ApproveFlow arrives later in HanderRecvMsg, which dismisses the
			// loading dialog shown here.
			mQihuaJni.ApproveFlow(handleFlow.ID, state, reason);
		}
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String ID,
			String arg1, String arg2) {
		super.HanderRecvMsg(methodid, status, dialogid, ID, arg1, arg2);
		switch (methodid) {
		// Reply to the approval call: status 0 reloads with the current filters so the handled
		// flow shows its new state; any other status shows a failure toast.
		case 200703:
			dismissDialog();
			if (status == 0){
				loadMyApprovalFlowInfo(selectbox.getSelectedIndex1(),
						selectbox.getSelectedIndex2());
			}else{
				Toast.makeText(MyApprovalActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
