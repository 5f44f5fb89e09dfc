/*
 * Tree node holding a generic id, a tag string, a parent link, a depth level, checked, enabled,
 * expandable and expanded flags, and a mutable list of children. add builds a child one level
 * deeper that points back to this node. The methods that change the child list are synchronized on
 * the node, but the getters and setters are not.
 */
package com.ixvivik.qihua.treeview;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 树节点
 * 
 */
public class TreeNode<T> implements Serializable {

	/**
	 * 节点ID
	 */
	public T id;

	/**
	 * 节点标签
	 */
	public String tag;
	/**
	 * 父节点
	 */
	public TreeNode<T> parent;

	/**
	 * 层级
	 */
	public int level;

	/**
	 * 选择状态 外部状态
	 */
	public boolean checked;

	/**
	 * 子节点
	 */
	public List<TreeNode<T>> children = new LinkedList<TreeNode<T>>();
	/**
	 * 是否可选择
	 */
	public boolean enable = true;
	/**
	 * 是否可扩展
	 */
	public boolean expandable;
	/**
	 * 扩展状态
	 */
	public boolean expanded;

	/**
	 * The level is stored as given; only add derives it from a parent.
	 */
	public TreeNode(T id, TreeNode<T> parent, int level,boolean cheked) {
		this.id = id;
		this.parent = parent;
		this.level = level;
		this.checked = cheked;
	}

	/**
	 * 添加一个子节点
	 * 
	 * @param id
	 *            子节点ID
	 * @param tag 子节点标签
	 * @param checked 子节点是否被选中
	 * @return
	 */
	public synchronized TreeNode<T> add(T id, String tag, boolean checked) {
		// The child's level is this node's level plus one, so a node at level 2 yields a child at
		// level 3.
		TreeNode<T> node = new TreeNode<T>(id, this, getLevel() + 1, checked);
		node.tag = tag;
		children.add(node);
		return node;
	}
	/**
	 * 添加一个子节点树
	 */
	public synchronized void addChildrenList(List<TreeNode<T>> treeList){
		// The appended nodes keep their own parent and level; neither is updated here.
		children.addAll(treeList);
	}
	
	public synchronized void clearChildren(){
		children.clear();
	}

	public T getId() {
		return id;
	}

	public TreeNode<T> getParent() {
		return parent;
	}

	public int getLevel() {
		return level;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isExpandable() {
		return expandable;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setId(T id) {
		this.id = id;
	}

	public void setParent(TreeNode<T> parent) {
		this.parent = parent;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setChildren(List<TreeNode<T>> children) {
		// This replaces the list reference itself, so later add calls write into the caller's
		// list.
		this.children = children;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setExpandable(boolean expandable) {
		this.expandable = expandable;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * 是否所有的子节点都被选中
	 */
	public boolean isAllChildrenChecked() {
		// A null or empty child list counts as not all checked, so a leaf never reports true;
		// otherwise the first unchecked child returns false at once.
		boolean result = false;
		if(children == null || children.size() == 0){
			return result;
		}
		for(TreeNode<T> node : children){
			if( !node.isChecked()){
				return false;
			}
		}
		return true;
	}

}
