/*
 * Shows a pull-to-refresh list of meeting notices read from the local database service, with
 * pinned sent notices moved to the front, and lets the user open, edit, resend, revoke or delete
 * them. initData and searchData each load a new list, move pinned notices to the front and hand
 * the list to the adapter. Pull-to-refresh and successful send or revoke replies in HanderRecvMsg
 * reload through initData. The list field is shared by the adapter, the click handlers and both
 * loaders, and each load replaces it, so list-view positions always index the most recent load.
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
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.soft.meetingManager.adapters.MeetingNoticeRightAdapter;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.send.NoticeManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MeetingNoticeWriteFragment extends BaseFragment {
    private DragListView lv_message;  //消息列表
    public MeetingNoticeRightAdapter adapter;
    /**
     * Replaced by each load rather than refilled; click and long-click handlers index into it
     * directly.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    private ImageView empty_view;
    /**
     * One dialog helper shared by the revoke and delete confirmations.
     */
    UIAlertView uialert = new UIAlertView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.message_layout_right_write, container, false);
        lv_message = (DragListView) v.findViewById(R.id.lv_message_right);
        empty_view = (ImageView) v.findViewById(R.id.empty_view);
        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        // Refresh is enabled and load-more disabled, which is why onLoadMore below does nothing.
        lv_message.setRefreshableAndLoadMoreable(true, false);
        lv_message.setOnRefreshAndLoadMoreListener(listerner);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with the empty initial list; initData then supplies the loaded list
        // through setList.
        adapter = new MeetingNoticeRightAdapter(list, getActivity(), mdbSevice, MeetingNoticeWriteFragment.this);
        lv_message.setAdapter(adapter);
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);
        initData();
    }

    public void initData() {
        // Resets the empty-view image, because searchData swaps in its no-result image.
        empty_view.setImageResource(R.drawable.wutongzhi);
        list = mdbSevice.getNoticeMeeting(1);
        // The loop walks a copy because it removes items from list; removing from the list it
        // iterates would throw ConcurrentModificationException.
        ArrayList<Notice> tempDataArray = new ArrayList<>();
        tempDataArray.addAll(list);
        ArrayList<Notice> tempArray = new ArrayList<>();
        //置顶
        if (tempDataArray.size() > 0) {
            for (Notice notify : tempDataArray) {
                // A notice is pinned only if it is sent (SendStatus "0"), has a toptime, and
                // StringUtils.isShowTopImg accepts its endtoptime and istop values.
                if (notify.SendStatus.equals("0")) {//已发送
                    if (notify.toptime != null) {
                        if (StringUtils.isShowTopImg(notify.endtoptime,notify.istop)) {
                            list.remove(notify);
                            // With pinned notices A then B, tempArray becomes [B, A]; the loop
                            // below inserts B and then A at index 0, giving [A, B, unpinned...].
                            tempArray.add(0, notify);
                        }
                    }
                }
            }
        }
        if (tempArray.size() > 0) {
            for (int i = 0; i < tempArray.size(); i++) {
                list.add(0, tempArray.get(i));
            }
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        // Both completion calls end any running pull indicator, since initData is also the refresh
        // callback.
        lv_message.completeLoadMore();
        lv_message.completeRefresh();
    }
    public void searchData(String text) {
        list.clear();
        // Searches with the fixed arguments 2 and 1 plus the user's text, then pins the results by
        // the same rules as initData.
        list = mdbSevice.searchMettingNoticeByType(2, 1, text);
        ArrayList<Notice> tempDataArray = new ArrayList<>();
        tempDataArray.addAll(0, list);
        ArrayList<Notice> tempArray = new ArrayList<>();
        //置顶
        if (tempDataArray.size() > 0) {
            for (Notice notify : tempDataArray) {
                if (notify.SendStatus.equals("0")) {//已发送
                    if (notify.toptime != null) {
                        if (StringUtils.isShowTopImg(notify.endtoptime,notify.istop)) {
                            list.remove(notify);
                            // Inserting at index 0 reverses the pinned order, and the prepend loop
                            // below reverses it again, so pinned items keep their fetched order
                            // as in initData.
                            tempArray.add(0, notify);
                        }
                    }
                }
            }
        }
        if (tempArray.size() > 0) {
            for (int i = 0; i < tempArray.size(); i++) {
                list.add(0, tempArray.get(i));
            }
        }
        // When detached, the list field is already replaced but the adapter and views are left
        // untouched.
        if (getActivity() == null) return;
        // The view and adapter updates are posted to the UI thread, so searchData can be called
        // from any thread; unlike initData it does not end the refresh indicator.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                empty_view.setImageResource(R.drawable.no_search_result);
                adapter.setList(list);
                adapter.notifyDataSetChanged();
            }
        });
    }
    DragListView.onRefreshAndLoadMoreListener listerner = new DragListView.onRefreshAndLoadMoreListener() {
        @Override
        public void onRefresh() {
            initData();
        }

        @Override
        public void onLoadMore() {

        }
    };
    AdapterView.OnItemClickListener lv_messageOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FastClickUtil.isFastClick()) {
                // Converts the list-view position to a list index by subtracting header and footer
                // counts; with one header and no footer, position 1 maps to index 0.
                int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                // The notice is marked read in the database before any screen opens.
                mdbSevice.setNoticeToReadById(list.get(position1).ID);
                // Drafts (draftflag 1) and notices with SendStatus "1" open the editor with the
                // notice as "reSend". All other notices open the web view on their URL.
                if (list.get(position1).draftflag != null && list.get(position1).draftflag == 1) {
                    Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
                    intent.putExtra("title", "通知");
                    intent.putExtra("reSend", (Serializable) list.get(position1));
                    intent.putExtra("noticeType", 300);
                    MeetingNoticeWriteFragment.this.startActivityForResult(intent, 100);
                } else if (list.get(position1).SendStatus.equals("1")) {
                    Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
                    intent.putExtra("reSend", (Serializable) list.get(position1));
                    intent.putExtra("title", "通知");
                    intent.putExtra("noticeType", 300);
                    MeetingNoticeWriteFragment.this.startActivityForResult(intent, 100);
                } else {
                    mQihuaJni.SetSeeInfo(8, list.get(position1).ID);
                    MeetingNoticeWriteFragment.this.startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                            .putExtra("key_intowebviewpage", list.get(position1).URL)
                            .putExtra("key_webviewpagetitle", list.get(position1).Subject)
                            .putExtra("key_compytitle", list.get(position1).Type + "")
                            .putExtra("data", (Serializable) list.get(position1))
                            .putExtra("titleType", "tongzhi"), 100);
                }
            }
        }
    };

    /**
     * Chooses an action for one notice. Drafts open the editor without waiting for a result,
     * SendStatus "1" resends it, and any other notice is offered for revoking only while Revoke is
     * "0".
     */
    public void ImgOnClick(final Notice notice) {
        if (notice.draftflag != null && notice.draftflag == 1) {
            Intent intent = new Intent(getActivity(), AddMeetingNoticeActivity.class);
            intent.putExtra("title", "会议通知");
            intent.putExtra("reSend", notice);
            intent.putExtra("noticeType", 300);

            startActivity(intent);
        } else if (notice.SendStatus.equals("1")) {
            sendNotify(notice);
        } else {
            if (notice.Revoke.equals("0")) {
                // Without a connection only a toast is shown; with one, the revoke request is sent
                // after confirmation, and its outcome comes back as method 200017.
                if (ConUtil.isConn(getActivity())) {
                    uialert.show("提示", "确定撤销？", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean flag) {
                            if (flag) {
                                showLoadingDialog("正在撤回，请稍后");
                                mQihuaJni.RevokeMsgNotice(notice.ID);
                            }
                        }
                    }, getActivity());
                } else
                    showToast("请检查网络");
            }
        }
    }
    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Same header and footer adjustment as the item click handler.
            final int position1 = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            final Notice notice = list.get(position1);
            // Deletion is allowed only for notices with SeeFlag "1" or drafts; any other notice
            // gets a toast instead.
            if (list.get(position1).SeeFlag.equals("1")||(list.get(position1).draftflag != null && list.get(position1).draftflag == 1)) {
                uialert.show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {
                    public void onCallBack(boolean flag) {
                        if (flag) {
                            // Deletes both remotely and from the local database, then removes the
                            // matching ID from the in-memory list instead of reloading. The break
                            // stops after the first match.
                            MeetingNoticeWriteFragment.this.mQihuaJni.DeleteNotice(notice.ID);
                            mdbSevice.delNoticeById(notice.ID);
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
            // Returning true consumes the long press, so the item click handler does not also
            // fire.
            return true;
        }
    };

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            // Send result. On success the toast appears only when NoticeManager.isSendorSave is 0,
            // and the flag is reset to 0 before the list reloads. On failure the toast appears
            // only when the flag is 111.
            case 200016: {
                if (status == 0) {
                    //答复消息通知发送操作进度
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 0)
                        Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT).show();
                    NoticeManager.isSendorSave = 0;
                    initData();
                    adapter.notifyDataSetChanged();

                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 111)
                        Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_LONG).show();
                }

            }
            break;
            // Revoke result: success reloads the list so the revoked state shows, and failure
            // shows a toast; either way the loading dialog opened in ImgOnClick is closed.
            case 200017: {
                if (status == 0) {
                    //消息通知撤回结果
                    dismissDialog();
                    initData();
                    adapter.notifyDataSetChanged();
                } else {
                    dismissDialog();
                    showToast("撤回失败");
                }

            }
            break;
        }
    }

    /**
     * Resends a notice by ID. Without a connection nothing happens and no message is shown.
     */
    public void sendNotify(Notice sendNotice) {
        //通知的重发操作，客户端存在失败消息事，可点击消息列表的重新发送按钮进行重发
        if (ConUtil.isConn(getActivity())) {
            showLoadingDialog("发送中...");
            // A return value of 0 closes the dialog at once; any other value leaves it open until
            // a 200016 reply reaches HanderRecvMsg.
            int success = mQihuaJni.RepeatSendMsgNotice(sendNotice.ID);
            if (success == 0) {
                dismissDialog();
            }
        }
    }
}
