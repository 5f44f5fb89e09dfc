/*
 * Shows meeting minutes loaded with type flag true in a pull-to-refresh list, and lets the user
 * open, resend or delete them or hand them to AddMinuteActivity. Setup runs in the same order as
 * on the other minutes list: onCreateView wires listeners and clears
 * MeetingNoticeUtils.isAddMinute, then onActivityCreated builds the adapter over the list field
 * and calls initData. The adapter is given this fragment. The public ImgOnClick either resends
 * through sendNotify or opens AddMinuteActivity. The send result arrives as message 200033 in
 * HanderRecvMsg, which closes the loading dialog and, unless isAddMinute is set, shows a toast and
 * reloads.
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
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMinuteActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingMinutesRightAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingMinutesRightFragment extends BaseFragment {

    /**
     * Public and built with a reference to this fragment, so code outside this class can reach it.
     */
    public MeetingMinutesRightAdapter adapter;
    private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();

    private DragListView lv_message;

    private ImageView empty_view; //搜索无结果显示界面

    /**
     * One UIAlertView instance is reused for every delete confirmation.
     */
    UIAlertView uialert = new UIAlertView();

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_layout_right_minutes, container, false);
        lv_message = (DragListView) v.findViewById(R.id.lv_message_right);
        empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);

        // Cleared when the view is built, so a later 200033 result shows its toast and reloads
        // unless something sets the flag again.
        MeetingNoticeUtils.isAddMinute = false;
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MeetingMinutesRightAdapter(list, getActivity(), mdbSevice, this);
        lv_message.setAdapter(adapter);
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);

        initData();

    }

    // 初始化数据
    public void initData() {
        // The query result goes to the adapter without a null check or try/catch, so this relies
        // on getMinutesByType returning a list.
        empty_view.setImageResource(R.drawable.wujiyao);
        list = mdbSevice.getMinutesByType(true);// 获取已发送
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        lv_message.completeLoadMore();
        lv_message.completeRefresh();
    }

    //列表点击事件
    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FastClickUtil.isFastClick()) {
                // Subtracts footer and header counts to index into list; with one header and no
                // footer, position 3 maps to index 2.
                int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                ConfNoticeSummary confNoticeSummary = list.get(position1);
                //设置纪要为已查看状态
                mQihuaJni.SetSeeInfo(9, confNoticeSummary.id);// 设置为已查看

                // Only an item with SendStatus 0 and draftflag other than 1 opens in
                // WebViewActivity. Every other item is passed to AddMinuteActivity, and both use
                // request code 100.
                if (confNoticeSummary != null && confNoticeSummary.SendStatus == 0 && confNoticeSummary.draftflag != 1) {

                    ScreenManager.getScreenManager().popActivity(WebViewActivity.class);
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("key_intowebviewpage", list.get(position1).URL);
                    intent.putExtra("data", (Serializable) list.get(position1));
                    intent.putExtra("titleType", "confSummary");
                    startActivityForResult(intent, 100);

                } else {
                    Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
                    intent.putExtra("confNoticeSummary", list.get(position1));

                    startActivityForResult(intent, 100);
                }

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
            final int position1 = position - lv_message.getFooterViewsCount()
                    - lv_message.getHeaderViewsCount();
            // Unlike the received side, any item can be deleted here without a SeeFlag check.
            // The item is captured now, so a reload before the user confirms cannot change which one is deleted.
            final ConfNoticeSummary item = list.get(position1);
            // The reused dialog holds the captured item, so the callback deletes that row even if
            // position1 now points elsewhere.
            uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                @Override
                public void onCallBack(boolean flag) {
                    if (flag) {
                        mdbSevice.deleteConNoticeSummary(item.id);
                        // Matches by id because the list may have been replaced since the long
                        // press; only the first match is removed.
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
            return true;
        }
    };

    /**
     * Clearing first empties the list object the adapter still holds, then the search result for
     * type flag true replaces it. The UI update is posted only while an activity is attached.
     */
    public void searchData(String text) {
        list.clear();
        list = mdbSevice.searchConfNoticeSummaryByType(true, text);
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


    // 发送
    public void ImgOnClick(ConfNoticeSummary confNoticeSummary1) {
        // SendStatus 1 resends the existing record through sendNotify. Any other status opens
        // AddMinuteActivity with the item under request code 100.
        if (confNoticeSummary1.SendStatus == 1) {
            sendNotify(confNoticeSummary1);
        } else {
            Intent intent = new Intent(getActivity(), AddMinuteActivity.class);
            intent.putExtra("confNoticeSummary", confNoticeSummary1);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            // Both the success and failure branches close the loading dialog that sendNotify
            // opened.
            case 200033: {
                if (status == 0) { //发送成功
                    dismissDialog();

                    // While MeetingNoticeUtils.isAddMinute is true this fragment shows no toast
                    // and does not reload.
                    if (!MeetingNoticeUtils.isAddMinute) {
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                        initData();
                        adapter.notifyDataSetChanged();
                    }
                } else {  //发送失败
                    dismissDialog();
                    if (!MeetingNoticeUtils.isAddMinute) {
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                    }
                }
                // Cleared after every 200033 result, success or failure, so a set flag silences
                // only the next result.
                MeetingNoticeUtils.isAddMinute = false;
                break;
            }
        }
    }

    /**
     * Does nothing when ConUtil.isConn reports no connection. If RepeatSendConfNoticeSummary
     * returns 0 the dialog closes at once. Otherwise it stays open until HanderRecvMsg gets
     * 200033.
     */
    public void sendNotify(final ConfNoticeSummary sendNotice) {
        if (ConUtil.isConn(getActivity())) {
            showLoadingDialog("发送中...");
            final int success = mQihuaJni.RepeatSendConfNoticeSummary(sendNotice.id);
            if (success == 0) {
                dismissDialog();
            }

        }
    }

}
