/*
 * A horizontal bar that setData rebuilds from a list of menu labels, one equal-width clickable
 * text per label. A click hands that label to the registered listener. The bar is hidden when the
 * list is empty.
 */
package com.ixvivik.qihua.soft.apply;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.R;

import java.util.List;

/**
 * 申请详情底部的操作栏：每个菜单一个按钮，点击回调菜单文字；没有菜单时隐藏
 */
public class FlowBottomBar extends LinearLayout {
    /**
     * Fixed ids for the first four items, in order.
     */
    private static final int[] ITEM_IDS = {R.id.flow_bar_item0, R.id.flow_bar_item1, R.id.flow_bar_item2, R.id.flow_bar_item3};
    private OnFlowBarMenuClickListener listener;

    public FlowBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnFlowBarMenuClickListener(OnFlowBarMenuClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<String> menus) {
        // Old items are dropped, so each call fully replaces the menu.
        removeAllViews();
        for (final String menu : menus) {
            TextView item = new TextView(getContext());
            // getChildCount grows as items are added, so item i gets ITEM_IDS[i]. The fifth and
            // later items keep no id.
            if (getChildCount() < ITEM_IDS.length) item.setId(ITEM_IDS[getChildCount()]);
            item.setText(menu);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(getResources().getColor(R.color.qihua_blue_style));
            item.setPadding(0, 30, 0, 30);
            // The label captured here is what the listener receives. A listener set after setData
            // still applies, because it is read at click time.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuClick(menu);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly; for example, three menus each take a
            // third.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // An empty list hides the bar completely.
        setVisibility(menus.size() == 0 ? GONE : VISIBLE);
    }

    public interface OnFlowBarMenuClickListener {
        void onMenuClick(String menu);
    }
}
