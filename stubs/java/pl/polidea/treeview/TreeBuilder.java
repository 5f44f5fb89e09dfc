// Stand-in for pl.polidea.treeview.TreeBuilder (tree-view-list library, modified copy): fills a manager from a list in tree order.
package pl.polidea.treeview;

import java.util.ArrayList;
import java.util.List;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    /** The last node added at each level, from the top. */
    private final List<T> path = new ArrayList<>();

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public void clear() {
        manager.clear();
        path.clear();
    }

    /**
     * Adds id after the node added before it: at level 0 as a top-level node, otherwise under the
     * last node added one level up. A level deeper than that node's children fails.
     */
    public void sequentiallyAddNextNode(T id, int level) {
        while (path.size() > level) {
            path.remove(path.size() - 1);
        }
        manager.addChild(level == 0 ? null : path.get(level - 1), id);
        path.add(id);
    }
}
