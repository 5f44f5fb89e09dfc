/*
 * Shows meeting minutes loaded from the local database with type flag false in a pull-to-refresh
 * DragListView, and lets the user open or delete them. onCreateView wires the list view and its
 * listeners. onActivityCreated then builds the adapter over the list field and calls initData, so
 * a load needs the adapter to exist first. initData, searchData and the delete callback all work
 * on the same list field, and each reload passes the new list to the adapter with setList.
 * Pull-to-refresh and messages 100004 and 200019 in HanderRecvMsg reload everything.
 */
package com.ixvivik.qihua.soft.meetingManager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesLeftAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingMinutesLeftFragment extends BaseFragment {
    /**
     * Starts empty so the adapter built in onActivityCreated has a list to show; initData and
     * searchData later replace this reference with the query result.
     */
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
    private MeetingMinutesLeftAdapter adapter;

    private DragListView lv_message;

    private ImageView empty_view;  //搜索无结果显示界面

    /**
     * Only refresh is enabled on the list view, so onLoadMore stays empty and a pull always
     * reloads the whole list from the database.
     */
    DragListView.onRefreshAndLoadMoreListener listerner = new DragListView.onRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadMore() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_layout_left_minutes, container, false);
        lv_message = (DragListView) v.findViewById(R.id.lv_message_left);
        empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView; initData below and every later reload call
        // setList and notifyDataSetChanged on it.
        adapter = new MeetingMinutesLeftAdapter(list, getActivity(), mdbSevice);
        lv_message.setAdapter(adapter);
        // The list view shows this image while it has no rows; initData and searchData pick which
        // image it holds.
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);

        initData();
    }

    // 初始化数据
    public void initData() {
        // Any exception while loading is caught and dropped, and the adapter keeps whatever it
        // showed before.
        try {
            empty_view.setImageResource(R.drawable.wujiyao);
            list = mdbSevice.getMinutesByType(false);
            // On a null result nothing below runs, so the adapter keeps its earlier data and the
            // refresh is not marked complete.
            if (list != null) {
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                lv_message.completeLoadMore();
                lv_message.completeRefresh();
            }
        } catch (Exception e) {
        }
    }

    //列表点击事件
    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FastClickUtil.isFastClick()) {
                // Turns the list-view position into an index into list by subtracting header and
                // footer view counts; with one header and no footer, position 1 gives index 0.
                int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                //设置纪要为已查看状态
                mQihuaJni.SetSeeInfo(9, list.get(position1).id);// 设置为已查看
                // Asks ScreenManager to pop any WebViewActivity before a new one is started for
                // this item.
                ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("key_intowebviewpage", list.get(position1).URL);
                // The whole ConfNoticeSummary is passed as Serializable next to its URL, and
                // titleType confSummary; the result comes back under request code 100.
                intent.putExtra("data", (Serializable) list.get(position1));
                intent.putExtra("titleType", "confSummary");

                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * 这里是会议纪要
     */
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            final int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();

            // Only items whose SeeFlag is 1 can be deleted; any other value gets the toast below
            // instead of the dialog.
            if (list != null && list.get(position1).SeeFlag == 1) {
                final ConfNoticeSummary item = list.get(position1);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean flag) {
                        if (flag) {
                            // The item was fixed at long-press time, so a reload before the user
                            // confirms cannot change which one is deleted.
                            mdbSevice.deleteConNoticeSummary(item.id);
                            // Removes by id instead of by position1, because the list may have
                            // been reloaded while the dialog was open; only the first match is
                            // removed.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).id == item.id) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
            }else {
                Toast.makeText(getActivity(),"此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };


    /**
     * Replaces the list with search results for type flag false. The adapter update is posted to
     * the UI thread, so this can be called off it. Nothing is shown when the result is null or the
     * fragment has no activity.
     */
    public void searchData(String text) {
        list.clear();
        list = mdbSevice.searchConfNoticeSummaryByType(false, text);
        if (list != null && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Switches the empty image to the no-result picture; initData sets it back on
                    // the next load.
                    empty_view.setImageResource(R.drawable.no_search_result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        // Both message ids trigger a full reload; status, dialog id and arguments are ignored
        // here.
        switch (methodid) {
            case 100004:
            case 200019: {

                initData();
                break;
            }
        }
    }
}
