/*
 * Loads the visible organisation from the native database into two ordered lists, departments and
 * employees, and indexes where each group starts so that children can be read as one contiguous
 * run. initOrganize must run before getUserInDept or getChildDepartment; until then both return
 * empty lists. Every query follows the same protocol: DBExecSql returns a handle, where 0 means
 * failure; rows and cells are read by row and column index; and DBRelease frees the handle on
 * every path.
 */
package com.ixvivik.qihua.choose.manager;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.PhoneNumber;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.SortModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseDbManager {

	/**
	 * Sorted by deptId by the employee query. A user with several employee rows appears once per
	 * department.
	 */
	private ArrayList<UserInfor> userList = new ArrayList<UserInfor>();
	private ArrayList<Department> deptList = new ArrayList<Department>();


	/**
	 * Maps a dept id to the index in userList of the first user in that department.
	 */
	private HashMap<Integer, Integer> userSortIndex = new HashMap<Integer, Integer>();
	/**
	 * Maps a parent id to the index in deptList of the first department under that parent.
	 */
	private HashMap<Integer, Integer> deptSortIndex = new HashMap<Integer, Integer>();

	protected QihuaJni qihuaJni;

	public ChooseDbManager(QihuaJni qihuaJni){
		this.qihuaJni = qihuaJni;
	}

	/**
	 * @param deptID 部门id
	 * @return  根据部门id获取所属部门下面的联系人列表
     */
	public ArrayList<UserInfor> getUserInDept(int deptID) {

		// Reads forward from the indexed start until deptid changes, which relies on userList
		// being sorted by deptId. For example, with deptids [1,1,2,2,2], dept 2 starts at index 2
		// and yields rows 2 to 4, while dept 3 has no entry and yields an empty list.
		ArrayList<UserInfor> result = new ArrayList<UserInfor>();
		if (userSortIndex.get(deptID) != null) {
			
			int index = userSortIndex.get(deptID);
			int len = userList.size();
			
			for (int i = index; i < len; i++) {
				
				UserInfor userInfor = userList.get(i);
				if(deptID != userInfor.deptid) return result;
				
				result.add(userInfor);
			}
		}
		
		return result;
	}
	
	/**
	 * 根据父部门Id获取部门列表
	 * @param parentid 父部门id
	 * @return 部门列表
     */
	public ArrayList<Department> getChildDepartment(int parentid) {
		ArrayList<Department> result = new ArrayList<Department>();

		// Same run-based lookup as getUserInDept, keyed by ParentID, which relies on deptList
		// being sorted by parentid.
		if (deptSortIndex.get(parentid) != null) {
			int index = deptSortIndex.get(parentid);
			int len = deptList.size();

			for (int i = index; i < len; i++) {
				Department department = deptList.get(i);
				if (parentid != department.ParentID)
					return result;

				result.add(department);
			}
		}

		return result;
	}

	/**
	 * 根据用户id获取用户存在部门id
	 * @param userId 用户id
     * @return 部门列表
     */
	public ArrayList<Integer> getUserDepartments(int userId){

		// Returns the user's visible department ids in SortOrder. A failed query or no rows gives
		// an empty list.
		String sql = "select DeptID from qihua_employees where UserID = "+userId +" and SeeFlag = 1 and deleted = 0 order by SortOrder";
		ArrayList<Integer> array = new ArrayList<Integer>();
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return array;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return array;
		}

		for(int i=0; i<iCount;i++)
		{
			int deptID = qihuaJni.DBGetIntValue(sqlparam,i,0);
			array.add(deptID);
		}

		qihuaJni.DBRelease(sqlparam);
		return array;
	}

	/**
	 * 根据用户id获取用户名称
	 * @param userId 用户id
	 * @return 用户名称
     */
	public String getUserNameById(String userId){
		String sql = "select Name from qihua_userinfo where UserID = "+userId+" and SeeFlag = 1 and deleted = 0";
		String name = null;
		long sqlparam = qihuaJni.DBExecSql(sql);
		// A zero handle means the query failed, and it is still passed to DBRelease before
		// returning.
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}
		// Only the first row's Name is read. The method returns null when the query fails or finds
		// no row.
		name = qihuaJni.DBGetStrValue(sqlparam,0,0);
		qihuaJni.DBRelease(sqlparam);

		return name;
	}

	/**
	 * 获取联系人
     */
	public synchronized ArrayList<SortModel> getContactSortModel() {

		// Returns null, not an empty list, when the query fails or has no rows. The method is
		// synchronized, unlike the other queries.
		ArrayList<SortModel> list = null;
		String sql = "select id,number,name,litter from Qihua_LocalCall";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		int iCount = qihuaJni.DBGetRecordCount(sqlparam);
		if (iCount == 0) {
			qihuaJni.DBRelease(sqlparam);
			return null;
		}

		list = new ArrayList<SortModel>();
		for (int i = 0; i < iCount; i++) {
			SortModel notify = new SortModel();
			notify.contacts_id = qihuaJni.DBGetStrValue(sqlparam, i, 0);
			String phonenum = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			notify.name = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			notify.sortLetters = qihuaJni.DBGetStrValue(sqlparam, i, 3);

			// The number column holds comma-separated numbers, each wrapped as a PhoneNumber with
			// the flag false. For example, "123,456" gives two entries.
			String[] nums = phonenum.split(",");
			ArrayList<PhoneNumber> alist = new ArrayList<PhoneNumber>();
			for (int j = 0; j < nums.length; j++) {
				PhoneNumber p = new PhoneNumber(nums[j], false);
				alist.add(p);
			}
			notify.numberList = alist;
			list.add(notify);
		}
		qihuaJni.DBRelease(sqlparam);
		return list;

	}




	/**
	 * Rebuilds deptList in place, so callers holding the returned list see the same object.
	 */
	private ArrayList<Department> getAllDept() {
		deptList.clear();

		// Orders by parent, then pinned rows first. Each CASE yields NULL for the other group, so
		// pinned rows sort by toptime descending and the rest by SortOrder.
		String sql = "select DeptID,ParentID,Deptname,SortOrder,istop,topTime  from qihua_department  where Deleted = 0 and SeeFlag = 1"
				+ "  order by parentid ,istop desc, case when istop=1 then toptime end desc,  case when istop=0 then SortOrder end ";
		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return deptList;
		}
		// Unlike the other queries, a count of 0 does not return early; the loop simply adds
		// nothing.
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		for (int i = 0; i < iCount; i++) {
			Department department = new Department();
			department.DeptID = qihuaJni.DBGetIntValue(sqlparam, i, 0);// 部门id
			department.ParentID = qihuaJni.DBGetIntValue(sqlparam, i, 1);// 父部门id
			department.Deptname = qihuaJni.DBGetStrValue(sqlparam, i, 2);// 部门名称
			department.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 3);// 排序
			department.isTop = qihuaJni.DBGetIntValue(sqlparam, i, 4);// 是否置顶
			department.topTime = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 5));// 置顶时间
			deptList.add(department);
		}
		qihuaJni.DBRelease(sqlparam);

		return deptList;
	}



	private ArrayList<UserInfor> getAllEmployees(boolean isShowNoLoginUser) {
		userList.clear();
		String columns = " a.UserID,a.Account,a.Name,a.Position,a.user_icon,a.Mobile,a.Phone2,a.Phone3,b.deptId,b.istop,b.SortOrder,b.topTime ";

		// Without the no-login flag, only users with userstate 0 are loaded. Passing true drops
		// this filter and loads users in any state.
		String noLoginQuery = " and a.userstate = 0 ";
		if (isShowNoLoginUser){
			noLoginQuery = "";
		}
		// Joins user rows to employee rows with the same pinned-first ordering as departments, but
		// keyed by deptId, which gives getUserInDept its contiguous runs.
		String sql = "select " + columns
				+ " from qihua_userinfo a, qihua_employees b "
				+ " where b.userid=a.userid and a.SeeFlag = 1 and b.SeeFlag = 1 "
				+ noLoginQuery + " and a.deleted=0 and b.deleted=0 " + " order by b.deptId,b.istop desc "
				+ ", " + " case when b.istop=1 then b.toptime end desc, "
				+ " case when b.istop=0 then b.SortOrder end ";

		long sqlparam = qihuaJni.DBExecSql(sql);
		if (sqlparam == 0) {
			qihuaJni.DBRelease(sqlparam);
			return userList;
		}
		int iCount = qihuaJni.DBGetRecordCount(sqlparam);

		for (int i = 0; i < iCount; i++) {
			UserInfor userInfor = new UserInfor();
			userInfor.UserID    = qihuaJni.DBGetIntValue(sqlparam, i, 0);
			userInfor.Account   = qihuaJni.DBGetStrValue(sqlparam, i, 1);
			userInfor.Name      = qihuaJni.DBGetStrValue(sqlparam, i, 2);
			userInfor.Position  = qihuaJni.DBGetStrValue(sqlparam, i, 3);
			userInfor.user_icon = qihuaJni.DBGetStrValue(sqlparam, i, 4);
			userInfor.Mobile    = qihuaJni.DBGetStrValue(sqlparam, i, 5);
			userInfor.Phone2    = qihuaJni.DBGetStrValue(sqlparam, i, 6);
			userInfor.Phone3    = qihuaJni.DBGetStrValue(sqlparam, i, 7);
			userInfor.deptid    = qihuaJni.DBGetIntValue(sqlparam, i, 8);
			userInfor.isTop     = qihuaJni.DBGetIntValue(sqlparam, i, 9);
			userInfor.SortOrder = qihuaJni.DBGetIntValue(sqlparam, i, 10);
			userInfor.topTime   = StringUtils.parseDate(qihuaJni.DBGetStrValue(sqlparam, i, 11));// 置顶时间
			userList.add(userInfor);
		}
		qihuaJni.DBRelease(sqlparam);

		return userList;

	}

	/**
	 * 建立部门和用户的索引
     */
	private void makeIndex(){
		// Records only the first index seen for each dept. Because the list is sorted by deptid,
		// that index is the start of the run.
		int len = userList.size();
		for (int i = 0; i < len; i++) {
			UserInfor userInfor = userList.get(i);
			if (userSortIndex.get(userInfor.deptid) == null) {
				userSortIndex.put(userInfor.deptid, i);
			}
		}

		int deptLen = deptList.size();

		for (int i = 0; i < deptLen; i++) {
			Department department = deptList.get(i);
			// Same first-occurrence rule for departments, keyed by ParentID.
			if (deptSortIndex.get(department.ParentID) == null) {
				deptSortIndex.put(department.ParentID, i);
			}
		}
	}


	/**
	 * Both lists must be loaded before makeIndex, since the indexes are positions in those lists.
	 */
	public void initOrganize(boolean isShowNoLoginUser) {
		getAllDept();
		getAllEmployees(isShowNoLoginUser);
		makeIndex();
	}


}
