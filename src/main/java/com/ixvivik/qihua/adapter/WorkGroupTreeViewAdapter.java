/*
 * Adapts Department nodes from a TreeStateManager to the tree view library; each row shows only
 * the department name. A click first passes the Department to the WrokGroupAdapterOnitem callback,
 * then lets the base class handle the tree, then records the department as selected and refreshes
 * the manager so that row backgrounds are recomputed. The selected department and its direct
 * children are painted with the highlight color. setParentExpandDirectChildrenView collapses the
 * children of every visible node whose DeptID is not in the given list.
 */
package com.ixvivik.qihua.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.fragment.WrokGroupAdapterOnitem;

import java.util.ArrayList;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

public class WorkGroupTreeViewAdapter extends AbstractTreeViewAdapter<Department> {

	/**
	 * The DeptID of the last clicked department, kept as a string; null means nothing is
	 * highlighted.
	 */
	private String selectedID;
	private WrokGroupAdapterOnitem woAdapterOnitem ;

	public WorkGroupTreeViewAdapter(Activity activity,TreeStateManager<Department> treeStateManager,
                                    int numberOfLevels, WrokGroupAdapterOnitem woAdapterOnitem) {
		super(activity, treeStateManager, numberOfLevels,false);
		this.woAdapterOnitem =  woAdapterOnitem;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Refreshing the manager redraws the rows, and that is when getBackgroundDrawable applies the
	 * new selection.
	 */
	public void setSelectedId(String selectedID)
	{
		this.selectedID =selectedID;
		if(getManager()!=null)
		{
			getManager().refresh();
		}
	}

	public void setParentExpandDirectChildrenView(String openId,final ArrayList<Department> departmentArrayList){
		try{
			if(getManager()!=null&&openId!=null) {
				for (int i = 0; i < getCount(); i++) {
                    // DeptIDs are compared as strings because isdeptidinlist matches against the
                    // string form of each list entry.
                    String deptid=""+getTreeNodeInfo(i).getId().DeptID;
					if(!isdeptidinlist(deptid,departmentArrayList))
						getManager().collapseChildren(getTreeId(i));
				}
			}

				// Any exception during the collapse loop is caught and ignored, and in that case
				// this refresh is skipped as well.
				if (getManager() != null) {
					getManager().refresh();
				}


		}catch (Exception ex)
		{

		}
	}



	/**
	 * Runs a linear scan that stops at the first Department whose DeptID string equals openId.
	 */
	private boolean isdeptidinlist(String openId,final ArrayList<Department> arDepartments)
	{
		boolean isin=false;
		for(Department searchDept:arDepartments)
		{
			if(openId.equals(""+searchDept.DeptID))
			{
				isin=true;
				break;
			}
		}
		return isin;
	}





	@Override
	public View getNewChildView(RelativeLayout layout, View view, TreeNodeInfo<Department> treeNodeInfo) {
		// Each new row is inflated from tree_view_item and then filled through updateView, just as
		// recycled rows are.
		RelativeLayout viewLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.tree_view_item, null);
		return updateView(viewLayout, treeNodeInfo);
	}

	@Override
	public View updateView(View view, TreeNodeInfo<Department> treeNodeInfo) {
		TextView textView = (TextView) view.findViewById(R.id.tree_view_item_name);
		textView.setText(treeNodeInfo.getId().Deptname);
		return view;
	}

	@Override
	public void handleItemClick(View view, Object id) {
		Department department= (Department) id;
		woAdapterOnitem.WorkOnItem(department);
		// The callback sees the department before the base class changes the tree, and the
		// highlight is updated last.
		super.handleItemClick(view, id);
		setSelectedId(""+department.DeptID);
	}


	@Override
	public Drawable getBackgroundDrawable(TreeNodeInfo<Department> treeNodeInfo) {

		// With selectedID "12", the node with DeptID 12 and every node with ParentID 12 get the
		// highlight color, and all other nodes get white.
		return (selectedID!=null&&(selectedID.equals(treeNodeInfo.getId().ParentID+"")||selectedID.equals(treeNodeInfo.getId().DeptID+"")))?getActivity().getResources().getDrawable(R.color.workgroup_left_selected_color):getActivity().getResources().getDrawable(R.color.white);
	}
}
