/*
 * Flattens a department list into depth-first tree order from parent ID 0, setting each
 * department's NODE to its depth. sort indexes where each parent ID first appears, and the
 * recursive walk reads each parent's children as the contiguous run starting at that index, so
 * siblings must sit next to each other in the input.
 */
package com.ixvivik.qihua.contacts.organize;

import com.ixvivik.qihua.enty.Department;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 排序并添加节点
 */
public class DepartmentSortUtil {
	private ArrayList<Department> data = new ArrayList<Department>();
	/**
	 * Maps each ParentID to the index of its first row in data.
	 */
	private HashMap<Integer, Integer> sortIndex = new HashMap<Integer, Integer>();
	private ArrayList<Department> results = new ArrayList<Department>();
	public DepartmentSortUtil(ArrayList<Department> data) {
		this.data = data;
	}

	public ArrayList<Department> sort() {
		results.clear();
		int len = data.size();
		for (int i = 0; i < len; i++) {
			Department department = data.get(i);
			if (sortIndex.get(department.ParentID) == null) {
				sortIndex.put(department.ParentID, i);
			}
		}
		getSortResult(0, 0);
		// The input list is emptied and dropped here, so each instance serves a single sort call.
		data.clear();
		data = null;
		return results;
	}

	private void getSortResult(int deptID, int node) {
		ArrayList<Department> list = getDepartmentByParentID(deptID);
		for (Department department : list) {
			department.NODE = node;
			results.add(department);
			// Children are visited before later siblings. For example, rows A (parent 0), B
			// (parent 0) and C (parent A) give A at node 0, C at node 1, then B at node 0.
			getSortResult(department.DeptID, node + 1);
		}
	}

	private ArrayList<Department> getDepartmentByParentID(int parentid) {
		ArrayList<Department> result = new ArrayList<Department>();
		if (sortIndex.get(parentid) != null) {
			int index = sortIndex.get(parentid);
			int len = data.size();
			for (int i = index; i < len; i++) {
				Department department = data.get(i);
				if (parentid == department.ParentID) {
					result.add(department);
				} else {
					// Stops at the first row with another ParentID, so only the run starting at
					// the first index counts as the children.
					break;
				}
			}
		}
		return result;
	}
}
