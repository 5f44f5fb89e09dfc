/*
 * Lets the user pick a group chat as the target of a forwarded message. Groups are read from the
 * database on a background thread and copied into messages on the UI thread. A tap sends the
 * intent's message to that group through ForwardMsgHelper, and the helper's callback closes the
 * screen with result code 101.
 */
package com.ixvivik.qihua.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.PersonChatGroupAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.utils.ForwardMsgHelper;

import java.util.ArrayList;

public class ForwardChoseGroupActivity extends BaseActivity implements View.OnClickListener, ForwardMsgHelper.ForwardMsgCallback {

    private TextView title;                   // 标题
    private RelativeLayout backLayout;        // 返回层

    private ListView listView;                // 群聊列表

    /**
     * Filled only on the UI thread and cleared before each refill; it is never reassigned.
     */
    private ArrayList<ChatGroup> messages = new ArrayList<>();
    private PersonChatGroupAdapter adapter;

    private Message forwardMsg;                                //转发消息对象
    private ForwardMsgHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_chose_group);
        forwardMsg = (Message) getIntent().getSerializableExtra("message");
        helper = new ForwardMsgHelper(this, mQihuaJni);
        initView();
        getChatGroup();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_layout_title);
        backLayout = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        listView = (ListView) findViewById(R.id.listview);

        title.setText("发送到");
        backLayout.setOnClickListener(this);

        adapter = new PersonChatGroupAdapter(messages,mQihuaJni);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // No header is added, so the tap position indexes messages directly.
                ChatGroup group = messages.get(i);
                // The name given to the helper comes from the native layer by group account, not
                // from the row object.
                String name = mQihuaJni.GetGroupName(group.GroupAccount);
                String account = group.GroupAccount;
                helper.sendMsg(account, forwardMsg, name, ForwardChoseGroupActivity.this);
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

    private void getChatGroup() {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<ChatGroup> tempList = dbSevice.GetAllChatGroup();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Because the list is cleared first, a null result from the database
                        // leaves an empty list rather than old rows.
                        messages.clear();
                        if(tempList != null)
                            messages.addAll(tempList);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    @Override
    public void callback(String account, Message msg) {
        // Same value as ForwardMsgActivity.FORWARD_RESULT_CODE, which makes that screen close
        // after a send.
        setResult(101);
        finish();
    }
}
