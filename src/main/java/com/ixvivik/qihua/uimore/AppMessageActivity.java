/*
 * Shows the stored app messages in a list, filtered by app type, and opens the matching screen
 * when one is tapped. onCreate builds the views and the filter panel first, because initData
 * notifies the adapter created there, and then loads with filter 0. The filter choices come from
 * the services mQihuaJni reports as supported. Picking one maps its label to a number through
 * getCurrentFilter and reloads from dbSevice. Tapping a message marks it seen, a long press
 * deletes it after confirmation, and the 200031 callback reloads with the current filter.
 */
package com.ixvivik.qihua.uimore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.AppMessageAdapter;
import com.ixvivik.qihua.adapter.AppMessageFilterAdapter;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.news.AuditActivity;
import com.ixvivik.qihua.news.IssuedActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.DragListView;

import java.io.Serializable;
import java.util.ArrayList;

public class AppMessageActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private RelativeLayout title_btnBack;
    private ImageView iv_filter;
    private RelativeLayout app_filter;
    private ListView filter_list;
    private DragListView msg_list;
    private ImageView empty_view;

    /**
     * These are the labels shown in the filter panel; getCurrentFilter maps the selected label
     * back to the number passed to dbSevice.getAppMessageList.
     */
    private ArrayList<String> filters = new ArrayList<String>();
    private AppMessageFilterAdapter filterAdapter;
    private ArrayList<AppMessage> appMsgs = new ArrayList<AppMessage>();
    private AppMessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_message);

        initView();

        initData(0);
    }

    private void initView() {
        title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        title_btnBack.setOnClickListener(this);
        iv_filter.setOnClickListener(this);

        empty_view = (ImageView) findViewById(R.id.empty_view);
        msg_list = (DragListView) findViewById(R.id.lv_app_msg);
        msg_list.setEmptyView(empty_view);
        adapter = new AppMessageAdapter(this, appMsgs);
        msg_list.setAdapter(adapter);
        msg_list.setOnItemClickListener(msgItemClickListener);
        msg_list.setOnItemLongClickListener(this);

        initFilter();
    }

    private void initFilter() {
        app_filter = (RelativeLayout) findViewById(R.id.app_filter);
        app_filter.setOnClickListener(this);
        filter_list = (ListView) findViewById(R.id.filter_list);
        // 判断是否支持资讯应用
        if (mQihuaJni.SupportService(2) == 1) {
            filters.add("新闻资讯");
        }
        // 判断是否支持会议应用
        if (mQihuaJni.SupportService(13) == 1) {
            filters.add("会议");
        }
        // The "all apps" entry goes first only when at least two services are supported. With
        // both, the list is ["全部应用", "新闻资讯", "会议"]; with one, it holds just that label.
        if (filters.size() > 1) {
            filters.add(0, "全部应用");
        }
        filterAdapter = new AppMessageFilterAdapter(this, filters);
        filter_list.setAdapter(filterAdapter);
        filter_list.setOnItemClickListener(filterItemClickListener);
    }

    private void initData(int filter) {
        // Clears and refills appMsgs instead of assigning a new list, so the adapter that was
        // built on appMsgs sees the new rows.
        ArrayList<AppMessage> tempList = dbSevice.getAppMessageList(filter);
        appMsgs.clear();
        appMsgs.addAll(tempList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btnBack:
                // Back closes the open filter panel first; only a press with the panel hidden
                // finishes the activity.
                if (app_filter.getVisibility() == View.VISIBLE) {
                    app_filter.setVisibility(View.GONE);
                } else {
                    finish();
                }
                break;
            case R.id.iv_filter:
            case R.id.app_filter:
                showOrHideFilter();
                break;
            default:
                break;
        }
    }

    private void showOrHideFilter() {
        if (app_filter.getVisibility() == View.VISIBLE) {
            app_filter.setVisibility(View.GONE);
        } else {
            app_filter.setVisibility(View.VISIBLE);
        }
    }


    private AdapterView.OnItemClickListener msgItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            if (FastClickUtil.isFastClick())
                return;

            // The position counts the header rows of the DragListView, so the header count is
            // subtracted to index appMsgs; with one header, position 3 reads appMsgs.get(2).
            int headerSize = msg_list.getHeaderViewsCount();
            final int index = position - headerSize;
            final AppMessage msg = appMsgs.get(index);
            switch (msg.servtype) {
                case 1:
                    // Type 1 opens the audit screen only when GetApproveAuth returns 1. Otherwise
                    // nothing opens, but the message is still marked seen below.
                    if (mQihuaJni.GetApproveAuth() == 1) {
                        Intent intent = new Intent(AppMessageActivity.this, AuditActivity.class);
                        startActivity(intent);
                    }
                    break;
                case 2:
                case 3:
                    Intent intent = new Intent(AppMessageActivity.this, IssuedActivity.class);
                    startActivity(intent);
                    break;
                case 4:
                    Intent leaveIntent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    leaveIntent.putExtra("key_intowebviewpage", msg.ExtData)
                            .putExtra("key_webviewpagetitle", "请假申请详情页")
                            .putExtra("data", (Serializable) appMsgs.get(index)).putExtra("titleType", "CNLEAVE");
                    startActivity(leaveIntent);
                    break;
                case 5:
                case 6:
                    Intent appBlanceIntent = new Intent(AppMessageActivity.this, WebViewActivity.class);
                    appBlanceIntent.putExtra("key_intowebviewpage", msg.ExtData)
                            .putExtra("key_webviewpagetitle", "请假申请详情页")
                            .putExtra("data", (Serializable) appMsgs.get(index)).putExtra("titleType", "CNLEAVE");
                    startActivity(appBlanceIntent);
                    break;
                default:
                    break;
            }
            // Runs for every type, including unknown ones, after any launch: the seen state goes
            // to mQihuaJni and is set on the row so it redraws as read without reloading from
            // dbSevice.
            mQihuaJni.SetSeeInfo(7, msg.ID);
            msg.SeeFlag = 1;
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 点击通知跳转
     */
    public void switchToNoticeWebView(Notice notice) {
        // A null notice shows a toast and a notice whose Revoke is "1" shows an alert; in both
        // cases nothing is marked seen and no page opens.
        if (notice == null) {
            Toast.makeText(this, "通知不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        if (notice.Revoke != null && notice.Revoke.equals("1")) {
            new UIAlertView().show("提示", "该通知已被撤回，无法阅读", "",
                    "确定", null, this);
            return;
        }
        // Marks the notice seen with type 1 before opening its URL, passing its Subject as the
        // page title and its Type as a string extra.
        mQihuaJni.SetSeeInfo(1, notice.ID);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("key_intowebviewpage", notice.URL)
                .putExtra("key_webviewpagetitle", notice.Subject)
                .putExtra("key_compytitle", "" + notice.Type).putExtra("data", notice)
                .putExtra("titleType", "tongzhi");
        startActivity(intent);
    }

    private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The selection is stored before getCurrentFilter runs, because that method reads it
            // back from filterAdapter. The panel is visible while its item is tapped, so the
            // toggle hides it.
            filterAdapter.setSelected(position);
            showOrHideFilter();
            initData(getCurrentFilter());
        }
    };


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted as in the click listener, and the pressed message is captured
        // before the dialog so the confirm callback acts on that row.
        int headerSize = msg_list.getHeaderViewsCount();
        final AppMessage msg = appMsgs.get(position - headerSize);
        new UIAlertView().show("提示", "确定要删除吗?", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                // Only a confirmed dialog removes the message, first from dbSevice by ID and then
                // from the shown list.
                if (flag) {
                    dbSevice.deleteAppMessage(msg.ID);
                    appMsgs.remove(msg);
                    adapter.notifyDataSetChanged();
                }
            }
        }, AppMessageActivity.this);
        // Returning true consumes the long press, so the item click listener does not also fire.
        return true;
    }

    private int getCurrentFilter() {
        // With no supported services there are no entries, so everything loads with 0. Otherwise
        // "新闻资讯" gives 1, "会议" gives 2, and "全部应用" or any other label gives 0.
        if (filters.isEmpty()) {
            return 0;
        }
        String type = filters.get(filterAdapter.getSelected());
        int filter = 0;
        if (type.equals("新闻资讯")) {
            filter = 1;
        } else if (type.equals("会议")) {
            filter = 2;
        }
        return filter;
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String result, String UDID, String UID) {
        super.HanderRecvMsg(methodid, status, dialogid, result, UDID, UID);

        switch (methodid) {
            // Reloads with the selected filter so the refreshed list keeps the user's choice.
            case 200031:
                initData(getCurrentFilter());
                break;
        }
    }
}
