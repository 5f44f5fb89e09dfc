/*
 * Records a voice message while the user holds a button and hands the MP3 path and its length back
 * to the caller. A touch on the play area starts an AudioRecorder2Mp3Util that writes into the
 * image loader's disk-cache directory. Dragging more than 10 pixels up or left marks the take for
 * cancelling, and lifting the finger either ends it after 500 ms or cancels it. While recording,
 * two Handler loops run: one polls the amplitude every 70 ms to swap the level image, the other
 * counts seconds and ends the take by itself at 60. EndRecord and CancleRecord both stop these
 * loops and release the recorder, but only EndRecord with at least one counted second sets
 * RESULT_OK with "path" and "time" extras and finishes.
 */
package com.ixvivik.qihua.uimore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;

import java.io.File;

@SuppressLint("ClickableViewAccessibility")
public class SendMessageRecord extends BaseActivity implements View.OnTouchListener
{

    /** 发送语音的动画 */
    private ImageView ImageCount;
    /**
     * Absolute path without extension: the recorder writes fileName + ".raw" and fileName +
     * ".mp3", and EndRecord returns the .mp3 one.
     */
    private String fileName;
    /**
     * ChatPlay is the touch target; ChatPressON and ChatPressOff are the hint panels switched by
     * PressVisibility.
     */
    protected LinearLayout ChatPlay, ChatPressON, ChatPressOff;
    protected TextView ChatPlayText;
    /**
     * True only between a successful ACTION_DOWN and the next EndRecord or CancleRecord;
     * ACTION_MOVE ignores movement while it is false.
     */
    protected boolean recordOverFlag;
    private AudioRecorder2Mp3Util mRecorder;
    /**
     * Set after the first successful start, so every later start calls cleanFile(1) on the new
     * recorder before recording.
     */
    private boolean canClean = false;
    /**
     * Decides whether lifting the finger keeps (true) or discards (false) the take; it is cleared
     * when the finger strays outside or when the 60-second limit fires.
     */
    private boolean Soundflag = false;
    private TextView tv_qx;

    /**
     * Runs the amplitude loop, the seconds loop and the delayed EndRecord; EndRecord and
     * CancleRecord remove both loops from it.
     */
    private Handler mhHandler = new Handler();
    /**
     * Unique for each start because of the timestamp, and hashed by Md5FileNameGenerator into the
     * file name, so earlier takes are not overwritten.
     */
    private String Url;
    /** 已录音的秒数 */
    private int recoridTime = 0;
    private Runnable timeRunnable;
    /**
     * Disk-cache directory with a trailing slash, which CreatRecorder uses as the base for every
     * recording path.
     */
    private String sFileurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message_record);
        // Must run before initView attaches the touch listener, because CreatRecorder builds its
        // paths from sFileurl.
        initQihuaJni();
        initView();
    }
    private void initQihuaJni() {
        sFileurl = ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath()+"/";
    }

    private void initView() {
        tv_qx = (TextView) findViewById(R.id.tv_qx);
        tv_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        ImageCount = (ImageView)findViewById(R.id.chat_image_count_id);
        ChatPlayText = (TextView) findViewById(R.id.chat_bottom_paly_text);
        ChatPlay = (LinearLayout) findViewById(R.id.chat_bottom_Play);
        ChatPressON = (LinearLayout) findViewById(R.id.chat_press_on);
        ChatPressOff = (LinearLayout) findViewById(R.id.chat_press_off);
        ChatPlay.setOnTouchListener(this);
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes the whole gesture, so the MOVE, UP and CANCEL events keep
        // arriving at this view.
        PressTuch(event);
        return true;
    }

    /**
     * 处理录音按钮的触摸事件
     */
    public void PressTuch(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                CreatRecorder();
                // CreatRecorder nulls mRecorder on any exception, so both flags stay false and the
                // later UP or CANCEL goes to CancleRecord.
                if (mRecorder == null)
                {
                    recordOverFlag = false;
                    Soundflag = false;
                    break;
                }
                recordOverFlag = true;
                Soundflag = true;
                ChatPlayText.setText(getResources().getString(R.string.stop_record));
                ChatPlayText.setTextColor(Color.parseColor("#ffffffff"));
                ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_checked);
                break;
            case MotionEvent.ACTION_MOVE:
                if (recordOverFlag)
                {
                    // Coordinates are relative to ChatPlay, so negative values mean the finger has
                    // left the button upward or to the left, with 10 px of slack; the panel is
                    // switched only when its visibility actually differs.
                    if (event.getY() < -10 || event.getX() < -10)
                    {
                        Soundflag = false;
                        if (ChatPressOff.getVisibility() == View.GONE)
                        {
                            PressVisibility(ChatMessageAcivity.PressVi.Poff);
                        }
                    }
                    else
                    {
                        Soundflag = true;
                        if (ChatPressOff.getVisibility() == View.VISIBLE)
                        {
                            PressVisibility(ChatMessageAcivity.PressVi.Pon);
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                if (Soundflag)
                {
                    // The recorder keeps running for these 500 ms before EndRecord stops it.
                    mhHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EndRecord();
                        }
                    }, 500);
                }
                else
                {
                    CancleRecord();
                }
                break;
            // A cancelled gesture is handled exactly like a lift, so an interrupted touch still
            // keeps or discards the take according to Soundflag.
            case MotionEvent.ACTION_CANCEL:
                if (Soundflag)
                {
                    mhHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EndRecord();
                        }
                    }, 500);
                }
                else
                {
                    CancleRecord();
                }
                break;
        }
    }


    /**
     * 创建录音器
     */
    private void CreatRecorder()
    {
        try
        {
            Url = "qihuaSound" + System.currentTimeMillis();
            File f = new File(sFileurl + "/" + new Md5FileNameGenerator().generate(Url));
            fileName = f.getAbsolutePath();
            mRecorder = new AudioRecorder2Mp3Util(SendMessageRecord.this, fileName + ".raw", fileName + ".mp3");
            if (canClean)
            {
                mRecorder.cleanFile(1);
            }
            // recoridTime is reset and both loops start only after startRecording succeeds; an
            // exception skips them, and the catch drops the recorder.
            mRecorder.startRecording();
            recoridTime = 0;
            RecoridTime();
            TimerSound();
            PressVisibility(ChatMessageAcivity.PressVi.Pon);
            canClean = true;
        } catch (Exception e)
        {
            e.printStackTrace();
            mRecorder = null;
        }

    }
    /**
     * Amplitude loop: it maps getSwing() to one of five level images and reschedules itself
     * through TimerSound until it is removed. For example, 35 shows chat_02 and 200 shows chat_05,
     * while a value above 130 up to 150 matches no branch and leaves the previous image in place.
     */
    Runnable runnable = new Runnable()
    {
        public void run()
        {
            double i = mRecorder.getSwing();
            if (i <= 10)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_01);
            }
            else if (i <= 40)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_02);
            }
            else if (i <= 60)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_03);
            }
            else if (i <= 90)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_04);
            }
            else if (i <= 130)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            }
            else if (i > 150)
            {
                ImageCount.setBackgroundResource(R.drawable.chat_05);
            }
            TimerSound();

        }

    };

    /**
     * Seconds loop: each run either increments recoridTime and schedules a fresh runnable one
     * second later, or, once 60 is reached, clears Soundflag and ends the recording. The first
     * tick comes one second after the start, so a take ending 2.5 s after starting reports 2.
     */
    public void RecoridTime()
    {
        // Removing the previous runnable before replacing it keeps only one tick pending.
        mhHandler.removeCallbacks(timeRunnable);
        timeRunnable = new Runnable() {

            public void run() {
                if (recoridTime >= 60)
                {
                    Soundflag = false;
                    EndRecord();
                }
                else
                {
                    if (recoridTime > 50)
                    {
                    }
                    recoridTime++;
                    RecoridTime();
                }

            }
        };
        mhHandler.postDelayed(timeRunnable, 1000);
    }

    /**
     * 结束录音
     */
    public void EndRecord()
    {
        recordOverFlag = false;

        ChatPlayText.setText(getResources().getString(R.string.play));
        ChatPlayText.setTextColor(Color.parseColor("#222222"));
        ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
        PressVisibility(ChatMessageAcivity.PressVi.Pgone);

        Log.i("aaa", "结束录音+EndRecord" + mRecorder);
        // The recorder is stopped and converted to MP3, and cleanFile(1) runs before close.
        if (mRecorder != null)
        {
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
        mhHandler.removeCallbacks(runnable);
        mhHandler.removeCallbacks(timeRunnable);
        // A take under one counted second keeps the activity open so the user can try again; the
        // recorder is already closed at this point.
        if (recoridTime < 1)
        {
            showToast("录音时间太短");
        }
        else
        {
            String localpath = fileName + ".mp3";
            Intent intent=new Intent();
            intent.putExtra("path", localpath);
            intent.putExtra("time", recoridTime + "");
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * 取消录音
     */
    public void CancleRecord()
    {
        recordOverFlag = false;
        ChatPlayText.setText(getResources().getString(R.string.play));
        ChatPlayText.setTextColor(Color.parseColor("#222222"));
        ChatPlay.setBackgroundResource(R.drawable.chat_bottom_play_unchecked);
        PressVisibility(ChatMessageAcivity.PressVi.Pgone);

        Log.i("aaa", "创建录音+CancleRecord" + mRecorder);
        if (mRecorder != null)
        {
            // The recorder is stopped and converted the same way as in EndRecord, but no result is
            // set and the activity stays open.
            mRecorder.stopRecordingAndConvertFile();
            mRecorder.cleanFile(1);
            mRecorder.close();
        }
        mhHandler.removeCallbacks(runnable);
        mhHandler.removeCallbacks(timeRunnable);
    }

    /**
     * Pon shows the recording hint, Poff the release-to-cancel hint, and Pgone hides both; the
     * enum comes from ChatMessageAcivity.
     */
    public void PressVisibility(ChatMessageAcivity.PressVi press)
    {
        switch (press)
        {
            case Poff:
                ChatPressOff.setVisibility(View.VISIBLE);
                ChatPressON.setVisibility(View.GONE);
                break;
            case Pon:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.VISIBLE);
                break;
            case Pgone:
                ChatPressOff.setVisibility(View.GONE);
                ChatPressON.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 发送语音动画
     */
    public void TimerSound()
    {
        // Schedules one amplitude update; runnable calls this again at its end, which keeps the
        // loop going until the callbacks are removed.
        mhHandler.postDelayed(runnable, 70);
    }


}
