/*
 * Lets the user pick one contact to receive a forwarded message, either from a department list
 * loaded in the background or from a name search that replaces that list while the search box
 * holds text. Both lists send the intent's message through one ForwardMsgHelper, and only for
 * users whose PhoneVisible check returns 1. When the helper reports a send through callback, the
 * activity returns result code 101 and closes, which ForwardMsgActivity takes as its signal to
 * close as well. A press outside the focused text field hides the soft keyboard.
 */
package com.ixvivik.qihua.ui;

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
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ForwardChoseContactAdapter;
import com.ixvivik.qihua.adapter.ForwardSearchAdapter;
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class ForwardChoseContactActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback {

    private TextView title;                    // 标题
    private RelativeLayout backLayout;           // 返回层
    //搜索
    private ClearEditText searchEdit;  //搜索框
    //联系人列表
    private ListView contactListView;
    private ListView searchListView;

    /**
     * Backing list for searchAdapter; it is only changed on the UI thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<UserInfor> userInfoList = new ArrayList<UserInfor>();

    private Message forwardMsg;                                //转发消息对象

    private ForwardChoseContactAdapter adapter;
    private ForwardSearchAdapter searchAdapter;
    private ForwardMsgHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_contact);
        forwardMsg = (Message) getIntent().getSerializableExtra("message");
        helper = new ForwardMsgHelper(this, mQihuaJni);
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);

        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);

        title.setText("发送到");
        backLayout.setOnClickListener(this);

        searchEdit.addTextChangedListener(textWatcher);

        adapter = new ForwardChoseContactAdapter(this, dbSevice);
        contactListView.setAdapter(adapter);
        adapter.setUserItemClickListener(new ForwardChoseContactAdapter.UserItemClickListener() {
            @Override
            public void clickUserItem(UserInfor userInfor) {
                // A result of 1 allows sending; any other value shows a toast saying the user's
                // contact details are private, and nothing is sent.
                int visible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
                if(visible==1){
                    helper.sendMsg(userInfor.Account, forwardMsg, userInfor.Name, ForwardChoseContactActivity.this);
                }else {
                    Toast.makeText(ForwardChoseContactActivity.this, userInfor.Name + "的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
                }
            }
        });

        searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(i);
                int visible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
                if(visible==1){
                    helper.sendMsg(userInfor.Account, forwardMsg, userInfor.Name, ForwardChoseContactActivity.this);
                }else {
                    Toast.makeText(ForwardChoseContactActivity.this, userInfor.Name + "的联系方式保密，不能转发", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // The dialog stays up until the runnable posted back through mHandler dismisses it.
        showLoadingDialog("请稍后...");
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Department> parrentD = dbSevice.getAllParrentDepartment();
                Department dept = new Department();
                // The root is labelled with the company display name, and falls back to the
                // company name when the display name is blank after trimming.
                if (mQihuaJni.GetCompDiaplay().trim().equals("")
                        || mQihuaJni.GetCompDiaplay().trim().length() == 0) {
                    dept.Deptname = mQihuaJni.GetCompName();
                } else {
                    dept.Deptname = mQihuaJni.GetCompDiaplay();
                }
                // The root gets the company ID and parent 0, and every top-level department is
                // re-parented under it in memory only.
                dept.DeptID = mQihuaJni.GetCompID();
                dept.ParentID = 0;
                ArrayList<Department> childDept = new ArrayList<Department>();
                for (Department d : parrentD) {
                    d.ParentID = dept.DeptID;
                    d.parrentDept = dept;
                    childDept.add(d);
                }
                dept.childDepts = childDept;
                // The list handed to the adapter starts with the company root, followed by the
                // same top-level departments that also form its childDepts; for example, two
                // departments A and B give [root, A, B] with root.childDepts [A, B].
                parrentD.add(0, dept);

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

    /**
     * Each change to non-empty text shows the search list and starts a new thread that queries
     * matching users. Empty text brings back the department list and empties the results at once.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String searchContent = searchEdit.getText().toString();
            if (!TextUtils.isEmpty(searchContent)) {
                contactListView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is copied into a fresh list off the UI thread, so the
                        // runnable below works on its own data.
                        final ArrayList<UserInfor> result = new ArrayList<UserInfor>(dbSevice.getFIndUserInfor(searchContent));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops stale results: typing a then ab starts two searches, and
                                // if the search for a finishes after the box reads ab, a differs
                                // from ab and its rows are thrown away.
                                if (!searchContent.equals(searchEdit.getText().toString())) {
                                    return;
                                }
                                userInfoList.clear();
                                userInfoList.addAll(result);
                                searchAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            } else {
                contactListView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
                userInfoList.clear();
                searchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a press decides whether to hide the keyboard; the press then goes through normal
        // dispatch, so the touched view still receives it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // Other actions go to the window's view hierarchy first, and reach onTouchEvent only if
        // nothing there consumed them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds test is strict, so a touch on the exact edge counts as outside. For
            // example, a field at (20, 100) sized 300 by 50 keeps the keyboard for a touch at
            // (100, 120) and hides it for one at (100, 200).
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public void callback(String account, Message msg) {
        // 101 equals ForwardMsgActivity.FORWARD_RESULT_CODE, so the screen that started this
        // picker closes too.
        setResult(101);
        finish();
    }
}
