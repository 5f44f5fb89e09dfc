/*
 * Shows meeting notices from the local database in a paged list, optionally filtered by the search
 * text, and returns the chosen notice's id to the caller. The caller's current association arrives
 * as associateId and is handed to the adapter. Load-more fetches the next page from an offset
 * equal to the adapter's current count and keeps whichever filter is active. Editing the search
 * text restarts the list from offset 0. The confirm button returns the adapter's selected id under
 * the same "associateId" key.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.soft.meetingManager.adapters.AssociateNoticeAdapter;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.List;

public class AssociateNoticeActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText search_edt;
    private DragListView meeting_notice_listView;
    private AssociateNoticeAdapter associateNoticeAdapter;
    private int associateId;
    protected RelativeLayout titleleft;
    protected RelativeLayout titleright;
    protected TextView titleTv;
    protected TextView sendTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associate_notice);
        // This is 0 when the caller has no associated notice to pass.
        associateId = getIntent().getIntExtra("associateId", 0);
        initView();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
        initData(0);
    }

    private void initView() {
        configTitle();
        search_edt = (ClearEditText) findViewById(R.id.search_edt);
        meeting_notice_listView = (DragListView) findViewById(R.id.meeting_notice_listView);
        associateNoticeAdapter = new AssociateNoticeAdapter(this, dbSevice, associateId);
        meeting_notice_listView.setAdapter(associateNoticeAdapter);
        // Pull-to-refresh is off and load-more is on, so the list only grows through paging and
        // search.
        meeting_notice_listView.setRefreshableAndLoadMoreable(false, true);
        meeting_notice_listView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                AssociateNoticeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The trimmed search text chooses the query, so later pages follow the
                        // same filter as the first. The adapter count is the offset: with 20 rows
                        // shown, the next page starts at 20.
                        if (!TextUtils.isEmpty(search_edt.getText().toString().trim())) {
                            searchData(search_edt.getText().toString().trim(), associateNoticeAdapter.getCount());
                        } else {
                            initData(associateNoticeAdapter.getCount());
                        }
                        // The list's loading state is ended right after the synchronous database
                        // query returns.
                        meeting_notice_listView.completeLoadMore();
                    }
                });
            }
        });
        search_edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-queries from offset 0. Clearing the text restores the unfiltered
                // list and hides the keyboard.
                if (!TextUtils.isEmpty(search_edt.getText().toString().trim())) {
                    searchData(search_edt.getText().toString().trim(), 0);
                } else {
                    initData(0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
                    }
                }
            }
        });
    }

    private void initData(int from) {
        // A null key means no filter. from is the row offset, and it is also passed to the adapter
        // along with the page.
        List<Notice> notices = dbSevice.getRelativeMeetingNotice(null, from);
        associateNoticeAdapter.setList(from, notices);
    }

    private void searchData(String search_key, int from) {
        List<Notice> search_notices = dbSevice.getRelativeMeetingNotice(search_key, from);
        associateNoticeAdapter.setList(from, search_notices);
    }

    /**
     * 初始化title
     */
    private void configTitle() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        titleright.setVisibility(View.VISIBLE);
        sendTv = (TextView) findViewById(R.id.tvRight);
        sendTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.title_layout_title);
        sendTv.setVisibility(View.VISIBLE);
        titleTv.setText("选择会议");
        sendTv.setText("确定");
        sendTv.setTextSize(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            case R.id.tvRight:
                // The id comes from the adapter's current selection and goes back to
                // AddMinuteActivity under "associateId".
                int noticeID = associateNoticeAdapter.getAssociateNoticeId();
                Intent intent = new Intent();
                intent.putExtra("associateId", noticeID);
                // The result is always set with code 0, and the chosen id travels in the intent
                // extra.
                setResult(0, intent);
                finish();
                break;
            default:
                break;
        }
    }

}
