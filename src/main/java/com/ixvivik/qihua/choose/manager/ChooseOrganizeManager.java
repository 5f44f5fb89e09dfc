/*
 * Builds a checkable tree of departments and users under a company root, using data from
 * ChooseDbManager, and tracks checked nodes through a TreeStateManagerImpl. setShowNoLoginUser and
 * addAlreadyChosenUsers must be called before buildNode, which reads them while creating nodes. A
 * user in several departments gets one node per department, keyed by a "u-<user>-d-<dept>" tag,
 * and checking that user walks its department list so every copy changes together. After building,
 * department check and enable states are derived bottom-up from their children.
 */
package com.ixvivik.qihua.choose.manager;

import android.text.TextUtils;

import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.treeview.TreeNode;
import com.ixvivik.qihua.treeview.TreeStateManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseOrganizeManager {

	
    private QihuaJni mQihuaJni;
    private ChooseDbManager chooseDb;
    private TreeStateManagerImpl treeStateManager;
    
    /**
     * Scratch results written by setNodeChecked for the department currently being evaluated;
     * configDeptNodes resets them before each node.
     */
    private boolean departmentNodeChecked = true;
    private boolean departmentNodeEnable = false;
       
    /**
     * Every department node including the root, in creation order until configDeptNodes sorts it
     * by depth.
     */
    private List<TreeNode<Object>> allDeptNodeList;
    /**
     * Tag-to-node map used to find a specific user-in-department node when checking by user ID.
     */
    private Map<String, TreeNode<Object>> allUserNodes;
    private ArrayList<TreeNode<Object>> userNodes;
    
    /**
     * User IDs as strings. disableChosenUsers is the subset whose nodes are created checked but
     * not enabled, so checkUserNode never toggles them.
     */
    private ArrayList<String> alreadyChosenUsers;
    private ArrayList<String> disableChosenUsers;
    /**
     * Overwritten on every match in getChosenUserAccount, so with several chosen users it holds
     * whichever name the map iteration reached last.
     */
    private String chosenName = "";

    private boolean isShowNoLoginUser = false;

    public ChooseOrganizeManager(QihuaJni mQihuaJni) {
        allDeptNodeList = new ArrayList<TreeNode<Object>>();
        allUserNodes = new HashMap<String, TreeNode<Object>>();
        userNodes = new ArrayList<TreeNode<Object>>();
        alreadyChosenUsers = new ArrayList<String>();
        disableChosenUsers = new ArrayList<String>();
        this.mQihuaJni = mQihuaJni;
        chooseDb = new ChooseDbManager(mQihuaJni);
        treeStateManager = new TreeStateManagerImpl<Object>();
    }

    public void setShowNoLoginUser(boolean isShowNoLoginUser) {
        this.isShowNoLoginUser = isShowNoLoginUser;
    }

    public TreeStateManagerImpl getTreeStateManager() {
        return treeStateManager;
    }
    
    /**
     * Repeated calls accumulate and nothing removes IDs; DISABLE additionally locks the users,
     * while any other type only pre-checks them.
     */
    public void addAlreadyChosenUsers(ArrayList<String> userIDList, int type){
        if(userIDList != null){
            alreadyChosenUsers.addAll(userIDList);
            if(type == ChooseHelper.ALREADY_CHOSEN_TYPE_DISABLE){
                disableChosenUsers.addAll(userIDList);
            }
        }
    }
    
    /**
     * initOrganize runs before buildChildNode's queries. Relation lists and department states are
     * computed only after the whole tree exists, and setTopNodeList comes last.
     */
    public void buildNode(){
    	Department topDept = getTopDept();
    	TreeNode<Object> topNode = treeStateManager.getTopNode(topDept);
    	allDeptNodeList.add(topNode);
    	chooseDb.initOrganize(isShowNoLoginUser);
    	buildChildNode(topDept, topNode);
    	buildRelativeUserNodes();
    	configDeptNodes();   	
    	treeStateManager.setTopNodeList();
    }
    
    /**
     * Uses the display name if it is non-empty, otherwise the company name; DeptID 0 is where the
     * recursive build starts.
     */
    private Department getTopDept(){
    	Department topDept = new Department();
    	if(!TextUtils.isEmpty(mQihuaJni.GetCompDiaplay())){
    		topDept.Deptname = mQihuaJni.GetCompDiaplay();
    	}else{
    		topDept.Deptname = mQihuaJni.GetCompName();
    	}
    	topDept.DeptID = 0;
    	topDept.ParentID = 0;
    	return topDept;
    }
    
    /**
     * Adds this department's users first, then each child department, recursing depth-first. A
     * child department starts with its parent's checked state, which configDeptNodes overwrites
     * when any already-chosen users exist.
     */
    private void buildChildNode(Department department, TreeNode<Object> treeNode){
    	
    	ArrayList<Department> childDept = chooseDb.getChildDepartment(department.DeptID);
    	ArrayList<UserInfor> usersInDept = chooseDb.getUserInDept(department.DeptID);
    
    	for (UserInfor userInfor : usersInDept) {
			
    		boolean isChecked = isUserNodeChecked(userInfor);
			boolean isEnable = isUserNodeEnable(userInfor);
			String tag = buildUserTag(userInfor.UserID, department.DeptID);
			TreeNode<Object> node = treeNode.add(userInfor, tag, isChecked);
			node.enable = isEnable;
			if(isChecked){
				treeStateManager.addToCheckedNodes(tag, node);
			}
			allUserNodes.put(tag, node);	
			userNodes.add(node);
			
		}
    	
    	for (Department dept : childDept) {
			String tag = buildDepartmentTag(dept.DeptID);
			TreeNode<Object> node = treeNode.add(dept, tag, treeNode.isChecked());
			node.setExpandable(true);
			allDeptNodeList.add(node);
			buildChildNode(dept, node);
		}
    	
    }
    
    private boolean isUserNodeChecked(UserInfor userInfor){
		boolean isChecked = alreadyChosenUsers.contains(String.valueOf(userInfor.UserID)); 
		return isChecked;	
	}
	
    private boolean isUserNodeEnable(UserInfor userInfor){

		boolean isEnable = disableChosenUsers.contains(String.valueOf(userInfor.UserID));  
		return !isEnable; 
	}
    
    /**
     * Without already-chosen users every department keeps its build-time state. Sorting by
     * descending level means deeper departments are settled before their parents read them; for
     * example, a fully checked level-3 department becomes checked before its level-2 parent is
     * evaluated.
     */
    private void configDeptNodes(){   
        int chosenLen = alreadyChosenUsers.size();
    	if(chosenLen == 0){
    		return;
    	}
    	int disableLen = disableChosenUsers.size();
    	Collections.sort(allDeptNodeList, new DeptNodeComparator());
    	TreeNode<Object> node;
    	for (int i=0 ;i < allDeptNodeList.size();i++) {
    		departmentNodeEnable = false;
    		departmentNodeChecked = true;
    		node = allDeptNodeList.get(i);
    		setNodeChecked(node, disableLen);
    		node.checked = departmentNodeChecked;
    		node.enable = departmentNodeEnable;
        }
    	
    }
    
    // 如果树的底层节点的部门完全被选中，那么该部门会被自动选中
    private void setNodeChecked(TreeNode<Object> node, int disableLen){
    	// A department with no children ends enabled and unchecked. Otherwise it is checked only
    	// if every child is checked and enabled if any child is enabled. The loop stops once the
    	// department is known unchecked and either no users are disabled or an enabled child has
    	// already been found.
    	List<TreeNode<Object>> childes = node.getChildren();
    	int len = childes.size();
    	if(len == 0){   		
    		departmentNodeEnable = true;
    		departmentNodeChecked = false;
    		return;
    	}
    	for (TreeNode<Object> treeNode : childes) {
			if(!treeNode.checked){
				departmentNodeChecked = false;
			}
			if(treeNode.enable){
				departmentNodeEnable = true;
			}
			if(!departmentNodeChecked && (disableLen == 0 || departmentNodeEnable)){
				break;
			}
		}

    }
    
    
    /**
     * Sorting by descending UserID puts all department copies of one user next to each other. Each
     * run of equal IDs collects its department IDs. For example, user 7 at indices 2 to 4 in
     * departments 10, 11 and 12, followed by another user at index 5, gives begin 2 and end 5, so
     * [10, 11, 12] is stored on those three nodes.
     */
    private void buildRelativeUserNodes(){
        Collections.sort(userNodes, new UserNodeComparator());
        int userId = 0;
        int len = userNodes.size();
        int begin = 0;
        int end = 0;
        ArrayList<Integer> depts = new ArrayList<Integer>();
        for (int i = 0; i < len; i++) {
            TreeNode<Object> node = userNodes.get(i);
            UserInfor user = (UserInfor) node.id;
            if(userId == 0){
                begin = i;
                userId = user.UserID;
                if(!depts.contains(user.deptid)){
                    depts.add(user.deptid);
                }
            }else if(userId == user.UserID){
                if(!depts.contains(user.deptid)){
                    depts.add(user.deptid);
                }
            }else {
                end = i;
                if(end - begin > 1){
                    addRelationDept(begin,end,depts);
                }
                userId = 0;
                depts.clear();
            }
            
        }
    }
    
    /**
     * Each user gets its own copy because the caller clears depts right after this returns.
     */
    private void addRelationDept(int begin, int end, ArrayList<Integer> depts){
        for (int i = begin; i < end; i++) {
            TreeNode<Object> node = userNodes.get(i);
            UserInfor user = (UserInfor) node.id;
            ArrayList<Integer> temp = new ArrayList<Integer>();
            temp.addAll(depts);
            user.depts = temp;
        }
    }
    
    /**
     * Only user nodes count, and the set merges the several department copies of one user into a
     * single ID.
     */
    public Set<String> getChosenUser(){
       
        Map<String, TreeNode<Object>> allChecked = treeStateManager.getAllCheckedNodes();
        Iterator<String> iter = allChecked.keySet().iterator();
        Set<String> result = new HashSet<String>();
        while(iter.hasNext()){
            String key = iter.next();
            TreeNode<Object> node = allChecked.get(key);
            if(node.id instanceof UserInfor){
                UserInfor user = (UserInfor) node.id;
                result.add(String.valueOf(user.UserID));
            }
        }
        return result;
    }
    
    /**
     * Disabled (pre-locked) users are left out unless includeDisable is true.
     */
    public Set<String> getChosenUserAccount(boolean includeDisable){
        Map<String, TreeNode<Object>> allChecked = treeStateManager.getAllCheckedNodes();
        Iterator<String> iter = allChecked.keySet().iterator();
        Set<String> result = new HashSet<String>();
        while(iter.hasNext()){
            String key = iter.next();
            TreeNode<Object> node = allChecked.get(key);
            if(node.id instanceof UserInfor && (includeDisable || node.enable)){
                UserInfor user = (UserInfor) node.id;
                result.add(user.Account);
                chosenName = user.Name;
            }
        }
        return result;
    }
    
    public String getChosenUserName(){
        return chosenName;
    }

    /**
     * User 12 in department 3 gives "u-12-d-3", and department 3 gives "d-3"; these tags key both
     * allUserNodes and the checked-node map.
     */
    private String buildUserTag(int userID, int deptID){
		String tag = "u" + "-" + userID + "-"  + "d" + "-" + deptID;
		
		return tag;
	}
	
	private String buildDepartmentTag(int deptID){
		String tag = "d" + "-" + deptID;
		return tag;
	}
    
    /**
     * A user leaf is checked across all of its departments. A department with no children is
     * toggled directly, and any other department passes the state down to each child recursively.
     */
    public void checkTreeNode(TreeNode<Object> node, boolean isChecked){
        
       if(!node.expandable && node.id instanceof UserInfor){
           UserInfor userInfor = (UserInfor) node.id;           
           checkedOrganizeUser(userInfor, isChecked);
       }else{
           List<TreeNode<Object>> childes = node.getChildren();
           if(childes == null || childes.size() == 0){
               checkEmptyChildrenDeptNode(node, isChecked);
           }else{
        	   for (TreeNode<Object> c : childes) { 
                   checkTreeNode(c,isChecked);
               }
           }         
       }
    }
    
    /**
     * When the relation step set no list, the user's departments are fetched from the database and
     * cached on the record. The user's own deptid is used only if that fetch returns null.
     */
    private void checkedOrganizeUser(UserInfor userInfor, boolean isChecked){
        ArrayList<Integer> depts = userInfor.depts;
        if(depts == null){
            depts = chooseDb.getUserDepartments(userInfor.UserID);
            userInfor.depts = depts;
        }
        if(depts != null){
            for (Integer deptID : depts) {
                checkUserNode(userInfor.UserID, deptID, isChecked);
            }
        }else{
            checkUserNode(userInfor.UserID, userInfor.deptid, isChecked);
        }
    }
    
    private void checkUserNode(int userId, Integer deptID,boolean isChecked){
        String tag = buildUserTag(userId, deptID);
        TreeNode<Object> n = allUserNodes.get(tag);
        // The node changes only if it exists, differs from the requested state and is enabled, so
        // locked users stay fixed and repeated calls do nothing.
        if(n!=null && n.checked!=isChecked && n.enable){
        	n.checked = isChecked;
            treeStateManager.dealChecked(n, isChecked);
            if(isChecked){
                treeStateManager.addToCheckedNodes(tag,n);
            }else{
                treeStateManager.removeFromCheckedNodes(tag);
            }
        }
    }
    
    private void checkEmptyChildrenDeptNode(TreeNode<Object> deptNode, boolean isChecked){
        deptNode.checked = isChecked;
        treeStateManager.dealChecked(deptNode, isChecked);
        if(isChecked){
            treeStateManager.addToCheckedNodes(deptNode.tag,deptNode);
        }else{
            treeStateManager.removeFromCheckedNodes(deptNode.tag);
        }
    }
    
    /**
     * Notifies the tree once, after every department copy of the user has been updated.
     */
    public void checkedUser(int userID, boolean isChecked){
        ArrayList<Integer> depts = chooseDb.getUserDepartments(userID);
        for (Integer deptID : depts) {
            checkUserNode(userID, deptID, isChecked);
        }
        treeStateManager.internalDataSetChanged();
    }
    
    public int getUserState(int userID, Set<String> froudChosen){
        int state = -1; // -1 未选中
        // A disabled user reports 0 even when also present in froudChosen.
        boolean flag = disableChosenUsers.contains(""+userID);
        if(flag){
            state = 0;  // 0 不可编辑
        }else if(froudChosen.contains(""+userID)){
            state = 1;  // 1 已选中
        }
        return state;
    }
    
    /**
     * Despite the parameter name, each listed user is set to isChecked in all of their
     * departments, and the tree is notified once at the end.
     */
    public void notifyOrganizeChosenChange(ArrayList<Integer> deletedIDs, boolean isChecked) {
        for (Integer userID : deletedIDs) {
            ArrayList<Integer> depts = chooseDb.getUserDepartments(userID);
            for (Integer deptID : depts) {
                checkUserNode(userID, deptID, isChecked);
            }
        }
        treeStateManager.internalDataSetChanged();
    }

    public class DeptNodeComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs,
                TreeNode<Object> rhs) {
            // Higher level sorts first, so deeper departments come before shallower ones.
            return lhs.level > rhs.level ? -1 : lhs.level < rhs
                    .level ? 1 : 0;
        }

    }
    
    public class UserNodeComparator implements Comparator<TreeNode<Object>> {

        @Override
        public int compare(TreeNode<Object> lhs,
                TreeNode<Object> rhs) {
            // Both nodes are cast to UserInfor, so only user nodes may be compared; a higher
            // UserID sorts first.
            UserInfor l = (UserInfor) lhs.id;
            UserInfor r = (UserInfor) rhs.id;
            return l.UserID > r.UserID ? -1 : l.UserID < r.UserID ? 1 : 0;
        }

    }

}
