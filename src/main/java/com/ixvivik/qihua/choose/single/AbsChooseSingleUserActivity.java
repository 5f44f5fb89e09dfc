/*
 * Base screen for picking one user, either by browsing a department tree or by typing a search
 * term. onCreate builds the views, then loads the department tree on a background thread behind a
 * loading dialog and hands it to the list adapter. Typing swaps the tree list for a search list
 * filled from the database off the main thread, and clearing the text swaps back. Taps in either
 * list go to onChooseUser, which subclasses implement. Touching outside a focused text field hides
 * the keyboard.
 */
package com.ixvivik.qihua.choose.single;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ForwardChoseContactAdapter;
import com.ixvivik.qihua.adapter.ForwardSearchAdapter;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public abstract class AbsChooseSingleUserActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ClearEditText searchEdit;
    private ListView contactListView;
    private ListView searchListView;
    private RelativeLayout backLayout;
    private ForwardChoseContactAdapter adapter;
    private ForwardSearchAdapter searchAdapter;
    private ArrayList<UserInfor> userInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_contact);

        initView();
        initData();
    }

    /**
     * Only usable after onCreate has run initView, since title stays null until then.
     */
    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    private void initView() {
        this.title = (TextView) findViewById(R.id.title_layout_title);
        this.backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        this.searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        this.contactListView = (ListView) findViewById(R.id.contactListView);
        this.searchListView = (ListView) findViewById(R.id.searchlistview);
        backLayout.setOnClickListener(this);
        searchEdit.addTextChangedListener(textWatcher);
        adapter = new ForwardChoseContactAdapter(this, dbSevice);
        contactListView.setAdapter(adapter);
        adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {

            @Override
            public void clickUserItem(UserInfor userInfor) {
                onChooseUser(userInfor);
            }
        });

        searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The search adapter's item at the tapped position is taken to be a UserInfor.
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(arg2);
                onChooseUser(userInfor);
            }
        });
    }


    /**
     * Receives the tapped user from either list on the main thread; what happens next is up to the
     * subclass.
     */
    protected abstract void onChooseUser(UserInfor userInfor);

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


    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Reads the whole field rather than s and keeps it final, so the worker and the result
            // check below use the same query.
            final String searchContent = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(searchContent)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                // Each keystroke starts its own query thread, so results can arrive out of order.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final ArrayList<UserInfor> found = new ArrayList<UserInfor>(dbSevice.getFIndUserInfor(searchContent, true));
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Drops results for a query that no longer matches the field, e.g.
                                // a slow search for "ab" that finishes after "abc" was typed is
                                // ignored.
                                if (!searchContent.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                // userInfoList is the list passed to the search adapter, so it is
                                // refilled in place rather than replaced.
                                userInfoList.clear();
                                userInfoList.addAll(found);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }).start();
            } else {
                // Empty text restores the tree and empties the search results.
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                userInfoList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    /**
     * 初始化数据
     */
    private void initData() {
        showLoadingDialog("请稍后...");
        new Thread() {
            public void run() {
                final ArrayList<Department> parrentD = dbSevice.getAllParrentDepartment();
                Department dept = new Department();

                // Uses the company display name when it has non-blank text, otherwise the company
                // name.
                if (mQihuaJni.GetCompDiaplay().trim().equals("")
                        || mQihuaJni.GetCompDiaplay().trim().length() == 0) {
                    dept.Deptname = mQihuaJni.GetCompName();
                } else {
                    dept.Deptname = mQihuaJni.GetCompDiaplay();
                }
                // A root department for the company, with ParentID 0, becomes the parent of every
                // top-level department.
                dept.DeptID = mQihuaJni.GetCompID();
                dept.ParentID = 0;

                ArrayList<Department> childDept = new ArrayList<Department>();
                for (Department d : parrentD) {
                    d.ParentID = dept.DeptID;
                    d.parrentDept = dept;
                    childDept.add(d);
                }
                dept.childDepts = childDept;
                // The root goes first, ahead of the departments it now parents.
                parrentD.add(0, dept);
                // The adapter and the dialog are touched only in the posted runnable, after the
                // database work is done.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();
                        adapter.setAllDataSource(parrentD);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

        }.start();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press checks whether to hide the keyboard; the press is still dispatched normally
        // afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events the window does not consume fall through to the activity's own onTouchEvent.
        return onTouchEvent(ev);
    }

    /**
     * True when v is an EditText and the touch lies outside its box. Bounds are exclusive, so a
     * touch exactly on an edge counts as outside: a field at left 10, top 100, 200 wide and 50
     * high spans x 10 to 210 and y 100 to 150, so a touch at (5, 120) returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

}
