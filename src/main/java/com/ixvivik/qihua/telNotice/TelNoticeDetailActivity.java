/*
 * Shows one phone notice passed in the intent under "TelNotice", lets a recipient answer it, and
 * plays its audio. onCreate runs init, initView, setListener and initData in that order, and
 * initData asks mQihuaJni for the notice result. Replies arrive in HanderRecvMsg, which reloads
 * the notice from dbSevice and redraws the answer area and counters through configView. Audio goes
 * through mRecorder: webSound plays a cached file or starts a download, GetMessageFileProgress
 * starts playback when the download finishes, and mHandler ticks every 100 ms to move the progress
 * bar. The activity registers itself as mQihuaJni.chatMessageListener in init and releases that
 * slot in onDestroy.
 */
package com.ixvivik.qihua.telNotice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.remind.AddRemindActivity;
import com.ixvivik.qihua.remind.RemindLoggingActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TelNoticeDetailActivity extends BaseActivity implements View.OnClickListener, AudioRecorder2Mp3Util.OnStateChangedListener, ChatMessageListener {

    /**
     * The notice being shown; it is replaced by a fresh copy from dbSevice whenever a successful
     * reply comes back in HanderRecvMsg.
     */
    private TelNotice telNotice;
    private TextView titlecontext;
    private RelativeLayout titleleft;
    private RelativeLayout titleright;
    private TitleBarMenu titleBarMenu;
    private TextView answerEnd;
    private RelativeLayout answerParent;
    private Button joinBtn;
    private Button notJoinBtn;
    private Button waitBtn;
    private TextView stopTime;
    private RelativeLayout mychoiceParent;
    private TextView myChoice;
    private TextView changeMychoice;
    private TextView subject;
    private TextView noticeTime;
    private ImageView fsfwImage;
    private LinearLayout audioParent;
    private TextView audioDuration;
    private ProgressBar audioProgress;
    private ImageView audioImage;
    private LinearLayout replyParent;
    private LinearLayout joinParent;
    private TextView replyCount;
    private TextView joinCount;

    /**
     * Answer codes sent by selectChoice; configView shows mychoide 1, 2 and 3 with the matching
     * labels and treats 0 as not answered yet.
     */
    public static final int CHOICE_JOIN = 1;
    public static final int CHOICE_NOT_JOIN = 2;
    public static final int CHOICE_NOT_DECIDE = 3;
    /**
     * Playback position as a percentage from 0 to 100, computed by setProgress.
     */
    private int progress = 0;
    private AudioRecorder2Mp3Util mRecorder;
    /**
     * Id returned by GetMsgFile for the audio download in flight, or 0 when there is none;
     * GetMessageFileProgress only reacts to this id.
     */
    private int downLoadId;
    /**
     * Local file of the audio being played, under Constent.AUDIO_PATH.
     */
    private String path = "";
    /**
     * Milliseconds played so far, advanced by 100 on each handler tick.
     */
    private int sec = 0;
    /**
     * Holds the single title-bar menu entry, which is why remind ignores the clicked index.
     */
    private List<String> menus = new ArrayList<String>();
    /**
     * Drives the progress bar. onStateChanged posts the first message when the recorder state
     * becomes 2, and each message re-posts itself 100 ms later while the state stays 2, so the
     * loop stops when the state changes or when reset removes pending messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mRecorder.state() == 2) {
                sec = sec + 100;
                setProgress();
                mHandler.sendEmptyMessageDelayed(2, 100);
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                audioProgress.setProgress(progress);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkNotice(false);
        setContentView(R.layout.activity_tel_notice_detail);
        // init must run before initData because initData reads telNotice, which init takes from
        // the intent.
        init();
        initView();
        setListener();
        initData();
    }

    private void init() {
        setSwipeBackEnable(false);
        // Registering as the recorder's state listener routes playback changes into onStateChanged
        // and onError.
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);
        telNotice = (TelNotice) this.getIntent().getSerializableExtra("TelNotice");
        titleBarMenu = new TitleBarMenu(this);
        menus.add("提醒");

        // Server callbacks such as GetMessageFileProgress reach this activity through this shared
        // listener slot; onDestroy releases it.
        mQihuaJni.chatMessageListener = this;
        File dirFile = new File(Constent.AUDIO_PATH);
        // Creates the audio cache directory when it is missing or when a plain file holds its
        // path, so that downloads and cached files have a directory.
        if (!dirFile.exists() || dirFile.isFile()) {
            dirFile.mkdirs();
        }
    }

    private void initView() {
        titleleft = (RelativeLayout) this.findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) this.findViewById(R.id.title_layout_right_more);
        titlecontext = (TextView) this.findViewById(R.id.title_layout_title);
        titleright.setVisibility(View.VISIBLE);
        titlecontext.setText("电话通知详情");
        // Hides the remind button in the title bar when AuthServiceCreate(10) returns 0, and shows
        // it otherwise.
        int isAuth = mQihuaJni.AuthServiceCreate(10);
        if (isAuth == 0) {
            titleright.setVisibility(View.GONE);
        } else {
            titleright.setVisibility(View.VISIBLE);
        }
        answerEnd = (TextView) findViewById(R.id.answer_end);
        answerParent = (RelativeLayout) findViewById(R.id.tel_notice_answer_parent);
        joinBtn = (Button) findViewById(R.id.tel_notice_join);
        notJoinBtn = (Button) findViewById(R.id.tel_notice_not_join);
        waitBtn = (Button) findViewById(R.id.tel_notice_wait);
        stopTime = (TextView) findViewById(R.id.stop_time);
        mychoiceParent = (RelativeLayout) findViewById(R.id.mychoice_parent);
        myChoice = (TextView) findViewById(R.id.mychoice);
        changeMychoice = (TextView) findViewById(R.id.change_mychoice);
        subject = (TextView) findViewById(R.id.tel_notice_subject);
        noticeTime = (TextView) findViewById(R.id.tel_notice_time);
        fsfwImage = (ImageView) findViewById(R.id.fsfw);
        audioParent = (LinearLayout) findViewById(R.id.audio_parent);
        audioDuration = (TextView) findViewById(R.id.audio_duration);
        audioProgress = (ProgressBar) findViewById(R.id.audio_progress);
        audioImage = (ImageView) findViewById(R.id.audio_image);
        replyParent = (LinearLayout) findViewById(R.id.reply_parent);
        joinParent = (LinearLayout) findViewById(R.id.join_parent);
        replyCount = (TextView) findViewById(R.id.reply_count);
        joinCount = (TextView) findViewById(R.id.join_count);
    }

    public void setListener() {
        titleleft.setOnClickListener(this);
        titleright.setOnClickListener(this);
        joinBtn.setOnClickListener(this);
        notJoinBtn.setOnClickListener(this);
        waitBtn.setOnClickListener(this);
        changeMychoice.setOnClickListener(this);
        fsfwImage.setOnClickListener(this);
        audioImage.setOnClickListener(this);
        replyParent.setOnClickListener(this);
        joinParent.setOnClickListener(this);
    }

    private void initData() {
        showLoadingDialog("请稍等");
        // The answer area stays unconfigured until the reply to this request reaches
        // HanderRecvMsg, which also dismisses the loading dialog.
        mQihuaJni.FetchTelNotifyResult(telNotice.ID);
        String stopTimeStr;
        // Keeps only the first 16 characters, which drops the seconds from a time in the
        // yyyy-MM-dd HH:mm:ss form that isEnd parses; shorter strings are shown whole.
        if (telNotice.StopTime.length() > 16){
            stopTimeStr = telNotice.StopTime.substring(0, 16);
        }else {
            stopTimeStr = telNotice.StopTime;
        }
        if (!TextUtils.isEmpty(stopTimeStr)) {
            stopTime.setText("(答复将在" + stopTimeStr + "截止)");
        } else {
            stopTime.setText("");
        }
        subject.setText(telNotice.Subject + "");
        String from = StringUtils.getNewsData(telNotice.CreateTime) + " 来自 " + telNotice.SendName;
        noticeTime.setText(from);
        audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
    }

    /**
     * Compares StopTime, parsed as yyyy-MM-dd HH:mm:ss, with the current time. A time that fails
     * to parse counts as not ended.
     */
    private boolean isEnd(){
        boolean isEnd = false;
        try {
            Date current = new Date(System.currentTimeMillis());
            SimpleDateFormat stop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date stopDate = stop.parse(telNotice.StopTime);
            isEnd = stopDate.before(current);
        }catch (Exception e){
            e.printStackTrace();
        }
        return isEnd;
    }
    private void configView() {
        // The answer area is shown only to recipients of notices that need an answer. An ended
        // notice, whether by stop time or by EndFlag, shows the closed message instead.
        if (telNotice.recvflag == 1 && telNotice.NeedAnswer == 1) {
            if (isEnd() || telNotice.EndFlag == 1) {
                answerEnd.setVisibility(View.VISIBLE);
                answerParent.setVisibility(View.GONE);
                mychoiceParent.setVisibility(View.GONE);
            } else {
                answerEnd.setVisibility(View.GONE);
                // A choice of 0 means no answer yet, so the join, not-join and wait buttons are
                // shown. Choices 1 to 3 are shown as text with the change link.
                if (telNotice.mychoide == 0) {
                    answerParent.setVisibility(View.VISIBLE);
                } else if (telNotice.mychoide == 1) {
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("参加");
                } else if (telNotice.mychoide == 2) {
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("不参加");
                } else if (telNotice.mychoide == 3) {
                    answerParent.setVisibility(View.GONE);
                    mychoiceParent.setVisibility(View.VISIBLE);
                    myChoice.setText("待定");
                }
            }
        } else {
            answerEnd.setVisibility(View.GONE);
            answerParent.setVisibility(View.GONE);
            mychoiceParent.setVisibility(View.GONE);
        }

        // Total is the number of recipients, counted after converting RecvUsers to user ids. An
        // empty conversion counts as 0 without calling CountItem.
        String userIds = mQihuaJni.AccountToUserID(telNotice.RecvUsers);
        int total;
        if (TextUtils.isEmpty(userIds)) {
            total = 0;
        } else {
            total = mQihuaJni.CountItem(userIds);
        }
        int reply = dbSevice.getTelNoticeReplyCount(telNotice.ID);
        String replyStr;
        // The reply count is capped for display: 150 replies shows as "99+", and 99 shows as "99".
        if (reply > 99) {
            replyStr = "99+";
        } else {
            replyStr = reply + "";
        }
        replyCount.setText("回复 " + replyStr);
        String msg;
        int msgCount;
        // For notices that need an answer, the counter shows joined recipients over the total;
        // otherwise it shows recipients who were reached over the total. For example, 3 of 10
        // reads "(3/10)" after the label.
        if (telNotice.NeedAnswer == 1) {
            msg = "参加";
            String joinedIds = mQihuaJni.AccountToUserID(telNotice.Joined);
            if (TextUtils.isEmpty(joinedIds)) {
                msgCount = 0;
            } else {
                msgCount = mQihuaJni.CountItem(joinedIds);
            }
        } else {
            msg = "接通";
            String received = mQihuaJni.AccountToUserID(telNotice.Received);
            if (TextUtils.isEmpty(received)) {
                msgCount = 0;
            } else {
                msgCount = mQihuaJni.CountItem(received);
            }
        }
        joinCount.setText(msg + "(" + msgCount + "/" + total + ")");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fsfw:
                Intent intent = new Intent(this, FsfwActivity.class);
                intent.putExtra("recvUsers", telNotice.RecvUsers);
                startActivity(intent);
                break;
            case R.id.audio_image:
                // The audio URL is the file server address returned for the file name, with the
                // file name appended.
                webSound(getSeverUrl(telNotice.audiofile) + telNotice.audiofile);
                break;
            case R.id.tel_notice_join:
                selectChoice(CHOICE_JOIN);
                break;
            case R.id.tel_notice_not_join:
                selectChoice(CHOICE_NOT_JOIN);
                break;
            case R.id.tel_notice_wait:
                selectChoice(CHOICE_NOT_DECIDE);
                break;
            // Only swaps the views back to the answer buttons; nothing is sent until a button is
            // pressed.
            case R.id.change_mychoice:
                mychoiceParent.setVisibility(View.GONE);
                answerParent.setVisibility(View.VISIBLE);
                break;
            case R.id.reply_parent:
                Intent reply = new Intent(this, ReplyActivity.class);
                reply.putExtra("id", telNotice.ID);
                startActivity(reply);
                break;
            case R.id.join_parent:
                Intent joinIntent = new Intent(this, JoinStatusActivity.class);
                joinIntent.putExtra("id", telNotice.ID);
                // The result is not inspected, because onActivityResult refetches the notice
                // result on any return.
                startActivityForResult(joinIntent, 1000);
                break;
            case R.id.title_layout_leftRel:
                close();
                break;
            case R.id.title_layout_right_more:
                remind();
                break;
        }
    }

    /**
     * Sends the chosen answer and shows a loading dialog that HanderRecvMsg dismisses. A refusal
     * first opens RejectDialog. It sends only when the dialog is confirmed with non-empty text,
     * and then sends that text as a reply right after the answer.
     */
    public void selectChoice(final int choice) {
        if (choice == CHOICE_NOT_JOIN) {
            RejectDialog dialog = new RejectDialog();
            dialog.show(this, new RejectDialog.TelNoticeRejectCallback() {
                @Override
                public void onRejectCallBack(boolean flag, String content) {
                    if (flag) {
                        if (!TextUtils.isEmpty(content)) {
                            showLoadingDialog("请稍等");
                            mQihuaJni.UpResultTelNotify(telNotice.ID, choice);
                            mQihuaJni.SendTelNotifyReply(telNotice.ID, 1, content);
                        }
                    }
                }
            });
        } else {
            showLoadingDialog("请稍等");
            mQihuaJni.UpResultTelNotify(telNotice.ID, choice);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches regardless of request or result code, so the counters pick up changes made in
        // the screen that just closed.
        mQihuaJni.FetchTelNotifyResult(telNotice.ID);
    }

    public void remind() {
        // Any menu click leads here. If reminds of type 5 already exist for this notice's ServID,
        // the remind log opens with them; otherwise the add-remind screen opens.
        titleBarMenu.show(titleright, menus, new TitleBarMenu.TitleBarMenuClickListener() {
            @Override
            public void onClick(int index, String text) {
                ArrayList<Sendremind> listremind = new ArrayList<Sendremind>();
                ArrayList<Sendremind> sendreminds = dbSevice.getSendRemindAll(telNotice.ServID, 5);
                if (sendreminds.size() > 0) {
                    Intent in = new Intent(TelNoticeDetailActivity.this, RemindLoggingActivity.class);
                    in.putExtra("type", 5);
                    in.putExtra("telnoticeid", telNotice.ID);
                    in.putExtra("sendreminds", sendreminds);
                    startActivity(in);
                } else {
                    Intent intent = new Intent(TelNoticeDetailActivity.this, AddRemindActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("telnoticeid", telNotice.ID);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        MLog.i("tag", "methodid:" + methodid + " status:" + status + " dialogid:" + dialogid + " arg1:" + arg1
                + " arg2:" + arg2 + " arg3:" + arg3);
        switch (methodid) {
            // On success the notice is reloaded from dbSevice and the view is rebuilt; on failure
            // the dialog is only closed.
            case 200602:
                dismissDialog();
                if (status == 0) {
                    telNotice = dbSevice.getTelNoticeById(telNotice.ID);
                    configView();
                }
                break;
            case 200605:

                dismissDialog();

                if (status == 0) {

                    telNotice = dbSevice.getTelNoticeById(telNotice.ID);
                    // The choice just sent comes back in arg1 and overrides the stored value, so
                    // configView shows it at once.
                    telNotice.mychoide = Integer.valueOf(arg1);
                    configView();
                } else {
                    showToast("操作失败");
                }
                break;
        }
    }

    /**
     * Toggles playback. While the recorder state is 2, a click only stops it. Otherwise any
     * earlier playback or download is reset, and then the cached file plays directly or a download
     * starts, which GetMessageFileProgress plays when done. An empty URL only shows a toast.
     */
    public void webSound(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mRecorder.state() == 2) {
                reset();
            } else {
                reset();
                audioImage.setImageResource(R.drawable.collect_audio_pause);
                // The cache file name comes from the URL, so each audio file is downloaded once
                // and reused on later clicks.
                path = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
                File file = new File(path);
                if (file.exists()) {
                    mRecorder.startPlayback(path);
                } else {
                    downLoadId = mQihuaJni.GetMsgFile(url, path, 1);
                }
            }
        } else {
            Toast.makeText(this, "录音文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns elapsed milliseconds into a percentage of the duration given in seconds. For example,
     * 4500 ms of a 30 s clip gives 4500 * 100 / 30000 = 15. A zero duration yields 0, and running
     * past the stated length is capped at 100.
     */
    private void setProgress() {
        int duration = Integer.valueOf(telNotice.audioduration);
        int last = duration - sec / 1000;
        int progress = duration > 0 ? (sec * 100) / (duration * 1000) : 0;
        if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
    }

    @Override
    public void onStateChanged(int state) {
        // State 2 starts the handler ticks; state 0 clears the progress and restores the play icon
        // through reset.
        switch (state) {
            case 2:
                mHandler.sendEmptyMessageDelayed(2, 100);
                break;
            case 0:
                reset();
                break;
        }
    }

    @Override
    public void onError(int error) {
        reset();
    }

    /**
     * Returns the audio to idle. It cancels any pending download and drops all handler messages,
     * including a delayed playback start posted by GetMessageFileProgress. It then stops the
     * recorder and restores the play icon and an empty progress bar.
     */
    private void reset() {
        progress = 0;
        sec = 0;
        mQihuaJni.CancelFile(downLoadId);
        downLoadId = 0;
        mHandler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        audioImage.setImageResource(R.drawable.collect_audio_play);
        audioProgress.setProgress(progress);
    }

    @Override
    public void GetMessageFileProgress(int id, int progress) {
        // A progress value of 1000 marks a finished transfer. Only the download this activity
        // started is played, after a 500 ms delay. Clearing the id means a later reset no longer
        // passes that id to CancelFile.
        if (progress == 1000) {
            if (id == downLoadId) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mRecorder.startPlayback(path);
                    }
                }, 500);
                downLoadId = 0;
            }
        }
    }

    public void close() {
        // When the device is connected and a recipient who must answer an open notice has not
        // chosen yet, a prompt is shown instead of finishing. When offline, and in every other
        // case, the screen closes.
        if (ConUtil.isConn(this)) {
            if (telNotice.recvflag == 1 && telNotice.NeedAnswer == 1 && !isEnd() && telNotice.EndFlag == 0 && telNotice.mychoide == 0) {
                new UIAlertView().show("提示", "您还没有确认", "取消", "确认", null, this);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is Android's back key. It is routed through close so the unanswered-notice
        // prompt applies, and returning true consumes it.
        if (keyCode == 4) {

            close();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onDestroy() {
        super.onDestroy();
        titleBarMenu.dismiss();
        // Stops playback, cancels any pending download and clears handler messages before the
        // activity goes away.
        reset();
        // Clears the shared listener only when its class has this class's simple name, which
        // leaves listeners of other classes in place.
        synchronized (mQihuaJni) {
            if (mQihuaJni.chatMessageListener != null &&
                    mQihuaJni.chatMessageListener.getClass().getSimpleName().equals("TelNoticeDetailActivity")) {
                mQihuaJni.chatMessageListener = null;
            }
        }
    }

    public String getSeverUrl(String url) {
        return "http://" + mQihuaJni.GetFileServer("" + url);
    }

    /**
     * These chat callbacks are left empty on this screen.
     */
    @Override
    public void AddMessage(int messageId) {
    }

    @Override
    public void SendFailStatuas(int id, int status) {

    }

    @Override
    public void sendMessageFileProgress(int id, int p) {

    }

    @Override
    public void SendAddTeam(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {

    }

}
