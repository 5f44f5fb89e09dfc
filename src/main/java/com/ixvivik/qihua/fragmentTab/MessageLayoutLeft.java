/*
 * Lists notices returned by mdbSevice for the query arguments 2 and 0 in a pull-to-refresh list,
 * moving pinned ones to the top. initData and searchData share the same reordering: a notice with
 * SendStatus 0, a non-null toptime and a true isShowTopImg result moves to the front. The result
 * replaces the list field and is handed to the adapter with setList. The click and long-click
 * handlers index into that same list after subtracting the header and footer counts, so it has to
 * stay in step with what the adapter shows. Loads happen in onActivityCreated, onResume, on
 * refresh, on load more and on two message types in HanderRecvMsg.
 */
package com.ixvivik.qihua.fragmentTab;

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
import com.ixvivik.qihua.adapter.MessageLeftAdapter;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 位置:通知主界面 左侧
 */
public class MessageLayoutLeft extends BaseFragment {
    private DragListView lv_message;
    private ImageView empty_view;
    /**
     * Replaced by each query result rather than refilled. The handlers below read rows from
     * whichever list was last assigned.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private MessageLeftAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_layout_left, container, false);
        lv_message = (DragListView) v.findViewById(R.id.lv_message_left);
        empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        lv_message.setRefreshableAndLoadMoreable(true, false);
        // Refresh and load more both rerun the full initData query; there is no paging.
        lv_message.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityCreated runs before onResume, so the adapter exists by the time initData runs
        // here. On first display the list is therefore loaded twice.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built here, after onCreateView, and initData relies on it having been
        // set.
        adapter = new MessageLeftAdapter(list, getActivity(), mdbSevice);
        lv_message.setAdapter(adapter);
        // initData and searchData switch the empty view's image between wutongzhi and
        // no_search_result.
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);
        initData();
    }

    public void initData() {
        // Runs on the calling thread and touches views directly, so it must be called on the UI
        // thread. Any exception still completes the refresh and load-more indicators.
        try {
            empty_view.setImageResource(R.drawable.wutongzhi);
            list = mdbSevice.getNoticeByType(2, 0);
            if (list != null) {
                ArrayList<Notice> tempDataArray = new ArrayList<Notice>();
                // Iterates a copy so that removing pinned notices from list does not shift the
                // loop's indices.
                tempDataArray.addAll(0, list);
                Notice notify = null;
                ArrayList<Notice> tempArray = new ArrayList<Notice>();
                if (tempDataArray.size() > 0) {
                    for (int i = 0; i < tempDataArray.size(); i++) {
                        notify = tempDataArray.get(i);
                        // For example, a result A, B, C, D with B and D pinned gives tempArray D,
                        // B, because each goes in at index 0, and leaves list as A, C. Prepending
                        // D and then B gives the final order B, D, A, C.
                        if (notify.SendStatus.equals("0")) {
                            if (notify.toptime != null) {
                                if (StringUtils.isShowTopImg(notify.endtoptime, notify.istop)) {
                                    list.remove(notify);
                                    //手动置顶 /自动置顶
                                    tempArray.add(0, notify);
                                }
                            }
                        }
                    }
                }
                if (tempArray.size() > 0) {
                    for (int j = 0; j < tempArray.size(); j++) {
                        list.add(0, tempArray.get(j));
                    }
                }
                // A null result leaves the shown list as it was, with the refresh and load-more
                // indicators not completed.
                adapter.setList(list);
                adapter.notifyDataSetChanged();
                lv_message.completeLoadMore();
                lv_message.completeRefresh();
            }
        }catch (Exception e){
            e.printStackTrace();
            lv_message.completeLoadMore();
            lv_message.completeRefresh();
        }
    }

    public void searchData(String searchText){
        // Runs the search variant of the query with searchText. Unlike initData, it neither
        // completes the list's indicators nor catches exceptions.
        list.clear();
        list = mdbSevice.searchNoticeByType(2,0,searchText);
        if (list != null) {
            ArrayList<Notice>tempDataArray=new ArrayList<Notice>();
            tempDataArray.addAll(0,list);
            Notice notify=null;
            ArrayList<Notice>tempArray=new ArrayList<Notice>();
            if(tempDataArray.size()>0){
                for(int i=0;i<tempDataArray.size();i++){
                    notify=tempDataArray.get(i);
                    if(notify.SendStatus.equals("0")){
                        if(notify.toptime!=null){
                            if(StringUtils.isShowTopImg(notify.endtoptime,notify.istop)){
                                list.remove(notify);
                                // Pinned items are inserted at the front, so the prepending below
                                // keeps their original order, as in initData.
                                tempArray.add(0, notify);
                            }
                        }
                    }
                }
            }
            if(tempArray.size()>0){
                for(int j=0;j<tempArray.size();j++){
                    list.add(0,tempArray.get(j));
                }
            }
            // The adapter update goes through runOnUiThread, which posts it when called off the UI
            // thread. Without an attached activity the results are stored in list but not shown.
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
    public void HanderRecvMsg(int msgType, int method, int UserInfo, String sendinfo1, String sendinfo2, String senderid1) {
        super.HanderRecvMsg(msgType, method, UserInfo, sendinfo1, sendinfo2, senderid1);
        // Only message types 100004 and 200019 reload the list; any other type gets nothing beyond
        // the base handling.
        switch (msgType) {
            case 100004:
            case 200019:
                initData();
                break;
            default:
                break;
        }
    }

    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // FastClickUtil drops rapid repeat taps. The raw position becomes a list index by
            // subtracting the footer and header counts; for example, position 1 with one header
            // and no footer becomes 0.
            if (!FastClickUtil.isFastClick()) {
                position = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                // A revoked notice (Revoke 1) only shows an alert and is not opened.
                if (list.get(position).Revoke.equals("1")) {
                    UIAlertView alert = new UIAlertView();
                    alert.show("提示", "该通知已被撤回，无法阅读", "", "确定",
                            new UIAlertView.AlertCallBack() {
                                @Override
                                public void onCallBack(boolean flag) {

                                }
                            }
                            , getActivity());
                } else {
                    // SetSeeInfo(1, ID) goes through mQihuaJni before WebViewActivity opens with
                    // the notice URL. The data extra casts the Notice to Serializable, which
                    // throws ClassCastException unless Notice implements it.
                    mQihuaJni.SetSeeInfo(1, list.get(position).ID);
                    startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("key_intowebviewpage", list.get(position).URL)
                            .putExtra("key_webviewpagetitle", list.get(position).Subject)
                            .putExtra("key_compytitle", list.get(position).Type + "")
                            .putExtra("key_webviewpagetitle", "官网")
                            .putExtra("data", (Serializable) list.get(position))
                            .putExtra("titleType", "tongzhi"), 100);
                }
            }
        }
    };


    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Uses the same index conversion as the click handler.
            final int posi = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // Only notices with SeeFlag 1 can be deleted; others get a toast. On confirmation the
            // notice is removed through mQihuaJni, then from the local database, then from list,
            // and the adapter is notified.
            if (list != null && list.get(posi).SeeFlag.equals("1")) {
                UIAlertView alert = new UIAlertView();
                alert.show("删除信息", "是否要删除此条", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean flag) {
                                if (flag) {
                                    if (list.contains(list.get(posi))) {
                                        mQihuaJni.DeleteNotice(list.get(posi).ID);
                                        mdbSevice.delNoticeById(list.get(posi).ID);
                                        list.remove(posi);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        , getActivity());
            } else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so the item click handler does not also
            // fire.
            return true;
        }
    };
}
