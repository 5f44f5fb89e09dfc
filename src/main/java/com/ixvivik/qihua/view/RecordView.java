/*
 * Provides a press-and-hold voice recorder panel. Holding the record button builds a new
 * AudioRecorder2Mp3Util that writes a .raw file and an .mp3 file. Releasing the button stops and
 * converts the recording on a worker thread, then swaps in a play button and a re-record prompt.
 * One Handler drives one-second ticks: during recording they count seconds up to recordTime_MAX,
 * and during MediaPlayer playback they count seconds until the recorded length is reached. The
 * recorder's state value is shared between recording and playback. Confirming passes the .mp3 path
 * and its length in seconds to RecordOkCallback, and each time the view is made visible the layout
 * is reset.
 */
package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.io.IOException;

public class RecordView extends RelativeLayout implements View.OnClickListener {
    private String localpath;
    private String fileName;
    private ImageView luyinbtn, bofangluyinbtn;
    private TextView ly_quxiao, ly_queren, ly_tishi,record_time;
    private RelativeLayout root_rl;
    /**
     * Whole seconds recorded, raised once per tick by manageRecordTime; playback ticks also stop
     * when they reach this value.
     */
    private int recordTime;
    private TextView play_or_stop;

    /**
     * Disk cache directory of the shared ImageLoader, with a trailing slash; every new recording
     * is created inside it.
     */
    private String sFileurl; // 文件路径
    private MediaPlayer mPlayer = null;
    private RecordOkCallback callback;
    private AudioRecorder2Mp3Util mRecorder;
    private Activity activity;

    /**
     * Compared with mRecorder.state(); this view also sets PLAYING_STATE on the recorder, although
     * playback runs on a separate MediaPlayer.
     */
    public static final int IDLE_STATE = 0;
    public static final int RECORDING_STATE = 1;
    public static final int PLAYING_STATE = 2;
    private ProgressBar pb;
    /**
     * Seconds elapsed in the current playback, reset to 0 whenever playback starts.
     */
    private int bofang_time = 0;
    /**
     * Created on the constructing (UI) thread, so posted runnables run there;
     * removeCallbacksAndMessages(null) drops every pending tick at once.
     */
    private Handler mhHandler = new Handler();
    /**
     * True once a press has started a recording. It blocks a second start in doActionDown and
     * tells doActionUp whether to stop and convert or only cancel.
     */
    private boolean Soundflag = false;
    /**
     * Stays false until the first recording starts; after that, each new recording first calls
     * cleanFile(1) on its fresh recorder.
     */
    private boolean canClean = false;

    /**
     * Limit in seconds, because ticks come once per second.
     */
    private int recordTime_MAX = 60;

    public RecordView(Context context) {
        super(context);
        init(context);
    }
    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface RecordOkCallback {
        void callback(String localpath, int recordTime);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            initRecordLayout();
        }

    }
    /**
     * manageRecordTime reads this value on every tick, so changing it also affects a recording
     * already running.
     */
    public void SetRecordTime_MAX(int MAX){
        this.recordTime_MAX = MAX;
    }
    private void init(Context context) {
        // Placeholder recorder so that state() and setState() work before the first press;
        // createRecorder replaces it.
        mRecorder = new AudioRecorder2Mp3Util();
        // ImageLoader must already be initialised with a disk cache before this view is built.
        sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath() + "/";
        LayoutInflater.from(context).inflate(R.layout.qihua_record_view, this);
        ly_tishi = (TextView) findViewById(R.id.tv_luyintishi);
        ly_queren = (TextView) findViewById(R.id.luyin_queding);
        ly_quxiao = (TextView) findViewById(R.id.luyin_quxaio);
        luyinbtn = (ImageView) findViewById(R.id.btn_luyin);
        bofangluyinbtn = (ImageView) findViewById(R.id.btn_bofang_luyin);
        pb = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
        record_time = (TextView) findViewById(R.id.record_time);
        play_or_stop = (TextView) findViewById(R.id.play_or_stop);
        root_rl = (RelativeLayout) findViewById(R.id.root_rl);
        setListener();
    }
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setRecordOkCallback(RecordOkCallback callback) {
        this.callback = callback;
    }

    /**
     * Recreates the recorder with the no-argument constructor only if the field was set to null.
     */
    public AudioRecorder2Mp3Util getRecorder() {
        if (mRecorder == null) mRecorder = new AudioRecorder2Mp3Util();
        return mRecorder;
    }

    /**
     * 初始化录音界面样式
     */
    private void initRecordLayout() {
        // A null localpath means "no finished recording", and playRecord, pressOk and pressCancel
        // all test for it.
        localpath = null;
        recordTime = 0;
        record_time.setText("");
        play_or_stop.setText("");
        pb.setProgress(0);
        luyinbtn.setVisibility(View.VISIBLE);
        bofangluyinbtn.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        ly_tishi.setTextColor(Color.BLACK);
        ly_tishi.setText("按住录音");
        ly_tishi.setBackgroundResource(R.color.white);
        Soundflag = false;
    }

    private void setListener() {
        // Any touch on the root layout hides the panel, and with a finished recording it stops
        // playback and calls cleanFile(2). Returning false lets the touch continue to other
        // handlers.
        root_rl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                setVisibility(GONE);
                if(localpath != null){
                    stopPlayback();
                    mRecorder.cleanFile(2);
                }
                return false;
            }
        });
        ly_queren.setOnClickListener(this);
        ly_quxiao.setOnClickListener(this);
        ly_queren.setOnClickListener(this);
        luyinbtn.setOnClickListener(this);
        bofangluyinbtn.setOnClickListener(this);
        // Recording is driven by this touch listener through press and release, not by the click
        // listener.
        luyinbtn.setOnTouchListener(luyinBtnOnTouchListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bofang_luyin://播放录音
                playRecord();
                break;
            case R.id.luyin_quxaio://取消
                pressCancel();
                break;
            case R.id.luyin_queding://确定
                pressOk();
                break;
        }
    }

    /**
     * Toggles playback of the finished recording and keeps the label, button image and seconds
     * counter in step with it.
     */
    private void playRecord() {
        if (localpath != null) {
            if (mRecorder.state() == PLAYING_STATE){
                play_or_stop.setText("点击播放");
                stopPlayback();
                mRecorder.setState(IDLE_STATE);
                bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
                record_time.setText(recordTime + "\"");
            }else{
                bofangluyinbtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
                startPlayback(localpath);
                play_or_stop.setText("点击停止");
                bofang_time = 0;
                record_time.setText(bofang_time + "\"");
                // Clears pending ticks before starting a new chain, so only one one-second chain
                // runs at a time.
                mhHandler.removeCallbacksAndMessages(null);
                recordTime();
            }
        }
    }

    /**
     * Acts only with a finished recording. It releases the MediaPlayer before the caller receives
     * the file path and length.
     */
    private void pressOk() {
        if (localpath != null) {
            if (mRecorder.state() == PLAYING_STATE) {
                stopPlayback();
            }
            setVisibility(View.GONE);
            if (callback != null)
                callback.callback(localpath, recordTime);
        }
    }

    /**
     * Hides the panel; a finished recording is also stopped and passed to cleanFile(2).
     */
    private void pressCancel() {
        setVisibility(View.GONE);
        if (localpath != null) {
            stopPlayback();
            mRecorder.cleanFile(2);
        }
    }

    private ImageView record_image_img ;
    public void playRecordView(ImageView record_image_img){
        playRecord(record_image_img,null);
    }

    /**
     * Plays defaltPath when it is non-empty, otherwise the last finished recording, and animates
     * the given image view. The play_voice_animation resource must be an AnimationDrawable for the
     * cast to succeed. Ticks still stop when bofang_time reaches this view's recordTime.
     */
    public void playRecord(ImageView record_image_img,String defaltPath) {
        this.record_image_img = record_image_img;
        String playPath = null;
        if (!TextUtils.isEmpty(defaltPath)) {
            playPath = defaltPath;
        } else {
            if (localpath != null) {
                playPath = localpath;
            }
        }
        if (playPath != null) {
            if (mRecorder.state() == PLAYING_STATE) {
                stopPlayback();
                record_image_img.setBackgroundResource(R.drawable.bofang1);
                mRecorder.setState(IDLE_STATE);
                if(aDrawable != null && aDrawable.isRunning()){
                    aDrawable.stop();
                    record_image_img.setBackgroundResource(R.drawable.bofang1);
                }
            } else {
                record_image_img.setImageResource(R.drawable.play_voice_animation);
                aDrawable = (AnimationDrawable) record_image_img.getDrawable();
                startPlayback(playPath);
                mhHandler.removeCallbacksAndMessages(null);
                recordTime();
                bofang_time = 0;
            }
        }
    }

    /**
     * 创建录音文件
     */
    private void createRecorder() {
        try {
            // The millisecond timestamp makes each name distinct, and Md5FileNameGenerator turns
            // it into a file name; the .raw and .mp3 suffixes are added below.
            String Url = "qihuaSound" + System.currentTimeMillis();
            File f = new File(sFileurl + "/" + new Md5FileNameGenerator().generate(Url));
            fileName = f.getAbsolutePath();
            mRecorder = new AudioRecorder2Mp3Util(activity, fileName + ".raw", fileName + ".mp3");
            mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
                @Override
                public void onStateChanged(int state) {

                }


                @Override
                public void onError(int error) {
                    Toast.makeText(getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
                    Soundflag = false;
                    mhHandler.removeCallbacksAndMessages(null);
                    mhHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", Toast.LENGTH_SHORT).show();
                            initRecordLayout();
                            if (mRecorder != null) {
                                mRecorder.stopRecordingAndConvertFile();
                                mRecorder.cleanFile(1);
                                mRecorder.close();
                            }
                        }
                    });
                }
            });
            // Cleans up through the newly built recorder on every press except the first one since
            // the view was created.
            if (canClean) mRecorder.cleanFile(1);
            mhHandler.removeCallbacksAndMessages(null);
            mRecorder.startRecording();
            // Resets the counter just before the first tick is scheduled, so the count starts at 0
            // for this recording.
            recordTime = 0;
            recordTime();
            canClean = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules a single tick 1000 ms later. Each tick schedules the next one only while the state
     * stays recording or playing, so an idle state ends the chain.
     */
    private void recordTime() {
        mhHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecorder.state() == RECORDING_STATE) {
                    manageRecordTime();
                } else if (mRecorder.state() == PLAYING_STATE) {
                    managePlayTime();
                }
            }
        }, 1000);
    }

    /**
     * 管理录音时间
     */
    private void manageRecordTime() {
        // With MAX 60, the tick that raises 59 to 60 shows the limit toast and schedules once
        // more. The next tick sees 60 >= 60 and calls doActionUp, which ends the recording about
        // 61 seconds after the press.
        if (recordTime >= recordTime_MAX) {
            doActionUp();
        } else {
            ++recordTime;
            record_time.setText(recordTime + "\"");
            // The maximum is set again on every tick, so a changed limit rescales the bar.
            pb.setMax(recordTime_MAX);
            pb.setProgress(recordTime);

            if (recordTime == recordTime_MAX) {
                Toast.makeText(activity, "已达最大录制时长", Toast.LENGTH_SHORT).show();
            }
            if (mRecorder.state() != IDLE_STATE) {
                recordTime();
            }
        }
    }
    private AnimationDrawable aDrawable;
    /**
     * 管理播放时间
     */
    private void managePlayTime() {
        if(aDrawable != null) {
            MLog.i("aaa","-====开始动画====");
            aDrawable.setOneShot(false);
            aDrawable.start();
        }
        play_or_stop.setText("点击停止");
        ++bofang_time;
        record_time.setText(bofang_time + "\"");
        if(bofang_time == recordTime){
            stopPlayback();
            // Set explicitly because stopPlayback only changes the state when a MediaPlayer
            // exists.
            mRecorder.setState(IDLE_STATE);
        }
        if (mRecorder.state() == IDLE_STATE){
            play_or_stop.setText("点击播放");
            bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
            resetPlayView();
            pb.setMax(recordTime_MAX);
            pb.setProgress(recordTime);
            record_time.setText(recordTime + "\"");
        }else{
            recordTime();
        }
    }
    /**
     * Has an effect only after playRecord(ImageView, String) has supplied an image view and an
     * animation.
     */
    private void resetPlayView(){
        if(aDrawable != null && record_image_img != null){
            if(aDrawable.isRunning()) {
                aDrawable.stop();
            }
            record_image_img.setImageResource(0);
            record_image_img.setBackgroundResource(R.drawable.bofang1);
        }
    }

    private OnTouchListener luyinBtnOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    doActionDown();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    doActionUp();
                    break;
            }
            // Consumes every event so that this view keeps receiving the move and release events
            // of the same gesture.
            return true;
        }


    };
    /**
     * Clears isExecuteDoActionUp so that the release ending this new press is handled.
     */
    private void doActionDown() {
        if (!Soundflag) {
            isExecuteDoActionUp = false;
            luyinbtn.setBackgroundResource(R.drawable.luyinzhong);
            pb.setVisibility(View.VISIBLE);
            createRecorder();
            Soundflag = true;
        }
    }

    /**
     * Both finger release and the max-length tick call doActionUp, and this flag makes only the
     * first of them act on each press.
     */
    private boolean isExecuteDoActionUp = false;

    private void doActionUp() {
        if (isExecuteDoActionUp) return;
        isExecuteDoActionUp = true;

        if (Soundflag) {
            if (mRecorder != null) {
                // The converting prompt is shown only for recordings longer than one second.
                if(recordTime > 1) {
                    ly_tishi.setText("转码中...");
                }
            }
            // Stopping and converting run off the UI thread. The result is posted back through the
            // UI-thread Handler 500 ms later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mRecorder != null) {
                        mRecorder.stopRecordingAndConvertFile();
                        mRecorder.cleanFile(1);
                        mRecorder.close();
                        mhHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A release before the first tick counts as too short. The toast
                                // is skipped when FastClickUtil.isFastClick(1000) returns true,
                                // and the layout is reset.
                                if (recordTime < 1) {
                                    if(!FastClickUtil.isFastClick(1000)){
                                        Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                                    }
                                    initRecordLayout();
                                } else {
                                    // Setting localpath marks the recording as finished and
                                    // enables play, confirm and cancel.
                                    localpath = fileName + ".mp3";
                                    if (localpath != null && recordTime >= 1) {
                                        luyinbtn.setVisibility(View.GONE);
                                        bofangluyinbtn.setVisibility(View.VISIBLE);
                                        play_or_stop.setText("点击播放");
                                        bofangluyinbtn.setBackgroundResource(R.drawable.bofangluyin);
                                        ly_tishi.setText("重录");
                                        ly_tishi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
                                    }
                                    // The prompt text becomes a re-record button: it cleans up the
                                    // recording, stops playback and returns to the idle layout.
                                    ly_tishi.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (!TextUtils.isEmpty(localpath)) {
                                                mRecorder.cleanFile(2);
                                            }
                                            stopPlayback();
                                            initRecordLayout();
                                        }
                                    });
                                }
                            }
                        }, 500);
                    }
                }
            }).start();

        } else {
            // No recording was started by this press, so the recorder is only stopped, cleaned up
            // with cleanFile(1) and closed.
            CancleRecord();
        }
    }

    /**
     * 结束录音
     */
    private void EndRecord() {
        Log.i("aaa", "结束录音+EndRecord" + mRecorder.toString());
        if (mRecorder != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mRecorder.stopRecordingAndConvertFile();
                    mRecorder.cleanFile(1);
                    mRecorder.close();
                }
            }).start();
        }

        if (recordTime < 1) {
            if(!FastClickUtil.isFastClick(1000)){
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            initRecordLayout();
        } else {
            localpath = fileName + ".mp3";
        }
    }

    /**
     * 取消录音
     */
    private void CancleRecord() {
        Log.i("aaa", "创建录音+CancleRecord" + mRecorder.toString());
        if (mRecorder != null) {
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.cleanFile(1);//删除文件
            mRecorder.close();
        }
    }
    /**
     * Does nothing unless the state is playing; otherwise it resets the animation, releases the
     * MediaPlayer and returns to idle.
     */
    public void stopPlayback() {
        if (mRecorder.state() == PLAYING_STATE) {
            resetPlayView();
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mRecorder.setState(IDLE_STATE);
            }
        }
    }

    /**
     * prepare() blocks until the file is ready. On failure the player is released and the state is
     * left unchanged, so the next tick finds no playing state and the tick chain ends.
     */
    private void startPlayback(String path) {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException | IOException e) {
            mPlayer.release();
            mPlayer = null;
            return;
        }

        mRecorder.setState(PLAYING_STATE);
    }

}
