/*
 * Shows one chat, either with a single peer (the "User" intent extra) or with a group (the
 * "ChatGroup" extra), and lets the user send text, voice, photo, video and file messages. History
 * is read from dbSevice in pages on worker threads, and each result is posted back to the UI
 * thread through mhHandler into ListMessage, the list that ChatMessageAdapter renders. Outgoing
 * messages go through mQihuaJni first and are then appended locally. Native callbacks
 * (ChatMessageListener methods and HanderRecvMsg) later update send state, download progress and
 * incoming messages. onCreate must call initQihuaJni before initView and initData, because the
 * adapter built in initData is handed the recorder created there.
 */
package com.ixvivik.qihua.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ChatMessageAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.photo.ImageChooserActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertView.AlertCallBack;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.MessageDraftUtil;
import com.ixvivik.qihua.utils.NetWorkUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.KeyboardLayout;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.ixvivik.qihua.view.RoundImageView;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * Acts as its own listener for clicks, the hold-to-talk touch, list scrolling, the proximity
 * sensor and the unread-banner animations. At most one of userInfor and chatGroup is set by
 * initData, and nearly every branch picks the target by testing userInfor first, then chatGroup.
 */
public class ChatMessageAcivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, OnClickListener,
        OnKeyListener, ChatMessageListener, OnTouchListener, OnScrollListener, SensorEventListener, AnimationListener {

    /**
     * Message type codes stored in Message.msgtype and passed to SendMsgFile; the search adapter
     * and HanderRecvMsg switch on the same numbers (5 file, 6 photo, 7 sound, 8 video).
     */
    public static final int MessageText = 0;// 文本
    public static final int MESSAGE_FILE = 5;// 文件
    public static final int MESSAGE_PHOTO = 6;// 图片
    public static final int MessageSound = 7;//声音
    public static final int MESSAGE_VIDEO = 8;//视频

    /**
     * Selects which recording hint is visible: Pon shows ChatPressON, Poff shows ChatPressOff,
     * Pgone hides both; applied by PressVisibility.
     */
    public enum PressVi {// Press Visibility
        Poff, Pon, Pgone
    }
    
    /**
     * Request code for GroupSetting; onActivityResult treats its result 1022 as "close this chat"
     * and 777 as "open the history search".
     */
    public static final int More_MESSAGE_RESULT = 10099;
    /**
     * Request code for FFmpegRecorderActivity; the recorded path comes back either as the data Uri
     * or as the "path" extra.
     */
    public static final int VIDEO_MESSAGE_RESULT = 10096;
    /**
     * Request code for FileChooserManageActivity; result 10010 carries a Document, any other
     * result is read from the data Uri.
     */
    private static final int REQUEST_CODE_FLIE = 6384; // 文件管理

    /**
     * Static, so it is shared by every chat screen in the process. Keys are compared with message
     * IDs and values with the native id that progress and download callbacks report;
     * getDownLoadMessageId maps the second back to the first, and HanderRecvMsg removes the entry
     * when a download ends.
     */
    public static final HashMap<Integer, Integer> downloadFiles = new HashMap<Integer, Integer>();
    /**
     * Bundle keys under which onSaveInstanceState stores pauseOnScroll and pauseOnFling, read back
     * in onRestoreInstanceState.
     */
    protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
    protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
    private KeyboardLayout keyboardlayout;
    private ListView listView;

    public ChatGroup chatGroup;
    private ChatMessageAdapter adapter;
    private ImageView voice;
    private RelativeLayout chat_bottom_layout;
    private EditText editText;
    /**
     * False until the first recording starts; from then on each new recorder calls cleanFile(1)
     * before startRecording.
     */
    private boolean canClean = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created during construction on the main thread, so every runnable posted to it runs on the
     * UI thread; worker threads use it to touch ListMessage and the views.
     */
    private Handler mhHandler = new Handler();
    private AnimationDrawable aDrawable;
    /**
     * Whole seconds of the current recording, counted by RecoridTime and reset to 0 when recording
     * starts. Reaching 60 ends the recording; below 1 at send time rejects it as too short.
     */
    private int recoridTime = 0;
    private ImageView ImageCount;
    private MakeCallPopupWindow makeCallPopupWindow;
    private ProgressBar headview_progressbar;
    private AudioRecorder2Mp3Util mRecorder;
    private ArrayList<Message> tempList = new ArrayList<Message>();

    /**
     * The same list object is handed to ChatMessageAdapter, so every change here must be followed
     * by notifyDataSetChanged. It is ordered oldest first: new messages are appended and older
     * pages are inserted at index 0.
     */
    private ArrayList<Message> ListMessage = new ArrayList<Message>();

    /**
     * Unread messages newer than lastId, captured on refresh; their count tells the unread-banner
     * click how far back to jump.
     */
    private ArrayList<Message> unReadList = new ArrayList<Message>();
    private ImageView Biaoqing;
    private LinearLayout EmojioLayout;
    private BroadcastReceiver mReceiver;
    View headview;
    private ImageView More;
    private LinearLayout MoreLayout;
    private TextView SeachCancle;
    private Button TxtSend;
    private TextView txtTitle;
    private LinearLayout chat_menu_bar2;
    private Button VideoCall;
    private Button btnVideo;
    private Button BtnPhoto;
    private Button BtnOpenForder;
    private Button BtnOpenForder_0;

    protected LinearLayout ChatSend;
    protected LinearLayout ChatPlay;
    protected TextView ChatPlayText;
    protected LinearLayout ChatPressOff;
    protected LinearLayout ChatPressON;

    private TranslateAnimation showMenuAnimation;
    private TranslateAnimation hideMenuAnimation;
	private TextView tv_lastUnReadMsg;
	/**
	 * Absolute path of the recording file; the recorder writes fileName + ".raw" and fileName +
	 * ".mp3", and the ".mp3" path is what gets sent.
	 */
	private String fileName;
	/**
	 * Per-recording seed "qihuaSound" plus the current millis, hashed by Md5FileNameGenerator into
	 * the file name.
	 */
	private String Url;
	/**
	 * Disk cache directory of the image loader with a trailing "/", set in initQihuaJni;
	 * recordings are created inside it.
	 */
	private String sFileurl;
	/**
	 * True from ACTION_DOWN until the recording is sent, cancelled or fails; while true, a new
	 * press is ignored.
	 */
	protected boolean recordOverFlag;// 录制完成

    /**
     * True while the finger stays inside the record button; on release it decides between
     * EndRecord (send) and CancleRecord (discard).
     */
    private boolean Soundflag = false;

    /**
     * Makes end, cancel and error handling run once per recording; reset on each ACTION_DOWN, and
     * it also stops RecoridTime from counting further.
     */
    private boolean isExecuteEndMethod = false;
    private ArrayList<Message> ListSeachMessage = new ArrayList<Message>();
    private SeachMessageAdapter searchAdapter;
    private ListView SeachListView;
    ImageView image;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private UserInfor MyUser;
    private EditText EtSeach;
    private LinearLayout LayoutSeach;
    private Button callpone;
	private Button meeting;
    private ImageView imgMore;
    public static final int CHAT_CHOSE_USER_RESULT = 2001;

    protected DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
            .showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    /**
     * Message id to its index in ListMessage, filled when a file message is appended by
     * AddMessage.
     */
    private Map<Integer, Integer> progreMap = new HashMap<Integer, Integer>();

    /**
     * Incoming messages counted by SetCountRead while the list is not following new items; shown
     * in ChatReadCount.
     */
    private int count = 0;

    /**
     * When true, an incoming message scrolls the list to the bottom; when false it only raises the
     * counter.
     */
    private boolean VisitItemFlag = true;

    private AudioManager audioManager = null;

    private SensorManager _sensorManager = null;

    private Sensor mProximiny = null;

    /**
     * Last proximity reading, compared with the sensor's maximum range in onSensorChanged.
     */
    private float f_proximiny;

    /**
     * Gate for loading older pages: cleared when a page load starts, set again only when a
     * non-empty page has been merged.
     */
    private boolean moreFlag = true;

    /**
     * Zero-based page index for the history queries; reset to 0 on refresh and incremented for
     * each older page.
     */
    private int pageNo = 0;

    private int pageSize = 15;

    /**
     * Last message ID saved for this conversation by onStop. When non-zero, the next refresh also
     * loads the unread messages after it, then resets it to 0 so later refreshes skip that step.
     */
    private int lastId = 0;
    /**
     * Unread messages beyond one page that the first refresh showed in full; passed as an offset
     * to the paging queries so that older pages start after them.
     */
    private int unReadExtNum = 0;//未读消息条数
    private UserInfor userInfor;
    private MessageDraftUtil messageDraftUtil;
    private String originInput = "";
    String dealerId;
    /**
     * Kept in fields so that a repeated initData can remove the previous watcher before adding a
     * new one, instead of stacking duplicates.
     */
    private TextWatcher seachWatcher;
    private TextWatcher inputWatcher;

    /**
     * The order is required: initQihuaJni creates mRecorder and registers this as the chat
     * listener before initData passes mRecorder to the adapter. changeOutputMode(true) starts with
     * the loudspeaker until the proximity sensor says otherwise.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.qihua_chat_message);
        initQihuaJni();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        changeOutputMode(true);
        makeCallPopupWindow = new MakeCallPopupWindow(this,mQihuaJni);
        messageDraftUtil = new MessageDraftUtil(getApplication());
        initView();
        initData();
        searchAdapter = new SeachMessageAdapter();
        SeachListView.setVisibility(View.GONE);
        SeachListView.setAdapter(searchAdapter);
        SeachListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search result is matched by ID. IDs are boxed, so the same reference or
                // equals both count, and the first match is selected. Afterwards the search UI is
                // closed and the title, back button and input bar restored.
                for (int i = 0; i < ListMessage.size(); i++) {
                    if (ListMessage.get(i).ID == ListSeachMessage.get(position).ID
                            || (ListMessage.get(i).ID != null && ListMessage.get(i).ID.equals(ListSeachMessage.get(position).ID))) {
                        listView.setSelection(i);
                        break;
                    }
                }
                EtSeach.setText("");
                LayoutSeach.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                SeachListView.setVisibility(View.GONE);
                SeachCancle.setVisibility(View.GONE);
                imgMore.setVisibility(View.VISIBLE);
                txtTitle.setVisibility(View.VISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                chat_bottom_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Persists the unsent input under the peer account with type 0, or under the group account
     * with type 1; does nothing if neither is known. Called from the back button and the back key.
     */
    private void saveDraft() {
        String content = editText.getText().toString();
        if (userInfor != null) {
            messageDraftUtil.setMessageDraft(userInfor.Account, content, 0);
        } else if (chatGroup != null) {
            messageDraftUtil.setMessageDraft(chatGroup.GroupAccount, content, 1);
        }
    }

    /**
     * Restores the saved draft for this conversation; called at the end of initData, after
     * inputWatcher is attached, so restored text also switches the Send button on.
     */
    private void setDraft() {
        if (userInfor != null) {
            editText.setText(messageDraftUtil.getDraft(userInfor.Account));
        } else if (chatGroup != null) {
            editText.setText(messageDraftUtil.getDraft(chatGroup.GroupAccount));
        }
    }
    /**
     * Detaches the native listener first so callbacks stop reaching a destroyed screen, then stops
     * recording (state 1) or playback (state 2) before closing the recorder and cancelling the
     * amplitude loop. Any exception is printed and ignored; this includes a null broadcastManager
     * when initData returned before registering the receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQihuaJni.chatMessageListener = null;
        try {
            broadcastManager.unregisterReceiver(mReceiver);
            if (mRecorder != null) {
                if (mRecorder.state() == 1) {
                    mRecorder.stopRecordingAndConvertFile();
                }
                if (mRecorder.state() == 2) {
                    mRecorder.stopPlayback();
                }
                adapter.stopPlayBack();
                mRecorder.close();
            }
            mhHandler.removeCallbacks(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also run from onRestart: each call replaces mRecorder with a fresh instance and points the
     * native chat listener back at this activity.
     */
    private void initQihuaJni() {
        mRecorder = new AudioRecorder2Mp3Util();
        mQihuaJni.chatMessageListener = this;
    	sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";	
    }
    
    /**
     * Only looks up views and attaches listeners; content and visibility that depend on the
     * conversation are set later in initData.
     */
    private void initView() {
        findViewById(R.id.back).setOnClickListener(this);
        keyboardlayout = (KeyboardLayout) findViewById(R.id.layout_keyboardlayout);
        voice = (ImageView) findViewById(R.id.voice);
        voice.setOnClickListener(this);
        chat_bottom_layout = (RelativeLayout) findViewById(R.id.chat_bottom_layout);
        // View自定义布局
        headview = LayoutInflater.from(this).inflate(R.layout.chatlistview_refresh_headview, null);
        headview_progressbar = (ProgressBar) headview.findViewById(R.id.headview_progressbar);
        listView = (ListView) findViewById(R.id.listview);

        ChatReadCount = (TextView) findViewById(R.id.txtReadCount);
        ChatReadCount.setVisibility(View.GONE);

        SeachListView = (ListView) findViewById(R.id.listview_Seach);

        callpone = (Button) findViewById(R.id.callPhone);
        callpone.setOnClickListener(this);

        meeting = (Button) findViewById(R.id.meeting);
        meeting.setOnClickListener(this);
        
        imgMore = (ImageView) findViewById(R.id.imgMore);
        imgMore.setOnClickListener(this);

        btnVideo = (Button) findViewById(R.id.BtnVideo);
        btnVideo.setOnClickListener(this);

        SeachCancle = (TextView) findViewById(R.id.SeachCancle);
        SeachCancle.setOnClickListener(this);

        chat_menu_bar2 = (LinearLayout) findViewById(R.id.chat_menu_bar2);
        VideoCall = (Button) findViewById(R.id.VideoCall);
        VideoCall.setOnClickListener(this);
        BtnOpenForder = (Button) findViewById(R.id.BtnOpenFilefoler);
        BtnOpenForder.setOnClickListener(this);
        BtnOpenForder_0 = (Button) findViewById(R.id.BtnOpenFilefoler_0);
        BtnOpenForder_0.setOnClickListener(this);

        editText = (EditText) findViewById(R.id.MsgEdit);
        image = (ImageView) findViewById(R.id.image);
        image.setVisibility(View.GONE);

        LayoutSeach = (LinearLayout) findViewById(R.id.SeachLayout);
        LayoutSeach.setVisibility(View.GONE);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        EtSeach = (EditText) findViewById(R.id.EdSeach);

        TxtSend = (Button) findViewById(R.id.txtSend);
        TxtSend.setOnClickListener(this);

        BtnPhoto = (Button) findViewById(R.id.btnPhoto);
        BtnPhoto.setOnClickListener(this);
        ImageCount = (ImageView) findViewById(R.id.chat_image_count_id);

        ChatPlay = (LinearLayout) findViewById(R.id.chat_bottom_Play);
        ChatPlay.setOnTouchListener(this);
        ChatPlayText = (TextView) findViewById(R.id.chat_bottom_paly_text);
        ChatPressOff = (LinearLayout) findViewById(R.id.chat_press_off);
        ChatPressON = (LinearLayout) findViewById(R.id.chat_press_on);

        EmojioLayout = (LinearLayout) findViewById(R.id.emojiconsLayout);
        Biaoqing = (ImageView) findViewById(R.id.biaoqing);
        Biaoqing.setOnClickListener(this);

        MoreLayout = (LinearLayout) findViewById(R.id.more_bottom_layout);
        More = (ImageView) findViewById(R.id.more);
        More.setOnClickListener(this);

        tv_lastUnReadMsg = (TextView) findViewById(R.id.tv_lastunreadmsg);
        tv_lastUnReadMsg.setOnClickListener(this);

        // Slides the unread banner in from one own width to the right over 200 ms; the hide
        // animation below does the reverse. Both report to onAnimationEnd, which sets the final
        // visibility.
        showMenuAnimation = new TranslateAnimation(//
                Animation.RELATIVE_TO_SELF, 1.0f, // fromX
                Animation.RELATIVE_TO_SELF, 0.0f, // toX
                Animation.RELATIVE_TO_SELF, 0.0f, // fromY
                Animation.RELATIVE_TO_SELF, 0.0f);// toY
        showMenuAnimation.setDuration(200);
        showMenuAnimation.setAnimationListener(this);

        hideMenuAnimation = new TranslateAnimation(//
                Animation.RELATIVE_TO_SELF, 0.0f, // fromX
                Animation.RELATIVE_TO_SELF, 1.0f, // toX
                Animation.RELATIVE_TO_SELF, 0.0f, // fromY
                Animation.RELATIVE_TO_SELF, 0.0f);// toY
        hideMenuAnimation.setDuration(200);
        hideMenuAnimation.setAnimationListener(this);
    }

    /**
     * Wires listeners, resolves the conversation from the intent, builds the adapter, hides
     * buttons for services that are not available, marks messages read, registers the refresh
     * receiver, then loads the first page and the draft. It can run again after a 100099 activity
     * result, which is why old watchers and the old receiver are removed first. It returns early,
     * with no adapter, if the native account or its local user record is missing.
     */
    private void initData() {
    	
        // Tapping the new-message counter jumps to the last item; adapter.getCount() is past the
        // last message position, and the list clamps it.
        ChatReadCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(adapter.getCount());
            }
        });

        // State -3 is the keyboard-shown state: both bottom panels are closed, and scrolling to
        // the bottom is posted so that it runs after the resized layout.
        keyboardlayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -3:
                        MLog.i("tag", "KEYBOARD_STATE_SHOW:" + state);
                        EmojioLayout.setVisibility(android.view.View.GONE);
                        MoreLayout.setVisibility(android.view.View.GONE);
                        More.setBackgroundResource(R.drawable.dialog_more);
                        mhHandler.post(new Runnable() {
                            public void run() {
                                if (keyboardlayout != null) {
                                    keyboardlayout.requestLayout();
                                }
                                if (listView != null && adapter != null) {
                                    listView.setSelection(adapter.getCount());
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
        // Hides the keyboard and both bottom panels on touch-down, but returns false so the list
        // still scrolls and receives item clicks.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (hideChateditToken()) {
                        }
                        if (EmojioLayout.getVisibility() == View.VISIBLE || MoreLayout.getVisibility() == View.VISIBLE) {
                            EmojioLayout.setVisibility(View.GONE);
                            MoreLayout.setVisibility(View.GONE);
                            More.setBackgroundResource(R.drawable.dialog_more);
                            Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                        }
                        break;
                    default:
                        return false;
                }
                return false;
            }
        });
        EtSeach.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                image.setVisibility(View.GONE);
            }
        });
        EtSeach.removeTextChangedListener(seachWatcher);
        // Any edit reveals the result list. Non-empty text re-runs the database search on every
        // change, and clearing previously non-empty text empties the results without querying.
        seachWatcher = new TextWatcher() {
            int beforeTextLenght = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                SeachListView.setVisibility(View.VISIBLE);
                beforeTextLenght = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    SeachEdite();
                } else if (s.toString().length() == 0) {
                    if (beforeTextLenght > 0 && SeachListView != null) {
                        ListSeachMessage.clear();
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        EtSeach.addTextChangedListener(seachWatcher);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            	MLog.i("tag","hasFocus:" + hasFocus);
            }
        });
        editText.requestLayout();
        editText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EmojioLayout.setVisibility(View.GONE);
                MoreLayout.setVisibility(View.GONE);
                More.setBackgroundResource(R.drawable.dialog_more);
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
            }
        });

        editText.removeTextChangedListener(inputWatcher);
        // In group chats, a single inserted character that is '@' (count == 1) opens the member
        // chooser; pasted text containing '@' does not. The chosen name is inserted at the cursor
        // in onActivityResult.
        inputWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (chatGroup != null) {
                    if (count == 1) {
                        if (s.charAt(start) == '@') {
                            Intent intent = new Intent(ChatMessageAcivity.this, ChatChooseUserActivity.class);
                            intent.putExtra("chatGroup", chatGroup);
                            startActivityForResult(intent, CHAT_CHOSE_USER_RESULT);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.notifyDataSetChanged();
                // Non-empty input replaces the More button with Send, and empty input does the
                // reverse, so Send can never be pressed with nothing typed.
                if (editText.getText().toString().length() >= 1) {
                	TxtSend.setVisibility(View.VISIBLE);
                    More.setVisibility(View.GONE);
                } else {
                    More.setVisibility(View.VISIBLE);
                    TxtSend.setVisibility(View.GONE);
                }

            }
        };
        editText.addTextChangedListener(inputWatcher);

        // Without a signed-in native account, or without a local record for it, initData stops
        // here; no conversation, adapter or receiver is set up.
        final String acco = mQihuaJni.GetUserAccount();
        if (acco == null) {
            return;
        }

        MyUser = dbSevice.getUserInfor(acco);

        if (MyUser == null) {
            return;
        }
        if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
            userInfor = (UserInfor) getIntent().getSerializableExtra("User");
            lastId = dbSevice.getLastMsgId(userInfor.Account);
            // 显示
            if (userInfor.Name.length() > 10) {
                txtTitle.setText(userInfor.Name.substring(0, 10));
            } else {
                txtTitle.setText(userInfor.Name);
            }
        } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
            chatGroup = (ChatGroup) getIntent().getSerializableExtra("ChatGroup");
            lastId = dbSevice.getLastMsgId(chatGroup.GroupAccount);
            String GroupName = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
            txtTitle.setText(GroupName);
        }
        
        // The header goes in before setAdapter, as older Android versions require; from now on
        // message i sits at list position i + 1.
        listView.addHeaderView(headview);
        adapter = new ChatMessageAdapter(this, listView, ListMessage, mRecorder, MyUser, mQihuaJni, dbSevice);
        // Long-pressing an avatar inserts "@name " at the cursor, or appends it when there is no
        // selection (-1).
        adapter.setAvartaLongClickListener(new ChatMessageAdapter.AvatarLongClickListener() {
            @Override
            public void avatarLongClick(String name) {
                int cursor = editText.getSelectionStart();
                if(cursor != -1) {
                    editText.getText().insert(cursor, "@" + name + " ");
                }else {
                    editText.setText(editText.getText().toString() + "@" + name + " ");
                }

            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        // Peer chats show the call button. Video calling stays visible only if service 6 is both
        // supported and authorised (a non-zero return from both calls), which is the same check
        // the VideoCall click repeats.
        if (userInfor != null) {
            // 显示通话按钮
            callpone.setVisibility(View.VISIBLE);
			meeting.setVisibility(View.GONE);
            BtnOpenForder.setVisibility(View.GONE);
            BtnOpenForder_0.setVisibility(View.VISIBLE);
            findViewById(R.id.bt_occupying).setVisibility(View.INVISIBLE);
            findViewById(R.id.suibian).setVisibility(View.INVISIBLE);
            findViewById(R.id.jjtz).setVisibility(View.INVISIBLE);
            // 判断是否开通视频通话
            VideoCall.setVisibility(View.VISIBLE);
            int Video = mQihuaJni.SupportService(6);
            if (Video == 0) {
                VideoCall.setVisibility(View.GONE);
                chat_menu_bar2.setVisibility(View.GONE);
            } else {
                int Video1 = mQihuaJni.AuthServiceCreate(6);
                if (Video1 == 0) {
                    VideoCall.setVisibility(View.GONE);
                    chat_menu_bar2.setVisibility(View.GONE);
                }
            }

        } else {
            // 群聊
            callpone.setVisibility(View.GONE);

        	int valiable = mQihuaJni.SupportService(5);
            if (valiable == 0) {
            	meeting.setVisibility(View.GONE);
            } else {
            	meeting.setVisibility(View.VISIBLE);   
            }
            BtnOpenForder_0.setVisibility(View.VISIBLE);
            BtnOpenForder.setVisibility(View.GONE);
            findViewById(R.id.bt_occupying).setVisibility(View.GONE);
            findViewById(R.id.suibian).setVisibility(View.GONE);
            findViewById(R.id.jjtz).setVisibility(View.GONE);
            VideoCall.setVisibility(View.GONE);
            chat_menu_bar2.setVisibility(View.GONE);
        }
        // 标记自己 已读消息
        new Thread() {
            @SuppressWarnings("static-access")
            @Override
            public void run() {
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                    dbSevice.updateMessageSeeFlagRead(0, userInfor.Account);
                } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                    dbSevice.updateMessageSeeFlagRead(1, chatGroup.GroupAccount);

                }
            }
        }.start();

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        _sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // A repeated initData replaces the previous receiver rather than registering a second one.
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A local refresh broadcast reloads the first page; the title broadcast updates
                // the group name only when a title extra is present.
                if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY".equals(intent.getAction())) {
                    // 收发条目消息
                    getRefrushMessageDatas();
                } else if ("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE".equals(intent.getAction())) {
                    // 修改讨论组名字 刷新标题
                    String title = intent.getStringExtra("title");
                    if (title != null) {
                        txtTitle.setText(title);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATACTIVITY");
        intentFilter.addAction("com.ixvivik.qihua.action.ACTION_REFRUSH_CHATTITLE");
        broadcastManager = LocalBroadcastManager.getInstance(this);// 获得LocalBroadcastManager的实例
        broadcastManager.registerReceiver(mReceiver, intentFilter);

        // First load of the history; it runs after lastId is read so that unread messages can be
        // included.
        getRefrushMessageDatas();
        setDraft();
    }

    /**
     * When scrolling stops with the header at the top and no page currently loading, fetches the
     * next older page. After onResume this is reached through the PauseOnScrollListener installed
     * by applyScrollListener.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            case OnScrollListener.SCROLL_STATE_IDLE:
                int pos = listView.getFirstVisiblePosition();
                if (pos == 0 && moreFlag) {
                    getMoreMessageDatas();
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Restores the image-loading pause flags, defaulting to not pausing on scroll and pausing on
     * fling.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
        pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
    }

    protected boolean pauseOnScroll = false;// 滑动时是否暂停加载
    protected boolean pauseOnFling = true;// 快速滑动时是否暂停加载

    /**
     * Wraps this activity in PauseOnScrollListener, so image loading pauses according to the flags
     * while scroll events are still forwarded here; run on every onResume, it replaces the plain
     * listener set in initData.
     */
    private void applyScrollListener() {

        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling, this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
        outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
    }

    /**
     * Peer chats search by both accounts, group chats by the group account. A null result keeps
     * the previous results on screen, but the list is refreshed either way.
     */
    public void SeachEdite() {
        ArrayList<Message> tempList = null;
        if (userInfor != null) {
            tempList = dbSevice.GetListUserSeachMessge(MyUser.Account, userInfor.Account, EtSeach.getText().toString());
        } else if (chatGroup != null) {
            tempList = dbSevice.GetListUserSeachMessge(chatGroup.GroupAccount, EtSeach.getText().toString());
        }
        if (tempList != null) {
            ListSeachMessage.clear();
            ListSeachMessage.addAll(tempList);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Renders ListSeachMessage as search results; the item click in onCreate maps a result back to
     * its position in ListMessage by ID.
     */
    public class SeachMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListSeachMessage == null ? 0 : ListSeachMessage.size();
        }

        @Override
        public Object getItem(int position) {
            return ListSeachMessage.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through ViewHold tags. The content text set before the switch is
         * overwritten by it: files, photos and sound show a label, while text, video and unknown
         * types show content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHold viewHold;
            if (convertView == null) {
                viewHold = new ViewHold();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter, parent, false);
                convertView.setBackgroundColor(Color.WHITE);
                viewHold.imgHead = (RoundImageView) convertView.findViewById(R.id.imgHead);
                viewHold.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                viewHold.txtHead = (TextView) convertView.findViewById(R.id.txtHead);
                viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContent);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            viewHold.txtContent.setVisibility(View.VISIBLE);
            viewHold.txtTitle.setVisibility(View.GONE);
            if (ListSeachMessage.get(position).userInfor != null) {
                viewHold.txtHead.setText(ListSeachMessage.get(position).userInfor.Name);
                imageLoader.displayImage(QIhuaAPP.getSeverUrl(ListSeachMessage.get(position).userInfor.user_icon) + ListSeachMessage.get(position).userInfor.user_icon, viewHold.imgHead, options);
            }
            if (ListSeachMessage.get(position).msgtype == 5) {
                viewHold.txtContent.setText("" + ListSeachMessage.get(position).filepath);
            } else {
                viewHold.txtContent.setText("" + ListSeachMessage.get(position).content);
            }
            switch (ListSeachMessage.get(position).msgtype) {
                case MessageText:
                    viewHold.txtContent.setText("" + ListSeachMessage.get(position).content);
                    break;
                case MESSAGE_FILE:// 文件
                    viewHold.txtContent.setText("[文件]");
                    break;
                case MESSAGE_PHOTO:// 图片
                    viewHold.txtContent.setText("[图片]");
                    break;
                case MessageSound:// 声音
                    viewHold.txtContent.setText("[音频]");
                    break;
                default:
                    viewHold.txtContent.setText("" + ListSeachMessage.get(position).content);
                    break;
            }
            return convertView;
        }
    }

    /**
     * Row holder for the search list, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    public class ViewHold {
        /**
         * 搜索页面控件
         */
        public RoundImageView imgHead;
        public TextView txtHead;
        public TextView txtTitle;
        public TextView txtContent;
    }

    /**
     * Forwards emoji panel events to the input field, where inputWatcher then updates the Send
     * button.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(editText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(editText, emojicon);
    }

    private TextView ChatReadCount;

    /**
     * Central click dispatch for the screen's buttons. Branches that return early, such as the
     * video call checks, leave onClick immediately instead of breaking out of the switch.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.back:
                // Stops an active recording (state 1) or playback (state 2) before the draft is
                // saved and the screen is closed.
                if (mRecorder != null) {
                    if (mRecorder.state() == 1) {
                        mRecorder.stopRecordingAndConvertFile();
                    }
                    if (mRecorder.state() == 2) {
                        mRecorder.stopPlayback();
                    }
                }
                hideChateditToken();
                saveDraft();
                finish();
                break;
            case R.id.callPhone:
                makeCallPopupWindow.showMakeCallPopup(arg0,userInfor);
                break;
            // Requires service 5. A group opens the confirmation screen with the group; a peer
            // builds a two-person list of self and peer, using the account as the mobile field,
            // and additionally requires authorisation of service 5.
            case R.id.meeting:
            	{
		        	int valiable = mQihuaJni.SupportService(5);
		        	if(valiable == 0){
		        		Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
		    		}else{
		        	    if (chatGroup != null) {
		                    Intent intentmeeting = new Intent(this, ConfirmationMeetingInforAcitvity.class);
		            		intentmeeting.putExtra("chatGroup", chatGroup);
		            	    startActivity(intentmeeting);
		                }else if(userInfor != null) {
		                	ArrayList<SelectMeetingPerson> smpList = new ArrayList<SelectMeetingPerson>();
		                	SelectMeetingPerson sPerson1 = new SelectMeetingPerson();
		                	sPerson1.isincompany = 0;
		                	sPerson1.name = MyUser.Name;
		                	sPerson1.Account = MyUser.Account;
		                	sPerson1.moble = MyUser.Account;
		                	SelectMeetingPerson sPerson2 = new SelectMeetingPerson();
		                	sPerson2.isincompany = 0;
		                	sPerson2.name = userInfor.Name;
		                	sPerson2.Account = userInfor.Account;
		                	sPerson2.moble = userInfor.Account;
		                	smpList.add(sPerson1);
		                	smpList.add(sPerson2);
		                	
		                    int valiableAuth = mQihuaJni.AuthServiceCreate(5);
		                    if(valiableAuth == 0){
		                    	Toast.makeText(this, "没有召开会议权限", Toast.LENGTH_SHORT).show();
		                    }else{
		                        Intent intentmeeting = new Intent(this,ConfirmationMeetingInforAcitvity.class);
		                        intentmeeting.putExtra("data", smpList);
		                        startActivity(intentmeeting);
		                    }
		                }
		        	}
            	}
                break;
            // Toggles between the hold-to-talk bar and the text field, closes keyboard and panels,
            // and scrolls to the bottom after 50 ms so that the scroll uses the new layout.
            case R.id.voice:
                if (ChatPlay.getVisibility() == View.GONE) {
                    ChatPlay.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.GONE);
                    voice.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                } else {
                    ChatPlay.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    voice.setBackgroundResource(R.drawable.dialog_voice);
                }
                hideChateditToken();
                MoreLayout.setVisibility(View.GONE);
                EmojioLayout.setVisibility(View.GONE);
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                More.setBackgroundResource(R.drawable.dialog_more);
                mhHandler.postDelayed(new Runnable() {
                    public void run() {
                        listView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            // Always returns to text mode. Closing the emoji panel brings the keyboard back, while
            // opening it hides the keyboard and closes the More panel.
            case R.id.biaoqing:
                ChatPlay.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                voice.setBackgroundResource(R.drawable.dialog_voice);
                if (MoreLayout.getVisibility() == View.VISIBLE) {
                    More.setBackgroundResource(R.drawable.dialog_more);
                    MoreLayout.setVisibility(View.GONE);
                }
                if (EmojioLayout.getVisibility() == View.VISIBLE) {
                    ConUtil.showKeyBoard(this, arg0);
                    EmojioLayout.setVisibility(View.GONE);
                    Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                } else {
                    ConUtil.hideKeyBoard(this, arg0);
                    EmojioLayout.setVisibility(View.VISIBLE);
                    Biaoqing.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                }
                adapter.notifyDataSetChanged();
                mhHandler.postDelayed(new Runnable() {
                    public void run() {
                        listView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;
            // Toggles the More panel after hiding the keyboard and the emoji panel, then scrolls
            // to the bottom after the layout change.
            case R.id.more:
                hideChateditToken();
                if (EmojioLayout.getVisibility() == View.VISIBLE) {
                    EmojioLayout.setVisibility(View.GONE);
                }
                Biaoqing.setBackgroundResource(R.drawable.dialog_biaoqing);
                if (MoreLayout.getVisibility() == View.GONE) {
                    More.setBackgroundResource(R.drawable.chat_bottom_chat_text_background);
                    MoreLayout.setVisibility(View.VISIBLE);
                } else {
                    More.setBackgroundResource(R.drawable.dialog_more);
                    MoreLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                mhHandler.postDelayed(new Runnable() {
                    public void run() {
                        listView.setSelection(adapter.getCount());
                    }
                }, 50);
                break;

            // Peer text of 2000 or more characters is sent as its first 2000 plus "..." while the
            // local copy keeps the full text. A returned id of 0 adds nothing and keeps the input;
            // otherwise sendfail starts at 3 until SendFailStatuas reports 1 or 0.
            case R.id.txtSend:
                if (userInfor != null) {
                    int msglength = editText.getText().toString().length();
                    String msg = editText.getText().toString();
                    MLog.i("sss", "msglength==" + msg);
                    if(msglength >= 2000) {
                         msg = msg.substring(0, 2000) +"...";
                    }

                    int id = mQihuaJni.SendMsgIM("" + userInfor.Account, msg, 0, "");

                    if (id != 0) {
                        Message message = new Message();
                        message.fromuser = MyUser.Account;
                        message.touser = userInfor.Account;
                        message.userInfor = MyUser;
                        message.content = editText.getText().toString();
                        message.msgtype = MessageText;
                        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                        message.sendfail = 3;
                        message.ID = id;
                        message.totype = 0;
                        ListMessage.add(message);
                        editText.setText("");
                        adapter.notifyDataSetChanged();
                        mhHandler.postDelayed(new Runnable() {
                            public void run() {
                                listView.setSelection(adapter.getCount());
                            }
                        }, 50);
                    }

                } else if (chatGroup != null) {
                    sendChatGroup(arg0);
                    editText.setText("");
                    adapter.notifyDataSetChanged();
                    mhHandler.postDelayed(new Runnable() {
                        public void run() {
                            listView.setSelection(adapter.getCount());
                        }
                    }, 50);
                }
                break;

            // Records a video; the result arrives under VIDEO_MESSAGE_RESULT, and the screen title
            // is passed to the recorder screen.
            case R.id.BtnVideo: {
                Intent intent = new Intent(this, FFmpegRecorderActivity.class);
                intent.putExtra("name", txtTitle.getText().toString());
                startActivityForResult(intent, VIDEO_MESSAGE_RESULT);
            }
            break;
            // Opens the image picker with request 10080; the chosen paths are sent one by one in
            // onActivityResult.
            case R.id.btnPhoto: {
                Intent intent = new Intent(this, ImageChooserActivity.class);
                startActivityForResult(intent, 10080);
                mhHandler.postDelayed(new Runnable() {
                    public void run() {
                        listView.setSelection(adapter.getCount());
                    }
                }, 50);
            }
            break;
            // Proceeds only if service 6 is supported and authorised, and the peer's mobile is
            // non-empty and visible. On 2G or 3G the user must confirm first, and recording
            // permission is checked before TongHuaActivity starts with video "1". The toast below
            // is reached only when one of the two service checks returns 0.
            case R.id.VideoCall:
                int Video = mQihuaJni.SupportService(6);
                if (Video != 0) {
                    int Video1 = mQihuaJni.AuthServiceCreate(6);
                    if (Video1 != 0) {

                        if (TextUtils.isEmpty(userInfor.Mobile) || mQihuaJni.PhoneVisible(userInfor.UserID, 0) == 0) {
                            showToast(userInfor.Name + "的联系方式保密，不能拨打。");
                            return;
                        }
                        if (userInfor == null || QihuaJni.getInstance(QIhuaAPP.getInstance()) == null) {
                            return;
                        }
                        if (ConUtil.isShowDialog(this, userInfor.Mobile)) {
                            NetWorkUtil newwork = new NetWorkUtil();
                            String type = newwork.getCurrentNetworkType();
                            if (type.equals("3G") || type.equals("2G")) {
                                UIAlertView uiAlertView = new UIAlertView();
                                uiAlertView.show("", "此网络状况下可能通话效果不好，继续拨打吗？", "取消", "确定", new AlertCallBack() {
                                    @Override
                                    public void onCallBack(boolean flag) {
                                        if (flag) {
                                            if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                                                ConUtil.showToast(ChatMessageAcivity.this, "请确认录音权限是否已经打开");
                                                return;
                                            }
                                            Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.putExtra("user", userInfor);
                                            intent.putExtra("video", "1");
                                            startActivity(intent);
                                        }
                                    }
                                }, ChatMessageAcivity.this);
                            } else {
                                if (!WebRtcAudioRecord.IsAudioEnabled(QIhuaAPP.getInstance())) {
                                    ConUtil.showToast(this, "请确认录音权限是否已经打开");
                                    return;
                                }
                                Intent intent = new Intent(ChatMessageAcivity.this, TongHuaActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("user", userInfor);
                                intent.putExtra("video", "1");
                                startActivity(intent);
                            }
                        }
                        return;
                    }
                }
                Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();

                break;
            // Opens the file chooser; both of its result forms are handled under
            // REQUEST_CODE_FLIE.
            case R.id.BtnOpenFilefoler_0: {
                Intent intent = new Intent(ChatMessageAcivity.this, FileChooserManageActivity.class);
                startActivityForResult(intent, REQUEST_CODE_FLIE);
            }
            break;

            // Leaves search mode by restoring the title bar and the input bar; the search text
            // itself is kept.
            case R.id.SeachCancle:
                imgMore.setVisibility(View.VISIBLE);
                SeachCancle.setVisibility(View.INVISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                LayoutSeach.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                SeachListView.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                chat_bottom_layout.setVisibility(View.VISIBLE);
                break;
            // Opens the settings screen for the peer or the group; its results 1022 and 777 are
            // handled under More_MESSAGE_RESULT.
            case R.id.imgMore:
                if (userInfor != null) {
                    Intent intent4 = new Intent(this, GroupSetting.class);
                    intent4.putExtra("UserInfor", MyUser);
                    intent4.putExtra("ToUserInfor", userInfor);
                    startActivityForResult(intent4, More_MESSAGE_RESULT);
                } else if (chatGroup != null) {
                    Intent intent4 = new Intent(this, GroupSetting.class);
                    intent4.putExtra("chatGroup", chatGroup);
                    startActivityForResult(intent4, More_MESSAGE_RESULT);
                }
                break;
            // Jumps to the first unread message: index = loaded count minus unread count, clamped
            // at 0, so 20 loaded and 5 unread select 15. It then forgets the unread list and
            // slides the banner out.
            case R.id.tv_lastunreadmsg:
                if(tv_lastUnReadMsg.isShown()) {
                    int i = ListMessage.size() - unReadList.size() > 0 ? ListMessage.size() - unReadList.size() : 0;
                    listView.setSelection(i);
                    unReadList.clear();
                    tv_lastUnReadMsg.startAnimation(hideMenuAnimation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the whole input to the group without truncation; a returned id of 0 adds nothing. The
     * view argument is not read.
     */
    public void sendChatGroup(View v) {
        int id = mQihuaJni.SendMsgIM("" + chatGroup.GroupAccount, "" + editText.getText().toString(), 0, "");

        if (id != 0) {
            Message message = new Message();
            message.fromuser = MyUser.Account;
            message.touser = chatGroup.GroupAccount;
            message.content = editText.getText().toString();
            message.userInfor = MyUser;
            message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            message.msgtype = MessageText;
            message.ID = id;
            message.totype = 1;
            ListMessage.add(message);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first; the & 0x0f removes the
     * sign extension of negative bytes, so (byte) -1 gives "FF" and {0x0A, 0x10} gives "0A10". An
     * empty array gives "".
     */
    public static String bytes2Hex(byte[] src) {
        char[] res = new char[src.length * 2];
        final char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0, j = 0; i < src.length; i++) {
            res[j++] = hexDigits[src[i] >>> 4 & 0x0f];
            res[j++] = hexDigits[src[i] & 0x0f];
        }

        return new String(res);
    }

    /**
     * Builds a fresh file path in the cache directory from a hashed time-based name. If the path
     * does not exist, mkdirs creates it and the next branch then deletes it and creates an empty
     * file in its place. A new recorder replaces the previous one, and its error callback goes to
     * recordError.
     */
    private void CreatRecorder() {
        try {
            Url = "qihuaSound" + System.currentTimeMillis();
            File f = new File(sFileurl+"/"+new Md5FileNameGenerator().generate(Url)+".mp3");
            if(!f.exists()) {
                f.mkdirs();
            }
            if (!f.exists()) {
                f.createNewFile();
            }else {
                f.delete();
                f.createNewFile();
            }
            fileName = f.getAbsolutePath();
            PressVisibility(PressVi.Pon);

            mRecorder = new AudioRecorder2Mp3Util(this, fileName + ".raw", fileName + ".mp3");
            mRecorder.stopPlayback();
            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {

                @Override
                public void onStateChanged(int state) {

                }

                @Override
                public void onError(int error) {
                    recordError();
                }
            });
            // Only recordings after the first clear the recorder's working file before starting.
            if (canClean) {
                mRecorder.cleanFile(1);
            }
            mRecorder.startRecording();
            recoridTime = 0;
            // Clears every pending callback on mhHandler, including the amplitude loop and any
            // delayed scrolls, so that only one one-second ticker runs.
            mhHandler.removeCallbacksAndMessages(null);
            RecoridTime();
            canClean = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the recorder reports an error: resets the button and hints without sending. The
     * isExecuteEndMethod guard keeps it from competing with EndRecord or CancleRecord for the same
     * recording.
     */
    private void recordError() {
        Toast.makeText(this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
        if (!isExecuteEndMethod) {
            isExecuteEndMethod = true;
            mhHandler.removeCallbacks(runnable);
            ChatPlayText.setText(getResources().getString(R.string.play));
            ChatPlayText.setTextColor(Color.parseColor("#222222"));
            ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
            PressVisibility(PressVi.Pgone);
            recordOverFlag = false;
        }
    }

    /**
     * Dialog key events are not consumed, so their default handling proceeds.
     */
    @Override
    public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
        return false;
    }

    /**
     * Ticks once per second: restarts the level animation, counts one second and reschedules while
     * the recorder state is non-zero. On reaching 60 it ends and sends the recording, so holding
     * the button for a full minute produces a 60-second clip. The count stops once the recording
     * is ended.
     */
    public void RecoridTime() {
        mhHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (aDrawable != null) {
                    aDrawable.setOneShot(false);
                    aDrawable.start();
                }
                if (recoridTime >= 60) {
                    Soundflag = false;
                    EndRecord();
                } else if (!isExecuteEndMethod) {
                    recoridTime++;
                    if (mRecorder.state() != 0) {
                        RecoridTime();
                    }
                }
            }
        }, 1000);
    }

    /**
     * Resets the button and hints at once, then stops and converts the file on a worker thread and
     * sends it on the UI thread. recordOverFlag is cleared only after sending, so a new press
     * cannot start a recording in between.
     */
    public void EndRecord() {
        if (!isExecuteEndMethod) {

            isExecuteEndMethod = true;
            mhHandler.removeCallbacks(runnable);
            ChatPlayText.setText(getResources().getString(R.string.play));
            ChatPlayText.setTextColor(Color.parseColor("#222222"));
            ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
            PressVisibility(PressVi.Pgone);
            if (mRecorder != null) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        mRecorder.stopRecordingAndConvertFile();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                sendrecordMsg();
                                recordOverFlag = false;
                            }
                        });
                    }
                }).start();

            } else {
                recordOverFlag = false;
            }
        }
    }

    /**
     * Closes the recorder and rejects recordings under one second. Otherwise it sends the ".mp3"
     * file with the duration in seconds to the peer (type 0) or the group (type 1) and appends it,
     * even when the returned id is 0.
     */
    public void sendrecordMsg() {
        if (mRecorder != null) {
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
        mhHandler.removeCallbacks(runnable);
        if (recoridTime < 1) {
            Toast.makeText(this, "录音时间太短", Toast.LENGTH_SHORT).show();
        } else {
            Message message = new Message();
            message.fromuser = MyUser.Account;
            message.localpath = fileName + ".mp3";
            message.filepath = FileUtils.UrlFileName(fileName);
            message.userInfor = MyUser;
            message.duration = "" + recoridTime;
            message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
            message.msgtype = MessageSound;
            int id = 0;
            if (userInfor != null) {
                message.touser = userInfor.Account;
                message.totype = 0;
                id = mQihuaJni.SendMsgFile("" + userInfor.Account, fileName + ".mp3", MessageSound, "", recoridTime, 1, 0);
            } else if (chatGroup != null) {
                message.touser = chatGroup.GroupAccount;
                message.totype = 1;
                id = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, fileName + ".mp3", MessageSound, "", recoridTime, 1, 0);
            }

            message.ID = id;
            ListMessage.add(message);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount());
        }
    }

    /**
     * The finger was released outside the button: the recording is stopped and closed without
     * being sent.
     */
    public void CancleRecord() {
        if (!isExecuteEndMethod) {
            ChatPlayText.setText(getResources().getString(R.string.play));
            ChatPlayText.setTextColor(Color.parseColor("#222222"));
            ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
            PressVisibility(PressVi.Pgone);
            if (mRecorder != null) {
                mRecorder.stopRecordingAndConvertFile();
                mRecorder.close();
            }
            mhHandler.removeCallbacks(runnable);
            recordOverFlag = false;

        }
    }

    @Override
    public void AddMessage(int messageId) {
        mhHandler.post(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Applies one PressVi state to the pair of hint layouts.
     */
    public void PressVisibility(PressVi vi) {
        switch (vi) {
            case Pon:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.VISIBLE);
                break;
            case Poff:
                ChatPressOff.setVisibility(View.VISIBLE);
                ChatPressON.setVisibility(View.GONE);
                break;
            case Pgone:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Hold-to-talk gesture. Down starts recording unless the last press was under 1000 ms ago or a
     * recording is still active. Returning true keeps the remaining events of the gesture coming
     * to this view.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (FastClickUtil.isFastClick(1000) || recordOverFlag) {// 防止快速点击操作
                    return false;
                }
                isExecuteEndMethod = false;
                recordOverFlag = true;// 录制开始
                ImageCount.setImageResource(R.drawable.recorder_animation_top);
                aDrawable = (AnimationDrawable) ImageCount.getDrawable();
                Soundflag = true;
                ChatPlayText.setText(getResources().getString(R.string.stop_record));
                ChatPlayText.setTextColor(Color.parseColor("#ffffffff"));
                ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_checked);
                CreatRecorder();// 录音

                break;
            // Coordinates are relative to the button, so moving more than 10 px above or to the
            // left of it arms cancel (Poff hint); moving back inside re-arms sending (Pon hint).
            case MotionEvent.ACTION_MOVE:
                if (recordOverFlag) {
                    if (event.getY() < -10 || event.getX() < -10) {
                        Soundflag = false;
                        if (ChatPressOff.getVisibility() == View.GONE) {
                            PressVisibility(PressVi.Poff);
                        }
                    } else {
                        Soundflag = true;
                        if (ChatPressOff.getVisibility() == View.VISIBLE) {
                            PressVisibility(PressVi.Pon);
                        }

                    }

                }
                break;
            // Release sends when still armed and stops the level animation, otherwise discards the
            // recording.
            case MotionEvent.ACTION_UP:
                if (Soundflag) {
                    EndRecord();
                    if (aDrawable.isRunning()) {
                        aDrawable.stop();
                    }
                } else {
                    CancleRecord();
                }
                break;
            // A cancelled gesture still sends an armed recording, but only after 500 ms.
            case MotionEvent.ACTION_CANCEL:// 监听到当前事件也会取消。
                if (Soundflag) {
                    mhHandler.postDelayed(new Runnable() {
                        public void run() {
                            EndRecord();
                        }
                    }, 500);
                } else {
                    CancleRecord();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Maps the recorder amplitude to a level image: up to 10 uses chat_01, up to 50 chat_02, up to
     * 60 chat_03, up to 70 chat_04, up to 80 chat_05, and above 100 chat_05. Values from 80 to 100
     * keep the current image, and 55 selects chat_03. It repeats every 70 ms through TimerSound
     * until removed from mhHandler.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            double i = mRecorder.getSwing();
            if (i <= 10) {
                ImageCount.setBackgroundResource(R.drawable.chat_01);
            } else if (i <= 50) {
                ImageCount.setBackgroundResource(R.drawable.chat_02);
            } else if (i <= 60) {
                ImageCount.setBackgroundResource(R.drawable.chat_03);
            } else if (i <= 70) {
                ImageCount.setBackgroundResource(R.drawable.chat_04);
            } else if (i <= 80) {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            } else if (i > 100) {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            }
            TimerSound();
        }
    };

    public void TimerSound() {
        mhHandler.postDelayed(runnable, 70);// 定时循环
    }

    /**
     * Result code 100099 re-runs initData for any request. Otherwise the request code selects the
     * handler, and super is called afterwards, except when the video branch returns early.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 100099) {
            initData();
            super.onActivityResult(requestCode, resultCode, data);
        } else {

            switch (requestCode) {
                // Inserts the chosen member at the cursor, or appends it when there is no
                // selection; an empty choice changes nothing.
                case CHAT_CHOSE_USER_RESULT:
                    if (data != null) {
                        String selectedUser = data.getStringExtra("selectedUser");
                        if (!TextUtils.isEmpty(selectedUser)) {
                            int cursorPosition = editText.getSelectionStart();
                            if (cursorPosition != -1) {
                                editText.getText().insert(cursorPosition, selectedUser);
                            } else {
                                editText.setText(editText.getText().toString() + selectedUser);
                            }
                        }
                    }
                    break;
                // Prefers the path resolved from the returned Uri and falls back to the "path"
                // extra; with neither it stops. Any exception while sending is ignored.
                case VIDEO_MESSAGE_RESULT:
                    if (resultCode == RESULT_OK && data != null) {
                        Uri uri = data.getData();
                        try {
                            String path = com.ipaulpro.afilechooser.utils.FileUtils.getPath(this, uri);
                            if (TextUtils.isEmpty(path)) {
                                path = data.getStringExtra("path");
                            }
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }
                            int id = 0;

                            if (userInfor != null) {
                                id = mQihuaJni.SendMsgFile(userInfor.Account, path, MESSAGE_VIDEO, "", 0, 1, 0);
                            } else if (chatGroup != null) {
                                id = mQihuaJni.SendMsgFile(chatGroup.GroupAccount, path, MESSAGE_VIDEO, "", 0, 1, 0);
                            }
                            AddMessageVideo(path, id);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case REQUEST_CODE_FLIE:
                    if (resultCode == 10010) {// 文件选取
                        if (data != null) {
                            Document fileD = (Document) data.getSerializableExtra("file");
                            try {
                                String path = fileD.filePath;
                                MLog.i("aaa", "path.replace11==" + path);
                                int i = 0;
                                if (userInfor != null) {
                                    i = mQihuaJni.SendMsgFile("" + userInfor.Account, "" + path, MESSAGE_FILE, "", 0, 1, 0);
                                } else if (chatGroup != null) {
                                    i = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + path, MESSAGE_FILE, "", 0, 1, 0);
                                }
                                AddMessage(path, i, 1);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        try {
                            String path = data.getData().toString().substring(7);
                            path = Uri.decode(path);
                            int i = 0;
                            if (userInfor != null) {
                                i = mQihuaJni.SendMsgFile("" + userInfor.Account, "" + path, MESSAGE_FILE, "", 0, 1, 0);
                            } else if (chatGroup != null) {
                                i = mQihuaJni.SendMsgFile("" + chatGroup.GroupAccount, "" + path, MESSAGE_FILE, "", 0, 1, 0);
                            }
                            AddMessage(path, i, 1);
                        } catch (Exception e) {
                        }
                    }
                    break;
                // Each chosen photo is sent on its own worker thread, which appends it when done.
                // The refresh and scroll here run before those appends, and the photos may appear
                // in the order their threads finish.
                case 10080:// 选择图片
                    if (resultCode == RESULT_OK) {
                        ArrayList<String> arrayList = data.getStringArrayListExtra("data");
                        for (int i = 0; i < arrayList.size(); i++) {
                            AddMessagePhoto(arrayList.get(i));
                        }
                        adapter.notifyDataSetChanged();
                        mhHandler.postDelayed(new Runnable() {
                            public void run() {
                                listView.setSelection(adapter.getCount());
                            }
                        }, 50);
                    }
                    break;
                // 1022 closes the chat. 777 switches to search mode by hiding panels, back button,
                // title and input bar, and showing the search field and cancel button.
                case More_MESSAGE_RESULT:
                	if(resultCode == 1022) {
                        finish();
                    }else if(resultCode == 777) {
                        // 查找聊天记录
                        EmojioLayout.setVisibility(View.GONE);
                        MoreLayout.setVisibility(View.GONE);
                        More.setBackgroundResource(R.drawable.dialog_more);
                        imgMore.setVisibility(View.GONE);
                        SeachCancle.setVisibility(View.VISIBLE);
                        findViewById(R.id.back).setVisibility(View.GONE);
                        LayoutSeach.setVisibility(View.VISIBLE);
                        txtTitle.setVisibility(View.GONE);
                        chat_bottom_layout.setVisibility(View.GONE);
                    }
                	break;
                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Appends a file message (type 5) with the given progress type and records its index in
     * progreMap. Because the header occupies position 0, setSelection(ListMessage.size()) selects
     * the new last message.
     */
    public void AddMessage(String filePath, int id, int type) {
        Message message = new Message();

        if (userInfor != null) {
            message.touser = userInfor.Account;
            message.totype = 0;
        } else if (chatGroup != null) {
            message.touser = chatGroup.GroupAccount;
            message.totype = 1;
        }
        message.userInfor = MyUser;
        message.fromuser = MyUser.Account;
        message.msgtype = 5;
        message.localpath = filePath;
        message.filepath = FileUtils.UrlFileName(filePath);
        message.ID = id;
        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        message.sendProgressType = type;
        ListMessage.add(message);
        progreMap.put(id, ListMessage.size() - 1);
        adapter.notifyDataSetChanged();
        listView.setSelection(ListMessage.size());
    }

    /**
     * Appends a sent video message in the uploading state (progress type 1), aimed at the peer or
     * the group.
     */
    public void AddMessageVideo(String filePath, int id) {
        Message message = new Message();
        message.localpath = filePath;
        message.filepath = FileUtils.UrlFileName(filePath);
        if (userInfor != null) {
            message.touser = userInfor.Account;
            message.totype = 0;
        } else if (chatGroup != null) {
            message.totype = 1;
            message.touser = chatGroup.GroupAccount;
        }
        message.ID = id;
        message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        message.userInfor = MyUser;
        message.fromuser = MyUser.Account;
        message.msgtype = MESSAGE_VIDEO;
        message.sendProgressType = 1;
        ListMessage.add(message);
        adapter.notifyDataSetChanged();
        listView.setSelection(ListMessage.size());
    }


    /**
     * On a worker thread, it has the native layer name a compressed copy and writes a thumbnail of
     * the photo there (passing 1000) when that path is non-empty. It then sends the original path
     * as type 6 and appends the message on the UI thread through mHandler.
     */
    public void AddMessagePhoto(final String filePath) {
        new Thread() {
            @Override
            public void run() {
                final Message message = new Message();
                message.localpath = filePath;
                message.filepath = FileUtils.UrlFileName(filePath);
                if (userInfor != null) {
                    message.touser = userInfor.Account;
                    message.totype = 0;
                } else if (chatGroup != null) {
                    message.totype = 1;
                    message.touser = chatGroup.GroupAccount;
                }
                message.fromuser = MyUser.Account;
                message.msgtype = 6;
                message.sendProgressType = 1;
                message.sendProgressInt = 0;
                message.sendtime = StringUtils.formatDateTime(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
                message.userInfor = MyUser;

                String targetPath = mQihuaJni.NewZipFile(filePath);
                if (!TextUtils.isEmpty(targetPath)) {
                    BitmapUtils.getThumbUploadPath(filePath, targetPath, 1000);
                }

                int id = mQihuaJni.SendMsgFile("" + message.touser, "" + filePath, 6, "", 0, 1, 0);
                message.ID = id;
                mHandler.post(new Runnable() {
                    public void run() {
                        ListMessage.add(message);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(ListMessage.size());
                    }
                });
            }
        }.start();
    }

    /**
     * If the keyboard was open, hiding it is the whole action. Otherwise back closes the bottom
     * panels, then leaves search mode, and only then leaves the screen; onKeyDown has already
     * saved the draft.
     */
    @Override
    public void onBackPressed() {
        if (!hideChateditToken()) {
            if (EmojioLayout.getVisibility() == View.VISIBLE || MoreLayout.getVisibility() == View.VISIBLE) {
                EmojioLayout.setVisibility(View.GONE);
                More.setBackgroundResource(R.drawable.dialog_more);
                MoreLayout.setVisibility(View.GONE);
            } else if (LayoutSeach.getVisibility() == View.VISIBLE || SeachListView.getVisibility() == View.VISIBLE) {
                imgMore.setVisibility(View.VISIBLE);
                SeachCancle.setVisibility(View.INVISIBLE);
                findViewById(R.id.back).setVisibility(View.VISIBLE);
                LayoutSeach.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                SeachListView.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                chat_bottom_layout.setVisibility(View.VISIBLE);
                EtSeach.setText("");
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Upload progress is forwarded to the adapter by message id, without touching ListMessage
     * here.
     */
    @Override
    public void sendMessageFileProgress(int id, int progress) {
        adapter.updateSendFileProgress(id, progress);
    }

    /**
     * Returns whether the soft keyboard was actually shown and is now hidden, which callers use to
     * decide whether back or touch did anything else.
     */
    protected boolean hideChateditToken() {
        boolean Flag = false;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(editText.getWindowToken(), 0)) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            Flag = true;
        }
        return Flag;
    }

    /**
     * Maps the native download id to a message ID, then finds the newest message with that ID on
     * the UI thread. Progress 1000 means complete: the progress state is cleared, the local path
     * is saved to the database and the list is redrawn. Any other value updates only that item's
     * progress.
     */
    @Override
    public void GetMessageFileProgress(final int id, final int progress) {

        mhHandler.post(new Runnable() {
            public void run() {
                int msgId = getDownLoadMessageId(id);
                for (int i = ListMessage.size() - 1; i >= 0; i--) {
                    Message msg = ListMessage.get(i);
                    if (msg.ID != msgId) {
                        continue;
                    }
                    ListMessage.get(i).sendProgressInt = progress;
                    if (progress == 1000) {
                        ListMessage.get(i).sendProgressType = 0;
                        dbSevice.saveMessageLocalPath(msg.msgid, msg.fromuser, msg.touser, msg.localpath);
                        adapter.notifyDataSetChanged();
                    } else {
                        ListMessage.get(i).sendProgressType = 1;
                        adapter.updateFileDownloadProgress(ListMessage.get(i));
                    }
                    break;
                }
            }
        });
    }

    /**
     * Returns the first key whose value equals id, or 0 if none does; with {12 → 7}, id 7 gives
     * 12. HashMap iteration order is unspecified, so if several keys share a value, any one of
     * them may be returned.
     */
    private int getDownLoadMessageId(int id) {
        int msgID = 0;
        Iterator<Integer> it = downloadFiles.keySet().iterator();
        while (it.hasNext()) {
            int key = it.next();
            if (downloadFiles.get(key) == id) {
                msgID = key;
                break;
            }
        }
        return msgID;
    }

    /**
     * Status 1 marks the newest message with this ID as failed and resets its progress; any other
     * status marks it as not failed. The list is redrawn even when no message matches.
     */
    @Override
    public void SendFailStatuas(final int id, final int status) {
        mhHandler.post(new Runnable() {
            public void run() {

                if (status == 1) {
                    for (int i = ListMessage.size() - 1; i >= 0; i--) {
                        if (ListMessage.get(i).ID == (id)) {
                            ListMessage.get(i).sendfail = 1;
                            ListMessage.get(i).sendProgressType = 0;
                            ListMessage.get(i).sendProgressInt = 0;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    for (int i = ListMessage.size() - 1; i >= 0; i--) {
                        if (ListMessage.get(i).ID == (id)) {
                            ListMessage.get(i).sendfail = 0;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Reveals the new-message counter and increments it by one per call.
     */
    public void SetCountRead() {
        ChatReadCount.setVisibility(View.VISIBLE);
        count++;
        ChatReadCount.setText("" + count);
    }

    @Override
    public void SendAddTeam(final int methodid, final int status, final int dialogid, final String arg1, final String arg2, final String arg3) {
    }

    /**
     * Reloads from page 0 on a worker thread: first the unread messages after lastId (flag 1 for a
     * peer, 2 for a group, only when lastId is non-zero), then the newest page with offset 0. Both
     * queries are reversed so the oldest comes first, and lastId is reset so later refreshes skip
     * the unread query.
     */
    private void getRefrushMessageDatas() {
        pageNo = 0;
        final int loadPage = pageNo;
        new Thread() {
            public void run() {

                ArrayList<Message> pageList = new ArrayList<Message>();
                final ArrayList<Message> unReadPage = new ArrayList<Message>();
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                    if (lastId != 0) {
                        unReadPage.clear();
                        unReadPage.addAll(dbSevice.GetUnReadMessges(MyUser.Account, userInfor.Account, lastId, 1));
                    }

                    pageList.clear();
                    if (MyUser != null && userInfor != null) {
                        pageList = dbSevice.GetListUserMessge(MyUser.Account, userInfor.Account, loadPage, pageSize,0);
                    }
                } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                    if (lastId != 0) {
                        unReadPage.clear();
                        unReadPage.addAll(dbSevice.GetUnReadMessges(QIhuaAPP.getUserAccount(ChatMessageAcivity.this), chatGroup.GroupAccount, lastId,2));
                    }
                    pageList.clear();
                    pageList = dbSevice.GetListUserMessge(chatGroup.GroupAccount, loadPage, pageSize,0);
                }
                lastId = 0;
                Collections.reverse(pageList);
                Collections.reverse(unReadPage);
                
                if (pageList != null) {
                    final ArrayList<Message> loadedList = pageList;
                    mhHandler.post(new Runnable() {
                        public void run() {
                            unReadList.clear();
                            unReadList.addAll(unReadPage);
                        	// Only on the first load, if the unread messages outnumber one page
                        	// they replace the page, and the excess becomes the paging offset; 40
                        	// unread with pageSize 15 shows all 40 and sets unReadExtNum to 25.
                        	// Otherwise the offset is 0.
                        	if(ListMessage.size() == 0 && unReadList.size() > loadedList.size()){
                        		unReadExtNum = unReadList.size() - loadedList.size();
                        		loadedList.clear();
                        		loadedList.addAll(unReadList);
                        	}else{
                        		unReadExtNum = 0;
                        	}
                            ListMessage.clear();
                            ListMessage.addAll(loadedList);
                            adapter.notifyDataSetChanged();
                            if (loadedList.size() == 0) {

                            }
                            listView.setSelection(adapter.getCount());
                        }
                    });

                }
            }
        }.start();

    }

    /**
     * Loads the next older page with the unread offset captured now, blocking further loads until
     * it finishes. Older messages are inserted at the front unless all of them are already
     * present, and the selection is moved down by the number inserted so the visible item stays in
     * place. An empty page leaves moreFlag false, so reaching the top no longer loads.
     */
    private void getMoreMessageDatas() {
        pageNo++;
        moreFlag = false;
        final int loadPage = pageNo;
        final int extNum = unReadExtNum;
        headview_progressbar.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {

                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                ArrayList<Message> pageList = new ArrayList<Message>();
                if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                    if (userInfor != null) {
                        pageList = dbSevice.GetListUserMessge(MyUser.Account, userInfor.Account, loadPage, pageSize,extNum);
                    }
                } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                    pageList = dbSevice.GetListUserMessge(chatGroup.GroupAccount, loadPage, pageSize,extNum);
                }
                if (pageList != null && pageList.size() != 0) {
                    Collections.reverse(pageList);
                    final ArrayList<Message> moreList = pageList;
                    mhHandler.post(new Runnable() {
                        public void run() {
                            int selcet = listView.getFirstVisiblePosition();
                            if (!ListMessage.containsAll(moreList)) {
                                ListMessage.addAll(0, moreList);
                            }

                            if (adapter == null) {
                                adapter = new ChatMessageAdapter(ChatMessageAcivity.this, listView, ListMessage, mRecorder, MyUser, mQihuaJni, dbSevice);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            moreFlag = true;
                            if (moreList.size() == 0) {
                                moreFlag = false;
                            }
                            headview_progressbar.setVisibility(View.INVISIBLE);
                            listView.setSelection(moreList.size() + selcet);
                        }
                    });

                } else {
                    mhHandler.post(new Runnable() {
                        public void run() {
                            headview_progressbar.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Re-installs the pausing scroll listener, starts the proximity sensor and records that a chat
     * is open. For groups it re-reads lastId and the group name, which may have changed while the
     * screen was hidden.
     */
    protected void onResume() {
        applyScrollListener();
        if (_sensorManager != null) {
            _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
        Save.setChatState(getApplicationContext(), true);
        super.onResume();
        if (chatGroup != null && chatGroup.GroupAccount != null) {
            // 显示
            lastId = dbSevice.getLastMsgId(chatGroup.GroupAccount);
            String GroupName = mQihuaJni.GetGroupName(chatGroup.GroupAccount);
            txtTitle.setText(GroupName);
        }
    }
    
    /**
     * Saves the ID of the newest message in the list as the conversation's last seen ID, on a
     * worker thread; the next refresh reads unread messages after it. An empty list saves nothing.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	new Thread() {
            public void run() {
                try {
                    if(ListMessage != null && ListMessage.size()-1 >= 0) {
                        Message msg = ListMessage.get(ListMessage.size() - 1);

                        if (getIntent() != null && getIntent().getSerializableExtra("User") != null) {
                            dbSevice.updateLastMsgId(userInfor.Account, msg.ID);
                        } else if (getIntent() != null && getIntent().getSerializableExtra("ChatGroup") != null) {
                            dbSevice.updateLastMsgId(chatGroup.GroupAccount, msg.ID);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }.start();
    }
    /**
     * Stops sensor updates and clears the chat-open flag, mirroring onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
        Save.setChatState(getApplicationContext(), false);
    }

    /**
     * A reading at or above the sensor's maximum range means nothing is near, so audio goes to the
     * loudspeaker; anything closer switches to the earpiece in call mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            changeOutputMode(true);
        } else {
            changeOutputMode(false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * True enables the speakerphone in normal mode; false disables it and selects in-call mode so
     * playback comes from the earpiece. Errors are printed and ignored.
     */
    private void changeOutputMode(boolean b) {
        if (b) {
            try {
                if (audioManager != null) {

                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (audioManager != null) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches native events by methodid after the base class has handled them. The stored
     * message for dialogid is looked up first and may be null, which most cases check.
     */
    @Override
    public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
        super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
        Message message = dbSevice.GetUserMessage(dialogid);

        switch (methodid) {

            // Send failure: the toast depends on the message type; file messages (type 5) show
            // nothing.
            case 100201:
                if (message != null && message.msgtype != 5) {
                    if (message.msgtype == 6) {
                        Toast.makeText(this, "发送图片失败", Toast.LENGTH_SHORT).show();
                    } else if (message.msgtype == 7) {
                        Toast.makeText(this, "发送音频文件失败", Toast.LENGTH_SHORT).show();
                    } else if (message.msgtype == 8) {
                        Toast.makeText(this, "发送视频文件失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                }

                break;

            // Incoming or stored message: it belongs here if, in a peer chat, it runs between the
            // signed-in account and the peer in either direction, or if it is addressed to this
            // group. Other messages are rebroadcast for notification with type 1, while messages
            // for this chat are appended, marked seen, and then either followed or counted.
            case 100203:
                if (message != null) {
                    boolean inThisChat = false;
                    if (userInfor != null) {
                        if ((QIhuaAPP.getUserAccount(this).equals(message.fromuser) && userInfor.Account.equals(message.touser))
                                || (QIhuaAPP.getUserAccount(this).equals(message.touser) && userInfor.Account.equals(message.fromuser))) {
                            inThisChat = true;
                        }
                    }
                    if (chatGroup != null) {
                        if (chatGroup.GroupAccount.equals(message.touser)) {
                            inThisChat = true;
                        }
                    }
                    if (!inThisChat) {
                        Intent intent = new Intent("com.ixvivik.qihua.norification.receiver");
                        intent.putExtra("ID", dialogid);
                        intent.putExtra("arg3", arg3);
                        intent.putExtra("type", 1);
                        sendBroadcast(intent);
                    } else {
                        ListMessage.add(message);
                        dbSevice.updateMessageSeeflag(dialogid);//标记接受的消息为已读
                        adapter.notifyDataSetChanged();
                        if (VisitItemFlag) {
                            listView.setSelection(ListMessage.size());
                        } else {
                            SetCountRead();
                        }
                    }
                }
                break;
            // Download finished: status 0 drops the mapping, clears the progress state and opens
            // the file at arg2 if it exists. Any other status drops the mapping and reports the
            // failure for each matching message.
            case 100204:
                if (status == 0) {
                    if (ListMessage != null) {
                        for (Message item : ListMessage) {
                            if (item.ID == getDownLoadMessageId(dialogid)) {
                                downloadFiles.remove(item.ID);
                                item.sendProgressType = 0;
                                adapter.notifyDataSetChanged();
                                FileUtils fileUtils = new FileUtils();
                                String sfile = arg2;
                                if (fileUtils.isFilePathExist(sfile)) {
                                    Utility.OpenFile(sfile, this);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    for (Message item : ListMessage) {
                        if (item.ID == getDownLoadMessageId(dialogid)) {
                            downloadFiles.remove(item.ID);
                            Toast.makeText(this, "文件下载失败", Toast.LENGTH_SHORT).show();
                            item.sendProgressType = 0;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            // Successful upload: a toast per media type; text messages and missing records show
            // nothing.
            case 100209:

                if (message == null) {
                    break;
                }
                if (message.msgtype == 5) {
                    Toast.makeText(this, "发送文件成功", Toast.LENGTH_SHORT).show();
                } else if (message.msgtype == 6) {
                    Toast.makeText(this, "发送图片成功", Toast.LENGTH_SHORT).show();
                } else if (message.msgtype == 7) {
                    Toast.makeText(this, "发送音频文件成功", Toast.LENGTH_SHORT).show();
                } else if (message.msgtype == 8) {
                    Toast.makeText(this, "发送视频文件成功", Toast.LENGTH_SHORT).show();
                }

                break;
            // Closes the chat when arg1 names this group; 100304 below does the same.
            case 100302:
                if (chatGroup != null && arg1 != null && arg1.equals(chatGroup.GroupAccount)) finish();
                break;

            // Status 0 lets the adapter replace the recalled message; any other status reports the
            // failure.
            case 100211://撤回消息
                if(status == 0) {
                    adapter.revokeMsg(dialogid);
                }else {
                    Toast.makeText(this,"撤回消息失败",Toast.LENGTH_SHORT).show();
                }
                break;
            case 200204:
                finish();
                break;
            case 100304:
                if (chatGroup != null) {
                    if (arg1 != null && arg1.equals(chatGroup.GroupAccount)) {
                        finish();
                    }
                }

                break;
            // Favourite result: 0 saved, 1 already saved, anything else failed.
            case 200105:
                if (status == 0) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                } else if (status == 1) {
                    Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Coming back from a stop re-attaches this screen to the native layer with a new recorder and
     * returns audio to the speaker.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        initQihuaJni();
        changeOutputMode(true);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * The end of the show animation leaves the banner visible; the end of any other animation,
     * which in practice is the hide animation, leaves it invisible but still taking up space.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if(animation == showMenuAnimation) {
            tv_lastUnReadMsg.setVisibility(View.VISIBLE);
        }else {
            tv_lastUnReadMsg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Reloads the history only when a message was forwarded into this same conversation; an empty
     * account on either side does nothing.
     */
    public void addForwardMsg(String forwardAccount) {
    	String currentAccount = "";
    	if (userInfor != null) {
    		currentAccount = userInfor.Account;
        } else if (chatGroup != null) {
        	currentAccount = chatGroup.GroupAccount;
        }
    	if(!TextUtils.isEmpty(forwardAccount) && !TextUtils.isEmpty(currentAccount) && forwardAccount.equals(currentAccount)) {
    		//刷新列表
    		getRefrushMessageDatas();
    	}
    }
    
    /**
     * Saves the draft on the back key before the default handling, which leads on to
     * onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            saveDraft();
        }
        return super.onKeyDown(keyCode, event);
    }
}
