/*
 * Callback that passes a selected department to its handler, which is WorkGroupFragment.
 */
package com.ixvivik.qihua.fragment;

import com.ixvivik.qihua.enty.Department;

public interface WrokGroupAdapterOnitem {
	 void WorkOnItem(Department department);
}
