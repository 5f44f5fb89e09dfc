/*
 * Lists received or sent phone notices from the local database in a pull-to-refresh DragListView,
 * with the kind taken from the fragment arguments. initData and searchData replace telNotices and
 * hand it to the adapter. Tapping an item opens drafts and failed sends in AddTelNoticeActivity,
 * and opens anything else in TelNoticeDetailActivity after calling SetSeeInfo. A long press
 * deletes the item after confirmation. The adapter exists only after onActivityCreated, so
 * updateProgress and resetList do nothing before then.
 */
package com.ixvivik.qihua.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixvivik.qihua.BaseFragment;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class TelNoticeFragment extends BaseFragment implements DragListView.onRefreshAndLoadMoreListener {

    private DragListView listView;
    private ImageView emptyView;
    public static final int NOTICE_RECEIVED = 0;
    public static final int NOTICE_SENT = 1;
    /**
     * Which list to load, NOTICE_RECEIVED or NOTICE_SENT; it is passed to the adapter and to every
     * database query.
     */
    public int type = NOTICE_RECEIVED;
    private TelNoticeListAdapter adapter;
    private ArrayList<TelNotice> telNotices = new ArrayList<>();

    /**
     * Without arguments the type stays NOTICE_RECEIVED. A bundle without the "type" key also
     * yields 0, which is the same value.
     */
    private void getParams() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getParams();
        View view = inflater.inflate(R.layout.fragment_tel_notice_list, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (DragListView) view.findViewById(R.id.tel_notice_list);
        emptyView = (ImageView) view.findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
        // Pull-to-refresh is enabled and load-more is disabled, so onLoadMore is left empty.
        listView.setRefreshableAndLoadMoreable(true, false);
        listView.setOnRefreshAndLoadMoreListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter needs the host cast to TelNoticeActivity, so it is built here rather than in
        // onCreateView. It must exist before initData runs at the end of this method.
        adapter = new TelNoticeListAdapter((TelNoticeActivity) getActivity(), type, mQihuaJni, telNotices);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of telNotices indices, hence position - 1.
                final TelNotice telNotice = telNotices.get(position - 1);
                if (telNotice.draftflag == 1 || telNotice.sendfail == 1) {
                    Intent intent = new Intent(getActivity(), AddTelNoticeActivity.class);
                    intent.putExtra("TelNotice", telNotice);
                    startActivity(intent);
                } else {
                    mQihuaJni.SetSeeInfo(5, telNotice.ID);
                    Intent intent = new Intent(getActivity(), TelNoticeDetailActivity.class);
                    intent.putExtra("TelNotice", telNotice);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TelNotice telNotice = telNotices.get(position - 1);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean flag) {
                                if (flag) {
                                    // Deletes the row from the database first, then removes the
                                    // same object from the shown list without reloading.
                                    mdbSevice.deleteTelNotice(telNotice.ID);
                                    deleteNotice(telNotice);
                                }
                            }
                        }, getActivity());
                return true;
            }
        });
        initData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Swaps in a fresh list from the database and ends the pull-to-refresh. The empty-view image
     * is set back to the no-notice picture, since searchData may have replaced it.
     */
    public void initData() {
        emptyView.setImageResource(R.drawable.no_tel_notice);
        telNotices = mdbSevice.getTelNotice(type);
        adapter.setList(telNotices);
        listView.completeRefresh();
    }

    /**
     * Works like initData but filters by the search text and uses the no-result picture as the
     * empty view; it does not end a refresh.
     */
    public void searchData(String content) {
        emptyView.setImageResource(R.drawable.no_search_result);
        telNotices = mdbSevice.searchTelNotice(type, content);
        adapter.setList(telNotices);
    }

    public void updateProgress(int id, int progress) {
        if (adapter != null) {
            adapter.updateProgress(id, progress);
        }
    }

    /**
     * Stops adapter playback, then reloads from the database.
     */
    public void resetList() {
        if (adapter != null) {
            adapter.stopPlay();
            initData();
        }
    }

    /**
     * Removes the notice by equals from telNotices, the list last passed to the adapter, then
     * tells the adapter to redraw. Nothing changes when the notice is absent or the adapter is not
     * built yet.
     */
    public void deleteNotice(TelNotice telNotice) {
        if (telNotices != null && telNotices.contains(telNotice)) {
            if (adapter != null) {
                telNotices.remove(telNotice);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
