/*
 * Shows the announcement notices from the local database in a pull-to-refresh list and lets the
 * user open, delete, resend or revoke them. initData and searchData both rebuild the shared list
 * field and hand it to the adapter, moving currently pinned sent notices to the top. Taps open
 * either the message editor or a web view, and long presses delete a read notice from both the
 * native layer and the database. Resend and revoke are started through mQihuaJni, and their
 * results come back in HanderRecvMsg, which closes the loading dialog and reloads the list. The
 * list view is wired up in onCreateView, and the adapter in onActivityCreated, before the first
 * load.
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
import com.ixvivik.qihua.adapter.AnnouncemenRightFragmentAdapter;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.uimore.send.NoticeManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class AnnouncementFragmentRight extends BaseFragment {
    public AnnouncemenRightFragmentAdapter adapter;
    private DragListView lv_announcement_right;
    /**
     * Backing data for the adapter; initData and searchData replace this reference, so the adapter
     * only sees the new list once setList is called.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private ImageView empty_view;

    /**
     * One dialog helper is shared by the delete and revoke confirmations.
     */
    UIAlertView uialert = new UIAlertView();

    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            // Turns the list-view position into a data index by subtracting the header and footer
            // counts; with one header and no footer, a press on position 3 reads list index 2.
            final int position1 = position - lv_announcement_right.getFooterViewsCount()
                    - lv_announcement_right.getHeaderViewsCount();
            // Only notices whose SeeFlag is "1" can be deleted; any other value shows a toast
            // instead.
            if (list.get(position1).SeeFlag.equals("1")) {
                final Notice notice = list.get(position1);
                uialert.show("删除信息", "是否要删除此条", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean flag) {
                                if (flag) {
                                    // Deletes the notice on the native side and in the database
                                    // before touching the in-memory list.
                                    mQihuaJni
                                            .DeleteNotice(notice.ID);
                                    mdbSevice.delNoticeById(notice.ID);
                                    // Removes the first entry with a matching ID instead of using
                                    // position1, so the removal follows the notice itself rather
                                    // than its index at press time.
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
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };
    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Presses that isFastClick reports as too quick are ignored, so one tap cannot launch
            // the screen twice.
            if (!FastClickUtil.isFastClick()) {
            final int position2 = position - lv_announcement_right.getFooterViewsCount()
                    - lv_announcement_right.getHeaderViewsCount();
            // The notice is marked read in the database before anything opens, whatever branch
            // follows.
            mdbSevice.setNoticeToReadById(list.get(position2).ID);
            // Drafts (draftflag 1) and notices with SendStatus "1" both open the editor with the
            // notice passed as "reSend"; everything else opens the web view.
            if (list.get(position2).draftflag != null && list.get(position2).draftflag == 1) {
                // 草稿
                Intent intent = new Intent(getActivity(),
                        NewSendMessageActivity.class);
                intent.putExtra("title", "公告");
                intent.putExtra("reSend", list.get(position2));
                startActivityForResult(intent, 100);
            }else if (list.get(position2).SendStatus.equals("1")) {
                Intent intent = new Intent(getActivity(),
                        NewSendMessageActivity.class);
                intent.putExtra("title", "公告");
                intent.putExtra("reSend", list.get(position2));
                startActivityForResult(intent, 100);
            } else {
                startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                        .putExtra("key_intowebviewpage",
                                list.get(position2).URL)
                        .putExtra("key_webviewpagetitle",
                                list.get(position2).Subject)
                        .putExtra("key_compytitle",
                                list.get(position2).Type + "")
                        .putExtra("data", list.get(position2))
                        .putExtra("titleType", "gonggao"), 100);
            }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.announ_layout_right, container,
                false);
        lv_announcement_right = (DragListView) view
                .findViewById(R.id.lv_announcement_right);
        empty_view = (ImageView) view.findViewById(R.id.empty_view);
        // Pull-to-refresh is on and load-more is off; both callbacks reload from the database all
        // the same.
        lv_announcement_right.setRefreshableAndLoadMoreable(true, false);
        lv_announcement_right.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                initData();
            }

            @Override
            public void onLoadMore() {
                initData();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the fragment itself so that it can call back into methods such as
        // ImgOnClick.
        adapter = new AnnouncemenRightFragmentAdapter(list, getActivity(), mdbSevice,this);
        lv_announcement_right.setEmptyView(empty_view);
        lv_announcement_right.setAdapter(adapter);
        lv_announcement_right.setOnItemClickListener(lv_messageOnClick);
        lv_announcement_right
                .setOnItemLongClickListener(delonItemLongClickListener);
        // The first load runs only after the adapter exists, because initData calls
        // adapter.setList.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // 处理数据
    public void initData() {
        // Restores the normal empty image, which searchData swaps for the no-result image.
        empty_view.setImageResource(R.drawable.wugonggao);
        // Reads notices by type (0, 1) from the database and replaces the list reference.
        list = mdbSevice.getNoticeByType(0, 1);
        ArrayList<Notice> tempDataArray = new ArrayList<>();
        // The loop walks a copy because it removes items from list while iterating.
        tempDataArray.addAll(list);
        ArrayList<Notice> tempArray = new ArrayList<>();
        if (tempDataArray.size() > 0)
            for (Notice notify : tempDataArray)
                if (notify.SendStatus.equals("0")) {
                    if (notify.toptime != null) {
                        boolean isShow = StringUtils.isShowTopImg(notify.endtoptime, notify.istop);
                        if (isShow) {
                            list.remove(notify);
                            // Pinned notices are collected in reverse order; with pinned A, B, C
                            // this gives C, B, A.
                            tempArray.add(0, notify);
                        }
                    }
                }
        if (tempArray.size() > 0) {
            for (int i = 0; i < tempArray.size(); i++) {
                // Inserting each at index 0 reverses the order again, so C, B, A yields A, B, C at
                // the top, in database order.
                list.add(0, tempArray.get(i));
            }
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // Ends both the refresh and the load-more states so the list header resets after a pull.
        lv_announcement_right.completeLoadMore();
        lv_announcement_right.completeRefresh();
    }

    // 处理数据
    public void searchData(String text) {
        if (getActivity() != null) {
            // UI changes are posted with runOnUiThread, so this method can be called from a
            // background thread; when the fragment is detached they are skipped.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UI
                    empty_view
                            .setImageResource(R.drawable.no_search_result);
                }
            });
        }


        list.clear();
        list = mdbSevice
                .searchNoticeByType(0, 1, text);
        ArrayList<Notice> tempDataArray = new ArrayList<>();
        tempDataArray.addAll(0,list);
        ArrayList<Notice> tempArray = new ArrayList<>();
        if (tempDataArray.size() > 0)
            for (Notice notify : tempDataArray)
                if (notify.SendStatus.equals("0")) {
                    if (notify.toptime != null) {
                        boolean isShow = StringUtils.isShowTopImg(notify.endtoptime, notify.istop);
                        if (isShow) {
                            list.remove(notify);
                            // Unlike initData, pinned notices are appended here, so pinned A, B, C
                            // end up at the top as C, B, A after the front inserts below.
                            tempArray.add(notify);
                        }
                    }
                }
        if (tempArray.size() > 0)
            for (int i = 0; i < tempArray.size(); i++) {
                list.add(0, tempArray.get(i));
            }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UI
                    empty_view
                            .setImageResource(R.drawable.no_search_result);
                    // The adapter sees the search results only if an activity is attached;
                    // otherwise the new list is kept in the field but not shown.
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // 公告重新发送和撤销统一处理
    public void ImgOnClick(final Notice notice) {
        // Drafts open the editor with plain startActivity, so no result comes back to this
        // fragment.
        if (notice.draftflag != null && notice.draftflag == 1) {
            // 草稿
            Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
            intent.putExtra("title", "公告");
            intent.putExtra("reSend", notice);
            startActivity(intent);
        } else if (notice.SendStatus.equals("1")) {
            sendNotify(notice);
        } else if (notice.Revoke.equals("0")) {
            // Revoking needs a connection; when offline the user gets a toast and no dialog.
            if (ConUtil.isConn(getActivity())) {
                uialert.show("提示", "确定撤销？", "取消", "确定",
                        new UIAlertView.AlertCallBack() {
                            @Override
                            public void onCallBack(boolean flag) {
                                if (flag) {
                                    showLoadingDialog("正在撤回，请稍后");
                                    // The loading dialog stays open until HanderRecvMsg gets
                                    // method 200018 or 200019.
                                    mQihuaJni.RevokeMsgBoard(notice.ID);
                                }
                            }
                        }, getActivity());
            } else {
                showToast("请检查网络");
            }
        }
    }

    // 接收处理方法
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid,
                              String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        // Result codes from the native layer: 200018 reports a resend and 200019 a revoke, and
        // status 0 means success.
        switch (methodid) {
            // start 重发
            case 200018:
                if (status == 0) {
                    dismissDialog();
                    // NoticeManager.isSendorSave is shared state: the success toast shows only
                    // when it is 0, and it is reset to 0 after each successful send.
                    if (NoticeManager.isSendorSave == 0)
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT)
                                .show();
                    NoticeManager.isSendorSave = 0;
                    initData();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    // The failure toast shows only when the flag is 111, and the flag is not reset
                    // on failure.
                    if (NoticeManager.isSendorSave == 111)
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT)
                                .show();
                }
                break;
            // end 重发
            // 撤回
            case 200019:
                if (status == 0) {
                    dismissDialog();
                    // A successful revoke reloads from the database so the notice's new state is
                    // shown.
                    initData();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    showToast("撤回失败");
                }
                break;
        }
    }

    // start 重发公告
    public void sendNotify(Notice sendNotice) {
        // When offline nothing happens at all, without a toast.
        if (ConUtil.isConn(getActivity())) {
            showLoadingDialog("发送中...");
            int success = mQihuaJni.RepeatSendMsgBoard(sendNotice.ID);
            // A return of 0 closes the dialog at once; any other value leaves it open until
            // HanderRecvMsg handles 200018.
            if (success == 0) {
                dismissDialog();
            }
        }
    }
    // end 重发公告
}
