/*
 * Shows the current user's common groups (ComGroup) and discussion groups (ChatGroup). It reads
 * both from mdbSevice on a worker thread and pushes them to their two adapters on the main thread
 * through mHandler. Views are bound in onCreateView and both adapters are built in initView from
 * onActivityCreated; refrushMessageDatas needs both adapters in place. Refreshes come from
 * onResume, from initData while nothing has loaded, and from native callbacks in HanderRecvMsg.
 * The add buttons either start a new named common group or open the discussion group member picker
 * after service checks.
 */
package com.ixvivik.qihua.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.PersonChatGroupAdapter;
import com.ixvivik.qihua.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.commonGroup.UsuallyTeamAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.InformationActivity;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PersonChatGroupFragment extends BaseFragment {
	private ImageView add_cyz, add_tlz;
	private View view;
	private PersonChatGroupAdapter adapter;
	UIAlertView alertView = new UIAlertView();
	/**
	 * Handed to PersonChatGroupAdapter in initView; refrushMessageDatas refills it in place, and
	 * the item click reads it by row index.
	 */
	private ArrayList<ChatGroup> messages = new ArrayList<ChatGroup>();
	private TextView tv_cyz;
	private TextView tv_tlz;
	private TextView tvCommonNotice;
	private TextView tvChatNotice;

	private MyListView listView;
	private MyListView listView_usallyteam;

	private UsuallyTeamAdapter teamAdapter;
	private UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
	/**
	 * Set on the worker thread once either database list has any entry; initData and HanderRecvMsg
	 * read it to decide whether to refresh.
	 */
	private boolean isInit = false;

	@Override
	public void onDestroyView() {
		tv_cyz = null;
		tv_tlz = null;
		add_cyz = null;
		add_tlz = null;
		listView = null;
		listView_usallyteam = null;
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_common, null);
		tv_cyz = (TextView) view.findViewById(R.id.tv_cyz);
		tv_tlz = (TextView) view.findViewById(R.id.tv_tlz);
		add_cyz = (ImageView) view.findViewById(R.id.add_cyz);
		add_tlz = (ImageView) view.findViewById(R.id.add_tlz);
		listView = (com.ixvivik.qihua.view.MyListView) view
				.findViewById(R.id.listview);
		tvCommonNotice = (TextView) view
				.findViewById(R.id.tv_group_common_notice);
		tvChatNotice = (TextView) view.findViewById(R.id.tv_group_chat_notice);
		listView_usallyteam = (MyListView) view.findViewById(R.id.lv_common);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		addListener();
	}

	/***
	 * 添加按钮的监听
	 */
	private void addListener() {
		add_cyz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				alertViewEdit.show("新建常用组", null, "取消", "下一步", "",
						new UIAlertViewEdit.AlertCallBackEdit() {
							@Override
							public void onCallBackEdit(boolean flag) {
								// 点击确认后执行以下函数
								if (flag) {
									// The name is trimmed, so a name of only spaces counts as
									// empty and nothing opens.
									String groupname = alertViewEdit.alertDialog_content
											.getText().toString().trim();
									// 【如果新的group_name不等于空】
									if (groupname != null
											&& groupname.length() > 0) {
										Intent intent = new Intent(
												getActivity(),
												ComGroup_Choose.class);
										intent.putExtra("GROUP_NAME",
												groupname);
										startActivity(intent);
									}
								}
							}
						}, getActivity());
			}
		});

		add_tlz.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: SupportService(1) returning 0 gives the first alert, else
				// AuthServiceCreate(1) returning 0 gives the second, and only when both are
				// non-zero does BaseActivity show the member picker with 0 and empty strings.
				if (mQihuaJni.SupportService(1) == 0) {
					alertView.show(null, "您未开通此服务", "知道了", "",
							new UIAlertView.AlertCallBack() {

								@Override
								public void onCallBack(boolean flag) {

								}
							}, getActivity());
				} else if (mQihuaJni.AuthServiceCreate(1) == 0) {
					alertView.show(null, "您没有聊天权限", "知道了", "",
							new UIAlertView.AlertCallBack() {

								@Override
								public void onCallBack(boolean flag) {

								}
							}, getActivity());
				} else
					((BaseActivity) getActivity()).showChatGroupAddMemberView(
							getActivity(), 0, "", "");
			}
		});

	}

	public void initData() {

		// Only schedules a refresh, 260 ms later on mHandler, while no load has found any group;
		// after that this call does nothing.
		if (!isInit)
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refrushMessageDatas();
				}
			}, 260);
	}

	@Override
	public void onResume() {

		refrushMessageDatas();
		super.onResume();
	}

	private void refrushMessageDatas() {
		// getActivity is null once detached, and the check is repeated on the main thread because
		// the fragment may detach while the worker reads the database.
		if (getActivity() != null) {
			int index1 = ((InformationActivity) getActivity())
					.getCurrentTabIndex();
			int index2 = ((InformationActivity) getActivity())
					.getContactCheckedIndex();
			MLog.i("aaa", "index1=" + index1 + "= index2 = " + index2);

			showLoadingDialog();
			new Thread() {
				@Override
				public void run() {
					final ArrayList<ChatGroup> tempList = mdbSevice
							.GetAllChatGroup();
					final ArrayList<ComGroup> comGroupList = mdbSevice.getComGroups();

					// Example: 0 discussion groups and 2 common groups gives 2 > 0, so isInit
					// becomes true.
					isInit = (tempList.size() + comGroupList.size()) > 0 ? true
							: false;

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								messages.clear();
								if (tempList != null)
									messages.addAll(tempList);

								adapter.notifyDataSetChanged();
								// onDestroyView nulls these two views, so a result arriving after
								// the view is gone skips the counters.
								if (tv_cyz != null && tv_tlz != null) {
									tv_cyz.setText("常用组(" + comGroupList.size() + ")");
									tv_tlz.setText("讨论组(" + tempList.size() + ")");
								}
								// Each empty notice shows only when its own list is empty, e.g. 3
								// common groups and 0 discussion groups hides tvCommonNotice and
								// shows tvChatNotice.
								if (comGroupList.size() == 0) {
									tvCommonNotice.setVisibility(View.VISIBLE);
								} else {
									tvCommonNotice.setVisibility(View.GONE);
								}
								if (tempList.size() == 0) {
									tvChatNotice.setVisibility(View.VISIBLE);
								} else {
									tvChatNotice.setVisibility(View.GONE);
								}

								teamAdapter.setArrayList(comGroupList);
								teamAdapter.notifyDataSetChanged();

								dismissDialog();
							}
						}
					});
				}
			}.start();
		}
	}

	private void initView() {

		adapter = new PersonChatGroupAdapter(messages, mQihuaJni);
		teamAdapter = new UsuallyTeamAdapter(mQihuaJni, getActivity());

		listView_usallyteam.setAdapter(teamAdapter);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Either check returning 0 shows the same alert here, unlike the add button, which
				// has a separate message for each.
				if (mQihuaJni.SupportService(1) == 0 || mQihuaJni.AuthServiceCreate(1) == 0) {
					alertView.show(null, "您未开通此服务", "知道了", "", new UIAlertView.AlertCallBack() {

						@Override
						public void onCallBack(boolean flag) {

						}
					}, getActivity());
				} else {
					// Item positions count list headers, so they are subtracted to index messages;
					// with one header, tapping position 1 opens messages.get(0).
					position = position - listView.getHeaderViewsCount();
					Intent intent = new Intent(getActivity(),
							ChatMessageAcivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ChatGroup", (Serializable) messages.get(position));
					startActivity(intent);
				}

			}
		});

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);

		// 原生层回调的方法号
		switch (methodid) {
		case 200004:
			refrushMessageDatas();
			break;
		case 200201:
			if (isInit)
				refrushMessageDatas();
			break;
		default:
			break;
		}

	}

}
