/*
 * Fires a load-more callback for an AbsListView when scrolling comes near the end of the list.
 * onScroll sets enableLoadMore while the last visible position is within distance rows of the
 * total, and the next onScrollStateChanged consumes that flag, sets loadingMore and calls
 * OnLoadMoreListener. No further load fires until the caller resets loadingMore with
 * setLoadingMore(false) once its data has arrived.
 */
package com.ixvivik.qihua.listener;

import android.widget.AbsListView;

public class OnScrollMoreListener implements AbsListView.OnScrollListener {

    // 是否允许调用加载更多
    private boolean enableLoadMore = false;

    // 是否已经加载过
    private boolean loadingMore = false;

    // 记录还有几条数据，开始自动加载
    private int distance = 2;

    private OnLoadMoreListener onLoadMoreListener;

    public OnScrollMoreListener(OnLoadMoreListener onLoadMoreListener) {
        super();
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public OnScrollMoreListener(OnLoadMoreListener onLoadMoreListener, int distance) {
        super();
        this.onLoadMoreListener = onLoadMoreListener;
        this.distance = distance;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * 滚动变化时触发
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (enableLoadMore && !loadingMore) {
            // The flag is cleared and loadingMore is set before the callback, so one approach to
            // the bottom triggers a single load.
            enableLoadMore = false;
            loadingMore = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore(view);
            }
        }
    }

    /**
     * firstVisibleItem为看见的第一行绝对值,visibleItemCount：可见项数，加上第一行的绝对值就是当前可见的最后一行值。
     * totalItemCount:绝对总行数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, visible 8, total 20, distance 2 gives 18 >= 18, so loading is
        // enabled.
        int lastItemPosition = firstVisibleItem + visibleItemCount;
        // An empty list (total 0, visible 0) passes this test, and the visibleItemCount check then
        // keeps the flag off.
        if (lastItemPosition >= totalItemCount - distance) {
            // 到达listview底部时会自动加载更多
            if (visibleItemCount >= 1) {
                enableLoadMore = true;
            } else {
                enableLoadMore = false;
            }
        } else {
            enableLoadMore = false;
        }
    }

    /**
     * 加载更多回调接口方法
     */
    public interface OnLoadMoreListener {
        void onLoadMore(AbsListView listView);
    }

}
