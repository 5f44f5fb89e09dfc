/*
 * Adds a pull-down-to-refresh header to a ListView. A header row is measured, hidden with negative
 * top padding, and revealed in proportion to the finger drag. Touch events flow from onTouchEvent
 * into actionDown, actionMove and actionUp, which move the header padding and step a state machine
 * (normal, pull, release, loading, over) through updateListView. Releasing in the release state
 * shows the full header, enters loading and calls the refresh listener; completeRefresh must then
 * be called to hide the header again. Drags are tracked only after setRefreshenable(true), and
 * only while onScroll reports the header's position 0 as the first visible item.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ixvivik.qihua.R;

public class ChatDragListView extends ListView implements View.OnClickListener, android.widget.AbsListView.OnScrollListener {

    /**
     * Header states held in headviewState. The numeric values matter, because initHeadView and
     * completeRefresh pass 0 to mean the normal, hidden state.
     */
    private static final int HeadView_Nomal = 0;
    private static final int HeadView_Pull = 1;
    private static final int HeadView_Release = 2;
    private static final int HeadView_Loading = 3;
    private static final int HeadView_Over = 4;
    private View headview;
    /**
     * startY is the touch Y where the current drag was anchored, and moveY is the latest move Y.
     * Their difference divided by Ratio is the header reveal offset.
     */
    private int startY, moveY;
    /**
     * Measured height of the refresh row. It serves both as the hidden padding (-headview_height)
     * and as the offset threshold that turns pull into release.
     */
    private int headview_height;
    private int headview_width;
    /**
     * Stays -1 until onScroll reports a first visible position, so no drag can be anchored before
     * then.
     */
    private int fisrtvisibleitem = -1;
    private int lastitem = 0;
    /**
     * Set through setRefreshenable; while false, onTouchEvent skips all drag handling.
     */
    private boolean refreshable = false;//list是否可以刷新
    private boolean loadMoreable = false;//list是否可以加加载更多
    private boolean isNoMore = false;//list是都添加了NOMORE
    /**
     * Example: a 150 px finger drag with Ratio 3 gives a 50 px offset.
     */
    private int Ratio = 3;//抗拉系数
    private int headviewState = HeadView_Nomal;//头部的状态
    private Animation animation;
    private Animation animation2;
    private int count = 0;
    private OnMyScrollListener myScrollListener;
    /**
     * While false, onTouchEvent consumes events without passing them to ListView, so the list does
     * not scroll.
     */
    private boolean listViewIsScroll = true;

    private onRefreshListener refreshListener;

    public ChatDragListView(Context context) {
        super(context);
        initDragListView(context);
    }

    public ChatDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragListView(context);
    }

    private ProgressBar headview_progressbar;
    /**
     * Isintact is true once a drag has been anchored in the current gesture, and actionUp clears
     * it. isBack marks a drag back from release to pull.
     */
    private boolean Isintact = false, isBack;
    private LinearLayout headviewRefresh;

    public ChatDragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragListView(context);
    }

    public void initDragListView(Context context) {
        initHeadView(context);
        initAnimation();
    }

    private LinearLayout headViewchildContent;

    /**
     * Inflates the header and measures it before layout so its height is known. The refresh row is
     * hidden by setting the top padding to minus that height, and the header is added as a
     * non-selectable list item at position 0.
     */
    public void initHeadView(Context context) {
        headview = LayoutInflater.from(context).inflate(
                R.layout.chatlistview_refresh_headview, null);
        headview_progressbar = (ProgressBar) headview.findViewById(R.id.headview_progressbar);
        headviewRefresh = (LinearLayout) headview.findViewById(R.id.header_content);
        // setChildHeadView adds its views to the header's root, under the refresh row.
        headViewchildContent = (LinearLayout) headview;
        // A measure pass without a parent makes getMeasuredHeight valid here, before the list has
        // been laid out.
        measureView(headview);
        headview_height = headviewRefresh.getMeasuredHeight();
        headview_width = headviewRefresh.getMeasuredWidth();
        // Example: a 60 px row gets top padding -60, which pushes it fully above the list's top
        // edge.
        headview.setPadding(0, -headview_height, 0, 0);
        this.addHeaderView(headview, null, false);
        // The list listens to its own scrolling to track the first visible item. Outside code uses
        // setMyScrollListener, because another setOnScrollListener call would replace this one.
        setOnScrollListener(this);
        updateListView(0);
    }

    /**
     * Builds a 300 ms rotation to -180 degrees and one back to 0. Both turn about the view's
     * centre and keep their end state.
     */
    public void initAnimation() {
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(300);

        animation2 = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation2.setFillAfter(true);
        animation2.setInterpolator(new DecelerateInterpolator());
        animation2.setDuration(300);
    }

    public interface onRefreshListener {

        public void onRefresh();

    }

    public void setOnRefreshListener(onRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }


    public void onClick(View v) {
    }

    /**
     * Starts a refresh without a drag: it scrolls to the top, shows the header in the loading
     * state and notifies the listener. The call is ignored while already loading, so repeated
     * calls fire no duplicate refresh.
     */
    public void clickRefresh() {
        if (headviewState != HeadView_Loading) {
            this.setSelection(0);
            headviewState = HeadView_Loading;
            updateListView(headviewState);
            onRefresh();
        }
    }

    public void setChildHeadView(View view) {
        headViewchildContent.addView(view);
    }

    /**
     * Notifies the listener if one is set, then clears isNoMore.
     */
    private void onRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        isNoMore = false;
    }

    /**
     * Records the first visible position for drag anchoring and forwards the callback unchanged to
     * the optional outer listener.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        fisrtvisibleitem = firstVisibleItem;
        lastitem = firstVisibleItem + visibleItemCount;
        if (myScrollListener != null) {
            myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (myScrollListener != null) {
            myScrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    actionUp(ev);
                    break;
                // A cancelled gesture in the release state is first turned into over, so actionUp
                // hides the header instead of starting a refresh.
                case MotionEvent.ACTION_CANCEL:
                    if (headviewState == HeadView_Release) {
                        updateListView(HeadView_Over);
                    }
                    actionUp(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    actionMove(ev);
                    break;
            }
        }
        // Returning true without calling super swallows the event, so the list stays still while a
        // pull is being reversed.
        return listViewIsScroll ? super.onTouchEvent(ev) : true;
    }

    /**
     * Anchors the drag only if the list is at its top and this gesture has no anchor yet.
     */
    public void actionDown(MotionEvent ev) {
        if (Isintact == false && fisrtvisibleitem == 0) {
            startY = (int) ev.getY();
            Isintact = true;
        }
    }

    /**
     * Also anchors here. A drag that starts lower down and scrolls the list to its top is measured
     * from the point where the top was reached.
     */
    public void actionMove(MotionEvent ev) {
        moveY = (int) ev.getY();
        if (Isintact == false
                && fisrtvisibleitem == 0) {
            startY = (int) ev.getY();
            Isintact = true;
            Log.i("lgs", "Isintact == false && fisrtvisibleitem == 0\n startY_" + startY);
        }

        if (Isintact
                && (Isintact || headviewState != HeadView_Loading)) {
            // Example: startY 100, moveY 250 and Ratio 3 give offset 50. With a 60 px header the
            // padding becomes -10 and the state stays pull; moveY 300 gives offset 66, which
            // switches to release.
            int offset = (moveY - startY) / Ratio;
            Log.i("lgs", "offset" + offset + "_headview_height_" + headview_height + "_moveY_" + moveY + "_startY_" + startY + "_Ratio_" + Ratio);
            // 正在下拉刷新
            switch (headviewState) {
                // Only a downward drag leaves the normal state; upward moves keep the header
                // hidden.
                case HeadView_Nomal:
                    if (offset > 0) {
                        headview.setPadding(0, offset - headview_height, 0, 0);
                        updateListView(HeadView_Pull);
                    }
                    break;
                case HeadView_Pull:
                    headview.setPadding(0, offset - headview_height, 0, 0);
                    // Dragging above the anchor hides the header again and blocks list scrolling
                    // until actionUp restores it.
                    if (offset < 0) {
                        listViewIsScroll = false;
                        headview.setPadding(0, -headview_height, 0, 0);
                        updateListView(HeadView_Nomal);
                    } else if (offset >= headview_height) {
                        updateListView(HeadView_Release);
                    }
                    break;
                case HeadView_Release:
                    headview.setPadding(0, offset - headview_height, 0, 0);
                    // Falling back below the header height returns to pull and sets isBack.
                    if (offset > 0 && offset < headview_height) {
                        isBack = true;
                        updateListView(HeadView_Pull);
                    } else if (offset < 0) {
                        updateListView(HeadView_Nomal);
                    }
                    break;
                // While loading, the header stays fully shown and list scrolling is allowed.
                case HeadView_Loading:
                    headview.setPadding(0, 0, 0, 0);
                    listViewIsScroll = true;
                    break;
                case HeadView_Over:
                    break;
            }
        }
    }

    /**
     * Ends the gesture by clearing the anchor and the scroll block, then resolves the state. A
     * partial pull snaps back hidden, a full pull starts loading and notifies the listener, and
     * over is reset to normal.
     */
    public void actionUp(MotionEvent ev) {
        listViewIsScroll = true;
        Isintact = false;
        isBack = false;
        // 更新回退后的头部
        switch (headviewState) {
            case HeadView_Nomal:
                break;
            case HeadView_Pull:
                headview.setPadding(0, -headview_height, 0, 0);
                updateListView(HeadView_Nomal);
                break;
            case HeadView_Release:
                headview.setPadding(0, 0, 0, 0);
                updateListView(HeadView_Loading);
                onRefresh();
                break;
            case HeadView_Loading:
                break;
            case HeadView_Over:
                headview.setPadding(0, -headview_height, 0, 0);
                updateListView(HeadView_Nomal);
                break;
        }
    }


    // 释放后改变头部状态
    public void updateListView(int i) {
        // Sets headviewState. Only normal and loading set the padding here; pull and release rely
        // on the padding actionMove already set. Unknown values leave the state unchanged.
        switch (i) {
            case HeadView_Nomal:
                headview.setPadding(0, -headview_height, 0, 0);
                headviewState = HeadView_Nomal;
                break;
            case HeadView_Pull://下拉
                headviewState = HeadView_Pull;

                headview_progressbar.setVisibility(View.VISIBLE);

                if (isBack) {
                    isBack = false;

                }
                break;
            case HeadView_Release:
                headviewState = HeadView_Release;

                headview_progressbar.setVisibility(View.VISIBLE);
                break;
            case HeadView_Loading:
                headview.setPadding(0, 0, 0, 0);
                headviewState = HeadView_Loading;
                headview_progressbar.setVisibility(View.VISIBLE);
                break;
            case HeadView_Over:
                headviewState = HeadView_Over;
                break;
        }
    }

    public int getRatio() {
        return Ratio;
    }

    /**
     * Higher values make the header follow the finger more slowly. The value must be non-zero,
     * because actionMove divides by it.
     */
    public void setRatio(int ratio) {
        Ratio = ratio;
    }

    public void setRefreshenable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Measures a view that has no parent yet. The width spec is derived from a zero parent spec.
     * The height is exact when the layout params give a positive height; otherwise it is
     * unbounded, so the view reports its natural height.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Hides the header and returns to normal from any state. Touch handling never leaves loading,
     * so this call ends every refresh.
     */
    public void completeRefresh() {
        //如果下拉刷新有显示出来，就还原
        updateListView(0);
    }


    /**
     * Receives the scroll callbacks that the list forwards from its own listener.
     */
    public interface OnMyScrollListener {
        void onScrollStateChanged(AbsListView view, int scrollState);

        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                      int totalItemCount);
    }

    public void setMyScrollListener(OnMyScrollListener myScrollListener) {
        this.myScrollListener = myScrollListener;
    }

}
