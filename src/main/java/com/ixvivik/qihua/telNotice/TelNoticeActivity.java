/*
 * Hosts two pages of tel notices in a ViewPager: received at index 0 and sent at index 1. Each
 * page is a TelNoticeFragment told its side by the "type" argument. Tab clicks, swipes and a
 * "fromValue" of 100 in a new intent move the pager, and setSelect then updates the tab highlight,
 * clears the search box and resets the other page's list. A resend goes to the native layer, and
 * its result returns in HanderRecvMsg as method 200601, matched by the id the resend call
 * returned.
 */
package com.ixvivik.qihua.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class TelNoticeActivity extends BaseActivity implements View.OnClickListener,ChatMessageListener{
    private RelativeLayout back;
    private ImageView add;
    private ClearEditText search;
    private TextView received;
    private TextView sent;
    private ViewPager pager;

    /**
     * Page order in the pager: received first, sent second. The search watcher indexes this list
     * by the current page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TelNoticeFragment sentFragment = new TelNoticeFragment();
    private TelNoticeFragment receivedFragment = new TelNoticeFragment();
    /**
     * The id returned by the last RepeatSendTelNotify call; a 200601 result is acted on only when
     * its dialogid equals this value.
     */
    private int resendId = 0;
    private TelNotice resendTelNotice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_notice);
        sethideInputOnTouchOutside(true);
        // Set here and again in onResume, and cleared in onDestroy, so native callbacks reach this
        // activity while it exists.
        mQihuaJni.chatMessageListener = this;
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int fromValue = intent.getIntExtra("fromValue",0);
        if (fromValue == 100) {
            // setCurrentItem on the page already shown does not fire onPageSelected, so setSelect
            // is called directly to clear the search and reset the received list.
            if(pager.getCurrentItem() == 1){
                setSelect(1,false);
            }else{
                pager.setCurrentItem(1,false);
            }
        }
    }

    private void initView(){
        back = (RelativeLayout)findViewById(R.id.phone_notice_back);
        add = (ImageView)findViewById(R.id.phone_notice_add);
        search = (ClearEditText)findViewById(R.id.phone_notice_search);
        received = (TextView)findViewById(R.id.phone_notice_received);
        sent = (TextView)findViewById(R.id.phone_notice_sent);
        pager = (ViewPager)findViewById(R.id.phone_notice_pager);

        back.setOnClickListener(this);
        add.setOnClickListener(this);
        received.setOnClickListener(this);
        sent.setOnClickListener(this);

        setPager();
        search.addTextChangedListener(textWatcher);
        // only users allowed to create tel notices see the add button
        if(mQihuaJni.AuthServiceCreate(9) == 0){
            add.setVisibility(View.GONE);
        }else{
            add.setVisibility(View.VISIBLE);
        }
    }

    private void setPager(){
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 1);
        sentFragment.setArguments(bundle2);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 0);
        receivedFragment.setArguments(bundle);
        fragments.clear();
        fragments.add(receivedFragment);
        fragments.add(sentFragment);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(), fragments);

        // With only two pages, a limit of 3 keeps both fragments in memory whichever one is shown.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                setSelect(arg0,false);
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // little is true, so only the highlight changes during setup; the search box and lists are
        // not touched.
        setSelect(0,true);
    }

    private void setSelect(int arg0,boolean little){
        received.setSelected(arg0 == 0);
        sent.setSelected(arg0 == 1);
        if(!little){
            // If the box held text, clearing it runs textWatcher, which resets the current page's
            // list.
            search.setText("");
            // Whichever page is now shown, the other page's list is reset, so a filter left on it
            // is gone on return.
            if(arg0 == 0){
                sentFragment.resetList();
            }else{
                receivedFragment.resetList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.phone_notice_back:
                finish();
                break;
            case R.id.phone_notice_add:
                startActivity(new Intent(this, AddTelNoticeActivity.class));
                // resendId goes back to 0, so a late result for an earlier resend no longer
                // matches it.
                resendId = 0;
                break;
            case R.id.phone_notice_received:
                pager.setCurrentItem(0,false);
                break;
            case R.id.phone_notice_sent:
                pager.setCurrentItem(1,false);
                break;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
            String content = search.getText().toString();
            // Search applies only to the page currently shown. An empty box restores that page's
            // list and hides the keyboard.
            if(!TextUtils.isEmpty(content))
            {
                ((TelNoticeFragment)fragments.get(pager.getCurrentItem())).searchData(content);
            }
            else
            {
                ((TelNoticeFragment)fragments.get(pager.getCurrentItem())).resetList();
                InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void reSendNotice(TelNotice telNotice){

        // With no connection only a toast is shown, and nothing is sent.
        if(!ConUtil.isConn(TelNoticeActivity.this)){
            showToast("网络连接失败");
        }else{
            showLoadingDialog("正在发送...");
            resendTelNotice = telNotice;
            // HanderRecvMsg compares this returned id against dialogid to recognise this resend's
            // result.
            resendId  = mQihuaJni.RepeatSendTelNotify(telNotice.ID);
            MLog.i("tag", "resendId:"+resendId);
        }
    }

    public void deleteNotice(TelNotice telNotice, int type){
       // The record leaves the database first. Type 1 then removes it from the sent page and type
       // 0 from the received page; any other type touches only the database.
       dbSevice.deleteTelNotice(telNotice.ID);
        if(type == 1){
            sentFragment.deleteNotice(telNotice);
        }else if(type == 0){
            receivedFragment.deleteNotice(telNotice);
        }
    }


    @Override
    public void HanderRecvMsg(final int methodid, int status, final int dialogid, String arg1, String arg2,String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2,arg3);
        switch (methodid){
            // result of sending a tel notice
            case 200601:
                // Results for other sends are skipped, so the loading dialog stays up until the
                // matching result arrives.
                if(dialogid == resendId){
                    dismissDialog();
                    if(status == 0){
                        if(dialogid == resendId && resendTelNotice != null){
                            // On success the notice that was resent is deleted locally, and the
                            // sent page's resetList is called.
                            dbSevice.deleteTelNotice(resendTelNotice.ID);
                        }
                        showToast("发送成功");
                        sentFragment.resetList();
                    }else{
                        showToast("发送失败");
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mQihuaJni.chatMessageListener = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the native layer no longer calls into this destroyed activity.
        mQihuaJni.chatMessageListener = null;
    }

    @Override
    public void sendMessageFileProgress(int msgId, int proess) {

    }

    @Override
    public void SendFailStatuas(int FailStatuas, int statuasId) {

    }

    @Override
    public void AddMessage(int msgId) {

    }

    @Override
    public void GetMessageFileProgress(int FileSize, int nProgress) {
        // Progress is passed only to fragments currently added to the activity, and to both when
        // both are added.
        if(receivedFragment.isAdded()){
            receivedFragment.updateProgress(FileSize, nProgress);
        }
        if(sentFragment.isAdded()){
            sentFragment.updateProgress(FileSize, nProgress);
        }
    }

    @Override
    public void SendAddTeam(int methodid, int status, int dialogid, String arg1, String arg2,String arg3){

    }
}
