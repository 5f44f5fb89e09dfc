/*
 * Binds TelNotice records to rows showing subject, time, draft or send-failure markers and an
 * optional audio clip with a play image, progress bar and duration. Tapping the play image runs
 * reset and then, for another row, webSound, which plays a cached file or starts a QihuaJni
 * download that updateProgress turns into playback. Recorder state 2 starts a Handler tick every
 * 100 ms that advances sec, recomputes progress and patches the visible playing row; setListView
 * must be called before that first tick, since setRecordView reads listView.
 */
package com.ixvivik.qihua.telNotice;

import android.annotation.SuppressLint;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ListPopup;

import java.io.File;
import java.util.ArrayList;

public class TelNoticeListAdapter extends BaseAdapter implements AudioRecorder2Mp3Util.OnStateChangedListener {
    private TelNoticeActivity activity;
    private ArrayList<TelNotice> telNotices;
    private QihuaJni mQihuaJni;
    private int type;
	private AudioRecorder2Mp3Util mRecorder;
	private ListView listView;
	/**
	 * List index of the row that is playing or loading, -1 when none.
	 */
	private int recordPostion = -1;
	private int progress = 0;
	/**
	 * Elapsed playback in milliseconds, raised by 100 on each tick.
	 */
	private int sec = 0;
	private int usec = 0;
	/**
	 * Id of the pending download returned by GetMsgFile, 0 when none is pending.
	 */
	private int downLoadId;
	/**
	 * File chosen by webSound; updateProgress plays it once the download finishes.
	 */
	private String path="";
	private ArrayList<String> popList = new ArrayList<>();
    public TelNoticeListAdapter(TelNoticeActivity activity,int type, QihuaJni mQihuaJni,ArrayList<TelNotice> telNotices) {
        super();
        this.activity = activity;
        this.type = type;
        this.mQihuaJni = mQihuaJni;
        this.telNotices = telNotices;
        mRecorder=new AudioRecorder2Mp3Util();
	    mRecorder.setOnStateChangedListener(this);

        // Creates the audio directory when the path is missing or is a file.
        File file = new File(Constent.AUDIO_PATH);
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
    }
    
    @Override
    public int getCount() {
        return telNotices == null ? 0 : telNotices.size();
    }

    @Override
    public Object getItem(int i) {
        return telNotices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    public void setList(ArrayList<TelNotice> telNotices) {
        this.telNotices = telNotices;
        // Playback is stopped because recordPostion indexes the old list.
        if (recordPostion != -1) {
            reset();
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qihua_tel_notice_item, null);
            holder.subject= (TextView) view.findViewById(R.id.tel_notice_subject);
            holder.fail = (ImageView) view.findViewById(R.id.tel_notice_send_fail);
            holder.draft = (ImageView) view.findViewById(R.id.tel_notice_draft);
            holder.arrow = (ImageView) view.findViewById(R.id.tel_notice_arrow);
            holder.from = (TextView) view.findViewById(R.id.tel_notice_from);

            holder.telNoticeAudio = (LinearLayout) view.findViewById(R.id.tel_notice_audio);
            holder.soundImage = (ImageView)view.findViewById(R.id.sound_image);
            holder.audioDuration = (TextView) view.findViewById(R.id.audio_duration);
            holder.audioProgress = (ProgressBar) view.findViewById(R.id.audio_progress);
			view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final TelNotice telNotice = telNotices.get(position);

        // Tagging the notice here lets setRecordView read its duration from a visible child.
        holder.audioDuration.setTag(telNotice);
        holder.arrow.setVisibility(View.GONE);



        holder.subject.setText(telNotice.Subject);
		String from = StringUtils.getNewsData(telNotice.CreateTime);
        if(type == 0){
        	from = from + " 来自 " + telNotice.SendName;
		}
        holder.from.setText(from);

        if(!TextUtils.isEmpty(telNotice.audiofile)){
			holder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
			holder.telNoticeAudio.setVisibility(View.VISIBLE);
        } else {
			holder.telNoticeAudio.setVisibility(View.GONE);
		}

        // Markers are cleared first since a recycled row may still show them; a draft never shows
        // the failure marker.
        holder.draft.setVisibility(View.GONE);
        holder.fail.setVisibility(View.GONE);
        if (telNotice.draftflag == 1) {
            holder.draft.setVisibility(View.VISIBLE);
        } else if(telNotice.sendfail == 1) {
            holder.fail.setVisibility(View.VISIBLE);
        }

		// The playing row shows the pause image and elapsed time, e.g. audioduration 30 at
		// progress 40 gives 30*40/100 = 12; every other row is fully reset, since a recycled view
		// may have been the playing row.
		if(position == recordPostion){
			holder.audioProgress.setProgress(progress);
			MLog.i("aaa","progress:"+progress+"  audioduration:"+telNotice.audioduration);
			holder.soundImage.setImageResource(R.drawable.collect_audio_pause);
			holder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration * progress/100));
		} else {
			holder.audioDuration.setText(Utility.formatDuration(telNotice.audioduration));
			holder.audioProgress.setProgress(0);
			holder.soundImage.setImageResource(R.drawable.collect_audio_play);
		}


        holder.arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showListPopup(v,position);
            }
        });

        holder.soundImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset clears recordPostion, so the old value is kept first: tapping the playing
				// row only stops it, while tapping another row starts that one.
				int temp = recordPostion;
				reset();
				if(temp != position){
					recordPostion = position;
					webSound(telNotices.get(position).audiofile);
				}
			}
		});


        return view;
    }

    /**
     * Notice the open popup menu acts on, set when the menu is shown.
     */
    private TelNotice operationNotice;

    private void showListPopup( View v,int position){
		operationNotice = telNotices.get(position);

		popList.clear();
		// Drafts and normal notices offer only delete; a failed send also offers resend, listed
		// first.
		if(operationNotice.draftflag == 1){
			popList.add("删除");
        }else if(operationNotice.sendfail == 1){
            popList.add("重发");
            popList.add("删除");
        } else {
            popList.add("删除");
        }

		ListPopup listPopup = new ListPopup(activity);
		listPopup.show(v,popList, listener);
	}

	public ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {

        @Override
        public void onClick(int position) {
            // Actions are matched by label text, so these strings must equal those added in
            // showListPopup.
            String operation = popList.get(position);
            if(operation.equals("重发")){
                activity.reSendNotice(operationNotice);
            } else if(operation.equals("删除")){
                activity.deleteNotice(operationNotice,type);
            }

        }
    };

	public void reset(){
		recordPostion = -1;
		progress = 0;
		sec = 0;

		// The download is cancelled before its id is cleared; the final notifyDataSetChanged
		// rebinds all rows to the idle look.
		if(downLoadId != 0){
			mQihuaJni.CancelFile(downLoadId);
		}
		downLoadId = 0;
		// Removing all pending work ends the self-rescheduling tick loop and any scheduled start.
		handler.removeCallbacksAndMessages(null);
		mRecorder.stopPlayback();
		notifyDataSetChanged();
	}

	public void stopPlay(){
		mRecorder.stopPlayback();
	}

	public void setListView(ListView listView){
    	this.listView = listView;
	}

	private void setProgress(int time){
		int duration = time;
		// sec is in milliseconds and duration in seconds: sec 12000 with duration 30 gives
		// 12000*100/30000 = 40, clamped to 100; a zero duration yields 0 without dividing.
		if(duration == 0){
			progress = 0;
		} else {
			int last = duration - sec / 1000;
			int progress = sec * 100 / (duration * 1000);
			if(progress > 100){
				progress = 100;
			}
			this.progress = progress;
		}
	}
	  @SuppressLint("HandlerLeak")
	  private Handler handler = new Handler()
	  {
	    public void handleMessage(Message paramAnonymousMessage)
	    {
	      // Ticks continue only while the recorder reports state 2; otherwise nothing is requeued
	      // and the loop ends.
	      if (TelNoticeListAdapter.this.mRecorder.state() == 2)
	      {
	    	  // A list that shrank during playback triggers reset instead of an out-of-range read.
	    	  if (recordPostion < 0 || recordPostion >= getCount()) {
	    		  reset();
	    		  return;
	    	  }
	    	  TelNoticeListAdapter.this.sec = TelNoticeListAdapter.this.sec + 100;
	    	  TelNoticeListAdapter.this.setProgress(telNotices.get(recordPostion).audioduration);
	          handler.sendEmptyMessageDelayed(2, 100L);
	          setRecordView();
        }
	    }
	  };


    private void setRecordView() {
		int firstPos = listView.getFirstVisiblePosition();
		int lastPos = listView.getLastVisiblePosition();
		int count = listView.getHeaderViewsCount();
		// With 1 header, recordPostion 3 and first visible position 2, temp is 4 and the child
		// index is 2; off-screen rows are skipped and getView redraws them from progress.
		int temp = recordPostion + count;
		if (temp >= firstPos && temp <= lastPos){
			View view = listView.getChildAt(temp - firstPos );
			if(view == null){
				return;
			}
			ProgressBar audioProgress = (ProgressBar) view.findViewById(R.id.audio_progress);
			ImageView soundImage = (ImageView)  view.findViewById(R.id.sound_image);
			TextView textView = (TextView) view.findViewById(R.id.audio_duration);
			if(audioProgress != null){
				soundImage.setImageResource(R.drawable.collect_audio_pause);
			}
			if (textView != null) {
				TelNotice notice = (TelNotice) textView.getTag();
				if(notice != null){
					textView.setText(Utility.formatDuration(notice.audioduration * progress/100));
				}
			}
			if(soundImage != null){
				audioProgress.setProgress(progress);
			}
		}
	}

	@Override
	public void onStateChanged(int state) {
		switch(state)
		{
		// State 2 starts the tick loop after 100 ms, state 0 clears all playback state, and other
		// states are ignored.
		case 2:
			handler.sendEmptyMessageDelayed(2, 100);
			break;
		case 0:
			reset();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onError(int error) {
		// Any playback error clears the playing row and cancels a pending download.
		reset();
	}
	//判断如果存在，则直接播放音频，否则下载音频
		public void webSound(String url){

			// Empty addresses only toast; addresses under AUDIO_PATH play in place if the file
			// exists; others map to a file in AUDIO_PATH that plays if cached or is downloaded
			// first.
			if(TextUtils.isEmpty(url)){
				Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
			} else if(url.contains(Constent.AUDIO_PATH)){
				path = url;
				File file = new File(url);
				if(file.exists()){
					mRecorder.startPlayback(path);
				} else {
					recordPostion = -1;
					Toast.makeText(activity, "录音文件不存在", Toast.LENGTH_SHORT).show();
				}
			}else {
				path = Constent.AUDIO_PATH + FileUtils
						.UrlFileName(url);
				File file = new File(path);
				if(file.exists()){
					mRecorder.startPlayback(path);
				} else {
					downLoadId = mQihuaJni.GetMsgFile(getSeverUrl(url) + url, path, 1);
				}
			}

		}

	public void updateProgress(int id,int progress){

		MLog.i("tag","updateProgress id:"+id+" progress:"+progress);
		// Only 1000 for the awaited download id starts playback, 500 ms later via the handler;
		// clearing downLoadId keeps reset from cancelling a finished download.
		if(progress == 1000){
			if(id == downLoadId){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mRecorder.startPlayback(path);
					}
				}, 500);
				MLog.i("tag","delay 500 startPlayback");
				downLoadId = 0;
			}
		}
	}

    public String getSeverUrl(String url) {
		// A null url reaches GetFileServer as the text "null".
		return "http://" + mQihuaJni.GetFileServer("" + url);
    }
    /**
     * Caches a row's child views in its tag so rebinding skips findViewById.
     */
    class ViewHolder {
        public TextView subject;
		public ImageView fail;
		public ImageView draft;
		public ImageView arrow;
        public TextView from;

        public LinearLayout telNoticeAudio;
        public ImageView soundImage;
        public TextView audioDuration;
		public ProgressBar audioProgress;
    }
}
