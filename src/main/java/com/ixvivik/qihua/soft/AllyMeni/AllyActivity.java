/*
 * Shows a grid of user-show entries read from a local database, with a search box that swaps the
 * grid for a list of matching entries. onCreate runs initTitle, initView, initData and initEdit in
 * that order; initData and initEdit rely on the views that initView looks up. initData starts a
 * native request on a background thread and shows whatever the database already holds. When
 * HanderRecvMsg later gets the reply, it reloads the database on a worker thread and hands the new
 * list to the grid adapter. Tapping an item in either view opens a web page for that entry's url.
 */
package com.ixvivik.qihua.soft.AllyMeni;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 盟友风采（用户Show）
 */
public class AllyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Search box whose text decides whether the grid or the search list is visible.
     */
    private ClearEditText edit_search;

    private RelativeLayout titleleft, titleright;
    private TextView titlecontext;

    private MyGridViewAdapter adapter;
    private SearchListViewAdapter adapter_search;

    /**
     * data backs the grid, while list backs the search list and holds the latest search result.
     * The two click listeners index different lists.
     */
    private ArrayList<Usershow> data = new ArrayList<>();
    private ArrayList<Usershow> list = new ArrayList<>();

    private GridView gridView;
    private ListView listView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivty_ally);
        initTitle();
        initView();
        initData();
        initEdit();

    }
    private void initData(){
        // The dialog stays up until HanderRecvMsg dismisses it for the matching message type.
        showLoadingDialog("加载数据请稍等");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The call's result is not used here; the reply arrives later through
                // HanderRecvMsg.
                mQihuaJni.GetUserShow();
            }
        }).start();
        data.clear();
        // data is replaced by a new list reference here, so the clear above only empties the old
        // list. The grid adapter receives this new list, and the search adapter receives list.
        data = dbSevice.getUsershowlist();
        adapter = new MyGridViewAdapter(this,data);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gvListener);
        // The search adapter starts on list, which stays empty until the first search returns.
        adapter_search = new SearchListViewAdapter(this,list);
        listView.setAdapter(adapter_search);
        listView.setOnItemClickListener(lvListener);
    }
    private void initView() {
        edit_search = (ClearEditText) findViewById(R.id.search_ally);
        listView = (ListView)findViewById(R.id.lv_ally);
        gridView = (GridView)findViewById(R.id.gv_ally);
    }

    private void initTitle() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("盟友风采");
    }
    private void initEdit(){
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Any non-empty text, even one character, switches to the list and starts a query;
                // empty text restores the grid.
                if ((edit_search.getText().toString())!=null&&(edit_search.getText().toString().length() >= 1)) {
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // The text is captured once, so the worker query and the later stale check
                    // both use the text as it was at this change.
                    final String s = edit_search.getText().toString();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database query runs off the UI thread; list and the adapter are
                            // only touched inside runOnUiThread.
                            final ArrayList<Usershow> result = dbSevice.getUsershowlist(s);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If "a" and then "ab" are typed quickly, two queries run;
                                    // when the "a" result returns after the box reads "ab", it is
                                    // dropped so an older result never replaces a newer one.
                                    if (!s.equals(edit_search.getText().toString())) {
                                        return;
                                    }
                                    list.clear();
                                    // list is reassigned so lvListener indexes the same list the
                                    // adapter now shows.
                                    list = result;
                                    adapter_search.setData(list);
                                }
                            });
                        }
                    }).start();

                } else {
                    // list keeps the last search result while hidden, so the next search replaces
                    // it.
                    adapter_search.notifyDataSetChanged();
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    /**
     * Positions come from the search list, so they index list, not data.
     */
    AdapterView.OnItemClickListener lvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(new Intent(AllyActivity.this, WebViewActivity.class)
                    .putExtra("key_intowebviewpage", list.get(position).url)
                    .putExtra("key_webviewpagetitle", "盟友风采").putExtra("titleType", "mengyou"));
        }
    };

    /**
     * Positions come from the grid, so they index data; both listeners send the entry's url, the
     * same page title and the same titleType extra.
     */
    AdapterView.OnItemClickListener gvListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(new Intent(AllyActivity.this, com.ixvivik.qihua.ui.WebViewActivity.class)
                    .putExtra("key_intowebviewpage", data.get(position).url)
                    .putExtra("key_webviewpagetitle", "盟友风采").putExtra("titleType","mengyou"));
        }
    };
    @Override
    public void HanderRecvMsg(int msgType, int operateType,
                              int requestID, String requestJson, String responseJson,
                              String byteValue) {
        super.HanderRecvMsg(msgType, operateType, requestID, requestJson,
                responseJson, byteValue);
        // Only one message type is handled here; every other type is passed only to the base class
        // above.
        switch (msgType) {
            // user show list received
            case 200041:
                // Closes the loading dialog opened in initData.
                dismissDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ArrayList<Usershow> result = dbSevice.getUsershowlist();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // data is reassigned on the UI thread, so gvListener and the
                                    // grid adapter index the same list.
                                    data.clear();
                                    data = result;
                                    adapter.setData(data);
                                }
                            });
                        }
                    }).start();
                break;
            default:
                break;
        }
    }
}
