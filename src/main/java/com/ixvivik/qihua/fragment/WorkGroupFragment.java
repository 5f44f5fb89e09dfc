/*
 * Shows a company directory as a department tree plus the member list of one department, read from
 * the local database on worker threads and applied to the views through mHandler. refreshData
 * starts two loaders. configUserList picks the user's first department and loads its members
 * through WorkOnItem and setUserList. configDeptList rebuilds the tree, installs a fresh adapter,
 * expands the children of the user's department and highlights it. Tapping a department in the
 * tree comes back through WorkOnItem, and server notifications in HanderRecvMsg call refreshData
 * again. While refreshFinished is false, new requests are only recorded in refreshQuene and
 * replayed when the tree work ends.
 */
package com.ixvivik.qihua.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.WorkGroupTreeViewAdapter;
import com.ixvivik.qihua.contacts.organize.DepartmentSortUtil;
import com.ixvivik.qihua.contacts.organize.WorkGroupUserAdapter;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Stack;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/***
 * 通讯录
 *
 */
public class WorkGroupFragment extends BaseFragment implements WrokGroupAdapterOnitem {

	// 更新成功
	protected static final int FLAG_DISMISS = 0;

	// 部门列表
	private ArrayList<Department> departments = new ArrayList<>();

	private ArrayList<UserInfor> userInfors = new ArrayList<>();

	private TreeViewList listViewWorkGroup;

	private ListView listViewUsers;

	private WorkGroupTreeViewAdapter WorkGroupAdapter;

	private TreeStateManager<Department> manager;
	private WorkGroupUserAdapter workGroupUserAdapter;
	/**
	 * Level count handed to WorkGroupTreeViewAdapter. buildTreeNode resets it to 1 and recomputes
	 * it on every refresh.
	 */
	private int Node = 1;
	/**
	 * Department whose members are listed. It is sent as the DeptId extra when a member is opened.
	 */
	private int DeptID;
	private View view;
	private TextView txtTitle;
	/**
	 * False while configDeptList's worker runs. refreshQuene only records that a refresh was asked
	 * for in the meantime, and its values are never read.
	 */
	private boolean refreshFinished = true;
	private Stack<Integer> refreshQuene = new Stack<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.qihua_work_group, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (getActivity() != null) {
			initView();
			refreshData();
			super.onActivityCreated(savedInstanceState);
		}
	}

	private void initView() {
		txtTitle = (TextView) view.findViewById(R.id.Title);
		setTitle();
		listViewWorkGroup = (TreeViewList) view.findViewById(R.id.listview_group);
		listViewUsers = (ListView) view.findViewById(R.id.listview_group_user);
		workGroupUserAdapter = new WorkGroupUserAdapter(getActivity(), userInfors, mdbSevice);
		listViewUsers.setAdapter(workGroupUserAdapter);
		listViewUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Rows index userInfors directly. If the row's Account matches the logged-in
				// user's, PersonalInfoActivity opens; otherwise UserInforAcitvity opens. If no
				// user info is stored, every row goes to UserInforAcitvity.
				if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
						&& userInfors.get(arg2).Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {//如果是自己
					Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
					intent.putExtra("User", (Serializable) userInfors.get(arg2));
					intent.putExtra("DeptId", DeptID);
					startActivity(intent);
				} else {//非自己
					Intent intent = new Intent(getActivity(), UserInforAcitvity.class);
					intent.putExtra("User", (Serializable) userInfors.get(arg2));
					intent.putExtra("DeptId", DeptID);
					startActivity(intent);
				}
			}
		});
	}

	private void setTitle() {
		String title = QIhuaAPP.getInstance().getCompName();
		if (title != null && txtTitle != null) {
			txtTitle.setText(title);
		}
	}

	/**
	 * Reached from a tree tap and from configUserList's worker thread. It records the department
	 * id and then reloads that department's members.
	 */
	public void WorkOnItem(Department department) {
		if (getActivity() != null) {
			DeptID = department.DeptID;
			setUserList(department);
		}
	}

	private void setUserList(final Department department) {
		new Thread() {
			public void run() {
				// The database read runs off the calling thread. userInfors and the adapter are
				// changed only inside the Runnable posted to mHandler. A null result leaves the
				// member list empty.
				final ArrayList<UserInfor> tempUserInfors = mdbSevice.getUSerInDept(department.DeptID);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						userInfors.clear();
						if (tempUserInfors != null)
							userInfors.addAll(tempUserInfors);
						workGroupUserAdapter.notifyDataSetChanged();
					}
				});
			}
		}.start();
	}

	/**
	 * Every call records a request. Only when no refresh is running does it clear the recorded
	 * requests and start loading. Requests left on the stack start another refresh from checkRefreshQuene once
	 * configDeptList finishes.
	 */
	private synchronized void refreshData() {
		refreshQuene.push(1);
		if (getActivity() != null && refreshFinished) {
			refreshFinished = false;
			// This also drops the entry pushed by the current call. Only requests that arrive
			// after this point cause another run.
			refreshQuene.clear();
			showLoadingDialog("正在更新通讯录......");
			configUserList();
			configDeptList();
		}
	}

	private void configUserList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first department returned for the current user is the one whose members are
				// shown first.
				final ArrayList<Department> list = mdbSevice.getUserDept(mQihuaJni.GetUserID());
				if (list != null && list.size() > 0 && list.get(0) != null) {
					WorkOnItem(list.get(0));
				}
			}
		}).start();
	}

	private void configDeptList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The tree is built on this worker thread. Only the adapter swap is posted, and it
				// reads the manager field assigned just before.
				manager = buildTreeNode();
				setTreeViewAdapter();
				final ArrayList<Department> list = mdbSevice.getUserDept(mQihuaJni.GetUserID());
				final ArrayList<Department> arDepartments = new ArrayList<Department>();
				// A null or empty department list skips expansion and only closes the loading
				// dialog.
				if (list != null && list.size() > 0) {
					// The children of the user's first department are loaded, so the tree opens
					// one level below it.
					final ArrayList<Department> tempDepts = mdbSevice.getUserDepartmentNext(list.get(0).DeptID);
					if (tempDepts != null) {
						arDepartments.addAll(tempDepts);
					}
					updateTreeView(list,arDepartments);
				} else {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							dismissDialog();
						}
					});
				}
				// This flag is set only after the tree work has been posted. A request that came
				// in during this run is then replayed through checkRefreshQuene.
				refreshFinished = true;
				checkRefreshQuene();
			}
		}).start();
	}

	/*
	以上耗时操作执行的同时，可能收到服务器推送过来的通知，导致再次刷新，这时候等待，否则
	对树数据结构的操作可能出现意外
	 */
	private void checkRefreshQuene() {
		// The stack is non-empty only if refreshData was called while the flag was false, because
		// a starting refresh clears it.
		if (refreshQuene != null && refreshQuene.size() > 0) {
			refreshData();
		}
	}

	private void setTreeViewAdapter() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Each refresh builds a new adapter around the newly built manager and the current
				// Node.
				WorkGroupAdapter = new WorkGroupTreeViewAdapter(getActivity(), manager, Node, WorkGroupFragment.this);
				listViewWorkGroup.setAdapter(WorkGroupAdapter);
			}
		});
	}

	private void updateTreeView(final ArrayList<Department> list, final ArrayList<Department> arDepartments) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// This step is skipped if the fragment is no longer attached when the post runs.
				if(getActivity() != null) {
					expandUserDepartment(arDepartments,list);
					dismissDialog();
				}
			}
		});
	}
	/**
	 * 展开到用户所在部门
	 *
	 * @param list  Tree the listview data
	 */
	private void expandUserDepartment(ArrayList<Department> arDepartments, ArrayList<Department> list) {
		// The children of the user's department go to the adapter to expand. The user's department
		// is then highlighted by its id turned into a string. The caller has already checked that
		// list is non-empty.
		WorkGroupAdapter.setParentExpandDirectChildrenView("", arDepartments);

		// 默认展开当前用户对应的部门信息
		if (list != null && list.get(0) != null) {
			// 当前展开数据的高亮处理
			WorkGroupAdapter.setSelectedId(list.get(0).DeptID + "");
		}
	}

	@NonNull
	private TreeStateManager<Department> buildTreeNode() {
		ArrayList<Department> results = new ArrayList<>();
		// This fills results with all departments. sequentiallyAddNextNode takes nodes one after
		// another with their level, so the order from DepartmentSortUtil decides the tree's shape.
		mdbSevice.getDepartment(0, 0, 0, results);
		DepartmentSortUtil departmentSortUtil = new DepartmentSortUtil(results);
		results = departmentSortUtil.sort();
		departments.clear();
		departments.addAll(results);
		Node = 1;

		final TreeStateManager<Department> manager = new InMemoryTreeStateManager<>();

		final TreeBuilder<Department> treeBuilder = new TreeBuilder<>(manager);
		treeBuilder.clear();
		for (int i = 0; i < departments.size(); i++) {
			treeBuilder.sequentiallyAddNextNode(departments.get(i), departments.get(i).NODE);
			// Node rises only when a department sits exactly one level past the deepest level seen
			// so far. For example, levels 1, 2, 2, 3, 1 take Node from 1 to 2, then 3, then 4.
			if (Node == departments.get(i).NODE) {
				Node++;
			}
		}
		return manager;
	}

	/**
	 * 重新获取公司通讯录
	 */
	public void UpateList(Context context) {
		showRoundProcessDialog(context);//更新dialog
	}

	/**
	 * 显示dialog
	 *
	 * @param context
	 */
	private void showRoundProcessDialog(Context context) {
		showLoadingDialog("正在更新通讯录......");
		new Thread() {
			public void run() {
				super.run();
				try {
					// FLAG_DISMISS is queued before GetCompany. The dialog closes and the success
					// toast shows after two seconds whether or not the call throws.
					mHandler.sendEmptyMessageDelayed(FLAG_DISMISS, 2000);
					mQihuaJni.GetCompany();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			;
		}.start();
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FLAG_DISMISS:
			dismissDialog();
			showToast("更新成功");
			break;
		default:
			break;
		}
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		// These two methods reload the tree and members from the database and reset the title from
		// the company name.
		case 100008:
		case 100009:
			refreshData();
			setTitle();
			break;
		case 200003:
			// Status 9 also asks for company data again on a worker thread, under a new loading
			// dialog. Every status still refreshes from the local database.
			if (status == 9) {
				dismissDialog();
				showLoadingDialog("正在更新通讯录......");
				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							mQihuaJni.GetCompany();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			refreshData();
			setTitle();
			break;
		default:
			break;
		}

	}

}
