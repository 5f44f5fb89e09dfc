/*
 * Shows a drop-down popup of text items under a title-bar view and reports which item was tapped.
 * The PopupWindow is built lazily on the first show call from that call's labels and listener, and
 * kept in the window field. Every later show only measures and repositions it. dismiss may be
 * called from elsewhere and does nothing before the first show.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Utility;

import java.util.List;

public class TitleBarMenu {
    private Context context;
    private List<String> menus;

    /**
     * 标题栏弹窗菜单
     */
    private PopupWindow window;

    /**
     * 标题栏弹窗菜单点击事件
     */
    public interface TitleBarMenuClickListener {
        /**
         * 点击之后监听
         *
         * @param index 索引
         * @param text  对应的菜单名
         */
        void onClick(int index, String text);
    }

    /**
     * 标题栏弹窗菜单
     *
     * @param context 上下文
     */
    public TitleBarMenu(Context context) {
        this.context = context;
    }

    /**
     * 展示菜单
     *
     * @param anchor                     popup window的锚点view
     * @param menus                      弹出菜单的列表
     * @param titleBarMenuClickListener 回调
     */
    public void show(View anchor, final List<String> menus, final TitleBarMenuClickListener titleBarMenuClickListener) {
        // Null or empty lists return before any window is built.
        if (menus == null || menus.size() == 0) {
            return;
        }

        // 初始化popup window
        if (null == window) {
            // Built only once. The click handlers capture this first call's menus and listener, so
            // later calls with other lists still show and report the first ones.
            window = new PopupWindow();

            LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.title_bar_popup_menu, null);
            int len = menus.size();
            for (int i = 0; i < len; i++) {
                TextView menu = new TextView(context);
                menu.setText(menus.get(i));
                // Every item except the last gets the bottom-line background, giving separators
                // only between items.
                if (i < len - 1) {
                    menu.setBackgroundResource(R.drawable.shape_bottom_line);
                }
                // 20 dp horizontal and 8 dp vertical padding, converted to pixels.
                int padding = Utility.dip2px(context,  10);
                int padding2 = Utility.dip2px(context, 8);
                menu.setPadding(2 * padding, padding2, 2 * padding, padding2);
                menu.setGravity(Gravity.CENTER_HORIZONTAL);
                // The tag stores the position so the click handler can recover the index.
                menu.setTag(i);
                menu.setTextColor(context.getResources().getColor(R.color.common_font_black_two_color));
                menu.setSingleLine();
                menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view.addView(menu);

                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the listener runs.
                        window.dismiss();
                        int index = (int) v.getTag();
                        if (null != titleBarMenuClickListener) {
                            titleBarMenuClickListener.onClick(index, menus.get(index));
                        }
                    }
                });
            }
            window.setContentView(view);

            window.setAnimationStyle(android.R.style.Animation_Dialog);
            // A background drawable together with outside touch lets a tap outside the popup close
            // it.
            window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
            window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            window.setFocusable(true);
            window.setTouchable(true);
            window.setOutsideTouchable(true);
        }

        // 设置window位置
        int measureW = getMeasureWidth(window.getContentView());
        int anchorW = anchor.getWidth();
        window.showAsDropDown(anchor, -(measureW - anchorW+20), 10);
    }


    /**
     * 获取测量的view的宽度
     *
     * @param view 测量的view
     * @return 测量后的宽度
     */
    public int getMeasureWidth(View view) {
        // UNSPECIFIED specs let the view take whatever width its content needs.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return (view.getMeasuredWidth());
    }

    /**
     * 隐藏菜单选择框（由于需要在其他地方触发该事件，对外提供接口）
     */
    public void dismiss() {
        if (null != window) {
            window.dismiss();
        }
    }
}
