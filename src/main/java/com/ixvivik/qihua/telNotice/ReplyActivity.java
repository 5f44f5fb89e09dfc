/*
 * Lists the replies to one tel notice and sends new ones. The notice id comes from the "id" extra.
 * initData loads the stored replies on a worker thread and swaps them into replys on the UI
 * thread. sendReply passes the text to the native layer, and the outcome returns through
 * HanderRecvMsg as method 200606. A success adds a local copy of the reply at the top of the list,
 * and a failure puts the text back into the input.
 */
package com.ixvivik.qihua.telNotice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNoticeReply;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ReplyActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout titleleft;
    private TextView titlecontext;

    private DragListView listView;
    private EditText replyContent;
    private TextView replySend;
    /**
     * Shared with ReplyAdapter and changed in place, so each update here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TelNoticeReply> replys = new ArrayList<TelNoticeReply>();
    private ReplyAdapter adapter;
    private int msgID;

    /**
     * Gives the local time stamp to a reply added after a successful send.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_reply);
        initView();
        initData();
    }

    private void initView(){
        titleleft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
        titlecontext = (TextView)findViewById(R.id.title_layout_title);
        titlecontext.setText("回复");
        titleleft.setOnClickListener(this);

        listView = (DragListView)findViewById(R.id.reply_list);
        replyContent = (EditText)findViewById(R.id.reply_content);
        replySend = (TextView)findViewById(R.id.reply_send);
        replySend.setOnClickListener(this);

        adapter = new ReplyAdapter(replys, mQihuaJni.GetUserAccount(), dbSevice);
        listView.setAdapter(adapter);
    }

    private void initData(){
        // Without an "id" extra the notice id is 0.
        msgID = getIntent().getIntExtra("id", 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TelNoticeReply> temps = dbSevice.getReplyByTelNoticeID(msgID);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing before adding makes each load replace the list rather than
                        // append to it.
                        replys.clear();
                        replys.addAll(temps);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reply_send:
                sendReply();
                break;
            case R.id.title_layout_leftRel:
                finish();
                break;
        }
    }

    private void sendReply(){
        String content = replyContent.getText().toString();
        // Empty text is ignored: nothing is sent and the input is left as it is.
        if(!TextUtils.isEmpty(content)){
            // The reply is not added to the list here; that waits for the 200606 result.
            mQihuaJni.SendTelNotifyReply(msgID, 0, content);
            replyContent.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(replyContent.getWindowToken(), 0);
        }
    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("tag","methodid:"+methodid+"  status:"+status+" --dialogid:"+dialogid);

        switch (methodid) {
            // result of sending a reply
            case 200606:
                if(status == 0){

                    TelNoticeReply reply = new TelNoticeReply();
                    reply.userInfor = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
                    reply.CreateTime = sdf.format(new Date(System.currentTimeMillis()));
                    reply.SendContent = arg1;
                    // Inserted at index 0 and scrolled to, so the newest reply appears first. The
                    // shown content is arg1 from the result, not the text that was typed.
                    replys.add(0, reply);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(0);
                }else {
                    // On failure arg1 is written back into the input so the user can send it
                    // again.
                    replyContent.setText(arg1);
                }
                break;
        }
    }
}
