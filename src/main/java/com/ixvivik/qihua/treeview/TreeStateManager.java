/*
 * Contract for the object that owns the flattened list of visible tree nodes and the checked-node
 * map, and that notifies registered list observers of changes.
 */
package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;

import java.util.List;
import java.util.Map;

/**
 * 树形状态管理<br>
 * 定义节点的添加、删除等功能。
 * 
 */
public interface TreeStateManager<T> {

	/**
	 * 注册一个树模型感兴趣的观察者
	 */
	public abstract void registerDataSetObserver(
			DataSetObserver observer);

	/**
	 * 删除一个注册的观察者
	 */
	public abstract void unregisterDataSetObserver(
			DataSetObserver observer);

	/**
	 * The adapter calls this with the tapped row's position and that node's children.
	 */
	public abstract void expand(int position, List<TreeNode<T>> treeNodes);
	
	/**
	 * The adapter calls this with the tapped row's position and node when the node is expanded.
	 */
	public abstract void collapse(int position, TreeNode<T> treeNode);

	public abstract void dealChecked(TreeNode<T> node, boolean checked);
	
	public List<TreeNode<T>> getNodeList();
	
	public int getNodeCount();

	public Map<String, TreeNode<T>> getAllCheckedNodes();
	
	public void setTopNodeList();
	
	public int getTempChosenSize(TreeNode<T> tag);
}
