/*
 * Helpers for reminder audio and timing: copyDefaultAudio copies the bundled default sound from
 * the app assets to a fixed path under Constent.DEFAULT_REMIND_AUDIO, fortmatRemindTime turns a
 * lead-time label and an event start into a "yyyy-MM-dd HH:mm:ss" send time, and getAudioDuration
 * measures a sound in whole seconds. The one-argument getAudioDuration returns 0 until the copy
 * exists, so the copy is meant to run first. The context held from the constructor supplies the
 * asset manager.
 */
package com.ixvivik.qihua.remind;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvivik.qihua.utils.Constent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 闹钟管理工具类
 */
public class RemindManager {
    private static final String DEFAULT_AUDIO_NAME = "remind_default_audio_3.0.mp3";
    private Context context;

    public RemindManager(Context context) {
        this.context = context;
    }

    public static String getDefaultAudioPath() {
        return Constent.DEFAULT_REMIND_AUDIO + DEFAULT_AUDIO_NAME;
    }


    /**
     * Does nothing when the target file already exists, so the asset is copied at most once per
     * install path.
     */
    public void copyDefaultAudio() {

        File file=new File(getDefaultAudioPath());
        if(!file.exists()){
            InputStream is = null;
            FileOutputStream fs = null;
            try {
                File f=new File(Constent.DEFAULT_REMIND_AUDIO);
                if(!f.exists()){
                     f.mkdirs();
                }
                is = context.getAssets().open(DEFAULT_AUDIO_NAME);
                fs = new FileOutputStream(getDefaultAudioPath());
                byte[] buffer = new byte[1024];
                int byteread;
                while ((byteread = is.read(buffer)) != -1) {
                    // Copies in 1024-byte chunks until read returns -1.
                    fs.write(buffer, 0, byteread);
                }
                fs.flush();
                fs.close();
                // Nulling fs marks success; if an IOException strikes mid-copy fs is still set, so
                // the finally block closes and deletes the partial file and the next call retries.
                fs = null;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fs != null) {
                    try {
                        fs.close();
                    } catch (IOException ignored) {
                    }
                    file.delete();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }


    

    /**
     * A start of 10:00:00 with the 15-minute label gives 09:45:00 the same day; "立即发送" gives "0",
     * "事件发生时" gives the start unchanged, any other label is taken as a minute-precision time and
     * gets ":00" appended, and a start that fails to parse returns "".
     */
    public String fortmatRemindTime(String time,String startTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String t="";
        long t2=0;
        try {
            if(!TextUtils.isEmpty(startTime)){
                // An empty start leaves t2 at 0, so lead times are then taken from the epoch.
                t2=sdf.parse(startTime).getTime();
            }
            if(time.equals("立即发送")){
                t="0";
            }
            else if(time.equals("提前15分钟")){
                long temp=1000*60*15;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("提前30分钟")){
                long temp=1000*60*30;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("提前2小时")){
                long temp=2*1000*60*60;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("提前4小时")){
                long temp=4*1000*60*60;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("提前1天")){
                long temp=24*1000*60*60;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("提前2天")){
                // Products are computed in int; the largest, 172,800,000 ms for two days, still
                // fits.
                long temp=48*1000*60*60;
                t=sdf.format(new Date(t2-temp));
            }
            else if(time.equals("事件发生时")){
                t=startTime;
            }
            else{
                t=time+":00";
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return t;
    }


    /**
     * @param context
     * @param file    音频文件
     * @return 音频文件时长，即秒速
     */
    public int getAudioDuration(Context context, File file) {
        // MediaPlayer.create returns null when the file cannot be prepared, which is reported as 0
        // seconds.
        MediaPlayer mp = MediaPlayer.create(context, Uri.fromFile(file));
        if (mp == null) {
            return 0;
        }
        // Milliseconds are truncated, so 4500 ms gives 4; the player is released right after
        // reading it.
        int duration = mp.getDuration() / 1000;  //秒速
        mp.release();
        return duration;
    }

    /**
     * 获取默认铃声时长
     * @param context
     * @return 音频文件时长，即秒速
     */
    public int getAudioDuration(Context context) {
        File file = new File(RemindManager.getDefaultAudioPath());
        if (file.exists()) {
            return getAudioDuration(context, file);
        }
        return 0;
    }

}
