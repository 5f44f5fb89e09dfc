/*
 * Base list adapter that shows a tree as a flat list of rows taken from the TreeStateManager's
 * visible-node list, while subclasses supply the row layout, a view holder and the row binding.
 * getView reuses a recycled row's tag as its holder, indents the row by node level, hands binding
 * to configView and routes taps to handleItemClick. A tap asks the manager to insert or remove
 * rows below the node, then flips the node's expanded flag. Observers are registered with the
 * manager, so its change notifications are what refresh the list.
 */
package com.ixvivik.qihua.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 主题是treeview适配器
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {
	public Context context;
	/**
	 * Every row query, expand and collapse, and observer registration goes through this manager.
	 */
	public TreeStateManager<T> treeStateManager;

	public AbstractTreeViewAdapter(Context context, TreeStateManager<T> treeStateManager) {
		this.context = context;
		this.treeStateManager = treeStateManager;
	}

	public int getCount() {
		return treeStateManager.getNodeCount();
	}

	/**
	 * Position indexes the manager's visible-node list, so it must lie within 0 to getCount()
	 * minus 1.
	 */
	public TreeNode<T> getItem(int position) {
		return  treeStateManager.getNodeList().get(position);
	}

	/**
	 * Ids are row positions, so a node's id changes when rows above it are expanded or collapsed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, android.view.View convertView, ViewGroup parent) {
		Object viewHolder = null;
		// Create view
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(getItemResource(),null );
			viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = convertView.getTag();
		}

		// 设置缩进
		convertView.setPadding(calculateIndentation(getItem(position)), 0, 0, 0);
		// 配置视图
		configView(position, convertView, viewHolder);
		// The listener is replaced on every bind so that a recycled row reports its current
		// position rather than the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleItemClick(position);
			}
		});

		return convertView;
	}

	/**
	 * 注册观察者
	 * 
	 * @param dataSetObserver
	 */
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
		treeStateManager.registerDataSetObserver(dataSetObserver);
	}

	/**
	 * 删除观察者
	 */
	public void unregisterDataSetObserver(DataSetObserver observer) {
		treeStateManager.unregisterDataSetObserver(observer);
	}
	/**
	 * 获取子节点列表
	 */
	protected List<TreeNode<T>> getChildNode(TreeNode<T> node){
		return null;
	};
	/**
	 * 处理item点击事件
	 *
	 * @param position
	 */
	public void handleItemClick(int position) {

		// The expanded flag is flipped only after the manager call, so the choice between expand
		// and collapse uses the state from before the tap.
		TreeNode<T> node = getItem(position);
		if(node.isExpandable()){
			if(node.isExpanded()){
				treeStateManager.collapse(position, node);
			}else{
				treeStateManager.expand(position, node.getChildren());
			}
			node.setExpanded(!node.isExpanded());
		}
	}

	public abstract int getItemResource();

	public abstract Object initViewHolder(View convertView);

	/**
	 * 内容视图配置
	 * @param position		当前节点位置
	 * @param convertView	节点视图对象
	 * @param viewHolder	视图对象对应viewHolder
	 */
	protected abstract void configView(int position, View convertView, Object viewHolder);

	public int calculateIndentation(TreeNode<T> node) {
		// Left padding in pixels grows by 20 per level from 15: level 0 gives 15 and level 2 gives
		// 55.
		return node.getLevel() * 20 + 15;
	}
}
