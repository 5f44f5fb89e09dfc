/*
 * Shows the stored survey notices that dbSevice.getNoticeByType(1, 0) returns in a pull-to-refresh
 * list, with pinned notices moved to the front. initData loads and reorders the list field, builds
 * a new adapter around it and attaches the refresh callback and the search watcher; onResume and
 * pull-to-refresh rerun it through a posted runnable. Typing in the search field swaps the list
 * field for database search results, and clearing the field reloads everything. Tapping a row
 * opens its URL in WebViewActivity, or shows an alert if the notice was revoked. Long-pressing a
 * row can delete a read notice.
 */
package com.ixvivik.qihua.uimore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.SurveyofMoreActivityAdapter;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

/**
 * 调查
 *
 */

public class SurveyofMoreActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout titleleft;
    RelativeLayout titleright;
    TextView titlecontext;
    private ClearEditText search;
    SurveyofMoreActivityAdapter adapter;
    /**
     * The rows the adapter shows and the click handlers index by position; initData and searchData
     * replace this reference with a new list instead of editing it in place.
     */
    private ArrayList<Notice> list = new ArrayList<Notice>();
    /**
     * Created with the activity on the main thread, so the runnables posted to it run on the UI
     * thread and may touch views.
     */
    private Handler mhHandler = new Handler();
    DragListView mlistView;
    private ImageView empty_view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surveyof_more);
        initView();
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initData();
    }

    private void initView() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("调查");
        //搜索框
        search = (ClearEditText) findViewById(R.id.phone_notice_search);
        mlistView = (DragListView) findViewById(R.id.lv_survey);
        empty_view = (ImageView) findViewById(R.id.empty_view);
        // Pull-to-refresh is on and load-more is off, so the onLoadMore callback below is left
        // empty.
        mlistView.setRefreshableAndLoadMoreable(true, false);
        mlistView.setOnItemClickListener(listener);
        mlistView.setOnItemLongClickListener(listenerlong);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_layout_leftRel:
            finish();
            break;
        default:
            break;
        }

    }


    private void initData() {
        list = dbSevice.getNoticeByType(1, 0);
        ArrayList<Notice> tempDataArray = new ArrayList<>();
        // The loop walks a copy because matching notices are removed from list inside it, and
        // removing from the list being iterated would throw ConcurrentModificationException.
        tempDataArray.addAll(0,list);
        ArrayList<Notice> tempArray = new ArrayList<>();
        if(tempDataArray.size() > 0 ){
            for (Notice notify : tempDataArray) {
                // A notice counts as pinned when SendStatus is "0", toptime is set and
                // StringUtils.isShowTopImg accepts its endtoptime and istop.
                if(notify.SendStatus.equals("0")&&notify.toptime!=null&&StringUtils.isShowTopImg(notify.endtoptime,notify.istop)){
                    list.remove(notify);
                    tempArray.add(0,notify);
                }
            }
        }
        if(tempArray.size()>0){
            // Inserting each pinned notice at index 0 undoes the reversal from the first loop:
            // with [A,B,C,D] and B, D pinned, tempArray is [D,B], D gives [D,A,C], then B gives
            // [B,D,A,C].
            for(int k = 0;k<tempArray.size();k++){
                list.add(0, tempArray.get(k));
            }
        }
        // A fresh adapter is built on every call, including each refresh, so it always wraps the
        // list just built.
        adapter = new SurveyofMoreActivityAdapter(list, this,dbSevice);
        mlistView.setAdapter(adapter);
        mlistView.setEmptyView(empty_view);
        mlistView.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {
            @Override
            public void onRefresh() {
                refrushMessageDatas();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Removing the watcher first keeps only one copy attached, because initData runs again on
        // every resume and refresh.
        search.removeTextChangedListener(textWatcher);
        search.addTextChangedListener(textWatcher);
    }

    AdapterView.OnItemLongClickListener listenerlong = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows count in the ListView position, so they are subtracted to index list.
            final int pos = position - mlistView.getHeaderViewsCount();
            // Only notices with SeeFlag "1" can be deleted; any other value only shows a toast.
            if (list.get(pos).SeeFlag.equals("1")) {
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack(){

                    @Override
                    public void onCallBack(boolean flag) {
                        if (flag == true) {

                            if (list.contains(list.get(pos))) {

                                // The notice is deleted through the native layer and from the
                                // local database, then removed from the list by position.
                                mQihuaJni.DeleteNotice(list.get(pos).ID);
                                dbSevice.delNoticeById(list.get(pos).ID);
                                list.remove(pos);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }}, SurveyofMoreActivity.this);

            } else {
                Toast.makeText(SurveyofMoreActivity.this, "此条未读，禁止删除", 0).show();
            }

            return true;
        }

    };
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final int i = position - mlistView.getHeaderViewsCount();
            // The seen state is reported before the revoke check, so a revoked notice is reported
            // as seen too.
            mQihuaJni.SetSeeInfo(3, list.get(i).ID);
            if (list.get(i).Revoke.equals("1")) {

                new UIAlertView().show("提示", "该调查已被撤回，无法阅读", "", "确定", null, SurveyofMoreActivity.this);

            } else {

                // The notice URL, subject and type go to WebViewActivity, and the "diaocha"
                // titleType marks the page as a survey.
                startActivity(new Intent(SurveyofMoreActivity.this, WebViewActivity.class)
                        .putExtra("key_intowebviewpage", list.get(i).URL)
                        .putExtra("key_webviewpagetitle", list.get(i).Subject)
                        .putExtra("key_compytitle", ""+list.get(i).Type).putExtra("titleType", "diaocha"));
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already called initData, so the first display loads twice, and returning
        // from WebViewActivity reloads the list.
        refrushMessageDatas();
    }

    private void refrushMessageDatas() {
        // Posting runs the reload on a later pass of the main loop; completeRefresh then ends the
        // pull-to-refresh indicator.
        mhHandler.post(new Runnable() {
            public void run() {
                initData();
                adapter.notifyDataSetChanged();
                mlistView.completeRefresh();
            }
        });
    }
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = search.getText().toString();
            // Non-empty text filters through a database search; an empty field reloads the full
            // list and hides the keyboard.
            if (TextUtils.isEmpty(content) == false) {
                searchData(content);
            } else {
                refrushMessageDatas();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(),0);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    public void searchData(String content) {
        // Switches the empty-list image so that an empty search shows the no-result picture.
        empty_view.setImageResource(R.drawable.no_search_result);
        // Replacing list makes the tap and long-press handlers index the filtered rows, the same
        // ones setList hands to the adapter.
        list = dbSevice.searchNoticeByType(1, 0, content);
        if(list != null){
            adapter.setList(list);
        }
    }
}
