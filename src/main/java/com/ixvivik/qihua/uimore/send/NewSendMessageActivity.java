/*
 * Builds the compose screen for a notice, an announcement or an activity notice. init reads the
 * launch extras to choose noticeType and any notice being resent. configView then shows the fields
 * for that type, restoreNotice fills them from the notice, and setReceivedUser loads the
 * recipients on a worker thread. Images, a voice recording, one attachment and the recipient list
 * come from child activities and are merged back in onActivityResult. Both send and back first
 * copy the widgets into sendNotice through setNotice; NoticeManager.isSendorSave records which was
 * started, and HanderRecvMsg reads it to word its toast before leaving.
 */
package com.ixvivik.qihua.uimore.send;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.photo.ImageChooserActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.FileChooserManageActivity;
import com.ixvivik.qihua.uimore.MessageofMoreActivity;
import com.ixvivik.qihua.uimore.NoticeActivity;
import com.ixvivik.qihua.uimore.SendViewPagerActivity;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every widget registered in setListener and initView, and as the
 * checked-change listener of the three switches.
 */
public class NewSendMessageActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout titleleft;
    private RelativeLayout titleright;
    private RelativeLayout set_fsgw;
    private RelativeLayout set_xyqr;
    private RelativeLayout set_yxhf;
    private RelativeLayout titleText_boxbtn;
    private RelativeLayout answerParent;
    private RelativeLayout startParent;
    private RelativeLayout stopParent;

    private SwitchButton set_layout_yxhfBtn;
    private SwitchButton set_layout_xyqrBtn;
    private SwitchButton set_layout_yxdzBtn;

    private ImageView photoPop;
    private ImageView voice;
    private ImageView sanjiao;
    private ImageView imageView_close;
    private ImageView addAttachmentImg;
    private ImageView attachment_close;
    private ImageView attachment_icon;
    private ImageView record_image_img;

    private RelativeLayout attachment_file;
    private RelativeLayout record_ll;
    private LinearLayout record_image;

    private TextView titlecontext;
    private TextView selectcomtact_layout_hlist;
    private TextView tv_content;
    private TextView tv_time;
    private TextView startTime;
    private TextView stopTime;
    private TextView answerTime;
    private TextView answerTv;

    private TextView addressTV;

    private TextView titleTV;
    private TextView contentTv;

    private GridView gView;
    private ClearEditText edit_tongzhi;
    private EditText edit_content;
    private EditText addressEdt;
    private LinearLayout addressParent;

    private TextView attachment_name;
    private TextView attachment_size;

    private RecordView recordView;
    private PopupWindow mPopupwinow = null;

    private String chooseimgitem;
    private SendInfromGVImgAdapter sGvImgAdapter;
    /**
     * Cached switch states, written by onCheckedChanged and setDefaultCheckBtnValue. setNotice
     * takes the notice's confirm, reply and like flags from these, so they must track the
     * switches.
     */
    private boolean xyqrBtnValue = false;
    private boolean yxhfBtnValue = false;
    private boolean yxdzBtnValue = false;

    public UserInfor myuserInfor;
    /**
     * Launch source from the "fromtype" extra. The value 3 makes setReceivedUser start from a
     * blank notice, and the value is also passed to NoticeManager.getRecvUsers.
     */
    private Integer fromtype = 0;
    /**
     * Recipient string from the "sendUser" extra, set to "" when missing so it can be stored
     * straight into recvusers.
     */
    private String recvUser = "";
    /**
     * Path of the recording to send. Null or empty means no recording, and setNotice copies it
     * into soundPath.
     */
    private String record_path;
    /**
     * Recording length in seconds, taken from the recorder callback or from the restored
     * audioduration.
     */
    private int recoridTime = 0;

    /**
     * The notice being edited. It stays null until setNotice, the attachment result or the
     * fromtype 3 branch creates one. Edits made on screen reach it only through setNotice.
     */
    private Notice sendNotice;
    private NoticeManager noticeManager;


    /**
     * 300 arises only from a resent notice's subtype in init. 400 arises from that subtype or from
     * the type popup. configView has no layout case for 300.
     */
    private int noticeType = 200; // 新建通知 200，新建公告100
    private String oldSummary; //修改前的内容
    private String oldSubject; //修改前的标题
    private String oldSoundPath; //修改前的语音
    /**
     * Image paths restored from the notice, in order. isNoticeChanged compares the current list
     * against it element by element, so reordering counts as a change.
     */
    private ArrayList<String> oldPaths = new ArrayList<>();
    private int oldIsZan; //修改前的已赞按钮
    private int oldIsHuifu; //修改前的已回复按钮
    private int oldIsQueRen; //修改前的已确认按钮
    private String oldRecvUser; //修改前的发送范围
    private String oldStartTime; //修改前的开始时间
    private String oldStopTime; //修改前的结束时间
    private String oldAnswerTime; //修改前的报名截止时间
    private String oldPlace; //修改前的地点

    /**
     * Images to attach. The picker sheet refuses to open once this list holds 5, and
     * configGridView rebuilds the grid adapter over this list.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Recipients. setNotice joins them into recvusers and setDeptLabelText summarises them; the
     * chooser result replaces the list, while setReceivedUser appends to it.
     */
    private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();

    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    public static final int IDLE_STATE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_send_message);
        // The order matters. init sets noticeType and sendNotice before configView lays out the
        // screen, and configView resets the time fields to placeholders, so restoreNotice must run
        // after it or the restored times would be overwritten.
        init(); //初始化内容
        initView();
        configView(noticeType); //根据是新通知和新公告显示不同布局
        restoreNotice();//还原最后一条草稿
        setReceivedUser();//设置接收者
        // Reads the switches directly, so the cached flags are right whether or not
        // restoreNotice's setChecked calls fired the change listener.
        setDefaultCheckBtnValue();
        // From here on the baseline reflects what is on screen, replacing the switch values
        // restoreNotice took from the notice. Switches, times and place left untouched therefore
        // compare equal in isNoticeChanged.
        oldIsZan = yxdzBtnValue ? 1 : 0;
        oldIsHuifu = yxhfBtnValue ? 1 : 0;
        oldIsQueRen = xyqrBtnValue ? 1 : 0;
        oldStartTime = startTime.getText().toString();
        oldStopTime = stopTime.getText().toString();
        oldAnswerTime = answerTime.getText().toString();
        oldPlace = addressEdt.getText().toString();

    }

    private void init() {
        //滑动返回手势
        setSwipeBackEnable(false);
        // The manager gets the native bridge and the database service and performs the send, draft
        // and recipient lookups used below.
        noticeManager = new NoticeManager(this, mQihuaJni, dbSevice);//创建一个管理者


        Intent intent = getIntent();
        // Defaults to 200, the normal notice, when the extra is absent.
        noticeType = intent.getIntExtra("noticeType", 200);
        recvUser = intent.getStringExtra("sendUser");
        recvUser = TextUtils.isEmpty(recvUser) ? "" : recvUser;

        fromtype = getIntent().getIntExtra("fromtype", 0);
        String title = intent.getStringExtra("title");
        // A title of "公告" overrides the extra and selects the announcement type 100.
        if (title != null) {
            if (title.equals("公告")) {
                noticeType = 100;
            }
        }
        // A resent notice with the title "通知" takes its type from subtype: 0 gives 200, 1 gives
        // 300 and 2 gives 400. Any other subtype keeps the earlier value.
        if (intent.getSerializableExtra("reSend") != null) {
            sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
            if (sendNotice != null && title != null) {
                if (title.equals("通知")) {
                    if (sendNotice.subtype == 0) {
                        noticeType = 200;
                    } else if (sendNotice.subtype == 1) {
                        noticeType = 300;
                    } else if (sendNotice.subtype == 2) {
                        noticeType = 400;
                    }
                }
            }
        }
        // Supplies the sender name in setNotice, which checks it for null.
        myuserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());
    }


    private void initView() {
        //返回
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
        //send
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);

        titlecontext = (TextView) findViewById(R.id.titlelayout_text);

        titleText_boxbtn = (RelativeLayout) findViewById(R.id.titleText_boxbtn);

        startParent = (RelativeLayout) findViewById(R.id.start_parent);
        startTime = (TextView) findViewById(R.id.start_time);
        stopParent = (RelativeLayout) findViewById(R.id.stop_parent);
        stopTime = (TextView) findViewById(R.id.stop_time);
        answerParent = (RelativeLayout) findViewById(R.id.answer_parent);
        answerTime = (TextView) findViewById(R.id.answer_time);
        answerTv = (TextView) findViewById(R.id.answer_tv);
        addressTV = (TextView) findViewById(R.id.address_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);

        titleTV = (TextView) findViewById(R.id.title_tv);

        //发送范围显示
        selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);
        //设置发送范围
        set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
        //设置需要确认
        set_xyqr = (RelativeLayout) findViewById(R.id.set_xyqr);
        //设置允许回复
        set_yxhf = (RelativeLayout) findViewById(R.id.set_yxhf);

        set_layout_xyqrBtn = (SwitchButton) findViewById(R.id.set_layout_xyqrBtn);
        set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
        set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
        //设置开关监听
        set_layout_xyqrBtn.setOnCheckedChangeListener(this);
        set_layout_yxhfBtn.setOnCheckedChangeListener(this);
        set_layout_yxdzBtn.setOnCheckedChangeListener(this);


        //图片选择

        photoPop = (ImageView) findViewById(R.id.photoPop);
        //录音加号
        voice = (ImageView) findViewById(R.id.voice);
        sanjiao = (ImageView) findViewById(R.id.sanjiao);

        // The recorder is given 60 through SetRecordTime_MAX. Its callback reports the saved file
        // path and its duration.
        recordView = (RecordView) findViewById(R.id.recordView);
        recordView.setActivity(this);
        recordView.SetRecordTime_MAX(60);
        recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
            @Override
            public void callback(final String localpath, final int recordTime) {
                // The callback fills the recording row. The close handler is attached here so it
                // captures this recording's path and can delete the recorded file through the
                // recorder.
                recoridTime = recordTime;
                record_path = ""+localpath;
                record_ll.setVisibility(View.VISIBLE);
                tv_content.setText("录音");
                tv_time.setText("总时长" + recoridTime + "秒");

                MLog.i("aaa", "localpath" + localpath + " ");
                imageView_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        record_ll.setVisibility(View.GONE);
                        record_path = null;
                        if(localpath != null)
                            recordView.getRecorder().cleanFile(2);
                    }
                });

            }
        });

        // These lookups come after the callback is registered. That works because the callback
        // only touches them when a recording finishes, after initView has returned.
        record_ll = (RelativeLayout) findViewById(R.id.record_ll);
        record_image = (LinearLayout) findViewById(R.id.record_image);
        record_image_img = (ImageView) findViewById(R.id.record_image_img);
        imageView_close = (ImageView) findViewById(R.id.imageView_close);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);


        gView = (GridView) findViewById(R.id.gridview_loadsendImg);

        edit_tongzhi = (ClearEditText) findViewById(R.id.edit_tongzhi);
        edit_content = (EditText) findViewById(R.id.edit_content);
        addressEdt = (EditText) findViewById(R.id.message_address);
        addressParent = (LinearLayout) findViewById(R.id.address_parent);


        // Like and reply start switched on. restoreNotice may change them, and
        // setDefaultCheckBtnValue then picks up the final states.
        set_layout_yxdzBtn.setChecked(true);
        set_layout_yxhfBtn.setChecked(true);

        //附件相关

        addAttachmentImg = (ImageView) findViewById(R.id.attachment);
        // The attachment listeners are set here rather than in setListener, so they are registered
        // only once and not again on each configView call.
        addAttachmentImg.setOnClickListener(this);


        attachment_file = (RelativeLayout) findViewById(R.id.attachment_file);
        attachment_icon = (ImageView) findViewById(R.id.attachment_icon);
        attachment_close = (ImageView) findViewById(R.id.attachment_close);

        attachment_name = (TextView) findViewById(R.id.attachment_name);
        attachment_size = (TextView) findViewById(R.id.attachment_size);

        attachment_close.setOnClickListener(this);


    }

    /**
     * Syncs the cached flags with the switches, so setNotice sees the real states even if no
     * change event has fired.
     */
    private void setDefaultCheckBtnValue() {
        xyqrBtnValue = set_layout_xyqrBtn.isChecked();
        yxhfBtnValue = set_layout_yxhfBtn.isChecked();
        yxdzBtnValue = set_layout_yxdzBtn.isChecked();
    }

    /**
     * 根据显示内容重新配置显示内容
     *
     * @param type config type NoticeType
     */
    private void configView(int type) {
        // Runs from onCreate and again from the type popup. Each call re-registers listeners,
        // retitles the screen and resets the start, stop and answer times and the place,
        // discarding any values already picked.
        noticeType = type;

        setListener();//设置点击监听
        configTitleBar();//配置标题和按钮
        // Types 100, 200 and 400 each get their own layout. Type 300 keeps what the layout file
        // and any earlier call left visible.
        switch (noticeType) {
            case 100:
                configAnnounceLayout();//配置公告布局
                break;
            case 200:
                configNormalLayout();//配置普通通知布局
                break;
            case 400:
                configActivityLayout();

                break;
        }
        configDefaultInfo();
        setAttachmentView();
    }

    /**
     * Builds a fresh adapter over imagePaths on each call. It must be called after every change to
     * the list and after imagePaths is replaced by another list; the grid is hidden while the list
     * is empty.
     */
    private void configGridView() {
        // 配置图片的GridView相关属性
        sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
        gView.setAdapter(sGvImgAdapter);
        if (imagePaths.size() > 0) {
            gView.setVisibility(View.VISIBLE);
        } else {
            gView.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the attachment row only when sendNotice names a doc file that exists on disk. An empty
     * path or a missing file hides the row, which is how clearAttachmentFile removes it from view.
     */
    private void setAttachmentView() {
        if (sendNotice != null && !TextUtils.isEmpty(sendNotice.localDocFile) && new File(sendNotice.localDocFile).exists()) {
            attachment_file.setVisibility(View.VISIBLE);
            File file = new File(sendNotice.localDocFile);
            Utility.setFujianIcon(attachment_icon, sendNotice.localDocFile);
            attachment_name.setVisibility(View.VISIBLE);
            attachment_size.setVisibility(View.VISIBLE);
            attachment_name.setText("" + file.getName());
            attachment_size.setText("" + Utility.formatThemeSize(file.length()));
        } else {
            attachment_file.setVisibility(View.GONE);
        }
    }

    /**
     * 配置默认信息
     */
    private void configDefaultInfo() {
        //活动通知默认信息
        startTime.setText("请选择(必填)");
        // These placeholders, like the start one above, are the exact strings that setNotice and
        // selectDate compare against. setNotice turns them into empty times, so any change here
        // must be matched there.
        stopTime.setText("请选择(非必填)");
        answerTime.setText("请选择(必填)");
        addressEdt.setText("");
    }

    /**
     * Runs again on every configView call. Setting a listener replaces the previous one, so the
     * repeated calls do not stack handlers.
     */
    private void setListener() {
        //返回按钮监听
        titleleft.setOnClickListener(this);
        //选择图片的监听
        photoPop.setOnClickListener(this);
        //录音监听
        record_image.setOnClickListener(this);
        //发送范围
        set_fsgw.setOnClickListener(this);
        //选择titlebox
        titleText_boxbtn.setOnClickListener(this);
        //开始时间
        startParent.setOnClickListener(this);
        //结束时间
        stopParent.setOnClickListener(this);
        //报名截止时间
        answerParent.setOnClickListener(this);
        //发送
        titleright.setOnClickListener(this);
        //voice
        voice.setOnClickListener(this);

        titleleft.setOnClickListener(this);

        // The last child position opens the image source sheet. Any other position opens the
        // full-screen viewer on that image with the whole list, and its result under request 121
        // can hand back a changed list.
        gView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getChildCount() - 1) {
                    showActionSheet(view);
                } else if (position < parent.getChildCount()) {// 查看大图
                    chooseimgitem = imagePaths.get(position); // 当前选中图片的路径
                    Intent intent = new Intent(NewSendMessageActivity.this, SendViewPagerActivity.class);
                    intent.putExtra("Url", "file:/" + imagePaths.get(position));
                    intent.putExtra("chooseimgitem", chooseimgitem);
                    intent.putExtra("currentIndex", position); // 第几个开始滑动图片;
                    intent.putExtra("TAG", 1);
                    intent.putStringArrayListExtra("imgpathlist", imagePaths);
                    startActivityForResult(intent, 121);

                }
            }
        });


    }

    //配置标题
    private void configTitleBar() {
        // Only type 100 gets the announcement title. The layout methods that run after this may
        // replace the title again.
        if (noticeType == 100) {
            titlecontext.setText("新建公告");
        } else {
            titlecontext.setText("通知");
        }
        titleright.setVisibility(View.VISIBLE);
    }


    // 配置活动通知界面
    private void configActivityLayout() {
        // Shows the start, stop, deadline and place rows. It also hides the confirm switch, which
        // the activity type does not show.
        startParent.setVisibility(View.VISIBLE);
        stopParent.setVisibility(View.VISIBLE);
        answerParent.setVisibility(View.VISIBLE);

        addressParent.setVisibility(View.VISIBLE);
        set_xyqr.setVisibility(View.GONE);
        sanjiao.setVisibility(View.VISIBLE);

        titlecontext.setText("活动通知");
        contentTv.setText("活动内容:");
        addressTV.setText("活动地点:");
        answerTv.setText("报名截止时间");
    }

    // 配置普通通知界面
    private void configNormalLayout() {
        // Hides the activity-only rows, and sendMessage never asks for a place for type 200.
        startParent.setVisibility(View.GONE);
        stopParent.setVisibility(View.GONE);
        answerParent.setVisibility(View.GONE);
        addressParent.setVisibility(View.GONE);
        sanjiao.setVisibility(View.VISIBLE);
        set_xyqr.setVisibility(View.VISIBLE);
        titlecontext.setText("通知");
        contentTv.setText("通知内容:");
    }

    // 配置公告界面
    private void configAnnounceLayout() {
        // Removing the listener stops the type popup from opening, so an announcement cannot be
        // switched to another type. The reply and confirm switches are hidden, but their states
        // still go into the notice through setNotice.
        titleText_boxbtn.setOnClickListener(null);
        titleText_boxbtn.setBackgroundColor(getResources().getColor(R.color.title_background));
        set_xyqr.setVisibility(View.GONE);
        set_yxhf.setVisibility(View.GONE); //隐藏是否接受回复
        sanjiao.setVisibility(View.GONE);

        titlecontext.setText("新建公告");
        contentTv.setText("公告内容:");
        titleTV.setText("公告标题:");

    }

    private void setReceivedUser() {
        // fromtype 3 replaces any resent notice with a blank one whose recipients come
        // from the "sendUser" extra. This runs after restoreNotice
        // has already used the previous sendNotice.
        if (fromtype == 3) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
            sendNotice.recvusers = recvUser;
        }
        // The notice and type are copied into final locals, so the worker thread reads the values
        // current at this moment.
        final Notice notice = sendNotice;
        final int type = noticeType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The recipient lookup runs off the UI thread. The list and the label are then
                // updated on the UI thread.
                final ArrayList<UserInfor> users = new ArrayList<UserInfor>(noticeManager.getRecvUsers(notice, fromtype, type));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MLog.i("aaa", "worksArray add before===" + worksArray.size());
                        // Appends to whatever the list already holds rather than replacing it.
                        worksArray.addAll(users);
                        MLog.i("aaa", "worksArray add after===" + worksArray.size());
                        setDeptLabelText();
                    }
                });
            }
        }).start();
    }

    /**
     * One recipient shows that person's name and more show a count; for example, three users give
     * "3个同事". An empty list clears the label, which sendMessage then treats as no recipients
     * chosen.
     */
    private void setDeptLabelText() {
        if (worksArray != null && worksArray.size() > 0) {
            if (worksArray.size() == 1) {
                UserInfor model = worksArray.get(0);
                selectcomtact_layout_hlist.setText(" " + model.Name);
            } else {
                selectcomtact_layout_hlist.setText(worksArray.size() + "个同事");
            }
        } else {
            selectcomtact_layout_hlist.setText("");
        }
    }

    private void restoreNotice() { // 根据已有Notice还原界面
        // Does nothing without a notice to restore. Otherwise the baseline subject, content, sound
        // path, switches and recipients come from the notice itself.
        if (sendNotice != null) {
            MLog.i("aaa", "读取 notice == " + sendNotice.toString());
            edit_tongzhi.setText(sendNotice.Subject);
            edit_content.setText(sendNotice.content);
            String recordPath = sendNotice.LocalRecordFile;

            recoridTime = sendNotice.audioduration;
            MLog.i("aaa", "读取 recoridTime == " + recoridTime);
            MLog.i("aaa", "读取 sendNotice.audioduration == " + sendNotice.audioduration);



            oldSubject = sendNotice.Subject;
            oldSummary = sendNotice.content;
            oldSoundPath = sendNotice.LocalRecordFile;
            oldIsZan = sendNotice.isZan;
            oldIsHuifu = sendNotice.isHuifu;
            oldIsQueRen = sendNotice.isQueRen;
            oldRecvUser = sendNotice.recvusers;

            // A recording is shown only if its file still exists. The displayed length is read
            // from the file in milliseconds and divided by 1000, so 12500 ms shows 12 seconds,
            // while recoridTime keeps the stored audioduration.
            if (!TextUtils.isEmpty(recordPath)) {
                final File file = new File(recordPath);
                if (file.exists()) {
                    record_path = ""+recordPath;
                    record_ll.setVisibility(View.VISIBLE);
                    tv_content.setText("录音");
                    MediaPlayer mp = MediaPlayer.create(this, Uri.fromFile(file));
                    int time = mp.getDuration();
                    mp.release();
                    tv_time.setText("总时长" + time / 1000 + "秒");
                    imageView_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            record_ll.setVisibility(View.GONE);
                            // Closing a restored recording drops it from the notice and keeps its file on disk.
                            record_path = null;
                        }
                    });

                }
            }

            String LocalPictureFile = sendNotice.LocalPictureFile;
            if (!TextUtils.isEmpty(LocalPictureFile)) {
                // LocalPictureFile holds comma-separated paths. For example, "a.jpg,b.jpg" where
                // only a.jpg exists restores just a.jpg, into both imagePaths and oldPaths, so an
                // unedited image list compares equal.
                String[] paths = LocalPictureFile.split(",");
                for (int i = 0; i < paths.length; i++) {
                    File file = new File(paths[i]);
                    if (file.exists()) {
                        imagePaths.add(paths[i]);
                        oldPaths.add(paths[i]);
                    }
                }
            }
            // Called even when there are no images, so the adapter exists and the empty grid is
            // hidden.
            configGridView();//配置图片
            set_layout_yxdzBtn.setChecked(sendNotice.isZan == 1);
            set_layout_yxhfBtn.setChecked(sendNotice.isHuifu == 1);
            set_layout_xyqrBtn.setChecked(sendNotice.isQueRen == 1);
            // Stored times longer than 16 characters are cut to their first 16, so a value shaped
            // like yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd HH:mm. A value that passes
            // isDateAvailable but has 16 characters or fewer sets empty text.
            if (Utility.isDateAvailable(sendNotice.startTime)) {
                String s = sendNotice.startTime.length() > 16 ? sendNotice.startTime.substring(0, 16) : "";
                startTime.setText(s);
            }
            if (Utility.isDateAvailable(sendNotice.stopTime)) {
                String s = sendNotice.stopTime.length() > 16 ? sendNotice.stopTime.substring(0, 16) : "";
                stopTime.setText(s);
            }
            if (Utility.isDateAvailable(sendNotice.answerTime)) {// 活动通知回复时间
                String s = sendNotice.answerTime.length() > 16 ? sendNotice.answerTime.substring(0, 16) : "";
                answerTime.setText(s);
            }
            // The place is restored only when non-empty, so configDefaultInfo's empty default
            // otherwise stays.
            if (!TextUtils.isEmpty(sendNotice.place)) {
                addressEdt.setText(sendNotice.place);
            }
        }

    }


    //发送消息

    private void sendMessage() {
        // Playback is stopped and setNotice runs before any check, so sendNotice holds the current
        // screen state even when validation fails and returns early.
        recordView.stopPlayback();
        setNotice();
        // Checks run in this order and stop at the first failure with a toast: network, subject,
        // activity start and stop times, place for types 300 and 400, content, activity deadline,
        // then recipients.
        if (Utility.isNetworkAvailable(this) == 0) {
            showToast("请检查网络是否打开");
            return;
        }
        if (edit_tongzhi.getText().toString().length() < 1) {
            showToast("请输入标题");
            return;
        }
        if (noticeType == 400 && !checkStartAndStopTime()) {
            return;
        }
        if ((noticeType == 400 ||
                noticeType == 300) &&
                addressEdt.getText().toString().length() < 1) {
            showToast("请输入地点");
            return;
        }
        if (edit_content.getText().toString().length() < 1) {
            showToast("请输入内容");
            return;
        }
        if (noticeType == 400 && !checkAnswerTime()) {
            return;
        }

        // Recipients are checked through the label text, which setDeptLabelText leaves empty only
        // when worksArray is empty.
        String stringusers = selectcomtact_layout_hlist.getText().toString().trim();
        if (TextUtils.isEmpty(stringusers)) {
            showToast("请选择发送范围");
            return;
        }
        UIAlertView uiAlertView = new UIAlertView();
        uiAlertView.show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
            @Override
            public void onCallBack(boolean flag) {
                if (flag) {
                    // The loading dialog and the send marker 111 are set only when sendNotify
                    // reports the request went out. HanderRecvMsg later dismisses the dialog and
                    // uses the marker to word its toast.
                    if (noticeManager.sendNotify(sendNotice, noticeType)) {
                        showLoadingDialog("发送中...");
                        NoticeManager.isSendorSave = 111;
                    }
                }
            }
        }, NewSendMessageActivity.this);

    }

    /**
     * 检查活动通知开始和结束的时间
     */
    private boolean checkStartAndStopTime() {
        // 开始、结束时间
        if (TextUtils.isEmpty(sendNotice.startTime)) {
            showToast("请选择开始时间");
            return false;
        } else {
            // Both fields are parsed in this pattern, which matches the ":00"-suffixed text that
            // setNotice stores. An empty stop time throws in the second parse; because startDt is
            // already set by then, only the end-before-start check is skipped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDt = null;
            Date stopDt = null;
            try {
                startDt = sdf.parse(sendNotice.startTime);
                stopDt = sdf.parse(sendNotice.stopTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The start must be strictly in the future. An unparseable start leaves startDt null
            // and also fails here.
            if (startDt != null && startDt.getTime() > System.currentTimeMillis()) {
                ;
            } else {
                showToast("开始时间不能小于当前时间");
                return false;
            }

            if (startDt != null && stopDt != null && stopDt.getTime() < startDt.getTime()) {
                showToast("结束时间不能小于开始时间");
                return false;
            }

        }
        return true;
    }

    /**
     * 检查活动通知截止时间
     */
    private boolean checkAnswerTime() {
        // Both values share one try block. If the start fails to parse, the deadline is never
        // parsed, so answerDt stays null and this returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDt = null;
        Date answerDt = null;
        try {
            startDt = sdf.parse(sendNotice.startTime);
            answerDt = sdf.parse(sendNotice.answerTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The deadline may equal the start but not come after it, and it must also be later than
        // the current time.
        if (startDt != null && answerDt != null && answerDt.getTime() > startDt.getTime()) {
            showToast("报名截止时间不能大于开始时间");
            return false;
        }
        if (answerDt != null && answerDt.getTime() > System.currentTimeMillis()) {
            return true;
        } else {
            showToast("报名截止时间不能小于当前时间");
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel_back:
                // Back from the title bar takes the same path as the hardware back key in
                // onKeyDown.
                recordView.stopPlayback();
                setDraft();
                break;
            case R.id.title_layout_rightRel_send:
                sendMessage();
                break;
            case R.id.start_parent:
                // Only the stop time picker offers a clear action, since the stop time is the only
                // optional time.
                selectDate(startTime, false);
                break;
            case R.id.stop_parent:
                selectDate(stopTime, true);
                break;
            case R.id.attachment_close:
                clearAttachmentFile();
                break;
            case R.id.record_image:
                recordView.playRecordView(record_image_img);
                break;
            case R.id.photoPop:
                showActionSheet(v);
                break;
            case R.id.attachment:
                addAttachment();
                break;
            case R.id.voice:
                recordView.setVisibility(View.VISIBLE);
                break;
            case R.id.answer_parent:
                selectDate(answerTime, false);
                break;
            case R.id.set_fsgw:
                // 防止重复点击
                if (!FastClickUtil.isFastClick()) {
                    show_message_choose_active();
                }
                break;
            case R.id.titleText_boxbtn:
                //发送类型选择器
                if (mPopupwinow == null) {
                    View view = View.inflate(this, R.layout.titlebar_sendmessage_menu, null);
                    TextView menu_1 = (TextView) view
                            .findViewById(R.id.menu_1);
                    TextView menu_2 = (TextView) view
                            .findViewById(R.id.menu_2);
                    menu_1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击通知后
                            mPopupwinow.dismiss();
                            configView(200);
                            titlecontext.setText("通知");
                        }
                    });
                    menu_2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 点击活动通知后
                            mPopupwinow.dismiss();
                            configView(400);
                            titlecontext.setText("活动通知");
                        }
                    });

                    // 创建一个PopuWidow对象
                    mPopupwinow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    mPopupwinow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_nothing));
                }
                mPopupwinow.showAsDropDown(titleText_boxbtn, 1, 0);

                break;

            default:
                break;
        }
    }

    /**
     * 清除附件
     */
    private void clearAttachmentFile() {
        // Expects sendNotice to exist; the close icon is reachable only after setAttachmentView
        // has found a doc file on it.
        sendNotice.localDocFile = "";
        setAttachmentView();// 改变附件View
    }

    /**
     * 添加附件
     */
    private void addAttachment() {
        // The chooser's result comes back under REQUEST_CODE_ATTACHMENT_FILE and is handled in
        // onActivityResult.
        Intent it = new Intent(NewSendMessageActivity.this, FileChooserManageActivity.class);
        it.putExtra("type", "attachment");
        startActivityForResult(it, REQUEST_CODE_ATTACHMENT_FILE);
    }

    private void selectDate(final View v, boolean showClear) {
        String strTime = ((TextView) v).getText().toString();

        // Placeholder text is turned into an empty string, so the picker gets no initial time.
        if (strTime.equals("请选择(非必填)")
                || strTime.equals("请选择(必填)")) {
            strTime = "";
        }
        QihuaDatePickerDialog mQihuaDatePickerDialog = new QihuaDatePickerDialog(showClear);
        mQihuaDatePickerDialog.showPickerView(this, strTime, new QihuaDatePickerDialog.DatePickerCallBack() {
            @Override
            public void onCallBack(boolean flag, String date) {
                if (flag) {
                    // Picking a start time also overwrites the deadline with the same value.
                    if (v == startTime) {
                        answerTime.setText(date);//选择开始时间会同步报名截止时间
                    }
                    ((TextView) v).setText(date);
                }
            }

            // Clearing restores the optional placeholder, which setNotice turns into an empty
            // stopTime. Only the stop picker is created with the clear option.
            @Override
            public void clearCallBack() {
                ((TextView) v).setText("请选择(非必填)");
            }
        });
    }

    private void show_message_choose_active() {
        showLoadingDialog("请稍后...");
        // The copy is taken on the UI thread, so the worker thread iterates a list that later
        // recipient results cannot change.
        final ArrayList<UserInfor> members = new ArrayList<UserInfor>(worksArray);
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> memberIdArray = new ArrayList<String>();
                for (UserInfor member : members) {
                    // Only members whose isInCompany is 0 are passed as already chosen.
                    if (member.isInCompany == 0) {
                        memberIdArray.add("" + member.UserID);
                    }
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissDialog();

                        Intent intent = new Intent(NewSendMessageActivity.this, Message_Choose.class);
                        intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
                        if (noticeType == 100) {
                            intent.putExtra("fromType", "announce");
                        } else {
                            intent.putExtra("fromType", "notice");
                        }
                        // Request 12 is answered in onActivityResult, which reads the selection
                        // from ChooseHelper.allSelectedUser.
                        startActivityForResult(intent, 12);
                    }
                });
            }
        }.start();
    }


    private void showActionSheet(View v) {
        // Hides the keyboard before showing the album and camera sheet. The sheet is always
        // anchored to the photo button, whichever view was tapped.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        ListPopup listPopup = new ListPopup(this);
        List<String> list = new ArrayList<>();
        list.add("相册");
        list.add("拍照");
        listPopup.show(findViewById(R.id.photoPop), list, listener);
    }

    private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int clickposition) {

            // The limit of 5 applies only here, before a source opens. An album result can still
            // add several paths at once in onActivityResult.
            if (imagePaths != null && imagePaths.size() >= 5) {
                Toast.makeText(NewSendMessageActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
            } else {
                switch (clickposition) {
                    case 0:
                        Intent intent1 = new Intent(NewSendMessageActivity.this, ImageChooserActivity.class);
                        intent1.putStringArrayListExtra("imgpaths", imagePaths);
                        intent1.putExtra("bool", 99);
                        startActivityForResult(intent1, 10080);
                        break;
                    case 1:
                        // 使用系统相机
                        if (CameraUtil.isCameraEnable()) {
                            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                // Each photo gets a timestamped name under Constent.ImagePath. The
                                // path is kept in the app-wide QIhuaAPP.picTempPath, so
                                // onActivityResult can find it after the camera returns.
                                QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
                                if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                                    FileHelper.deleteFile(QIhuaAPP.picTempPath);
                                }
                                photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(QIhuaAPP.picTempPath)));
                                startActivityForResult(photoIntent, 10086);
                            } else {
                                Toast.makeText(NewSendMessageActivity.this, "请检查内存卡", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
        }
    };

    private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.i("yyy", "onActivityResult");
        MLog.i("yyy", "data===" + data);
        // The chooser's result replaces the recipient list with a copy of ChooseHelper's shared
        // selection, which onDestroy clears.
        if (requestCode == 12 && resultCode == RESULT_OK) {
            {
                // 通过选人界面，选择的人员
                worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
                setDeptLabelText();
            }
        }
        // Album results are merged by path; for example, [a, b] plus a returned [b, c] gives [a,
        // b, c]. This request is handled whatever the result code, as long as data is present.
        if (requestCode == 10080) {// 调用系统相册
            MLog.i("yyy", "ImageChooserActivity");
            if (data != null) {
                if (imagePaths == null) {
                    imagePaths = data.getStringArrayListExtra("data");
                } else {
                    ArrayList<String> temps = data.getStringArrayListExtra("data");
                    if (temps != null) {
                        for (String path : temps) {
                            if (!imagePaths.contains(path)) {
                                imagePaths.add(path);
                            }
                        }
                    }
                }
                MLog.i("yyy", "imagePaths==   " + imagePaths);
                configGridView();// 配置GridView的属性
            }
        } else if (requestCode == 121) {// 来自ViewPager的返回
            MLog.i("yyy", "browPhotoAcitivity");
            // When the viewer returns a list, it replaces imagePaths outright, so the viewer can
            // hand back an edited list.
            if (resultCode == RESULT_OK) {
                if (data.getStringArrayListExtra("imagePaths") != null) {
                    imagePaths = data.getStringArrayListExtra("imagePaths");
                }
                configGridView();
            }

        } else if (requestCode == 10086) {// 调用系统相机
            // The camera writes to picTempPath itself, and the path is added only if that file now
            // exists.
            if (resultCode == RESULT_OK) {
                if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
                    imagePaths.add(QIhuaAPP.picTempPath);
                    configGridView();
                }
            }
        } else if (requestCode == REQUEST_CODE_ATTACHMENT_FILE) {
            if (resultCode == RESULT_OK || resultCode == 10010) {
                String localFilePath = "";
                try {
                    if (resultCode == 10010) {
                        if (data != null) {
                            Document doc = (Document) data.getSerializableExtra("file");
                            localFilePath = doc.filePath;
                        }
                    } else {
                        localFilePath = Uri.decode(data.getData().toString().substring(7));
                    }
                } catch (Exception e) {

                }
                if (sendNotice == null) {
                    sendNotice = new Notice();
                    sendNotice.ID = 0;
                    sendNotice.toptime = "";
                }
                sendNotice.localDocFile = localFilePath;
                // File.length() returns 0 both for an empty file and for a path that does not
                // exist, so an empty or failed path is rejected here with the same toast.
                if (new File(sendNotice.localDocFile).length() == 0) {
                    Toast.makeText(NewSendMessageActivity.this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
                    sendNotice.localDocFile = "";// 如果附件大小为0，则清空localDocFile
                } else {
                    setAttachmentView();
                }
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to setDraft, which either prompts or finishes. Home only
        // stops playback and still reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 编辑状态下，返回键监听
            recordView.stopPlayback();
            setDraft();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            MLog.i("aaa", "======KeyEvent.KEYCODE_HOME======");// home键监听
            recordView.stopPlayback();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判读编辑消息是否做过修改
     *
     * @return true:做过修改
     */
    private boolean isNoticeChanged() {
        boolean isChanged = true;

        boolean subjectEquals;
        // Text fields treat null and empty as equal, so a missing old value matches an empty
        // current one.
        if (TextUtils.isEmpty(oldSubject)) {
            subjectEquals = TextUtils.isEmpty(sendNotice.Subject);
        } else {
            subjectEquals = oldSubject.equals(sendNotice.Subject);
        }
        boolean summaryEquals;
        if (TextUtils.isEmpty(oldSummary)) {
            summaryEquals = TextUtils.isEmpty(sendNotice.Summary);
        } else {
            summaryEquals = oldSummary.equals(sendNotice.Summary);
        }
        boolean soundPathEquals;
        if (TextUtils.isEmpty(oldSoundPath)) {
            soundPathEquals = TextUtils.isEmpty(sendNotice.soundPath);
        } else {
            soundPathEquals = oldSoundPath.equals(sendNotice.soundPath);
        }
        // List equality is order-sensitive. It compares the current imagePaths, which setNotice
        // assigned to imgPaths, with the restored paths.
        boolean picEquals = sendNotice.imgPaths.equals(oldPaths);
        boolean switchEquals = oldIsZan == sendNotice.isZan && oldIsHuifu == sendNotice.isHuifu
                && oldIsQueRen == sendNotice.isQueRen;
        // Compares the displayed texts, so when both sides show placeholders the activity fields
        // count as unchanged.
        boolean activityEquals = startTime.getText().toString().equals(oldStartTime)
                && stopTime.getText().toString().equals(oldStopTime)
                && answerTime.getText().toString().equals(oldAnswerTime)
                && addressEdt.getText().toString().equals(oldPlace);

        boolean recvUsersEquals = true;
        // 仅对草稿（非公告）比较发送范围
        if (sendNotice.draftflag != null && sendNotice.draftflag == 1 && noticeType != 100) {
            if (TextUtils.isEmpty(oldRecvUser)) {
                recvUsersEquals = TextUtils.isEmpty(sendNotice.recvusers);
            } else {
                recvUsersEquals = oldRecvUser.equals(sendNotice.recvusers);
            }
        }
        // Any single difference leaves isChanged true, which makes setDraft prompt to save.
        if (subjectEquals && summaryEquals && picEquals && soundPathEquals && recvUsersEquals
                && switchEquals && activityEquals) {
            isChanged = false;
        }
        return isChanged;
    }

    /**
     * 设置保存草稿功能
     */
    private void setDraft() {
        // hide soft input
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
        }

        // setNotice must run before isNoticeChanged, which reads the current values from
        // sendNotice.
        setNotice();

        MLog.i("aaa", "保存草稿前 sendNotice==   " + sendNotice.toString());
        if (isNoticeChanged()) {
            UIAlertView uiAlertView = new UIAlertView();
            uiAlertView.show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定",
                    new UIAlertView.AlertCallBack() {
                        @Override
                        public void onCallBack(boolean flag) {
                            // Confirming saves through NoticeManager and sets the save marker 222
                            // for HanderRecvMsg, which finishes the screen on reply. If setDraft
                            // reports false, the screen stays open with no loading dialog.
                            // Cancelling finishes without saving.
                            if (flag) {
                                if (noticeManager.setDraft(sendNotice, noticeType)) {
                                    showLoadingDialog("正在保存...");
                                    NoticeManager.isSendorSave = 222;
                                }
                                MLog.i("aaa", "保存草稿 sendNotice==   " + sendNotice.toString());
                            } else {
                                finish();
                            }
                        }
                    }, NewSendMessageActivity.this);

        } else {
            finish();
        }
    }

    /**
     * 实例化sednotice
     */
    private void setNotice() {
        // Creates a blank notice when none exists, with ID 0 and an empty toptime. These are the
        // same defaults used in the attachment and fromtype 3 cases.
        if (sendNotice == null) {
            sendNotice = new Notice();
            sendNotice.ID = 0;
            sendNotice.toptime = "";
        }
        // 保存revcusers,imagePaths,LocalRecordFile
        sendNotice.isZan = set_layout_yxdzBtn.isChecked() ? 1 : 0;
        sendNotice.isHuifu = set_layout_yxhfBtn.isChecked() ? 1 : 0;
        sendNotice.isQueRen = set_layout_xyqrBtn.isChecked() ? 1 : 0;
        // These later assignments are the ones that stay. The stored flags are therefore the
        // cached values kept by onCheckedChanged and setDefaultCheckBtnValue.
        sendNotice.isZan = yxdzBtnValue ? 1 : 0;
        sendNotice.isHuifu = yxhfBtnValue ? 1 : 0;
        sendNotice.isQueRen = xyqrBtnValue ? 1 : 0;
        sendNotice.Subject = edit_tongzhi.getText().toString();
        sendNotice.Summary = edit_content.getText().toString();
        if (myuserInfor != null) {
            sendNotice.sendUser = myuserInfor.Name;
        }
        sendNotice.soundPath = record_path;

        // imgPaths refers to the same list object as imagePaths. Later additions to the list show
        // in the notice too, until imagePaths is replaced by another list.
        sendNotice.imgPaths = imagePaths;

        // Recipient IDs are joined by prefixing each one with a comma and then dropping the first
        // character. IDs 5 and 9 give ",5,9" and then "5,9"; an empty list gives "".
        String works = "";
        if (worksArray != null && worksArray.size() > 0) {
            for (int i = 0; i < worksArray.size(); i++) {
                UserInfor m = worksArray.get(i);
                works += "," + m.UserID;
            }
            works = works.substring(1);
        }

        sendNotice.recvusers = works;
        // Picked times get ":00" appended to fit the yyyy-MM-dd HH:mm:ss pattern used by the
        // checks. A placeholder becomes an empty string instead.
        String startStr = startTime.getText().toString();
        if (startStr.equals("请选择(必填)")) {
            startStr = "";
        } else {
            startStr = startStr + ":00";
        }
        sendNotice.startTime = startStr;
        String strTime = stopTime.getText().toString();
        if (strTime.equals("请选择(非必填)")) {
            strTime = "";
        }

        if (!TextUtils.isEmpty(strTime)) {
            sendNotice.stopTime = stopTime.getText().toString() + ":00";
        } else {
            sendNotice.stopTime = "";
        }
        String answerStr = answerTime.getText().toString();
        if (answerStr.equals("请选择(必填)")) {
            answerStr = "";
        } else {
            answerStr = answerStr + ":00";
        }
        sendNotice.answerTime = answerStr;

        sendNotice.place = addressEdt.getText().toString();
        // audioduration takes recoridTime, which is either the recorder's reported length or the
        // restored value.
        sendNotice.audioduration = recoridTime;
        MLog.i("aaa", "发送时 sendNotice.audioduration == " + sendNotice.audioduration);
    }


    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("aaa", "methodid:" + methodid + "  status:" + status);
        switch (methodid) {
            case 200016:
                // For 200016 the local copy is removed only when the status is 0. Both reply branches
                // then open the list screen and finish, even after a failure.
                if (status == 0) {
                    if (sendNotice != null && sendNotice.ID != null && sendNotice.ID != 0) {
                        dbSevice.delNoticeById(sendNotice.ID);
                    }
                    // isSendorSave is the static marker set by sendMessage (111) or setDraft
                    // (222). Any other value shows no toast.
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存成功");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送成功");
                    }
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存失败");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送失败");
                    }
                }

                Intent intentSend = new Intent(NewSendMessageActivity.this, MessageofMoreActivity.class);
                intentSend.putExtra("fromValue", 100);
                startActivity(intentSend);
                finish();
                break;
            case 200018:
                // Follows the same flow as the 200016 case but opens NoticeActivity instead of
                // MessageofMoreActivity, and it too finishes after either status.
                if (status == 0) {
                    if (sendNotice != null && sendNotice.ID != null && !sendNotice.ID.equals("0")) {
                        dbSevice.delNoticeById(sendNotice.ID);
                    }
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存成功");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送成功");
                    }
                    dismissDialog();
                } else {
                    dismissDialog();
                    if (NoticeManager.isSendorSave == 222) {
                        showToast("保存失败");
                    } else if (NoticeManager.isSendorSave == 111) {
                        showToast("发送失败");
                    }
                }

                Intent intent = new Intent(NewSendMessageActivity.this, NoticeActivity.class);
                intent.putExtra("fromValue", 100);
                startActivity(intent);
                finish();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection from which request 12 results are read.
        ChooseHelper.clearAllSelectedUser();// 清空所选中的人员;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps each cached flag in step with its switch. An id other than the three switches is
        // ignored.
        switch (buttonView.getId()) {
            case R.id.set_layout_yxhfBtn:
                yxhfBtnValue = isChecked;
                break;
            case R.id.set_layout_yxdzBtn:
                yxdzBtnValue = isChecked;
                break;
            case R.id.set_layout_xyqrBtn:
                xyqrBtnValue = isChecked;
        }

    }
}
