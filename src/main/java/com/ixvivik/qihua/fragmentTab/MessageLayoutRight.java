/*
 * Lists the notices that the local database returns for type 2 and status 1, with pinned, unsent
 * items moved to the top, and lets the user refresh, search by keyword, open, delete, resend or
 * revoke them. initData and searchData both rebuild the shared list field, reorder it and hand it
 * to the adapter. The click handlers index into that same list. Resend and revoke requests go out
 * through mQihuaJni, and their results come back in HanderRecvMsg, which closes the loading dialog
 * and reloads the list.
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
import com.ixvivik.qihua.adapter.MessageRightAdapter;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.uimore.send.NoticeManager;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageLayoutRight extends BaseFragment {
    /**
     * The list currently shown. initData and searchData replace it with a new object rather than
     * refilling it, so the adapter has to be given the new reference each time.
     */
    private ArrayList<Notice> list = new ArrayList<>();
    public MessageRightAdapter adapter;
    private DragListView lv_message;
    /**
     * Shared by both loads: initData sets one image and searchData sets a no-result image, so an
     * empty list shows which kind of query produced it.
     */
    private ImageView empty_view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_layout_right,container,false);

        lv_message = (DragListView)v.findViewById(R.id.lv_message_right);
        empty_view = (ImageView)v.findViewById(R.id.empty_view);

        lv_message.setOnItemLongClickListener(delonItemLongClickListener);
        // Both callbacks below just reload everything, because the list is always fetched whole
        // from the database with no paging.
        lv_message.setRefreshableAndLoadMoreable(true, false);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here rather than in onCreateView because it takes the activity and this fragment.
        // initData calls adapter.setList, so initData must run only after this line.
        adapter = new MessageRightAdapter(list,getActivity(),mdbSevice,this);
        lv_message.setAdapter(adapter);
        lv_message.setEmptyView(empty_view);
        lv_message.setOnItemClickListener(lv_messageOnClick);
        initData();

    }

    public void initData(){
        empty_view.setImageResource(R.drawable.wutongzhi);
        // Replaces the field with a fresh query result. Pinned items are then pulled out of it and
        // put back at the front.
        this.list = mdbSevice.getNoticeByType(2,1);

        //对返回的list 进行 置顶排序
        ArrayList<Notice> tempDataArray = new ArrayList<Notice>();
        tempDataArray.addAll(list);
        ArrayList<Notice> tempArray = new ArrayList<Notice>();
        if(tempDataArray.size()>0){
            for (Notice notify : tempDataArray) {
                // An item counts as pinned only if SendStatus is "0", toptime is set and
                // StringUtils.isShowTopImg accepts its endtoptime and istop.
                if(notify.SendStatus.equals("0") && notify.toptime!=null && StringUtils.isShowTopImg(notify.endtoptime,notify.istop)){
                    list.remove(notify);
                    // Inserting at 0 reverses the order: pinned A then B gives tempArray [B, A].
                    tempArray.add(0,notify);
                }
            }
        }
        // Re-inserting [B, A] each at index 0 reverses them again, giving [A, B, rest...].
        if(tempArray.size()>0){
            for (int i=0; i<tempArray.size(); i++) {
                list.add(0,tempArray.get(i));
            }
        }
        // Required because list is a new object that the adapter does not yet hold.
        adapter.setList(list);
        adapter.notifyDataSetChanged();

        // Both are called because either a refresh or a load-more drag may have started this
        // reload.
        lv_message.completeLoadMore();
        lv_message.completeRefresh();
    }

    public void searchData(String text){
        // Empties the old list object before the field is pointed at the search result.
        list.clear();
        list = mdbSevice.searchNoticeByType(2,1,text);    //查询关键字

        //对返回的list 进行 置顶排序
        ArrayList<Notice> tempDataArray = new ArrayList<Notice>();
        tempDataArray.addAll(0,list);
        ArrayList<Notice> tempArray = new ArrayList<Notice>();
        if (tempDataArray.size() > 0) {
            for (Notice notify : tempDataArray) {
                if (notify.SendStatus.equals("0") && notify.toptime != null && StringUtils.isShowTopImg(notify.endtoptime,notify.istop)) {
                    list.remove(notify);
                    // As in initData this inserts at 0, so after the insertions below pinned results
                    // keep their returned order: A,B stay A,B,...
                    tempArray.add(0,notify);
                }
            }
        }
        if(tempArray.size()>0){
            for (int i=0; i<tempArray.size(); i++) {
                list.add(0,tempArray.get(i));
            }
        }
        // The adapter update is posted to the UI thread, so the query may run on any thread. If
        // the fragment is detached, the field is still replaced but the adapter is not updated.
        if(getActivity()!= null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    empty_view.setImageResource(R.drawable.no_search_result);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
            });
    }
    AdapterView.OnItemClickListener lv_messageOnClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!FastClickUtil.isFastClick()) {
                // Converts the ListView position into an index into list. For example, with one
                // header and no footer, row 1 becomes index 0.
                position = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
                // Every tap marks the notice read before it is opened.
                mdbSevice.setNoticeToReadById(list.get(position).ID);

                //草稿
                if (list.get(position).draftflag !=null && list.get(position).draftflag == 1) {             //草稿箱信息。给发信页面传送数据
                    Intent intent=new Intent(getActivity(),NewSendMessageActivity.class);
                    intent.putExtra("title","通知");
                    intent.putExtra("reSend",(Serializable) list.get(position));
                    startActivityForResult(intent,100);
                }
                //待发送
                else if(list.get(position).SendStatus.equals("1")) {
                    Intent intent = new Intent(getActivity(), NewSendMessageActivity.class);
                    intent.putExtra("reSend", (Serializable) list.get(position));
                    intent.putExtra("title","通知");
                    startActivityForResult(intent, 100);
                }
                //已发送过打开网页
                else{
                    // Any other notice opens in the web view with its URL, subject, type as a
                    // string and the notice itself.
                    startActivityForResult(new Intent(getActivity(), WebViewActivity.class)
                                    .putExtra("key_intowebviewpage", list.get(position).URL)
                                    .putExtra("key_webviewpagetitle", list.get(position).Subject)
                                    .putExtra("key_compytitle", list.get(position)
                                            .Type + "")
                                    .putExtra("data", (Serializable) list.get(position))
                                    .putExtra("titleType","tongzhi"),100
                    );
                }
            }
        }
    };
    /**
     * One alert helper shared by the delete and revoke confirmations.
     */
    UIAlertView uialert=new UIAlertView();

    private AdapterView.OnItemLongClickListener delonItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Same position-to-index conversion as for a normal click.
            position = position - lv_message.getFooterViewsCount() - lv_message.getHeaderViewsCount();
            // Deleting is allowed only when SeeFlag is "1" or the item is a draft. Otherwise a
            // toast refuses it.
            if(list.get(position).SeeFlag.equals("1")|| (list.get(position).draftflag !=null && list.get(position).draftflag == 1)){
                final int p = position;
                final Notice n = list.get(p);
                uialert.show("删除信息","是否要删除此条","取消","确定",new UIAlertView.AlertCallBack(){
                    @Override
                    public void onCallBack(boolean flag) {
                        // Deletes through mQihuaJni and from the local database, then removes the
                        // notice captured at long-click time.
                        if(flag){
                            mQihuaJni.DeleteNotice(n.ID);
                            mdbSevice.delNoticeById(n.ID);
                            // Searches by ID instead of using p, because a refresh or search
                            // between the long press and the confirmation may have rebuilt the
                            // list. Only the first match is removed.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).ID.equals(n.ID)) {
                                    list.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, getActivity());
            }else {
                Toast.makeText(getActivity(), "此条未读，禁止删除", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes the long press, so the item-click listener does not also
            // fire.
            return true;
        }
    };

    /**
     * Drafts open the compose screen without waiting for a result, unsent notices are resent, and
     * other notices can be revoked only while Revoke is "0" and the network is connected.
     */
    public void ImgOnClick(final Notice notice){
        if(notice.draftflag != null && notice.draftflag == 1){        //草稿箱信息。给发信页面传送数据
            Intent intent=new Intent(getActivity(),NewSendMessageActivity.class);
            intent.putExtra("title","通知");
            intent.putExtra("reSend",notice);
            startActivity(intent);
        } else if(notice.SendStatus.equals("1")){
            sendNotify(notice);
        }else {
            if(notice.Revoke.equals("0")) {
                if (ConUtil.isConn(getActivity())) {
                    uialert.show("提示", "确定撤销？", "取消", "确定", new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean flag) {
                            if (flag) {
                                // The loading dialog stays up until HanderRecvMsg receives the
                                // outcome and dismisses it.
                                showLoadingDialog("正在撤回，请稍后");
                                mQihuaJni.RevokeMsgNotice(notice.ID);
                            }
                        }
                    }, getActivity());
                } else {
                    showToast("请检查网络");
                }
            }
        }
    }

    @Override
    public void HanderRecvMsg(int MethodID, int RetVal, int pkgID, String OpResult, String ResultInfo, String strMsgText) {
        super.HanderRecvMsg(MethodID, RetVal, pkgID, OpResult, ResultInfo, strMsgText);
        switch (MethodID) {
            // On RetVal 0 the list is reloaded after the dialog closes. Any other value closes the
            // dialog and shows the revoke-failed toast.
            case 200017:
                if(RetVal == 0){
                    dismissDialog();
                    initData();
                    adapter.notifyDataSetChanged();
                }else {
                    dismissDialog();
                    showToast("撤回失败");
                }
                break;
            case 200016:
                if(RetVal == 0){
                    dismissDialog();
                    // The success toast appears only when isSendorSave is 0. It is then reset to
                    // 0, so later results start from that state.
                    if(NoticeManager.isSendorSave == 0){
                        Toast.makeText(getActivity(),"发送成功",Toast.LENGTH_SHORT).show();
                    }
                    NoticeManager.isSendorSave = 0;
                    initData();
                    adapter.notifyDataSetChanged();
                }else {
                    dismissDialog();
                    // On failure a toast is shown only when isSendorSave is 111, and the flag is
                    // left unchanged.
                    if(NoticeManager.isSendorSave == 111){                   //点击重新发送 error 弹出消息
                        Toast.makeText(getActivity(),"发送失败",Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    public void sendNotify(Notice sendNotice) {
        // When offline nothing happens, and unlike the revoke path no toast is shown.
        if(ConUtil.isConn(getActivity())) {
            int i = 0;
            showLoadingDialog("发送中...");
            i = mQihuaJni.RepeatSendMsgNotice(sendNotice.ID);
            // A return of 0 closes the dialog at once. Any other value leaves it open for
            // HanderRecvMsg, whose branches for this method dismiss it.
            if (i == 0) {
                dismissDialog();
            }
        }
    }
}
