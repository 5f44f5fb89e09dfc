// Stand-in for pl.polidea.treeview.AbstractTreeViewAdapter (tree-view-list library, modified copy): list rows for the visible nodes.
package pl.polidea.treeview;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

/**
 * Each row is a RelativeLayout holding the subclass's view, indented by the node's level and
 * given the subclass's background.
 */
public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private static final int INDENT_DP = 20;

    private final Activity activity;
    private final TreeStateManager<T> treeStateManager;
    private final boolean collapsible;

    /**
     * @param numberOfLevels depth of the tree the caller built; rows indent by their own level
     * @param collapsible whether tapping an open node closes it
     */
    public AbstractTreeViewAdapter(Activity activity, TreeStateManager<T> treeStateManager,
                                   int numberOfLevels, boolean collapsible) {
        this.activity = activity;
        this.treeStateManager = treeStateManager;
        this.collapsible = collapsible;
        treeStateManager.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public abstract View getNewChildView(RelativeLayout layout, View view, TreeNodeInfo<T> treeNodeInfo);

    public abstract View updateView(View view, TreeNodeInfo<T> treeNodeInfo);

    public Drawable getBackgroundDrawable(TreeNodeInfo<T> treeNodeInfo) {
        return null;
    }

    public Activity getActivity() {
        return activity;
    }

    public TreeStateManager<T> getManager() {
        return treeStateManager;
    }

    @Override
    public int getCount() {
        return treeStateManager.getVisibleCount();
    }

    public T getTreeId(int position) {
        return treeStateManager.getVisibleId(position);
    }

    public TreeNodeInfo<T> getTreeNodeInfo(int position) {
        return treeStateManager.getNodeInfo(getTreeId(position));
    }

    @Override
    public Object getItem(int position) {
        return getTreeId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> info = getTreeNodeInfo(position);
        RelativeLayout row;
        if (convertView == null) {
            row = new RelativeLayout(activity);
            row.addView(getNewChildView(row, parent, info), new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            row = (RelativeLayout) convertView;
            updateView(row.getChildAt(0), info);
        }
        float density = activity.getResources().getDisplayMetrics().density;
        row.setPadding((int) (info.getLevel() * INDENT_DP * density), 0, 0, 0);
        row.setBackground(getBackgroundDrawable(info));
        return row;
    }

    /**
     * Called by TreeViewList with the tapped node's id. A closed node with children opens one
     * level; an open one closes only when the adapter is collapsible.
     */
    @SuppressWarnings("unchecked")
    public void handleItemClick(View view, Object id) {
        T treeId = (T) id;
        TreeNodeInfo<T> info = treeStateManager.getNodeInfo(treeId);
        if (!info.isWithChildren()) {
            return;
        }
        if (!info.isExpanded()) {
            treeStateManager.expandDirectChildren(treeId);
        } else if (collapsible) {
            treeStateManager.collapseChildren(treeId);
        } else {
            return;
        }
        treeStateManager.refresh();
    }
}
