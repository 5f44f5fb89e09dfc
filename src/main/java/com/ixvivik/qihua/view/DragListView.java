package com.ixvivik.qihua.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. The refresh header is always the list's first row
 * (hidden until pulled), so item rows start at position 1. The load-more footer is a row only while
 * load-more is on; it loads when the list comes to rest with it in view, or when it is tapped.
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    private static final int HEAD_NORMAL = 0;
    private static final int HEAD_PULL = 1;
    private static final int HEAD_RELEASE = 2;
    private static final int HEAD_LOADING = 3;
    /** Drag distance is divided by this, so a 300 px pull reveals 100 px of header. */
    private static final int RATIO = 3;

    private LinearLayout headView, footView;
    private TextView headText, footText;
    private ProgressBar headProgress, footProgress;
    private int headHeight;
    private int headState = HEAD_NORMAL;
    private int startY = -1;
    private boolean refreshable = false;
    private boolean loadMoreable = false;
    private boolean loadingMore = false;
    private onRefreshAndLoadMoreListener listener;

    public interface onRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public DragListView(Context context) {
        super(context);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headHeight = (int) (50 * getResources().getDisplayMetrics().density);
        headView = newRow(context);
        headProgress = (ProgressBar) ((LinearLayout) headView.getChildAt(0)).getChildAt(0);
        headText = (TextView) ((LinearLayout) headView.getChildAt(0)).getChildAt(1);
        addHeaderView(headView, null, false);
        footView = newRow(context);
        footProgress = (ProgressBar) ((LinearLayout) footView.getChildAt(0)).getChildAt(0);
        footText = (TextView) ((LinearLayout) footView.getChildAt(0)).getChildAt(1);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        setHeadState(HEAD_NORMAL);
        completeLoadMore();
        setOnScrollListener(this);
    }

    /** A row holding a fixed-height strip with a spinner and a label. */
    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout strip = new LinearLayout(context);
        strip.setGravity(Gravity.CENTER);
        strip.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setPadding(headHeight / 5, 0, 0, 0);
        strip.addView(text);
        row.addView(strip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headHeight));
        return row;
    }

    public void setOnRefreshAndLoadMoreListener(onRefreshAndLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Turns pulling and the load-more footer on or off. Callers also call this from worker
     * threads, so the footer itself is changed on the UI thread.
     */
    public void setRefreshableAndLoadMoreable(boolean refreshable, boolean loadMoreable) {
        this.refreshable = refreshable;
        this.loadMoreable = loadMoreable;
        Runnable footer = new Runnable() {
            @Override
            public void run() {
                if (!DragListView.this.loadMoreable) {
                    removeFooterView(footView);
                } else if (getFooterViewsCount() == 0) {
                    addFooterView(footView, null, false);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            footer.run();
        } else {
            post(footer);
        }
    }

    /** Hides the header again once the refresh the listener started has finished. */
    public void completeRefresh() {
        setHeadState(HEAD_NORMAL);
    }

    /** Lets the footer start the next load. */
    public void completeLoadMore() {
        loadingMore = false;
        footProgress.setVisibility(GONE);
        footText.setText("加载更多");
    }

    private void loadMore() {
        if (loadMoreable && !loadingMore && listener != null) {
            loadingMore = true;
            footProgress.setVisibility(VISIBLE);
            footText.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    private void setHeadState(int state) {
        headState = state;
        headProgress.setVisibility(state == HEAD_LOADING ? VISIBLE : GONE);
        headText.setText(state == HEAD_RELEASE ? "松开刷新" : state == HEAD_LOADING ? "正在刷新..." : "下拉刷新");
        if (state == HEAD_NORMAL) {
            headView.setPadding(0, -headHeight, 0, 0);
        } else if (state == HEAD_LOADING) {
            headView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshable && headState != HEAD_LOADING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // A pull starts where the finger is once the list is at its top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = (int) ev.getY();
                    }
                    int offset = startY < 0 ? 0 : ((int) ev.getY() - startY) / RATIO;
                    if (offset > 0) {
                        headView.setPadding(0, offset - headHeight, 0, 0);
                        setHeadState(offset >= headHeight ? HEAD_RELEASE : HEAD_PULL);
                    } else if (headState != HEAD_NORMAL) {
                        setHeadState(HEAD_NORMAL);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Only a pull past the header's full height, let go, refreshes.
                    if (headState == HEAD_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
                        setHeadState(HEAD_LOADING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeadState(HEAD_NORMAL);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
