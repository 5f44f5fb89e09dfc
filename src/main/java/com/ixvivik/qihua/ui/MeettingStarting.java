/*
 * Runs the screen for a conference in progress. A grid shows each participant from the "data"
 * extra with a call-state label. A handler message repeats once a second to update the
 * elapsed-time label and to count ticks while the network is down. Conference events arrive in
 * HanderRecvMsg, which maps the reported number to a grid row through getArg1Index, sets that
 * row's callState and refreshes the adapter. Tapping a member opens a bottom bar that hangs up or
 * re-invites that member, and the trailing grid cell opens member selection, whose result is
 * invited in one batch. onCreate registers this activity as mQihuaJni.meetingLitener and onDestroy
 * clears it.
 */
package com.ixvivik.qihua.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ConfUserMsg;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.listener.CommonCallBack;
import com.ixvivik.qihua.listener.MeetingLitener;
import com.ixvivik.qihua.listener.StartMeetNetWorkLitener;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.util.ArrayList;
import java.util.List;

public class MeettingStarting extends BaseActivity implements View.OnClickListener,MeetingLitener,StartMeetNetWorkLitener, CommonCallBack {
    private RelativeLayout  meeting_root;
    /**
     * Participants in grid order, cast from the "data" extra. Index 0 supplies the title when no
     * theme is given and is never tappable. Each entry's callState is 1 (in conference), 2
     * (calling) or 3 (not connected), as set by HanderRecvMsg.
     */
    private ArrayList<SelectMeetingPerson> arrayList;
    private MeetingStartAdapter adapter;
    private GridView gridView;
    private TextView longTime;
    private Button btnFooter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Set once in initView. Each tick subtracts it from the current time to show how long the
     * screen has been open.
     */
    private long createTime;
    /**
     * Request code passed to showMeetingAddMemberView and matched in onActivityResult to handle
     * the members picked there.
     */
    public static final int MEETING_STARTING_RESULT = 10090;
    private static final int CONF_CHAT_RESULT = 10091;
    /**
     * Chat messages passed to the chat screen and replaced by the list it returns, so the history
     * carries over to the next opening.
     */
    private ArrayList<ConfUserMsg> confMsgs = new ArrayList<ConfUserMsg>();
    /**
     * initdata clamps this to at most the participant count.
     */
    private int num = 1;
    private String meetThemeStr;
    /**
     * Written through NetWorkLink's posted runnable and read by the tick, both on mHandler's
     * thread. While it is false, each tick adds one to noNetWorkTime.
     */
    private boolean isNetWorkLink = true;
    /**
     * Ticks counted while offline: the tick shows a toast at 10 and closes the conference at 13.
     * Nothing in this class resets it.
     */
    private int noNetWorkTime;
    private Button btnCallorHang;
    private Button btnCancel;
    private LinearLayout btnllayout;
    /**
     * Touching the root layout dismisses the member action bar and brings back the end-meeting
     * button. Returning false leaves the touch unconsumed.
     */
    private View.OnTouchListener btnlllayoutListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            btnllayout.setVisibility(View.GONE);
            btnFooter.setVisibility(View.VISIBLE);
            return false;
        }
    };
    /**
     * True when the selected member's state is 1 or 2, so the action button hangs up. False for
     * state 3, so it re-invites instead.
     */
    private boolean misCalling = false;
    /**
     * Account of the most recently tapped member, handed to btnCallorHangLisener when the action
     * button is pressed.
     */
    private String telnumber;
    private AdapterView.OnItemClickListener gridviewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0 and the trailing add-member cell never get the hang-up or redial bar.
            // The cell right after the members is taken to be the add-member cell.
            if (position < arrayList.size() && position!=0) {
                adapter.notifyDataSetChanged();
                String userTel =arrayList.get(position).Account;
                // States 1 and 2 both offer hang-up (挂断) and state 3 offers redial (重新呼叫). Any
                // other state leaves the bar hidden.
                if (arrayList.get(position).callState == 1) {
                    btnFooter.setVisibility(View.GONE);
                    btnllayout.setVisibility(View.VISIBLE);
                    btnCallorHang.setText("挂断");
                    misCalling = true;
                    telnumber = userTel;
                } else if (arrayList.get(position).callState == 2) {
                    btnFooter.setVisibility(View.GONE);
                    btnllayout.setVisibility(View.VISIBLE);
                    btnCallorHang.setText("挂断");
                    misCalling = true;
                    telnumber = userTel;
                } else if (arrayList.get(position).callState == 3) {
                    btnFooter.setVisibility(View.GONE);
                    btnllayout.setVisibility(View.VISIBLE);
                    btnCallorHang.setText("重新呼叫");
                    misCalling = false;
                    telnumber = userTel;
                }
            }
            // Matches the adapter, which draws the add cell only below position 8. For example,
            // with 3 members, tapping position 3 opens member selection, while with 8 members
            // position 8 is a hidden cell and does nothing.
            if (position == arrayList.size() && position < 8) {
                addMeetingPerson();

            }
        }
    };
    /**
     * Its confirm callback, deleteDialogListener.sureBtn, removes the given row from arrayList.
     */
    private DialogUtil mDialogUtil;
    /**
     * Avatar options: show the app icon while loading, for an empty URI and on failure, round the
     * corners with radius 10, and cache in memory and on disc.
     */
    private DisplayImageOptions holdOptions;
    private String selectedTels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as the conference screen is in the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.meeting_starting);
        // Call-state listener registered here and unregistered with LISTEN_NONE in onDestroy.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTeleListener = new TeleListener();
        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);

        // initView must run first: initdata attaches the adapter to gridView and starts the tick,
        // which reads createTime and longTime, all of them set in initView.
        initView();

        initdata();

        isEntyConf();

        //延迟1S刷新列表
        btnFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (arrayList != null && arrayList.size() > 0 && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, 1000);
        // Immediate refresh, in addition to the delayed one posted above.
        adapter.notifyDataSetChanged();
    }

    /**
     * 进入会议
     */
    private void isEntyConf() {
        // True means an existing conference is being re-entered, so the current conference is
        // redisplayed if an ID exists. Otherwise only the inviting toast is shown.
        boolean meetingEntyFlag = getIntent().getBooleanExtra("meetingEntyFlag", false);
        if (meetingEntyFlag){
            if (mQihuaJni.GetCurConfID() != null) {
                mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
            }
        }else{
            ConUtil.showToast(getApplicationContext(),"正在邀请会议室成员，请稍候...");
        }
    }

    private void initView() {
        // Read before the title is set, because the fallback title uses element 0. When no theme
        // is given, the list must be non-null and non-empty.
        arrayList = (ArrayList<SelectMeetingPerson>) getIntent().getSerializableExtra("data");
        meetThemeStr = getIntent().getStringExtra("meetTheme");
        selectedTels = getIntent().getStringExtra("selectedTels");
        createTime = System.currentTimeMillis();

        holdOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.ixvivik.qihua.R.drawable.qihua_app_icon)
                .showImageForEmptyUri(com.ixvivik.qihua.R.drawable.qihua_app_icon)
                .displayer(new RoundedBitmapDisplayer(10))
                .showImageOnFail(com.ixvivik.qihua.R.drawable.qihua_app_icon).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        findViewById(R.id.title_layout_leftRel).setVisibility(View.GONE);
        RelativeLayout PlusRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        PlusRel.setVisibility(View.VISIBLE);
        // The right title button opens the conference chat.
        PlusRel.setOnClickListener(this);
        TextView title=(TextView)findViewById(R.id.title_layout_title);
        // A missing or empty theme gives a title of the first member's name followed by 召集的会议.
        if (meetThemeStr != null && meetThemeStr.length() != 0) {
            title.setText(meetThemeStr);
        }else{
            title.setText(arrayList.get(0).name+"召集的会议");
        }
        longTime = (TextView) findViewById(R.id.txtMeetingTime);
        // Routes conference events to HanderRecvMsg. onDestroy sets it back to null.
        mQihuaJni.meetingLitener = this;
        gridView = (GridView) findViewById(R.id.gridView);
        btnFooter = (Button) findViewById(R.id.btnFooter);
        btnFooter.setText("结束会议");
        btnFooter.setOnClickListener(this);
        btnCallorHang = (Button) findViewById(R.id.btn_callOrHangup);
        btnCallorHang.setOnClickListener(btnhangorcallListener);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnllayout = (LinearLayout) findViewById(R.id.btn_llayout_meetStarBottom);
        meeting_root = (RelativeLayout) findViewById(R.id.meeting_root);
        meeting_root.setOnTouchListener(btnlllayoutListener);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnllayout.setVisibility(View.GONE);
                btnFooter.setVisibility(View.VISIBLE);
            }
        });

        mDialogUtil = new DialogUtil(this);
        mDialogUtil.setmDoialogUtilListener(new deleteDialogListener());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume, and the current conference is redisplayed, so changes made
        // while the screen was hidden are shown again.
        mQihuaJni.startMeetNetWorkLitener = this;
        if (mQihuaJni.GetCurConfID() != null) {
            mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());
        }
    }

    private void initdata() {
        adapter = new MeetingStartAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(gridviewItemClickListener);
        // Message 0 starts the tick. Each tick re-sends it after 1000 ms until the offline limit
        // is reached or onDestroy removes it.
        mHandler.sendEmptyMessage(0);

        // An empty list brings num down to 0. A null list leaves it at 1.
        if (arrayList != null && num > arrayList.size()) {
            num = arrayList.size();
        }
    }

    /**
     * 添加成员
     */
    private void addMeetingPerson() {
        // Opens member selection in mode 2 with the current list. The picked members come back to
        // onActivityResult under MEETING_STARTING_RESULT.
        showMeetingAddMemberView(this,2,MEETING_STARTING_RESULT,arrayList);
    }

    /**
     * 挂断，重新拨打电话
     */
    private void btnCallorHangLisener(boolean isCall,String tel){
        // With isCall true the member is hung up. Otherwise the numbers to redial are collected:
        // first the number type the member was last invited on (selectedType 1–4 gives Mobile,
        // Phone1, Phone2 or Phone3), then each other visible number not already listed. If the
        // account has no stored user info, the account itself is invited as the number.
        if (isCall) {//挂断
            mQihuaJni.ConfHangUp(tel);
        }else{//重新呼叫
            String confUser = "";
            List<String> tels=new ArrayList<>();
            UserInfor userInfor = dbSevice.getUserInfor(tel);
            if (userInfor !=null) {

                // Stops at the first member whose Account equals tel. A selectedType outside 1–4
                // adds nothing.
                for(SelectMeetingPerson selectMeetingPerson : arrayList){
                    if(selectMeetingPerson.Account.equals(tel)){
                        switch (selectMeetingPerson.selectedType){
                            case 1:
                                tels.add(userInfor.Mobile);
                                break;
                            case 2:
                                tels.add(userInfor.Phone1);
                                break;

                            case 3:
                                tels.add(userInfor.Phone2);
                                break;

                            case 4:
                                tels.add(userInfor.Phone3);
                                break;
                        }
                        break;
                    }
                }

                //要判断是否可见
                boolean mobilevisible = !TextUtils.isEmpty(userInfor.Mobile)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(userInfor.UserID,0)==1;
                boolean phone1visible = !TextUtils.isEmpty(userInfor.Phone1)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(userInfor.UserID,2)==1;
                boolean phone2visible = !TextUtils.isEmpty(userInfor.Phone2)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(userInfor.UserID,3)==1;
                boolean phone3visible = !TextUtils.isEmpty(userInfor.Phone3)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(userInfor.UserID,4)==1;

                // The contains checks keep the selectedType number first and drop duplicates. For
                // example, selectedType 2 with Mobile and Phone1 both visible gives [Phone1,
                // Mobile]. Visibility requires a non-empty number and PhoneVisible returning 1 for
                // type code 0, 2, 3 or 4.
                if(mobilevisible&&!tels.contains(userInfor.Mobile)) {
                    tels.add(userInfor.Mobile);
                }
                if(phone1visible&&!tels.contains(userInfor.Phone1)) {
                    tels.add(userInfor.Phone1);
                }
                if(phone2visible&&!tels.contains(userInfor.Phone2)) {
                    tels.add(userInfor.Phone2);
                }
                if(phone3visible&&!tels.contains(userInfor.Phone3)) {
                    tels.add(userInfor.Phone3);
                }


                // With exactly one number, the member is re-invited at once with no choice shown.
                if(tels.size() == 1){//只有一个联系方式
                    confUser = mQihuaJni.NewConfUser("", tel, tels.get(0));
                    mQihuaJni.InviteToConf(confUser);


                }else{//有多个联系方式
                    // The labels line up index for index with tels, so the popup position picks
                    // tels.get(position). Entry 0 is labelled as a redial of the previous number
                    // and the rest as new calls.
                    List<String> newTels = new ArrayList<>();
                    for(int i=0;i<tels.size();i++) {
                        if(i==0)
                            newTels.add("重新呼叫："+tels.get(0));
                        else
                        newTels.add("呼叫："+tels.get(i));
                    }
                    ListPopup listPopup = new ListPopup(this);
                    // Anchored to the elapsed-time label. The chosen number is invited only when
                    // the user picks an entry.
                    listPopup.show(longTime, newTels, new ListPopup.ClickItemListener() {
                        @Override
                        public void onClick(int position) {
                            String phone = tels.get(position);
                            String confUser = mQihuaJni.NewConfUser("", tel, phone);
                            mQihuaJni.InviteToConf(confUser);
                        }
                    });

                }
            }else{
                // Without stored user info, the account doubles as the number to dial.
                confUser = mQihuaJni.NewConfUser("", tel, tel);
                mQihuaJni.InviteToConf(confUser);
            }
        }
    }
    /**
     * Runs the hang-up or redial for telnumber, then closes the bar and restores the end-meeting
     * button.
     */
    private View.OnClickListener btnhangorcallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnCallorHangLisener(misCalling,telnumber);
            btnllayout.setVisibility(View.GONE);
            btnFooter.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        // Clearing the listener, removing the handler's queue (the tick and any pending
        // NetWorkLink runnables) and stopping the phone listener keep callbacks from reaching a
        // destroyed activity.
        mQihuaJni.meetingLitener = null;
        mHandler.removeCallbacksAndMessages(null);
        if (mTelephonyMgr != null && mTeleListener != null) {
            mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * Tick handler: only message 0 is handled.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:

                    // For example, a gap of 125000 ms passes 125 seconds to Utility.secToTime.
                    long gapTime = System.currentTimeMillis() - createTime;
                    String str = Utility.secToTime((int) (gapTime / 1000));
                    longTime.setText(str);
                    // With one tick per second, the toast appears after about 10 offline ticks and
                    // the conference closes at 13.
                    if (!isNetWorkLink) {
                        noNetWorkTime++;
                        if (noNetWorkTime == 10) {
                            ConUtil.showToast(MeettingStarting.this, "网络异常，请检查网络");
                        } else if (noNetWorkTime == 13) {
                            // Returning before the re-send stops the tick. The conference is
                            // closed, Constent.isMeettingStart is set and InformationActivity is
                            // opened, but this activity is not finished here.
                            mHandler.removeMessages(0);
                            mQihuaJni.CloseConf();
                            Constent.isMeettingStart = true;
                            startActivity(new Intent(MeettingStarting.this, InformationActivity.class));
                            return;
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The end-meeting button closes the conference and finishes. The title button opens chat
        // with the saved messages, whose reply comes back under CONF_CHAT_RESULT.
        switch (v.getId()) {
            case R.id.btnFooter:
                mQihuaJni.CloseConf();
                finish();
                break;
            case R.id.title_layout_rightRel://会议消息
                startActivityForResult(new Intent(this, VideoConferencingChatMessageActivity.class).putExtra("msgs", confMsgs), CONF_CHAT_RESULT);
                break;
        }
    }

    /**
     * Linear scan by Account, used to skip picked members who are already in the grid.
     */
    private boolean isPersonInMeeting(String account) {
        boolean isin=false;
        for(SelectMeetingPerson person:arrayList){
                if(person.Account.equals(account)){
                    isin =true;
                    break;
                }
        }
        return isin;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Other results leave the grid and messages unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == MEETING_STARTING_RESULT) {//添加成员
                ArrayList<SelectMeetingPerson> aList = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
                ArrayList<SelectMeetingPerson> aList2 = new ArrayList<>();
                String tels = "";
                String tel = "";

                // Only new members are kept in aList2. For a company colleague (isincompany 0),
                // user info is loaded if missing, and the first visible number in the order
                // Mobile, Phone1, Phone2, Phone3 is chosen. Its selectedType is recorded as 1–4 so
                // that a later redial offers that number first. For others, the account is the
                // number. NewConfUser appends each member to the accumulated tels string.
                for(SelectMeetingPerson person:aList){
                    if(isPersonInMeeting(person.Account))
                        continue;

                    aList2.add(person);
                    if(person.isincompany==0){//选择公司同事

                        if(person.userInfor==null){
                            person.userInfor=dbSevice.getUserInfor(person.Account);
                        }

                        boolean mobilevisible = !TextUtils.isEmpty(person.userInfor.Mobile)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(person.userInfor.UserID,0)==1;
                        boolean phone1visible = !TextUtils.isEmpty(person.userInfor.Phone1)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(person.userInfor.UserID,2)==1;
                        boolean phone2visible = !TextUtils.isEmpty(person.userInfor.Phone2)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(person.userInfor.UserID,3)==1;
                        boolean phone3visible = !TextUtils.isEmpty(person.userInfor.Phone3)&&QIhuaAPP.getInstance().getQIhuaJni().PhoneVisible(person.userInfor.UserID,4)==1;

                        if(mobilevisible){
                            tel = person.userInfor.Mobile;
                            person.selectedType=1;
                        }else  if(phone1visible){
                            tel=person.userInfor.Phone1;
                            person.selectedType=2;
                        }else  if(phone2visible){
                            tel=person.userInfor.Phone2;
                            person.selectedType=3;
                        }else  if(phone3visible){
                            tel=person.userInfor.Phone3;
                            person.selectedType=4;
                        }
                    }else{//选择其他公司同事
                        tel = person.Account;
                    }
                    tels=mQihuaJni.NewConfUser(tels,person.Account,tel);
                }

                // Only when at least one member string was built are all new members invited in
                // one call and added to the grid. If every picked member was already present,
                // nothing is invited.
                if (tels.length() > 0) {
                    mQihuaJni.InviteToConf(""+tels);
                    arrayList.addAll(aList2);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();

            } else if (requestCode == CONF_CHAT_RESULT) {//会议消息，下次打开时带上
                // Replaces the saved messages with the chat screen's list so they are passed back
                // next time.
                confMsgs = (ArrayList<ConfUserMsg>) data.getSerializableExtra("msgs");
            }
        }
    }
    /**
     * Grid adapter: positions below arrayList.size() are members, and the one extra position is
     * the add-member cell.
     */
    public class MeetingStartAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One extra cell beyond the members for adding someone.
            return arrayList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Valid only for member positions, since the extra cell has no list entry.
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(MeettingStarting.this).inflate(R.layout.meeting_start_adapter, null);
                viewHold = new ViewHold();
                viewHold.imgHead=(ImageView)convertView.findViewById(R.id.meeting_start_adapter_imgHead);
                viewHold.meetState=(TextView)convertView.findViewById(R.id.meeting_start_adapter_stateTv);
                viewHold.txtName = (TextView) convertView.findViewById(R.id.meeting_start_adapter_txtName);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            // Visibility is reset on every call because recycled views may have been hidden for
            // the trailing cell.
            viewHold.txtName.setVisibility(View.VISIBLE);
            viewHold.meetState.setVisibility(View.VISIBLE);
            viewHold.imgHead.setVisibility(View.VISIBLE);
            // For company colleagues, the avatar URL is the server prefix from
            // QIhuaAPP.getSeverUrl joined with user_icon, and the name comes from the stored user.
            // Other people get the default icon and their listed name.
            if (position < arrayList.size()) {
                if(arrayList.get(position).isincompany==0){//选择公同同事
                    UserInfor user=dbSevice.getUserInfor(arrayList.get(position).Account);
                    if(user!=null){
                        imageLoader.displayImage(QIhuaAPP.getSeverUrl(user.user_icon)+user.user_icon, viewHold.imgHead, holdOptions);
                        viewHold.txtName.setText(user.Name);
                        viewHold.account=user.Account;
                    }

                }else{//非公司同事
                    viewHold.imgHead.setImageResource(R.drawable.moren_icon);
                    viewHold.txtName.setText(arrayList.get(position).name);
                    viewHold.account=arrayList.get(position).Account;
                }
                // States 1, 2 and 3 replace the text with blank, 呼叫中 and 未接通. Any other value
                // stays shown as its number.
                viewHold.meetState.setText(arrayList.get(position).callState +"");
                if (arrayList.get(position).callState == 1) {
                    viewHold.meetState.setText("");
                } else if (arrayList.get(position).callState == 2) {
                    viewHold.meetState.setText("呼叫中");
                } else if (arrayList.get(position).callState == 3) {
                    viewHold.meetState.setText("未接通");
                }
            } else if (position < 8) {
                viewHold.txtName.setText("添加成员");
                viewHold.meetState.setText("");
                viewHold.imgHead.setImageResource(R.drawable.group_add_member);

            } else if (position > arrayList.size() - 1) {
                viewHold.txtName.setVisibility(View.GONE);
                viewHold.meetState.setVisibility(View.GONE);
                viewHold.imgHead.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds a cell's child views in the row's tag so that recycled rows skip findViewById.
         */
        public class ViewHold {
            public TextView txtName;
            public ImageView imgHead;
            public String account;
            public TextView meetState;
        }
    }

    @Override
    public String GetNameAccont() {
        return "";
    }

    private AlertDialog alertDialog;
TelephonyManager mTelephonyMgr;
    private TeleListener mTeleListener;
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://无任何状态
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听状态
                    break;
            }
        }
    }

    /**
     * show() is called before the window is sized and given content, so the custom layout replaces
     * the dialog's default view. Clearing FLAG_ALT_FOCUSABLE_IM lets the window interact with the
     * input method.
     */
    public void showDialog() {
        alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setCancelable(true);//设置点击其他地方是否可以取消显示
        alertDialog.show();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View comment_view = inflater.inflate(R.layout.set_fram_dialog_item, null, false);
        Window window = alertDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        window.setContentView(comment_view);
        TextView content = (TextView) comment_view.findViewById(R.id.set_fram_dialog_item_content);
        content.setText("正在邀请会议室成员，请稍候...");
    }

    @Override
    public void NetWorkLink(int methodid, int status, int dialogid, String arg1, String arg2, final String arg3, final boolean isNetWorkLink) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isNetWorkLink) {
                    MeettingStarting.this.isNetWorkLink = true;
                } else {
                    MeettingStarting.this.isNetWorkLink = false;
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回键
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Returns the first row whose Account equals tel. For a company colleague, it also matches if
     * tel equals the stored Mobile or Phone1. Phone2 and Phone3 are not compared. Returns -1 when
     * no row matches; for example, a Phone1 number reported for member 2 gives 2.
     */
    public int getArg1Index(String tel) {
        int index =  -1;
        for(int i=0;i<arrayList.size();i++) {
            String account=arrayList.get(i).Account;
            if(account.equals(tel)) {
                index=i;
                break;
            }
            
            if(arrayList.get(i).isincompany==0){
                UserInfor user = dbSevice.getUserInfor(account);
                if (user!=null && (tel.equals(user.Mobile) || tel.equals(user.Phone1))){
                    index=i;
                    break;
                }
            }
        }
        return index;
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        // The base class handles the event first. For 100408 the conference is closed and, when
        // CloseConf returns 0, the confirmation screen opens; this screen finishes either way. The
        // other events set the matched row's callState and redraw.
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        switch (methodid) {
            case 100408:
                int flag = mQihuaJni.CloseConf();
                if (flag == 0) {
                    Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case 100420:
                int index;
                index=getArg1Index(arg1);
                if (index != -1 && index < arrayList.size()) {
                    // "calling" gives 2 and "enterconf" gives 1. Any other arg2 marks the member
                    // as not connected (3).
                    if (arg2.equals("calling")) {
                        arrayList.get(index).callState = 2;
                    }else if(arg2.equals("enterconf")){
                        arrayList.get(index).callState = 1;
                    }
                    else {
                        arrayList.get(index).callState = 3;
                    }
                }
                adapter.notifyDataSetChanged();
                break;

            case 200302:
                // Status 0 redisplays the current conference. Any other status marks the reported
                // member as not connected.
                if (status == 0) {
                    mQihuaJni.DisplayConf(mQihuaJni.GetCurConfID());

                } else {
                    index = getArg1Index(arg1);
                    if (index != -1 && index < arrayList.size()) {
                        arrayList.get(index).callState = 3;
                    }
                    adapter.notifyDataSetChanged();
                }
                break;

            case 200310:
                index = getArg1Index(arg1);
                if (index != -1 && index < arrayList.size()) {
                    arrayList.get(index).callState = 2;
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Confirming removes the row at the given position and redraws. Cancelling does nothing.
     */
    class deleteDialogListener implements DialogUtil.DoialogUtilListener {

        @Override
        public void sureBtn(int position) {
            arrayList.remove(position);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void cancelBtn(int position) {

        }

    }

}
