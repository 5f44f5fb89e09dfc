/*
 * Builds an expandable department and user tree from the local organisation data and lets the user
 * pin a department or user to the top of its siblings, or unpin it. onResume starts initData on a
 * worker thread, which builds the tree through getTopDepartments and buildChildNode, places a
 * company node above the top-level departments, and posts the rows to the handler. adapterData is
 * one flat list that mixes Department and UserInfor rows in display order. Expanding inserts a
 * department's children right after it and collapsing removes them recursively. expandIds keeps
 * the expanded department ids so sort_depts can collapse siblings, reorder them and then re-expand
 * them.
 */
package com.ixvivik.qihua.Stick;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.manager.ChooseDbManager;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/*
 * 置顶联系人
 */

public class TopContactsActivity extends BaseActivity implements View.OnClickListener{

	private TopContactsAdapter adapter;
	private TextView title_layout_title;
	private RelativeLayout title_layout_leftRel;
	private ListView listview;
	/**
	 * Visible rows in display order, mixing Department and UserInfor. After loading, index 0 is
	 * the company node, and children always follow their parent row with users before child
	 * departments.
	 */
	private ArrayList<Object> adapterData = new ArrayList<Object>();
	/**
	 * DeptIDs of expanded departments. A temporary collapse inside sort_depts keeps the ids here
	 * so those departments can be expanded again afterwards.
	 */
	private Set<Integer> expandIds = new HashSet<Integer>();
	private ChooseDbManager chooseDbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topcontact);
		chooseDbManager = new ChooseDbManager(mQihuaJni);
		initView();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// The tree is rebuilt on every resume and replaces the current rows.
		initData();
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.listview_top);
		title_layout_leftRel = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		title_layout_title = (TextView) findViewById(R.id.title_layout_title);
		title_layout_title.setText("排序");
		title_layout_leftRel.setOnClickListener(this);
		adapter = new TopContactsAdapter();
		listview.setAdapter(adapter);
	}

	/*
	 * 首先显示一级组织
	 */
	public ArrayList<Department> getTopDepartments() {
		// initOrganize(true) runs before the queries, and top-level departments are those whose
		// parent id is 0.
		chooseDbManager.initOrganize(true);
		ArrayList<Department> departments = chooseDbManager
				.getChildDepartment(0);
		for (Department department : departments) {
			// Top-level departments get depth 0.
			buildChildNode(department, 0);
		}
		return departments;
	}

	/**
	 * Recursively attaches users and child departments, and sets back-links (user.Dept,
	 * parrentDept) that the sort and first-item checks rely on. NODE is the depth: a top
	 * department is 0, its child 1 and its grandchild 2.
	 */
	private void buildChildNode(Department department, int node) {
		ArrayList<Department> departments = chooseDbManager
				.getChildDepartment(department.DeptID);
		ArrayList<UserInfor> userInfors = chooseDbManager
				.getUserInDept(department.DeptID);
		department.users = userInfors;
		department.childDepts = departments;
		department.NODE = node;
		for (UserInfor userInfor : userInfors) {
			userInfor.Dept = department;
		}

		for (Department dept : departments) {
			dept.parrentDept = department;
			buildChildNode(dept, node + 1);
		}

	}

	private void initData() {
		// The dialog is dismissed inside the posted runnable once the rows are ready.
		showLoadingDialog("请稍后...");
		new Thread() {
			public void run() {
				// Database and native calls run off the main thread, while adapterData is only
				// changed inside the post below.
				final ArrayList<Department> parrentD = getTopDepartments();
				Department dept = new Department();
				// Falls back to the company name when the display name is blank after trimming.
				if (mQihuaJni.GetCompDiaplay().trim().equals("")
						|| mQihuaJni.GetCompDiaplay().trim().length() == 0) {
					dept.Deptname = mQihuaJni.GetCompName();
				} else {
					dept.Deptname = mQihuaJni.GetCompDiaplay();
				}
				dept.DeptID = mQihuaJni.GetCompID();
				dept.ParentID = 0;
				ArrayList<Department> childDept = new ArrayList<Department>();
				for (Department d : parrentD) {
					// Re-parents the top-level departments under the company node so that
					// parrentDept.childDepts exists for them when sorting or checking the first
					// item. Their NODE stays 0.
					d.ParentID = dept.DeptID;
					d.parrentDept = dept;
					childDept.add(d);
				}
				dept.childDepts = childDept;
				// The company row goes first. At first only it and the top-level departments are
				// shown, and deeper rows appear on expansion.
				parrentD.add(0, dept);
				mHandler.post(new Runnable() {
					public void run() {
						dismissDialog();
						// Clearing first stops repeated resumes from duplicating rows.
						adapterData.clear();
						adapterData.addAll(parrentD);
						adapter.notifyDataSetChanged();
					}
				});

			};
		}.start();
	}

	class TopContactsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return adapterData.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderTop viewHolder = null;
			// Recycles the row view and its cached child views through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolderTop();
				convertView = LayoutInflater.from(TopContactsActivity.this)
						.inflate(R.layout.top_contacts_item, null);
				viewHolder.sanjiao = (ImageView) convertView
						.findViewById(R.id.sanjiao);
				viewHolder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgHead);
				viewHolder.pName = (TextView) convertView.findViewById(R.id.pName);
				viewHolder.child_post = (TextView) convertView
						.findViewById(R.id.child_post);
				viewHolder.cName = (TextView) convertView
						.findViewById(R.id.cName);
				viewHolder.cpost = (TextView) convertView
						.findViewById(R.id.cpost);
				viewHolder.ccancel = (TextView) convertView
						.findViewById(R.id.c_conceltoptext);
				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				viewHolder.ctop = (TextView) convertView.findViewById(R.id.ctop);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderTop) convertView.getTag();
			}

			Object obj = adapterData.get(position);

			// The company row has no arrow or pin buttons. Its click listener is reset to null
			// because a recycled view may still carry one.
			if (position == 0) {
				convertView.setPadding(15, 0, 0, 0);
				convertView.setOnClickListener(null);
				viewHolder.sanjiao.setVisibility(View.GONE);
				viewHolder.pName.setVisibility(View.VISIBLE);
				viewHolder.ll.setVisibility(View.GONE);
				viewHolder.pName.setText(((Department) obj).Deptname);
				viewHolder.ccancel.setVisibility(View.GONE);
				viewHolder.ctop.setVisibility(View.GONE);
			} else {
				if (obj instanceof Department) {
					configeDeptItem(viewHolder, ((Department) obj), position);
					// Indentation grows with depth, so a department with NODE 2 gets 2*20+15 = 55
					// px. Users use 30 per level, so a user under a NODE 1 department has NODE 2
					// and gets 75 px.
					convertView
							.setPadding(((Department) obj).NODE * 20 + 15, 0, 0, 0);
				} else if (obj instanceof UserInfor) {
					configeUserItem(viewHolder, ((UserInfor) obj), position);
					convertView
							.setPadding(((UserInfor) obj).NODE * 30 + 15, 0, 0, 0);
				}

				// The listener captures the position at bind time and reads the row at that index
				// when clicked.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Object obj = adapterData.get(position);
						if (obj instanceof Department) {
							Department dept = (Department) obj;
							// Expanding records the id and inserts the children. Collapsing with
							// isadd false also forgets the ids of all descendants.
							if (!dept.isexpd) {
								expandIds.add(dept.DeptID);
								insertChild(dept, position);
							} else {
								removeChild(dept, position, false);
							}
							notifyDataSetChanged();
						} else if (obj instanceof UserInfor) {
						}
					}
				});
			}

			return convertView;
		}

		private void configeDeptItem(ViewHolderTop viewHolder, final Department dept,
				final int position) {
			viewHolder.sanjiao.setVisibility(View.VISIBLE);
			viewHolder.pName.setVisibility(View.VISIBLE);
			viewHolder.ccancel.setVisibility(View.GONE);
			viewHolder.ctop.setVisibility(View.VISIBLE);
			viewHolder.ll.setVisibility(View.GONE);
			viewHolder.pName.setText(dept.Deptname);
			// tree_ex is shown when expanded and tree_ec when collapsed.
			if (dept.isexpd) {
				viewHolder.sanjiao.setImageResource(R.drawable.tree_ex);
			} else {
				viewHolder.sanjiao.setImageResource(R.drawable.tree_ec);
			}
			// The cancel button is shown only for pinned items (isTop nonzero).
			if (dept.isTop == 0) {
				viewHolder.ccancel.setVisibility(View.GONE);
			} else {
				viewHolder.ccancel.setVisibility(View.VISIBLE);
			}

			// The pin button is disabled when the item is already first in its parent's list.
			viewHolder.ctop.setEnabled(!isFirstDebtOrUser(dept));

			viewHolder.ctop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The second argument is 0 to pin and 1 to cancel the pin.
					sort_depts(dept, 0, position);
				}
			});
			viewHolder.ccancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sort_depts(dept, 1, position);
				}
			});
		}

		/* 是否为所在部门的第一个人员或子部门 */
		private boolean isFirstDebtOrUser(Object object) {
			// Checks a user's position in Dept.users, or a department's position in
			// parrentDept.childDepts, using indexOf (equals). Returns false when that list is
			// null, but the parent reference itself must be set.
			boolean isFirst = false;
			if (object instanceof UserInfor) {
				Department parent = ((UserInfor) object).Dept;
				if (parent.users != null) {
					if (parent.users.indexOf(object) == 0) 
						isFirst = true;
					else
						isFirst = false;
				}
			} else {
				Department parent = ((Department) object).parrentDept;
				if (parent.childDepts != null) {
					if (parent.childDepts.indexOf(object) == 0) 
						isFirst = true;
					else 
						isFirst = false;
				}
			}
			return isFirst;
		}

		private void configeUserItem(ViewHolderTop viewHolder, final UserInfor user,
				int position) {
			viewHolder.sanjiao.setVisibility(View.GONE);
			viewHolder.pName.setVisibility(View.GONE);
			viewHolder.ccancel.setVisibility(View.GONE);
			viewHolder.ctop.setVisibility(View.VISIBLE);
			if (user.isTop == 0) {
				viewHolder.ccancel.setVisibility(View.GONE);
			} else {
				viewHolder.ccancel.setVisibility(View.VISIBLE);
			}

			viewHolder.ctop.setEnabled(!isFirstDebtOrUser(user));
			viewHolder.ll.setVisibility(View.VISIBLE);
			viewHolder.cName.setText(user.Name);
			viewHolder.cpost.setText(user.Position);
			// The secondary line is text from dbSevice for this user's id.
			viewHolder.child_post.setText(dbSevice.getUserDeptStrAll(user.UserID));
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance())
					.getRoundedCornerBitmap(
							viewHolder.imgIcon,
							QIhuaAPP.getSeverUrl(user.user_icon)
									+ user.user_icon, R.drawable.moren_icon);
			viewHolder.ctop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sort_users(user, 0);
				}
			});
			viewHolder.ccancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					sort_users(user, 1);
				}
			});
		}

		class ViewHolderTop {
			public ImageView sanjiao;
			public TextView pName;

			public TextView child_post;

			// child
			public LinearLayout ll;
			public ImageView imgIcon;

			public TextView cName;
			public TextView cpost;
			public TextView ccancel;
			public TextView ctop;
		}

	};

	/* 部门置顶 */
	private void sort_depts(final Department pDept, int iscancle, final int postion) {
		// The native call must return 1 before anything changes locally. Otherwise a failure toast
		// is shown and the list is left as it was.
		int flag = mQihuaJni.TopDepartment(pDept.DeptID, iscancle);
		if (flag == 1) {
			// A pin sets isTop to 1 and a cancel sets it to 0. topTime is stamped in both cases so
			// the newest pin sorts first.
			pDept.isTop = iscancle == 0 ? 1 : 0;
			pDept.topTime = new Date(System.currentTimeMillis());
			ArrayList<Department> topDepts = new ArrayList<Department>();
			ArrayList<Department> sortorderDepts = new ArrayList<Department>();
			// Each expanded sibling is collapsed with isadd true, removing its descendant rows
			// while expandIds keeps their ids.
			for (Department dept : pDept.parrentDept.childDepts) {
				if (expandIds.contains(dept.DeptID)) {
					int p = adapterData.indexOf(dept);
					removeChild(dept, p, true);
				}

				// Siblings are split into pinned items that have a time and all the rest.
				if (dept.isTop == 1 && dept.topTime != null) {
					topDepts.add(dept);
				} else {
					sortorderDepts.add(dept);
				}

			}

			// Only the group that changed is re-sorted. A pin orders pinned items newest first,
			// and a cancel orders unpinned items by ascending SortOrder, while the other group
			// keeps its order.
			if (iscancle == 0) {
				sort_depts_by_top(topDepts);
			} else {
				sort_depts_by_sortOrder(sortorderDepts);
			}

			// The parent's child list is rewritten in place with pinned items ahead of the rest.
			pDept.parrentDept.childDepts.clear();
			pDept.parrentDept.childDepts.addAll(topDepts);
			pDept.parrentDept.childDepts.addAll(sortorderDepts);

			// Sibling rows are reinserted after the parent row and its user rows. For example, a
			// parent at index 3 with 2 users puts the siblings at index 6.
			adapterData.removeAll(pDept.parrentDept.childDepts);
			int startIndex = adapterData.indexOf(pDept.parrentDept) + 1;
			int userSize;
			if (pDept.parrentDept.users == null)
				userSize = 0;
			else
				userSize = pDept.parrentDept.users.size();
			adapterData.addAll(startIndex + userSize, pDept.parrentDept.childDepts);

			// Previously expanded siblings are re-expanded at their new indexes, together with
			// their recorded descendants.
			for (Department dept : pDept.parrentDept.childDepts) {
				if (expandIds.contains(dept.DeptID)) {
					int p = adapterData.indexOf(dept);
					insertChilddept(dept, p);
				}
			}

			adapter.notifyDataSetChanged();
		} else {
			if (iscancle == 0)
				showToast("置顶失败");
			else
				showToast("取消置顶失败");
		}
	}

	/**
	 * Expands the department, then depth-first expands each child department in expandIds. Each
	 * child's index is looked up after insertion because the earlier inserts shift the rows.
	 */
	private void insertChilddept(Department dept, int index) {
		insertChild(dept, index);
		if (dept.childDepts != null && dept.childDepts.size() > 0) {
			for (Department d : dept.childDepts) {
				if (expandIds.contains(d.DeptID)) {
					int position = adapterData.indexOf(d);
					insertChilddept(d, position);
				}
			}
		}
	}

	private void sort_depts_by_top(ArrayList<Department> topDepts) {
		Collections.sort(topDepts, new Comparator<Department>() {
			@Override
			public int compare(Department pDepartMent1, Department pDepartMent2) {
				// Sorts newest topTime first. The comparator never returns 0, so equal times
				// compare as 1.
				boolean after = pDepartMent1.topTime
						.after(pDepartMent2.topTime);
				return after ? -1 : 1;
			}
		});
	}

	private void sort_depts_by_sortOrder(ArrayList<Department> sortOrderDepts) {
		Collections.sort(sortOrderDepts, new Comparator<Department>() {
			@Override
			public int compare(Department pDepartMent1, Department pDepartMent2) {
				// Sorts by ascending SortOrder, with ties equal.
				return (pDepartMent1.SortOrder > pDepartMent2.SortOrder ? 1
						: (pDepartMent1.SortOrder < pDepartMent2.SortOrder ? -1 : 0));
			}
		});
	}

	/* 人员置顶 */
	private void sort_users(final UserInfor user, int iscancle) {
		// Uses the user's deptid together with the user id. The flow then mirrors sort_depts.
		int flag = mQihuaJni.TopUser(user.deptid, user.UserID, iscancle);
		if (flag == 1) {
			user.isTop = iscancle == 0 ? 1 : 0;
			user.topTime = new Date(System.currentTimeMillis());

			ArrayList<UserInfor> topUsers = new ArrayList<UserInfor>();
			ArrayList<UserInfor> sortorderUsers = new ArrayList<UserInfor>();
			MLog.i("aaa", "排序前：" + user.Dept.users);
			for (UserInfor u : user.Dept.users) {
				if (u.isTop == 1 && u.topTime != null) {
					topUsers.add(u);
				} else {
					sortorderUsers.add(u);
				}
			}

			if (iscancle == 0) {
				sort_users_by_top(topUsers);
			} else {
				sort_users_by_sortOrder(sortorderUsers);
			}

			user.Dept.users.clear();
			user.Dept.users.addAll(topUsers);
			user.Dept.users.addAll(sortorderUsers);
			MLog.i("aaa", "排序后：" + user.Dept.users);

			// Removes the user rows and reinserts them right after the department row, where
			// insertChild places users ahead of child departments.
			adapterData.removeAll(user.Dept.users);
			int startIndex = adapterData.indexOf(user.Dept) + 1;
			adapterData.addAll(startIndex, user.Dept.users);
			adapter.notifyDataSetChanged();
		} else {
			if (iscancle == 0)
				showToast("置顶失败");
			else
				showToast("取消置顶失败");
		}
	}

	private void sort_users_by_sortOrder(ArrayList<UserInfor> sortorderUsers) {
		Collections.sort(sortorderUsers, new Comparator<UserInfor>() {
			@Override
			public int compare(UserInfor pUser1, UserInfor pUser2) {
				return (pUser1.SortOrder > pUser2.SortOrder ? 1
						: (pUser1.SortOrder < pUser2.SortOrder ? -1 : 0));
			}
		});
	}

	private void sort_users_by_top(ArrayList<UserInfor> topUsers) {
		Collections.sort(topUsers, new Comparator<UserInfor>() {
			@Override
			public int compare(UserInfor puser1, UserInfor puser2) {
				boolean after = puser1.topTime.after(puser2.topTime);
				return after ? -1 : 1;
			}
		});

	}

	/**
	 * Flips isexpd, then inserts users followed by collapsed child departments right after the
	 * row. For example, a department at index 4 with 2 users and 1 child puts the users at 5 and 6
	 * and the child at 7. User depth is set here.
	 */
	private void insertChild(Department dept, int position) {
		dept.isexpd = !dept.isexpd;
		int index = position + 1;
		if (dept.users != null && dept.users.size() > 0) {
			for (UserInfor user : dept.users) {
				user.NODE = dept.NODE + 1;
				adapterData.add(index, user);
				index++;
			}
		}

		if (dept.childDepts != null && dept.childDepts.size() > 0) {
			for (Department d : dept.childDepts) {
				d.isexpd = false;
				adapterData.add(index, d);
				index++;
			}
		}
	}

	/**
	 * Flips isexpd before removing the descendant rows.
	 */
	private void removeChild(Department dept, int position, boolean isadd) {
		dept.isexpd = !dept.isexpd;
		remove(dept, isadd);
	}

	/**
	 * Recursive removal by equality that marks every descendant department collapsed. With isadd
	 * true, the ids stay in expandIds for a later re-expansion.
	 */
	private void remove(Department dept, boolean isadd) {
		if (!isadd) {
			expandIds.remove(dept.DeptID);
		}
		if (dept.users != null) {
			for (UserInfor user : dept.users) {
				adapterData.remove(user);
			}
		}
		if (dept.childDepts != null) {
			for (Department d : dept.childDepts) {
				d.isexpd = false;
				adapterData.remove(d);
				remove(d, isadd);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The back area returns RESULT_OK with the launching intent and closes the screen.
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			Intent intent = getIntent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

}
