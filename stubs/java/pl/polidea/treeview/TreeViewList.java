// Stand-in for pl.polidea.treeview.TreeViewList (tree-view-list library, modified copy): the list that shows a tree adapter.
package pl.polidea.treeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class TreeViewList extends ListView {

    public TreeViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A tree adapter also gets the taps: each is handed on with the tapped node's id. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AbstractTreeViewAdapter) {
            final AbstractTreeViewAdapter<?> treeAdapter = (AbstractTreeViewAdapter<?>) adapter;
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    treeAdapter.handleItemClick(view, treeAdapter.getTreeId(position));
                }
            });
        }
    }
}
