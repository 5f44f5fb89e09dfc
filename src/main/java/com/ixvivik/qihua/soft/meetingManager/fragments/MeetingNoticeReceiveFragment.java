/*
 * Shows meeting notices loaded with type 0 in a pull-to-refresh list and moves pinned ones to the
 * top. initData and searchData use the same reordering. A notice with SendStatus "0", a non-null
 * toptime, and StringUtils.isShowTopImg true for its endtoptime and istop is taken out and put
 * back at the head. onActivityCreated builds the adapter and loads. onResume, pull-to-refresh and
 * messages 100004 and 200019 reload again. A tap opens the notice in WebViewActivity unless Revoke
 * is "1". A long press deletes a read notice through the JNI object and the database.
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
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeLeftAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeReceiveFragment extends BaseFragment {
    /**
     * Starts empty for the adapter; initData and searchData replace the reference and reorder the
     * new list in place.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private MeetingNoticeLeftAdapter adapter;
    private DragListView lv_message;

    private ImageView empty_view; //搜索无结果显示界面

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_layout_left_receive,
                container, false);
        lv_message = (DragListView) v.findViewById(R.id.lv_message_left);
        empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so the list picks up database changes made while
        // another screen was in front. On first display this runs after onActivityCreated, so the
        // list loads twice.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MeetingNoticeLeftAdapter(list, getActivity(), mdbSevice);

        lv_message.setAdapter(adapter);
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);

        initData();
    }


    // 初始化数据
    public void initData() {

        // Any exception, including one from a null field read in the pinning loop, is caught and
        // dropped, and the adapter keeps its earlier data.
        try {
            empty_view.setImageResource(R.drawable.wutongzhi);

            list = mdbSevice.getNoticeMeeting(0); //获取类型为0（接收的）的通知信息
            if (list != null) {

                // The loop walks this copy because it removes from list; removing from the list
                // being iterated would throw ConcurrentModificationException.
                ArrayList<Notice> tempDataArray = new ArrayList<Notice>();
                tempDataArray.addAll(0, list);

                ArrayList<Notice> tempArray = new ArrayList<Notice>();

                if (tempDataArray.size() > 0) {
                    for (Notice notify : tempDataArray) {

                        if (notify.SendStatus.equals("0") && notify.toptime != null) {
                            if (StringUtils.isShowTopImg(notify.endtoptime, notify.istop)) {
                                list.remove(notify);
                                // Adding at 0 stores pinned notices in reverse; the reinsertion
                                // loop below reverses them again.
                                tempArray.add(0, notify);
                            }
                        }
                    }
                }

                // Unpinned notices keep their query order after the pinned block; a query [X, A,
                // Y, B] with A and B pinned becomes [A, B, X, Y].
                if (tempArray.size() > 0) {
                    for (int i = 0; i < tempArray.size(); i++) {
                        list.add(0, tempArray.get(i));
                    }
                }

                // setList runs after reordering so the adapter sees the pinned-first order.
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
                // Subtracts footer and header counts to get the index into list; with one header
                // and no footer, position 2 gives index 1.
                int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                // A revoked notice only shows an alert with an empty cancel label and a no-op
                // callback; it is neither marked seen nor opened.
                if (list.get(position1).Revoke.equals("1")) {

                    new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "",
                            "确定", new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean flag) {
                                }
                            }, getActivity());

                } else {

                    // Marked with flag 8 before the web page opens.
                    mQihuaJni.SetSeeInfo(8, list.get(position1).ID);// 设置为已查看
                    // Passes the URL, Subject, Type as a string, the whole Notice as Serializable
                    // and titleType tongzhi; request code 100.
                    startActivityForResult(new Intent(getActivity(), WebViewActivity.class).putExtra("key_intowebviewpage", list.get(position1).URL).putExtra("key_webviewpagetitle", list.get(position1).Subject).putExtra("key_compytitle", "" + list.get(position1).Type).putExtra("key_webviewpagetitle", "官网").putExtra("data", (Serializable) list.get(position1)).putExtra("titleType", "tongzhi"), 100);

                }

            }
        }
    };

    /**
     * 这里是会议通知
     */
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            final int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();

            // Only a notice whose SeeFlag string equals "1" can be deleted; otherwise a toast
            // refuses.
            if (list != null && list.get(position1).SeeFlag.equals("1")) {
                final Notice notice = list.get(position1);
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean flag) {
                        if (flag) {
                            // The notice is removed through the JNI call and from the local
                            // database before it is dropped from the list. The notice was fixed
                            // at long-press time.
                            mQihuaJni.DeleteNotice(notice.ID);
                            mdbSevice.delNoticeById(notice.ID);
                            // IDs are compared with equals because they are strings; matching by
                            // ID keeps the right row if the list changed while the dialog was
                            // open.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).ID.equals(notice.ID)) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };


    /**
     * Runs the same pinning as initData on results from searchMettingNoticeByType(2, 0, text), but
     * without a try/catch. A null result leaves the screen unchanged.
     */
    public void searchData(String text) {
        list.clear();

        list = mdbSevice.searchMettingNoticeByType(2, 0, text);

        if (list != null) {

            ArrayList<Notice> tempDataArray = new ArrayList<Notice>();
            tempDataArray.addAll(0, list);

            ArrayList<Notice> tempArray = new ArrayList<Notice>();

            if (tempDataArray.size() > 0) {
                for (Notice notify : tempDataArray) {

                    if (notify.SendStatus.equals("0") && notify.toptime != null) {
                        if (StringUtils.isShowTopImg(notify.endtoptime, notify.istop)) {
                            list.remove(notify);
                            // Inserting at 0 here and again below keeps pinned items in query
                            // order. Pinned A, B give list [A, B, ...].
                            tempArray.add(0, notify);
                        }
                    }
                }
            }

            if (tempArray.size() > 0) {
                for (int i = 0; i < tempArray.size(); i++) {
                    list.add(0, tempArray.get(i));
                }
            }

            // The adapter update is posted to the UI thread only while an activity is attached, so
            // the method can be called off the UI thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        empty_view.setImageResource(R.drawable.no_search_result);
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }

    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {

        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            // Both message ids reload the list in the same way; status and arguments are not used.
            case 100004: {
                initData();
                break;
            }
            case 200019: {
                initData();
                break;
            }
        }
    }

}
