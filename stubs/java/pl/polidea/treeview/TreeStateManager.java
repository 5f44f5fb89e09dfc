// Stand-in for pl.polidea.treeview.TreeStateManager (tree-view-list library, modified copy): the tree of ids and which are shown.
package pl.polidea.treeview;

import android.database.DataSetObserver;

public interface TreeStateManager<T> {

    void clear();

    /** Adds child as the last child of parent, or as the last top-level node when parent is null. */
    void addChild(T parent, T child);

    /** Shows the direct children of id; their own children keep their state. */
    void expandDirectChildren(T id);

    /** Hides everything below id, and closes every node below it. */
    void collapseChildren(T id);

    int getVisibleCount();

    /** The id shown at position, counting visible nodes in tree order. */
    T getVisibleId(int position);

    TreeNodeInfo<T> getNodeInfo(T id);

    void registerDataSetObserver(DataSetObserver observer);

    /** Tells the observers that the visible tree has changed. */
    void refresh();
}
