package com.ixvivik.qihua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.Stick.TopContactsActivity;
import com.ixvivik.qihua.collect.MyCollectActivity;
import com.ixvivik.qihua.uimore.CompanyFileCabinet;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.fragmentTab.CallPhoneFragment;
import com.ixvivik.qihua.fragmentTab.MessageListPersonFragment;
import com.ixvivik.qihua.fragmentTab.MyPhoneListFragment;
import com.ixvivik.qihua.fragmentTab.SetActivityFragment;
import com.ixvivik.qihua.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.listener.CompareNetWorkLitener;
import com.ixvivik.qihua.listener.InformationJniCallBack;
import com.ixvivik.qihua.listener.MeetStartLitener;
import com.ixvivik.qihua.listener.MessageCompanyLitener;
import com.ixvivik.qihua.listener.MyPhoneListJniListener;
import com.ixvivik.qihua.soft.AllyMeni.AllyActivity;
import com.ixvivik.qihua.soft.apply.InformMe.InformMeActivity;
import com.ixvivik.qihua.soft.apply.MyApply.MyApplyActivity;
import com.ixvivik.qihua.soft.apply.MyApproval.MyApprovalActivity;
import com.ixvivik.qihua.soft.qrcode.ScanUtil;
import com.ixvivik.qihua.utils.Constent;

import java.util.ArrayList;

/**
 * 首页: the tab host opened after login. Tabs are 0 messages, 1 contacts, 2 calls, 3 settings;
 * each fragment is added on its first visit and then shown or hidden.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener,
        MyPhoneListFragment.OnOrganizeFragmentSelectedListener, InformationJniCallBack,
        MyPhoneListJniListener, MessageCompanyLitener, MeetStartLitener, CompareNetWorkLitener {

    /** True while the home screen is in the foreground; QihuaJni refreshes the message list only then. */
    public static boolean FlagVIsi = false;

    private MessageListPersonFragment messageFragment = new MessageListPersonFragment();
    private MyPhoneListFragment myPhoneListFragment = new MyPhoneListFragment();
    private Fragment[] fragments = {messageFragment, myPhoneListFragment, new CallPhoneFragment(), new SetActivityFragment()};
    private int[] tabIds = {R.id.home_tab_message, R.id.home_tab_contacts, R.id.home_tab_call, R.id.home_tab_set};
    private int currentTabIndex = -1;
    private TextView unreadText;
    private ScanUtil scanUtil;

    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            countUnread();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        setSwipeBackEnable(false);
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(getIntent().getBooleanExtra("isNeedShowAuthPage", false));
        scanUtil = new ScanUtil(this);
        unreadText = (TextView) findViewById(R.id.home_unread);
        int[] clickIds = {R.id.home_tab_message, R.id.home_tab_contacts, R.id.home_tab_call, R.id.home_tab_set,
                R.id.home_search, R.id.home_scan, R.id.home_collect, R.id.home_file_cabinet, R.id.home_top_contacts,
                R.id.home_my_apply, R.id.home_my_approval, R.id.home_inform_me, R.id.home_ally};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        // The listener slots only the home sets; onDestroy clears them.
        mQihuaJni.informationJniCallBack = this;
        mQihuaJni.myPhoneListJniListener = this;
        mQihuaJni.messageCompanyLitener = this;
        mQihuaJni.meetStartLitener = this;
        mQihuaJni.compareNetWorkLitener = this;
        LocalBroadcastManager.getInstance(this).registerReceiver(countReceiver,
                new IntentFilter(Constent.ACTION_COUNT_MESSAGE_NUM));
        switchTab(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        SafeAuthUtil.getInstance().setIsNeedShowAuthPage(intent.getBooleanExtra("isNeedShowAuthPage", false));
        // A notification tap ("skip") lands on the messages tab under its detail screen.
        if ("skip".equals(intent.getStringExtra("from"))) {
            switchTab(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlagVIsi = true;
        ((TextView) findViewById(R.id.title_layout_title)).setText(QIhuaAPP.getInstance().getCompName());
        countUnread();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FlagVIsi = false;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(countReceiver);
        if (mQihuaJni.informationJniCallBack == this) {
            mQihuaJni.informationJniCallBack = null;
            mQihuaJni.myPhoneListJniListener = null;
            mQihuaJni.messageCompanyLitener = null;
            mQihuaJni.meetStartLitener = null;
            mQihuaJni.compareNetWorkLitener = null;
        }
        super.onDestroy();
    }

    public int getCurrentTabIndex() {
        return currentTabIndex;
    }

    public int getContactCheckedIndex() {
        return myPhoneListFragment.getCheckedIndex();
    }

    /** Reloads the conversation list, e.g. after the history sync (200044). */
    public void refreshMessageFragment() {
        messageFragment.DataRefrush();
    }

    private void switchTab(int index) {
        if (index == currentTabIndex) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentTabIndex >= 0) {
            ft.hide(fragments[currentTabIndex]);
            findViewById(tabIds[currentTabIndex]).setSelected(false);
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.home_content, fragments[index]);
        }
        ft.commitAllowingStateLoss();
        findViewById(tabIds[index]).setSelected(true);
        currentTabIndex = index;
    }

    /** The badge on the messages tab: the sum of the unread counts of all conversations. */
    private void countUnread() {
        long count = 0;
        ArrayList<Message> list = dbSevice.GetNewMessageList(QIhuaAPP.getUserAccount(this));
        if (list != null) {
            for (Message m : list) {
                count += m.MessageCont;
            }
        }
        unreadText.setText(count > 99 ? "99+" : String.valueOf(count));
        unreadText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabIds.length; i++) {
            if (v.getId() == tabIds[i]) {
                switchTab(i);
                return;
            }
        }
        switch (v.getId()) {
            case R.id.home_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.home_scan:
                scanUtil.startScan();
                break;
            case R.id.home_collect:
                startActivity(new Intent(this, MyCollectActivity.class));
                break;
            case R.id.home_file_cabinet:
                startActivity(new Intent(this, CompanyFileCabinet.class));
                break;
            case R.id.home_top_contacts:
                startActivity(new Intent(this, TopContactsActivity.class));
                break;
            case R.id.home_my_apply:
                startActivity(new Intent(this, MyApplyActivity.class));
                break;
            case R.id.home_my_approval:
                startActivity(new Intent(this, MyApprovalActivity.class));
                break;
            case R.id.home_inform_me:
                startActivity(new Intent(this, InformMeActivity.class));
                break;
            case R.id.home_ally:
                startActivity(new Intent(this, AllyActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ScanUtil.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            scanUtil.parseScanResult(data);
        }
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        // On the auto-login path MainActivity has already finished, so the home takes the result.
        if (methodid == 200002 && status == 0) {
            mQihuaJni.loginStateFinsh = 1;
            ((TextView) findViewById(R.id.title_layout_title)).setText(QIhuaAPP.getInstance().getCompName());
        }
    }

    @Override
    public void onArticleSelected(boolean selected) {
        // The contacts tab reports whether its organisation page shows; the home keeps no state for it.
    }

    /** 100203, a new message: recount the badge. */
    @Override
    public void RequstMessage() {
        countUnread();
    }

    /** 200208 (group answer), called on a worker thread. */
    @Override
    public void RequsetTeam() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshMessageFragment();
                countUnread();
            }
        });
    }

    /** 200208 for the contacts tab, whose groups page reloads each time it is shown. */
    @Override
    public void RequseNewTeam() {
    }

    /** 100004, a company notice: the service entry and the badge change. */
    @Override
    public void CallBackMessage(int iCompanyID, int nSiteCode, int nSiteType, String sMAC, String sAccount, String sTel) {
        countUnread();
    }

    /** Conference events (100401 ...): their entries in the conversation list change. */
    @Override
    public void MeetStartMessage(int width, int height, int nSiteID, int nSiteType, String sMeetTitle, String sMAC, String sTel) {
        refreshMessageFragment();
    }

    /** QihuaJni holds this slot but calls it for no event. */
    @Override
    public void NetWorkLink(int iCompanyID, int nSiteCode, int nSiteType, String sMAC, String sAccount, String sTel, boolean bConState) {
    }
}
