/*
 * Keeps the visible rows of a tree as one flat list beneath a hidden root node, and tracks checked
 * nodes in a map keyed by tag. setTopNodeList seeds the list with the root and its direct
 * children; expand and collapse then splice descendants in and out after a row position.
 * dealChecked carries a check state down to descendants and up through ancestors while updating
 * the map. These changes end by notifying the registered DataSetObservers.
 */
package com.ixvivik.qihua.treeview;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The root has level -1, so nodes created under it with add start at level 0.
 */
public class TreeStateManagerImpl<T> implements TreeStateManager<T> {
	/**
	 * 树顶层节点 根节点
	 */
	private final TreeNode<T> topNode = new TreeNode<T>(null, null, -1, false);
	/**
	 * 可显示节点队列。
	 */
	private List<TreeNode<T>> nodeListCache = new ArrayList<TreeNode<T>>();
	/**
	 * 选择的节点集合
	 */
	private final Map<String, TreeNode<T>> checkedNodes = new HashMap<String, TreeNode<T>>();
	/**
	 * 临时保存选择的子节点
	 */
	private final Map<String, TreeNode<T>> tempChosenNodes = new HashMap<String, TreeNode<T>>();
	/**
	 * 注册消息通知
	 */
	private final transient Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

	/**
	 * 通知注册过的观察者
	 */
	public synchronized void internalDataSetChanged() {
		// Runs synchronized on this manager; observers are called in HashSet iteration order,
		// which is unspecified.
		for (final DataSetObserver observer : observers) {
			observer.onChanged();
		}
	}

	/**
	 * 展开节点
	 */
	public void expand(int position, List<TreeNode<T>> treeNodes) {
		if (treeNodes != null) {
            // Expanding row 2 with three children puts them at rows 3 to 5 and moves the old row 3
            // to row 6; only direct children are inserted.
            nodeListCache.addAll(position + 1, treeNodes);
			internalDataSetChanged();
		}
	}

	/**
	 * 收起节点
	 */
	public void collapse(int position, TreeNode<T> treeNode) {
		if (treeNode == null)
			return;
		final int level = treeNode.getLevel();
        int len = nodeListCache.size();
		final List<TreeNode<T>> children = new LinkedList<TreeNode<T>>();
		// The scan stops at the first row that is not deeper: collapsing a level-1 row removes the
		// level-2 and level-3 rows below it up to the next level-1 or level-0 row, and marks
		// expandable ones collapsed.
		for (int i = position + 1; i < len; i++) {
			TreeNode<T> temp = nodeListCache.get(i);
			if (level < temp.getLevel()) {// 删除下级叶子节点
				children.add(temp);
				if (temp.expandable) {// 父节点
					temp.expanded = false;
				}
			} else {// 下级父节点
				break;
			}
		}
		nodeListCache.removeAll(children);
		children.clear();
		internalDataSetChanged();
	}

	/**
	 * 获取可显示节点队列。
	 * @return
	 */
    public List<TreeNode<T>> getNodeList() {
        return nodeListCache;
    }

    public int getNodeCount(){
        return nodeListCache.size();
    }

	/**
	 * 获取根节点
	 * 
	 * @return
	 */
	public TreeNode<T> getTopNode(T id) {
		topNode.setId(id);
		return topNode;
	}

	/**
	 * 注册一个树模型感兴趣的观察者
	 */
	public void registerDataSetObserver(final DataSetObserver observer) {
		observers.add(observer);
	}

	public void unregisterDataSetObserver(final DataSetObserver observer) {
		observers.remove(observer);
	}

	// -------------------- 处理节点选择 -------------------------///

	/**
	 * 处理选择节点
	 */
	public void dealChecked(TreeNode<T> node, boolean flag) {
		if (flag) {// 选择处理
			dealChecked(node);
		} else {// 未选择处理
			dealUnchecked(node);
		}
	}

	/**
	 * 选中操作
	 * 
	 * @param node
	 */
	private void dealChecked(TreeNode<T> node) {
		node.setChecked(true);
		// The map is keyed by tag, so nodes sharing a tag hold one entry and the later one wins.
		addToCheckedNodes(node.tag, node);
		setParentChecked(node);// 处理父节点
		setChildChecked(node);// 处理子节点
		internalDataSetChanged();
	}

	/**
	 * 检查所有父类节点选择情况
	 * 
	 * @param node
	 */
	private void setParentChecked(TreeNode<T> node) {
		TreeNode<T> parent = node.getParent();
		// A parent becomes checked only when all its children are, and the climb stops at the
		// first parent that is not fully checked.
		if (parent != null && parent.isAllChildrenChecked()) {
			parent.setChecked(true);
			addToCheckedNodes(parent.tag, parent);
			setParentChecked(parent);
		}
	}

	/**
	 * 检查所有子类都节点选择情况<br>
	 * 父节点选择，对所有后代节点操作
	 * 
	 * @param node
	 */
	private void setChildChecked(TreeNode<T> node) {
		List<TreeNode<T>> children = node.getChildren();
		// Every descendant is checked regardless of enable, whereas unchecking skips disabled
		// children and their subtrees.
		for (TreeNode<T> child : children) {
			child.setChecked(true);
			addToCheckedNodes(child.tag, child);// 保存选择的节点
			setChildChecked(child);
		}
	}

	/**
	 * 获取子节点包含的未选择数据
	 * 
	 * @param node
	 * @return
	 */
	public int getTempChosenSize(TreeNode<T> node) {
		// The result counts non-expandable descendants not yet in the checked map for a group
		// node, or 1 for a leaf.
		setTempChosenNode(node);
		return tempChosenNodes.size();
	}

	/**
	 * 记录临时选择数据
	 * 
	 * @param mNode
	 */
	private void setTempChosenNode(TreeNode<T> mNode) {
		tempChosenNodes.clear();
		if (mNode.expandable || mNode.getChildren().size() != 0) { // 组节点
			// 判断子节点是否包含已选择节点，冗余数据
			addChildNodeToTemp(mNode);
		} else { // 叶子节点
			tempChosenNodes.put(mNode.tag, mNode);
		}
	}

	private void addChildNodeToTemp(TreeNode<T> mNode) {
		List<TreeNode<T>> children = mNode.getChildren();
		for (TreeNode<T> child : children) {
			if (!child.expandable && !checkedNodes.containsKey(child.tag)) { // 未选叶子节点
				tempChosenNodes.put(child.tag, child);
			} else { // 展开节点 已选叶子节点
				addChildNodeToTemp(child);
			}
		}
	}

	private void addChosenNodeToTemp() {
		Iterator<String> iter = checkedNodes.keySet().iterator();
		while (iter.hasNext()) {
			String tag = iter.next();
			TreeNode<T> node = checkedNodes.get(tag);
			if (!node.expandable) {
				tempChosenNodes.remove(node.tag);
			}
		}
	}

	/**
	 * 未选择操作
	 * 
	 * @param node
	 */
	private void dealUnchecked(TreeNode<T> node) {
		node.setChecked(false);
		removeFromCheckedNodes(node.tag);
		setParentUnChecked(node);// 处理父节点
		setChildUnchecked(node);// 处理子节点
		internalDataSetChanged();
	}

	/**
	 * 检查所有父类节点未选择情况
	 * 
	 * @param node
	 */
	private void setParentUnChecked(TreeNode<T> node) {
		// Every ancestor is unchecked up to the top without testing siblings, since one unchecked
		// child means its parent is not fully checked.
		if (node != null && node.getParent() != null) {
			node.getParent().setChecked(false);
			removeFromCheckedNodes(node.getParent().tag);
			setParentUnChecked(node.getParent());
		}
	}

	/**
	 * 未选择所有子类都节点<br>
	 * 判断是否可选
	 * 
	 * @param node
	 */
	private void setChildUnchecked(TreeNode<T> node) {
		List<TreeNode<T>> children = node.getChildren();
		for (TreeNode<T> child : children) {
			if (child.enable) {
				child.setChecked(false);
				removeFromCheckedNodes(child.tag);
				setChildUnchecked(child);
			}
		}
	}

	/**
	 * 重置显示队列：为根节点下的树
	 */
	public void setTopNodeList() {
		if(null == nodeListCache){
			nodeListCache = new ArrayList<TreeNode<T>>();
		}
		nodeListCache.clear();
		// The root is row 0, followed only by its direct children.
		nodeListCache.add(topNode);
		nodeListCache.addAll(topNode.getChildren());

		// Posting to the main looper runs the observers on the UI thread even when the reset is
		// called from another thread.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				internalDataSetChanged();
			}
		});
	}

	/**
	 * 保存选择的主题或组员
	 * 
	 * @param tag
	 * @param node
	 */
	public void addToCheckedNodes(String tag, TreeNode<T> node) {
		checkedNodes.put(tag, node);
	}

	/**
	 * 移除选择的主题或组员
	 * 
	 * @param tag
	 */
	public void removeFromCheckedNodes(String tag) {
		checkedNodes.remove(tag);
	}

	/**
	 * 获取所有选择节点集合
	 */
	public Map<String, TreeNode<T>> getAllCheckedNodes() {
		// The live map is returned, so callers see and can change the manager's state.
		return checkedNodes;
	}

}
