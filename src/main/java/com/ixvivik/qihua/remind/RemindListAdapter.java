/*
 * Binds sent or received reminders, chosen by the type passed in (1 for sent, 0 for received), to
 * list rows, and plays each row's audio clip. getView fills a recycled row through configSendItem
 * or configRecvItem, which share configView for the source label and clock icon and
 * configAudioView for the play button. A tap on the play button calls reset and then webSound,
 * which plays a local file or starts a download; updateProgress starts playback once that download
 * finishes. While the player reports state 2, the handler ticks every 100 ms, advancing sec and
 * progress, and setRecordView repaints only the playing row. All playback state lives in fields
 * shared by these methods, and reset clears it.
 */
package com.ixvivik.qihua.remind;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.telNotice.TelNoticeDetailActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is also the player's state listener, so playback start, stop and errors come back
 * through onStateChanged and onError.
 */
public class RemindListAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {


    /**
     * The received reminder chosen through showrecvremindPop, held here because listenerRecvremind
     * only gets the popup row index.
     */
    private Recvremind recvremind;
    /**
     * The sent reminder chosen through showSendRemindPopup, read later by listenerSendRemind.
     */
    private Sendremind sendremind;
    private RemindActivity activity;
    private QihuaJni mQihuaJni;
    private int type;
    private AudioRecorder2Mp3Util mRecorder;
    private FileUtils fileUtils;
    /**
     * Adapter position of the row being played; it starts at 999 and reset sets it to -1, so no
     * row matches until a play button is tapped.
     */
    private int recordPostion = 999;
    /**
     * Playback progress as a percent from 0 to 100, computed by setProgress and drawn by
     * configAudioView and setRecordView.
     */
    private int progress = 0;
    /**
     * Milliseconds played so far, advanced by 100 on each handler tick.
     */
    private int sec = 0;
    /**
     * Id returned by GetMsgFile for the current download; 0 means none, and reset cancels it only
     * when it is nonzero.
     */
    private int downLoadId;
    /**
     * Local file that webSound resolved for the current clip, kept so updateProgress can play it
     * once the download ends.
     */
    private String path = "";
    private DBSevice dbSevice;
    private ListView listView;
    private List<Sendremind> sendreminds = new ArrayList<>();
    private List<Recvremind> recvreminds = new ArrayList<>();
    private DisplayImageOptions holdOptions;
    private ArrayList<String> popRecvremind = new ArrayList<>();
    private ArrayList<String> popSendRemind = new ArrayList<>();
    private RemindManager remindManager;
    private int defaultAudioDuration = 0;
    private String defaultAudioPath;

    public RemindListAdapter(RemindActivity activity, QihuaJni jni, int type, DBSevice db) {
        this.activity = activity;
        this.mQihuaJni = jni;
        this.type = type;
        this.dbSevice = db;


        holdOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .build();
        mRecorder = new AudioRecorder2Mp3Util();
        mRecorder.setOnStateChangedListener(this);
        fileUtils = new FileUtils();

        // Creates the audio cache folder when it is missing or when a plain file has that name, so
        // downloads into Constent.AUDIO_PATH have a target.
        File dir = new File(Constent.AUDIO_PATH);
        if (!dir.exists() || dir.isFile()) {
            dir.mkdirs();
        }

        // Copies the bundled default clip and records its path and duration; rows that have no
        // audio file of their own fall back to this clip.
        remindManager = new RemindManager(activity);
        remindManager.copyDefaultAudio();
        defaultAudioDuration = remindManager.getAudioDuration(activity);
        defaultAudioPath = RemindManager.getDefaultAudioPath();
    }

    /**
     * Replaces only the list that matches type, so a sent adapter ignores list2 and a received
     * adapter ignores list1; a null list shows as zero rows through getCount.
     */
    public void setData(List<Sendremind> list1, List<Recvremind> list2) {
        if (type == 1) {
            sendreminds = list1;
        } else if (type == 0) {
            recvreminds = list2;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (type == 1) {
            return sendreminds == null ? 0 : sendreminds.size();
        } else {
            return recvreminds == null ? 0 : recvreminds.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return type == 1 ? sendreminds.get(position) : recvreminds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view the binding code changes is set on every bind, never
        // only in one branch.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_remind_item, null);
            holder.content = (TextView) convertView.findViewById(R.id.remind_content);
            holder.time = (TextView) convertView.findViewById(R.id.remind_time);
            holder.sendUser = (TextView) convertView.findViewById(R.id.remind_senduser);
            holder.failImage = (ImageView) convertView.findViewById(R.id.remind_send_fail);
            holder.status = (ImageView) convertView.findViewById(R.id.remind_send_status);
            holder.arrow = (RelativeLayout) convertView.findViewById(R.id.remind_arrow_rl);
            holder.from = (TextView) convertView.findViewById(R.id.remind_from);
            holder.remindAudio = (LinearLayout) convertView.findViewById(R.id.remind_audio);
            holder.soundImage = (ImageView) convertView.findViewById(R.id.sound_image);
            holder.audioDuration = (TextView) convertView.findViewById(R.id.audio_duration);
            holder.audioProgress = (ProgressBar) convertView.findViewById(R.id.audio_progress);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The arrow that opens the delete popup is hidden on every bind, and the config methods do
        // not change that.
        holder.arrow.setVisibility(View.GONE);

        if (type == 1) {
            configSendItem(holder, position);
        } else {
            configRecvItem(holder, position);
        }

        // 点击
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindDetail(type);
            }

            /**
             * 点击进入详情页面
             * @param type
             */
            private void remindDetail(int type) {

                // Taps that FastClickUtil flags as too fast are ignored, so a double tap cannot
                // open the detail screen twice.
                if (!FastClickUtil.isFastClick()) {
                    int remindType = 0;
                    int NotifyID = 0;
                    Intent intent = new Intent(activity, RemindDetailsActivity.class);
                    // For a received reminder, the reminder is marked as seen with SetSeeInfo code
                    // 6 before any screen opens, whatever its remind type.
                    if (type == 0) {
                        remindType = recvreminds.get(position).RemindType;
                        NotifyID = recvreminds.get(position).NotifyId;
                        mQihuaJni.SetSeeInfo(6, recvreminds.get(position).ID);
                    }
                    if (type == 1) {
                        remindType = sendreminds.get(position).RemindType;
                        NotifyID = sendreminds.get(position).NotifyId;
                        // Only sent reminders put the reminder itself in the intent, and the
                        // remindType 1 branch starts the intent only for type 1, so a received
                        // plain reminder opens nothing.
                        intent.putExtra("send", (Serializable) sendreminds.get(position));
                        intent.putExtra("type", 1);
                    }
                    if (remindType == 1) {
                        if (type == 1) {
                            activity.startActivity(intent);
                        }
                    } else if (remindType == 5) {
                        TelNotice telNotice = dbSevice.getTelNoticeByServId(NotifyID);
                        if (telNotice != null) {
                            mQihuaJni.SetSeeInfo(5, telNotice.ID);
                        }
                        if (telNotice != null && telNotice.ID != 0) {
                            intent = new Intent(activity, TelNoticeDetailActivity.class);
                            intent.putExtra("TelNotice", telNotice);
                            activity.startActivity(intent);
                        }
                    } else {
                        // Every other remind type is looked up as a notice by its server id and
                        // opened in the web view with its URL, subject and type.
                        Notice notice = dbSevice.getNoticeByServId(NotifyID);
                        if (notice != null && notice.ID != null && notice.ID != 0) {
                            activity.startActivity(new Intent(activity, WebViewActivity.class)
                                    .putExtra("key_intowebviewpage", notice.URL)
                                    .putExtra("key_webviewpagetitle", notice.Subject)
                                    .putExtra("key_compytitle", notice.Type + "")
                                    .putExtra("data", notice)
                                    .putExtra("titleType", "tongzhi"));
                        }
                    }
                }

            }
        });

        // 删除
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long press asks for confirmation and only on "确定" hands the reminder to the
                // activity with flag 1 for sent or 0 for received.
                new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定", new UIAlertView.AlertCallBack() {

                    @Override
                    public void onCallBack(boolean action) {
                        if (action) {
                            if (type == 1) {
                                Sendremind remind = sendreminds.get(position);
                                activity.deleteSendremind(remind, 1);// 删除发送的提醒
                            } else {
                                Recvremind recvremind = recvreminds.get(position);
                                activity.deleteRevrmind(recvremind, 0);
                            }
                        }
                    }
                }, activity);
                return true;

            }
        });
        return convertView;
    }

    /**
     * Binds a sent reminder and shows the fail marker when sendfail is nonzero.
     */
    public void configSendItem(ViewHolder holder, final int position) {
        Sendremind remind = sendreminds.get(position);
        // The reminder is stored as the tag on the duration text so setRecordView can read its
        // audioduration from the visible row alone.
        holder.audioDuration.setTag(remind);
        if (remind.sendfail == 0) {
            holder.failImage.setVisibility(View.GONE);
        } else {
            holder.failImage.setVisibility(View.VISIBLE);
        }

        // The audio bar is hidden when the duration is 0 or the file name is empty, but
        // configAudioView still binds it, so a recycled row stays consistent.
        if (remind.audioduration == 0 || TextUtils.isEmpty(remind.audiofile)) {
            holder.remindAudio.setVisibility(View.GONE);
        } else {
            holder.remindAudio.setVisibility(View.VISIBLE);
        }

        configAudioView(holder, position, remind.audioduration, remind.audiofile);

        configView(holder, remind.NotifyId, remind.RemindType, remind.StopTime, remind.Subject, remind.CreateTime, remind.SendName);


        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendRemindPopup(v, position);
            }

        });

    }

    /**
     * 收到的提醒
     */
    public void configRecvItem(ViewHolder holder, final int position) {
        Recvremind remind = recvreminds.get(position);
        holder.audioDuration.setTag(remind);
        holder.failImage.setVisibility(View.GONE);

        // For received reminders, NotifyMethod 1 alone hides the audio bar, and an empty file
        // falls back to the default clip in configAudioView.
        if (remind.NotifyMethod == 1) {
            holder.remindAudio.setVisibility(View.GONE);
        } else {
            holder.remindAudio.setVisibility(View.VISIBLE);
        }
        configAudioView(holder, position, remind.audioduration, remind.audiofile);
        configView(holder, remind.NotifyId, remind.RemindType, remind.StopTime, remind.Subject, remind.CreateTime, remind.SendName);

        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showrecvremindPop(v, position);
            }

        });

        // Set after configView, which writes the "发出了一个提醒" text; this line replaces it with the
        // received wording, so the order matters.
        holder.sendUser.setText(remind.SendName + "发来了一个提醒");
    }

    /**
     * Fills the source label and clock icon from the remind type, looking up the linked notice by
     * NotifyId for types 2 to 5 and falling back to a bare label when none is found.
     */
    public void configView(ViewHolder holder, int NotifyId, int remindType, String stoptime, String subject, String time, String SendName) {
        // The status icon is made visible first because types 1 and 2 hide it, and a recycled row
        // may still carry that hidden state.
        holder.status.setVisibility(View.VISIBLE);
        switch (remindType) {
            case 1:// 提醒
                holder.from.setText("来自提醒");
                holder.status.setVisibility(View.GONE);
                break;
            case 2:// 通知
                Notice mNotice = dbSevice.getNoticeByServId(NotifyId);
                if (mNotice != null) {
                    holder.from.setText("来自通知<" + mNotice.Subject + ">");
                } else {
                    holder.from.setText("来自通知");
                }
                holder.status.setVisibility(View.GONE);
                break;
            case 3:
                Notice meetingNotice = dbSevice.getNoticeByServId(NotifyId);
                if (meetingNotice != null) {
                    holder.from.setText("来自会议通知<" + meetingNotice.Subject + ">");
                } else {
                    holder.from.setText("来自会议通知");
                }
                break;
            case 4:
                Notice actNotice = dbSevice.getNoticeByServId(NotifyId);
                if (actNotice != null) {
                    holder.from.setText("来自活动通知<" + actNotice.Subject + ">");
                } else {
                    holder.from.setText("来自活动通知");
                }
                break;
            case 5:// 电话通知
                TelNotice telNotice = dbSevice.getTelNoticeByServId(NotifyId);
                // A phone notice with an empty StopTime has no clock; a missing notice keeps the
                // clock visible.
                if (telNotice != null && TextUtils.isEmpty(telNotice.StopTime)) {
                    holder.status.setVisibility(View.GONE);
                }
                if (telNotice != null) {
                    holder.from.setText("来自电话通知<" + telNotice.Subject + ">");
                } else {
                    holder.from.setText("来自电话通知");
                }

                break;

            default:
                break;
        }

        // The clock is grey once Utility.isEnd reports the stop time has passed and red otherwise;
        // this is set even when the icon is hidden.
        if (Utility.isEnd(stoptime)) {
            holder.status.setImageResource(R.drawable.clock_grey);
        } else {
            holder.status.setImageResource(R.drawable.clock_red);
        }

        holder.content.setText(subject);
        holder.time.setText(StringUtils.getNewsData(time));

        holder.sendUser.setText(SendName + "发出了一个提醒");
    }

    public void configAudioView(ViewHolder holder, final int position, int audioduration, String audiofile) {
        // An empty file name means the row plays the bundled default clip.
        final String audioPath = TextUtils.isEmpty(audiofile) ? defaultAudioPath : audiofile;

        holder.audioDuration.setText(Utility.formatDuration(audioduration));

        // Only the row at recordPostion shows live progress and the pause icon; every other row is
        // reset to 0 and the play icon.
        if (position == recordPostion) {// 正在播放的条目
            holder.audioProgress.setProgress(progress);
            holder.soundImage.setImageResource(R.drawable.collect_audio_pause);
        } else {
            holder.audioProgress.setProgress(0);
            holder.soundImage.setImageResource(R.drawable.collect_audio_play);
        }

        holder.soundImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the playing row just stops it; a tap on another row stops the current
                // clip, clears its state, then claims the new position before loading, because the
                // handler reads recordPostion on each tick.
                if (recordPostion == position) {
                    reset();
                    return;
                } else {
                    reset();
                    recordPostion = position;
                    webSound(audioPath);
                }
            }
        });
    }

    class ViewHolder {
        public TextView content, time, sendUser;
        public ImageView failImage;
        public RelativeLayout arrow;
        public ImageView status;
        public TextView from;

        public LinearLayout remindAudio;
        public ImageView soundImage;
        public TextView audioDuration;
        public ProgressBar audioProgress;
    }


    /**
     * 发出提醒弹出框
     *
     * @param view
     * @param position
     */
    private void showSendRemindPopup(View view, int position) {
        // The chosen reminder and menu entries are stored in fields because the shared listener
        // only receives the index of the tapped entry.
        sendremind = sendreminds.get(position);
        popSendRemind.clear();
        popSendRemind.add("删除");

        ListPopup popup = new ListPopup(activity);
        popup.show(view, popSendRemind, listenerSendRemind);
    }

    public ListPopup.ClickItemListener listenerSendRemind = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            // Acts only on the "删除" entry, which is the only entry the popup list gets.
            if (popSendRemind.get(position).equals("删除")) {

                activity.deleteSendremind(sendremind, 1);

            }
        }
    };
    public ListPopup.ClickItemListener listenerRecvremind = new ListPopup.ClickItemListener() {
        @Override
        public void onClick(int position) {
            if (popRecvremind.get(position).equals("删除")) {
                activity.deleteRevrmind(recvremind, 0);

            }
        }
    };

    private void showrecvremindPop(View view, int position) {
        recvremind = recvreminds.get(position);
        popRecvremind.clear();
        popRecvremind.add("删除");
        ListPopup popup = new ListPopup(activity);
        popup.show(view, popRecvremind, listenerRecvremind);

    }

    /**
     * Stops everything tied to the current clip: it cancels a pending download, drops queued tick
     * messages so the progress loop ends, stops the player and redraws rows so the previous row
     * loses its pause icon.
     */
    public void reset() {
        recordPostion = -1;
        progress = 0;
        sec = 0;
        if (downLoadId != 0) {
            mQihuaJni.CancelFile(downLoadId);
        }
        downLoadId = 0;
        handler.removeCallbacksAndMessages(null);
        mRecorder.stopPlayback();
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }


    /**
     * Turns elapsed milliseconds into a percent of a duration given in seconds, capped at 100; for
     * example duration 30 and sec 15000 give total 30000 and 15000 * 100 / 30000 = 50.
     */
    private void setProgress(int duration) {

        int long_time = Integer.valueOf(duration);
        // A zero duration would divide by zero, so progress stays at 0.
        if (long_time == 0) {
            progress = 0;
        } else {
            int last = long_time - sec / 1000;
            int total = long_time * 1000;
            int progressInt = sec * 100 / total;
            if (progressInt > 100) {
                progressInt = 100;
            }
            progress = progressInt;
        }
    }


    /**
     * Repaints only the playing row, if it is on screen, without rebinding the whole list.
     */
    private void setRecordView() {
        int start = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition();
        int header = listView.getHeaderViewsCount();
        // Header views shift child positions: with recordPostion 3, one header and first visible
        // position 2, listPosition is 4 and the child index is 4 - 2 = 2.
        int listPosition = recordPostion + header;
        if (listPosition >= start
                && listPosition <= end) {

            View recordView = (View) listView
                    .getChildAt(listPosition - start);
            if (recordView != null) {
                ProgressBar audioProgress = ((ProgressBar) recordView.findViewById(R.id.audio_progress));
                ImageView sound_Image = ((ImageView) recordView
                        .findViewById(R.id.sound_image));
                TextView durationTxt = ((TextView) recordView.findViewById(R.id.audio_duration));

                if (audioProgress != null) {
                    sound_Image.setImageResource(R.drawable.collect_audio_pause);
                }
                if (sound_Image != null) {
                    audioProgress.setProgress(progress);
                }
                if (durationTxt != null) {
                    if (type == 1) {
                        Sendremind remind = (Sendremind) durationTxt.getTag();
                        // The duration text shows elapsed time from the tagged reminder, for
                        // example 30 seconds at 50 percent shows 30 * 50 / 100 = 15 seconds.
                        durationTxt.setText(Utility.formatDuration(remind.audioduration * progress / 100));
                    } else {
                        Recvremind recvremnid = (Recvremind) durationTxt.getTag();
                        durationTxt.setText(Utility.formatDuration(recvremnid.audioduration * progress / 100));
                    }

                }
            }
        }
    }

    /**
     * Builds an http URL from the file server that GetFileServer returns for the given path.
     */
    public String getSeverUrl(String url) {
        return "http://" + mQihuaJni.GetFileServer("" + url);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 2:// 正在播放
                // State 2 schedules the first 100 ms tick; the handler keeps rescheduling while
                // the player stays in state 2.
                handler.sendEmptyMessageDelayed(2, 100);
                break;

            case 0:
                // State 0 means playback stopped, so the row and counters are cleared.
                reset();
                break;

            default:
                break;
        }

    }

    @Override
    public void onError(int error) {
        // Any player error is handled like a stop, clearing the playing row and any download.
        this.reset();

    }

    /**
     * Progress loop: each message adds 100 ms, recomputes the percent from the playing row's
     * audioduration, schedules the next message and repaints the row; once the player leaves state
     * 2 nothing is rescheduled and the loop ends.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mRecorder.state() == 2) {
                sec += 100;
                int duration = 0;
                if (type == 1) {
                    // Indexes the list with recordPostion, so the loop relies on it pointing at a
                    // real row while the player is in state 2.
                    duration = sendreminds.get(recordPostion).audioduration;
                } else {
                    duration = recvreminds.get(recordPostion).audioduration;
                }
                setProgress(duration);
                handler.sendEmptyMessageDelayed(2, 100);
                setRecordView();
            }
        }
    };

    /**
     * Resolves where the clip lives, then plays it now or starts a download; a path inside the
     * app's cache folder is played in place, and a missing file clears the row and shows a toast.
     */
    public void webSound(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
        } else {
            // The default clip keeps its own path, and the remote branch below skips renaming it,
            // so an existing default file plays directly.
            if (url.equals(defaultAudioPath)) {//默认文件
                path = url;
            }

            if (url.contains("com.ixvivik.qihua/cache")) {
                path = url;
                File file = new File(url);
                if (file.exists()) {
                    mRecorder.startPlayback(path);
                } else {
                    recordPostion = -1;
                    Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!url.equals(defaultAudioPath)) {
                    // Remote clips are cached under Constent.AUDIO_PATH by the file name taken
                    // from the URL, so a second play finds the file and skips the download.
                    path = Constent.AUDIO_PATH + FileUtils.UrlFileName(url);
                }

                File file = new File(path);
                if (file.exists()) {
                    mRecorder.startPlayback(path);
                } else {
                    // Downloads from the server URL joined with the path into the cache file,
                    // keeping the id so updateProgress can match it and reset can cancel it.
                    downLoadId = mQihuaJni.GetMsgFile(getSeverUrl(url) + url,
                            path, 1);
                }
            }
        }
    }


    /**
     * Stops the player only; recordPostion, progress and any download are left as they are, unlike
     * reset.
     */
    public void stopPlay() {
        mRecorder.stopPlayback();
    }

    /**
     * Download progress callback: only the value 1000 for the current download id starts playback,
     * and reports from cancelled or older downloads are ignored.
     */
    public void updateProgress(int id, int percent) {
        if (percent == 1000 && id == downLoadId) {

            // Playback of the downloaded file starts after 500 ms on the handler; reset removes
            // all handler callbacks, so a stop inside that window also cancels it.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecorder.startPlayback(path);
                }
            }, 500);


            // Cleared at once so a later reset does not try to cancel a download that has already
            // finished.
            downLoadId = 0;
        }
    }
}
