/*
 * Entry screen for forwarding one message. It lists recent conversations under a header whose two
 * rows open the contact and group pickers, and a search box swaps that list for matching users. A
 * tap on a conversation, a tap on a search hit, or a send made inside a picker each go through
 * ForwardMsgHelper with the message from the intent. Pickers are started for result with code 100
 * and return 101 after sending, which closes this screen; a direct send closes it through callback
 * after telling an open ChatMessageAcivity the target account.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.ixvivik.qihua.adapter.ForwardSearchAdapter;
import com.ixvivik.qihua.adapter.MessageNewContactAdapter;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ForwardMsgHelper;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class ForwardMsgActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback {
    /**
     * Used for both pickers, so onActivityResult treats their results alike.
     */
    public static final int FORWARD_REQUEST_CODE = 100;        //请求码
    /**
     * The pickers set this value as the literal 101 in their own callbacks.
     */
    public static final int FORWARD_RESULT_CODE = 101;         // 结果码

    private TextView title;                    // 标题
    private RelativeLayout backLayout;           // 返回层
    //搜索
    private ClearEditText searchEdit;  //搜索框
    //联系人列表
    private ListView contactListView;
    private ListView searchListView;
    //最近联系人列表
    private ArrayList<Message> messageList = new ArrayList<Message>();
    /**
     * Search results backing searchAdapter; changed only on the UI thread.
     */
    private ArrayList<UserInfor> userInfoList = new ArrayList<UserInfor>();

    private Message forwardMsg;                                //转发消息对象

    private MessageNewContactAdapter adapter;
    private ForwardSearchAdapter searchAdapter;

    private View headView;
    private RelativeLayout selectContact, selectGroup;
    private ForwardMsgHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_msg);
        forwardMsg = (Message) getIntent().getSerializableExtra("message");
        helper = new ForwardMsgHelper(this, mQihuaJni);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);

        searchEdit = (ClearEditText) findViewById(R.id.searchEdit);
        contactListView = (ListView) findViewById(R.id.contactListView);
        searchListView = (ListView) findViewById(R.id.searchlistview);


        // Inflated without a parent and added as a list header in initListView, so its two rows
        // scroll with the conversations.
        headView = LayoutInflater.from(this).inflate(R.layout.forward_list_head, null, false);
        selectContact = (RelativeLayout) headView.findViewById(R.id.select_contact);
        selectGroup = (RelativeLayout) headView.findViewById(R.id.select_group);


        title.setText("发送到");
        backLayout.setOnClickListener(this);
        selectContact.setOnClickListener(this);
        selectGroup.setOnClickListener(this);

        searchEdit.addTextChangedListener(textWatcher);

        initListView();
    }

    private void initListView() {
        // Replaces the empty initial list; it is loaded on the UI thread during onCreate.
        messageList = dbSevice.getMessageNewContact();
        adapter = new MessageNewContactAdapter(this, messageList, dbSevice, mQihuaJni);
        // Added before setAdapter, which older Android releases require. Passing false makes the
        // header non-selectable, so taps on it reach only the two row listeners.
        contactListView.addHeaderView(headView, null, false);
        contactListView.setAdapter(adapter);
        searchAdapter = new ForwardSearchAdapter(this, userInfoList, dbSevice);
        searchListView.setAdapter(searchAdapter);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header, so the adapter index is one less: the first
                // conversation sits at position 1 and is adapter item 0.
                Message msg = (Message) adapter.getItem(i - 1);
                String name = "";
                // totype 0 takes name and account from msg.userInfor. Otherwise the name comes
                // from the native layer by group account, and the account comes from msg.chatGroup
                // when totype is 1.
                if (msg.totype == 0) {
                    name = msg.userInfor.Name;
                } else
                    name = mQihuaJni.GetGroupName(msg.chatGroup.GroupAccount);
                String account = "";
                if (msg.totype == 0)
                    account = msg.userInfor.Account;
                else if (msg.totype == 1)
                    account = msg.chatGroup.GroupAccount;

                helper.sendMsg(account, forwardMsg, name, ForwardMsgActivity.this);

            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                UserInfor userInfor = (UserInfor) searchAdapter.getItem(i);
                // Here only 0 blocks the send, whereas the contact picker sends only on 1.
                int visible = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
                if (visible == 0) {
                    Toast.makeText(ForwardMsgActivity.this, userInfor.Name + "的联系方式保密，不能转发。", Toast.LENGTH_SHORT).show();
                } else {
                    helper.sendMsg(userInfor.Account, forwardMsg, userInfor.Name, ForwardMsgActivity.this);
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
            case R.id.select_contact: {
                Intent intent = new Intent(this, ForwardChoseContactActivity.class);
                intent.putExtra("message", forwardMsg);
                // The message travels to the picker as an intent extra, and the picker does the
                // send itself.
                startActivityForResult(intent, FORWARD_REQUEST_CODE);
                break;
            }
            case R.id.select_group: {
                Intent intentGroup = new Intent(this, ForwardChoseGroupActivity.class);
                intentGroup.putExtra("message", forwardMsg);
                startActivityForResult(intentGroup, FORWARD_REQUEST_CODE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed send inside a picker returns 101; leaving a picker with back gives
        // another code, so this screen stays open.
        if (requestCode == FORWARD_REQUEST_CODE) {
            if (resultCode == FORWARD_RESULT_CODE) {
                finish();
            }
        }
    }

    /**
     * Non-empty text swaps in the search list and starts a new thread per keystroke that searches;
     * userInfoList is refilled on the UI thread, and only while the text is still the one searched.
     * Empty text restores the conversation list and empties the results at once.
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
                        // Copied off the UI thread into a fresh list, so the runnable works on its
                        // own result.
                        final ArrayList<UserInfor> result = new ArrayList<UserInfor>(dbSevice.getFIndUserInfor(searchContent));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, typing x then xy starts two searches; if the x
                                // search returns after the box reads xy, its rows are dropped and
                                // only the xy result fills the list.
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
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A press outside the focused text field hides the keyboard before the press is dispatched
        // as usual, so the touched view still receives it.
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
        // Non-press events skip the keyboard check: the window's views get them first, and
        // onTouchEvent runs only if none consumed them.
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when an EditText has focus and the touch lies strictly outside its
        // window bounds. A touch on the edge counts as outside, and a null or non-EditText focus
        // returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // Window coordinates of the field's top-left corner; for example, (20, 100) with size
            // 300 by 50 gives right 320 and bottom 150, so a touch at (100, 200) hides the
            // keyboard.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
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
        // Looks up a running ChatMessageAcivity through ScreenManager; when none is found, the
        // screen still closes without notifying anyone.
        ChatMessageAcivity activity = (ChatMessageAcivity) ScreenManager.getScreenManager().getActivity(ChatMessageAcivity.class);
        if (activity != null) {
            activity.addForwardMsg(account);
        }
        // No result code is set here, unlike in the pickers.
        finish();
    }
}
