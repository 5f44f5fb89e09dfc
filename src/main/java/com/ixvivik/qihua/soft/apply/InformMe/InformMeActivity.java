/*
 * Shows the approval flows the user is notified of, filtered by a state list and a type list that
 * are handed to a SelectBox. Each time the box reports a selection, and on every onResume,
 * loadInformMeFlowInfo queries dbSevice on a worker thread and swaps the result into listApply on
 * the UI thread. listApply is the same list object the adapter renders, so it is changed in place
 * and followed by notifyDataSetChanged. Tapping an item marks it seen and opens a car or seal
 * detail screen. Long-pressing a finished item offers to delete it.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.SelectBox;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知我的
 */
public class InformMeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout iv_back;
	private SelectBox selectbox;
	private DragListView list_inform;
	private InformMeAdapter adapter;
	/**
	 * The order of these entries defines the first index passed to loadInformMeFlowInfo; for
	 * example, picking the third entry gives 2.
	 */
	private List<String> stateFilters = new ArrayList<String>();
	private List<String> typeFilters = new ArrayList<String>();
	private List<YqflowInfo> listApply = new ArrayList<YqflowInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_me_activity);
		// The filter lists must be filled before initView hands them to the SelectBox, which keeps
		// these list references rather than copies.
		setFilterData();
		initView();
	}

	private void setFilterData() {
		stateFilters.clear();
		stateFilters.add("全部");
		stateFilters.add("未办理");
		stateFilters.add("已办理");

		typeFilters.clear();
		typeFilters.add("全部");
		typeFilters.add("车辆申请");
		typeFilters.add("用章申请");
	}

	private void initView() {
		iv_back = (RelativeLayout)findViewById(R.id.title_btnBack);
		selectbox = (SelectBox) findViewById(R.id.selctbox);

		iv_back.setOnClickListener(this);

		//筛选控件
		selectbox.setData(stateFilters, typeFilters);
		selectbox.setOnSelectBoxListener(new SelectBox.OnSelectBoxListener() {
			@Override
			public void selectedSpinner(int selectedSpinner, int index1, int index2) {
				// index1 is the position in the first (state) list and index2 the position in the
				// second (type) list. Both are recovered from the button texts.
				loadInformMeFlowInfo(index1, index2);//加载通知我的流程
			}
		});
		//列表
		list_inform = (DragListView) findViewById(R.id.list_inform);
		adapter = new InformMeAdapter(this, listApply);
		list_inform.setAdapter(adapter);

		//列表点击
		list_inform.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The DragListView position counts header views, so they are subtracted to get an
				// index into listApply.
				position = position - list_inform.getHeaderViewsCount();
				YqflowInfo yqflowInfo = listApply.get(position);
				mQihuaJni.SetSeeInfo(10, yqflowInfo.ID);
				// Type 1 opens the car detail screen and any other type opens the seal detail
				// screen. Both receive the flow id and are told they were opened from this list.
				if(yqflowInfo.flowtype == 1) {
					Intent intent = new Intent(InformMeActivity.this, ApplyCarDetailActivity.class);
					intent.putExtra("flowId", yqflowInfo.ID);
					intent.putExtra("from", "inform");
					startActivity(intent);
				} else {
					Intent intent = new Intent(InformMeActivity.this, ApplySealDetailActivity.class);
					intent.putExtra("flowId", yqflowInfo.ID);
					intent.putExtra("from", "inform");
					startActivity(intent);
				}

			}
		});
		//长按事件
		list_inform.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int position1 = position - list_inform.getHeaderViewsCount();
				final YqflowInfo yqflowInfo = listApply.get(position1);
				// Only flows in state 4, 5 or 6 offer deletion. For other states the long press is
				// still consumed and nothing happens.
				if(yqflowInfo.handlestate == 4 || yqflowInfo.handlestate == 6 || yqflowInfo.handlestate == 5) {
					new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean btnResult) {
							if (!btnResult) {
								return;
							}
							// Removes the database row, then removes the first in-memory entry
							// with the same ID (matching by ID rather than by position1) and
							// refreshes the shared list.
							dbSevice.delFlowInfoById(yqflowInfo.ID);
							for (int i = 0; i < listApply.size(); i++) {
								if (listApply.get(i).ID == yqflowInfo.ID) {
									listApply.remove(i);
									break;
								}
							}
							adapter.notifyDataSetChanged();
						}
					}, InformMeActivity.this);
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	/**
	 * 加载通知我的流程
	 * @param type
	 * @param state
	 */
	private void loadInformMeFlowInfo(final int type, final int state) {
		// The query runs off the UI thread. Only the list swap is posted back, so the adapter's
		// data and notifyDataSetChanged change together on the UI thread.
		showLoadingDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<YqflowInfo> tempList = dbSevice.getInformMeFlowInfo(type, state);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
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
	protected void onResume() {
		super.onResume();
		// The first load happens here rather than in onCreate. Later resumes re-query with the
		// current filter selections, so data changed on other screens shows up.
		loadInformMeFlowInfo(selectbox.getSelectedIndex1(), selectbox.getSelectedIndex2());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btnBack:
				finish();
				break;
		}
	}
}
