// Stand-in for pl.polidea.treeview.InMemoryTreeStateManager (tree-view-list library, modified copy): the tree kept in memory.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nodes start open, so a freshly built tree shows every node until branches are collapsed.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static class Node<T> {
        final T id;
        final int level;
        final List<Node<T>> children = new ArrayList<>();
        boolean expanded = true;

        Node(T id, int level) {
            this.id = id;
            this.level = level;
        }
    }

    private final Map<T, Node<T>> nodes = new HashMap<>();
    private final List<Node<T>> roots = new ArrayList<>();
    private final List<DataSetObserver> observers = new ArrayList<>();
    /** Visible ids in tree order; null when the tree changed since it was last worked out. */
    private List<T> visible;

    @Override
    public void clear() {
        // Unlike the library's clear, this stub does not notify observers.
        nodes.clear();
        roots.clear();
        visible = null;
    }

    @Override
    public void addChild(T parent, T child) {
        // Adding an id that is already in the tree replaces its map entry while the old node stays
        // listed; the library throws NodeAlreadyInTreeException instead.
        Node<T> p = parent == null ? null : nodes.get(parent);
        Node<T> node = new Node<>(child, p == null ? 0 : p.level + 1);
        (p == null ? roots : p.children).add(node);
        nodes.put(child, node);
        visible = null;
    }

    @Override
    public void expandDirectChildren(T id) {
        nodes.get(id).expanded = true;
        visible = null;
    }

    @Override
    public void collapseChildren(T id) {
        collapse(nodes.get(id));
        visible = null;
    }

    private void collapse(Node<T> node) {
        node.expanded = false;
        for (Node<T> child : node.children) {
            collapse(child);
        }
    }

    @Override
    public int getVisibleCount() {
        return visible().size();
    }

    @Override
    public T getVisibleId(int position) {
        return visible().get(position);
    }

    @Override
    public TreeNodeInfo<T> getNodeInfo(T id) {
        // An id not in the tree gives a NullPointerException here, where the library throws
        // NodeNotInTreeException.
        Node<T> node = nodes.get(id);
        return new TreeNodeInfo<>(id, node.level, !node.children.isEmpty(), node.expanded);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public void refresh() {
        for (DataSetObserver observer : observers) {
            observer.onChanged();
        }
    }

    private List<T> visible() {
        if (visible == null) {
            visible = new ArrayList<>();
            addVisible(roots);
        }
        return visible;
    }

    private void addVisible(List<Node<T>> list) {
        for (Node<T> node : list) {
            visible.add(node.id);
            if (node.expanded) {
                addVisible(node.children);
            }
        }
    }
}
