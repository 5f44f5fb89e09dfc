/*
 * Binds a list of chat messages into a ListView and handles the taps and long presses on them.
 * Each row is inflated from one layout that holds both a received (left) half and a sent (right)
 * half. getView clears every optional view first. configView then adds the time header and routes
 * the row to a hint row, configSendView or configReceiveView by msgtype and sender. Click handlers
 * find their message by reading the list position stored in the tapped view's tag. Long presses
 * open the popup built by makeDownPopupMenu, whose actions go to the native layer through
 * qihuaJni. Transfer progress arrives through updateSendFileProgress, which posts to the handler
 * and redraws only the affected row, found by its message-ID tag. State shared across rows
 * includes PlayPostion for voice playback and ChatMessageAcivity.downloadFiles, which maps a
 * message ID to the native download id that cancelling needs.
 */
package com.ixvivik.qihua.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.DownloaderLietener;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.ui.ChatMessageGalleryActivity;
import com.ixvivik.qihua.ui.ForwardMsgActivity;
import com.ixvivik.qihua.ui.PersonalInfoActivity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.BitmapUtils;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.HttpDownloader;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.ThreadPool;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ProgressWheel;
import com.ixvivik.qihua.view.RoundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天消息列表适配器
 * 消息类型：0 文本，5 文件，6 图片，7 语音，8 视频，9 提示
 */
public class ChatMessageAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	public final int UPDATE_IMAGE_UPLOAD_PROGRESS = 100;
	/**
	 * Lower bound, in pixels, for the popup's y position; getYOffSet clamps to it so a menu near
	 * the top of the screen stays on screen.
	 */
	public static final int POP_MIN_Y_OFFSET = 100;
	private ChatMessageAcivity activity;
	private ListView listView;
	/**
	 * The constructor replaces this with the caller's list reference, so removals and progress
	 * fields written here are seen by whoever else holds that list, and the reverse.
	 */
	public ArrayList<Message> messages = new ArrayList<Message>();
	/**
	 * Built in the constructor and passed to webSound; it turns on memory and disk caching, and
	 * webSound reads the downloaded voice file back out of the loader's disk cache.
	 */
	protected DisplayImageOptions holdOptions;

	/**
	 * The constructor overwrites this instance with the caller's recorder, which is then used for
	 * all voice playback started from this adapter.
	 */
	AudioRecorder2Mp3Util mRecorder = new AudioRecorder2Mp3Util();
	private UserInfor My;
	/**
	 * Single-thread pool used by WebFileDown to run HTTP downloads off the main thread.
	 */
	private ThreadPool pool = new ThreadPool(1, 1, 1, 5);

	private QihuaJni qihuaJni;
	private DBSevice dbSevice;
	/**
	 * Most recently built popup menu; every popup button except copy dismisses through this field
	 * rather than through its own window.
	 */
	private PopupWindow menuPushPopup;
	/**
	 * List position of the voice row that shows a progress spinner in place of its speaker icon;
	 * -1 means no row is marked.
	 */
	private int PlayPostion = -1;

	/**
	 * Created on the thread that builds the adapter and used to post list refreshes and progress
	 * updates back to that thread's looper.
	 */
	private Handler mhHandler = new Handler();
	boolean isLongClick = false;

	private AvatarLongClickListener avatarLongClickListener;
	/**
	 * Times of the last ACTION_DOWN and ACTION_UP seen by autoLinkTouchListener; both text views
	 * share these two fields.
	 */
	long t1 = 0;
	long t2 = 0;

	public ChatMessageAdapter(ChatMessageAcivity activity, ListView listView, ArrayList<Message> messages,
			AudioRecorder2Mp3Util audioRecorder, UserInfor my, QihuaJni qihuaJni, DBSevice dbSevice) {
		this.activity = activity;
		this.listView = listView;
		this.messages = messages;
		this.mRecorder = audioRecorder;
		this.dbSevice = dbSevice;
		this.My = my;
		this.qihuaJni = qihuaJni;

		// Loader options for voice downloads; the default icon covers loading, empty-URL and
		// failure states, and RGB_565 halves bitmap memory compared with ARGB_8888.
		holdOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon)
				// 设置图片在加载期间显示
				.showImageForEmptyUri(R.drawable.moren_icon)// 设置图片URL为空时显示 的图片
				.showImageOnFail(R.drawable.moren_icon)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the position itself, so an item id changes when messages above it are removed.
		return position;
	}

	/**
	 * Per-row view cache stored as the convertView tag, so findViewById runs once per inflated row
	 * instead of on every bind. It holds the views of both the left and right halves.
	 */
	public class VIewHold {
		public View RightContent, LeftContent;

		public RoundImageView LeftHead, RightHead;

		public RelativeLayout RightLayout;

		public TextView hideTxt;
		public TextView TxtLeftMsg, TxtRightMsg;
		public ImageView Hongdian;
		public RelativeLayout hideLayout;

		public LinearLayout LeftLayout;

		public TextView hideTime, usernameLeft;
		public RelativeLayout hideTImeLayout;
		public ProgressWheel LeftWheel, RightWheel;
		public ProgressBar proLeft, proRight, proRight1;
		public FrameLayout layout_image_right;
		private ProgressBar pb_image_progressbar_right;
		private TextView tv_image_progressbar_right;

		public ImageView LeftimgMsg, RightimgMsg;

		public LinearLayout LeftSoundLayout, RightSoundLayout;

		public ImageView ErrorRight, ErrorRight1;

		public ProgressBar LeftProgressSound, RightProgressSound;

		public ImageView LeftSoundImage, RightSoundImage;

		public TextView LeftTxtTime, RightTxtTime;
		public ImageView video_play_left_img, video_play_right_img;
		private TextView video_touch_left_tv, video_touch_right_tv;

		public ImageView imgRightVideoPlay, imgLeftVideoPlay;

		public RelativeLayout chat_video_right_parent, chat_video_left_parent;

		public ProgressBar progressBarFile, Left_progress;

		public ImageView fileType;

		public TextView fileName, fileSize, fileStatus;

		public View LeftFileContent, RightFileContent;
	}

	public void setAvartaLongClickListener(AvatarLongClickListener avatarLongClickListener) {
		this.avatarLongClickListener = avatarLongClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VIewHold holder;
		if (convertView == null) {
			// Inflated without a parent; the holder is filled once here and reused each time this
			// row view is recycled.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_item, null);
			holder = new VIewHold();
			holder.RightContent = convertView.findViewById(R.id.layoutRightContent);
			holder.LeftContent = convertView.findViewById(R.id.layoutLeftContent);
			holder.LeftHead = (RoundImageView) convertView.findViewById(R.id.imgHeadLeft);
			holder.RightHead = (RoundImageView) convertView.findViewById(R.id.imgHeadRight);
			holder.usernameLeft = (TextView) convertView.findViewById(R.id.usernameLeft);
			holder.TxtLeftMsg = (TextView) convertView.findViewById(R.id.txtLeftMsg);
			holder.TxtRightMsg = (TextView) convertView.findViewById(R.id.txtRightMsg);
			holder.Hongdian = (ImageView) convertView.findViewById(R.id.hongdian);
			holder.LeftLayout = (LinearLayout) convertView.findViewById(R.id.LayoutLeft);
			holder.hideTime = (TextView) convertView.findViewById(R.id.hideTime);
			holder.hideTImeLayout = (RelativeLayout) convertView.findViewById(R.id.hideTImeLayout);
			holder.imgRightVideoPlay = (ImageView) convertView.findViewById(R.id.imgRightVideoPlay);
			holder.video_play_right_img = (ImageView) convertView.findViewById(R.id.video_play_right_img);
			holder.video_touch_right_tv = (TextView) convertView.findViewById(R.id.video_touch_right_tv);
			holder.imgLeftVideoPlay = (ImageView) convertView.findViewById(R.id.imgLeftVideoPlay);
			holder.video_play_left_img = (ImageView) convertView.findViewById(R.id.video_play_left_img);
			holder.video_touch_left_tv = (TextView) convertView.findViewById(R.id.video_touch_left_tv);
			holder.RightWheel = (ProgressWheel) convertView.findViewById(R.id.imgRightVideoProgress);
			holder.LeftWheel = (ProgressWheel) convertView.findViewById(R.id.imgLeftVideoProgress);
			holder.RightLayout = (RelativeLayout) convertView.findViewById(R.id.LayoutRight);
			holder.proLeft = (ProgressBar) convertView.findViewById(R.id.proLeft);
			holder.proRight = (ProgressBar) convertView.findViewById(R.id.proRight);
			holder.proRight1 = (ProgressBar) convertView.findViewById(R.id.proRight1);
			// 图片上传进度条
			holder.layout_image_right = (FrameLayout) convertView.findViewById(R.id.layout_image_right);
			holder.pb_image_progressbar_right = (ProgressBar) convertView.findViewById(R.id.pb_image_progressbar_right);
			holder.tv_image_progressbar_right = (TextView) convertView.findViewById(R.id.tv_image_progressbar_right);

			holder.RightimgMsg = (ImageView) convertView.findViewById(R.id.imgRightMsg);
			holder.LeftimgMsg = (ImageView) convertView.findViewById(R.id.imgLeftMsg);
			// 声音
			holder.LeftSoundLayout = (LinearLayout) convertView.findViewById(R.id.LeftLayoutSound);
			holder.RightSoundLayout = (LinearLayout) convertView.findViewById(R.id.RightLayoutSound);
			holder.ErrorRight = (ImageView) convertView.findViewById(R.id.ErrorRight);
			holder.ErrorRight1 = (ImageView) convertView.findViewById(R.id.ErrorRight1);

			holder.LeftSoundImage = (ImageView) convertView.findViewById(R.id.Leftsoundimg);
			holder.LeftProgressSound = (ProgressBar) convertView.findViewById(R.id.Leftsoundprogress);
			holder.LeftTxtTime = (TextView) convertView.findViewById(R.id.Lefttime);

			holder.RightSoundImage = (ImageView) convertView.findViewById(R.id.Rightsoundimg);
			holder.RightProgressSound = (ProgressBar) convertView.findViewById(R.id.Rightsoundprogress);
			holder.RightTxtTime = (TextView) convertView.findViewById(R.id.Righttime);

			holder.progressBarFile = (ProgressBar) convertView.findViewById(R.id.Right_progress);
			holder.Left_progress = (ProgressBar) convertView.findViewById(R.id.Left_progress);

			holder.hideLayout = (RelativeLayout) convertView.findViewById(R.id.hideLayout);
			holder.hideTxt = (TextView) convertView.findViewById(R.id.hideTxt);
			holder.RightFileContent = (View) convertView.findViewById(R.id.view_right_fileview);
			holder.LeftFileContent = (View) convertView.findViewById(R.id.view_left_fileview);

			holder.fileType = (ImageView) convertView.findViewById(R.id.iv_filetype_right);
			// Looked up inside the right file view, because the left file view's name field is
			// looked up separately in configReceiveView.
			holder.fileName = (TextView) holder.RightFileContent.findViewById(R.id.tv_filename_right);
			holder.fileSize = (TextView) convertView.findViewById(R.id.tv_filesize_right);
			holder.fileStatus = (TextView) convertView.findViewById(R.id.tv_filestatus_right);

			holder.chat_video_right_parent = (RelativeLayout) convertView.findViewById(R.id.chat_video_right_parent);
			holder.chat_video_left_parent = (RelativeLayout) convertView.findViewById(R.id.chat_video_left_parent);

			convertView.setTag(holder);
		} else {
			holder = (VIewHold) convertView.getTag();
		}

		// Sets the right-side file name text on every row, whatever its type; it only shows when
		// the right file view is made visible.
		String fileName = FileUtils.UrlFileName(messages.get(position).filepath);
		holder.fileName.setText(fileName);
		// A recycled row still carries the previous message's visibilities, so every optional view
		// is hidden here first. Each branch of configView then shows only what its message type
		// needs; without this reset, a spinner or error icon from another message could appear on
		// this row.
		holder.TxtRightMsg.setVisibility(View.GONE);
		holder.TxtLeftMsg.setVisibility(View.GONE);
		holder.proLeft.setVisibility(View.GONE);
		holder.proRight.setVisibility(View.GONE);
		holder.proRight1.setVisibility(View.GONE);
		holder.LeftSoundLayout.setVisibility(View.GONE);
		holder.RightSoundLayout.setVisibility(View.GONE);
		holder.ErrorRight.setVisibility(View.GONE);
		holder.ErrorRight1.setVisibility(View.GONE);
		holder.RightWheel.setVisibility(View.GONE);
		holder.Hongdian.setVisibility(View.GONE);
		holder.hideLayout.setVisibility(View.GONE);
		holder.hideTImeLayout.setVisibility(View.GONE);
		holder.RightFileContent.setVisibility(View.GONE);
		holder.LeftFileContent.setVisibility(View.GONE);
		// These two tags hold message-ID strings that the progress updaters look up with
		// listView.findViewWithTag. Clearing them stops a recycled row from being found under the
		// ID of a message it no longer shows.
		holder.LeftFileContent.setTag(null);
		holder.RightLayout.setTag(null);
		holder.fileSize.setVisibility(View.INVISIBLE);
		holder.chat_video_right_parent.setVisibility(View.GONE);
		holder.chat_video_left_parent.setVisibility(View.GONE);
		holder.video_touch_left_tv.setVisibility(View.GONE);
		holder.video_touch_right_tv.setVisibility(View.GONE);

		holder.video_play_left_img.setVisibility(View.GONE);
		holder.video_play_right_img.setVisibility(View.GONE);

		// The adapter is the listener for all rows, and the tags set here and in configSendView or
		// configReceiveView carry the list position that onClick and onLongClick parse back with
		// Integer.valueOf.
		holder.LeftContent.setOnClickListener(this);
		holder.LeftContent.setOnLongClickListener(this);
		holder.TxtRightMsg.setOnLongClickListener(this);
		holder.TxtRightMsg.setTag(position);
		holder.RightContent.setOnClickListener(this);
		holder.RightContent.setOnLongClickListener(this);
		holder.TxtLeftMsg.setOnLongClickListener(this);
		holder.TxtLeftMsg.setTag(position);

		// Lets a long press on message text open the popup without also firing a link click when
		// the finger lifts.
		holder.TxtRightMsg.setOnTouchListener(autoLinkTouchListener);
		holder.TxtLeftMsg.setOnTouchListener(autoLinkTouchListener);
		holder.ErrorRight.setOnClickListener(this);
		holder.ErrorRight1.setOnClickListener(this);
		configView(position, holder);
		return convertView;
	}

	/**
	 * Decides on the time header by comparing this message's send time with the previous one's;
	 * the first row compares against 0. When Utility.formatChatTime returns null the header stays
	 * hidden, otherwise it shows the formatted time of this message.
	 */
	private void configView(int postion, VIewHold holder) {

		long nextTime = 0;
		if (postion > 0) {
			Date date = StringUtils.parseDate(messages.get(postion - 1).sendtime);
			nextTime = date.getTime();
		}
		Date date = StringUtils.parseDate(messages.get(postion).sendtime);
		long creTime = date.getTime();
		if (Utility.formatChatTime(nextTime, creTime) == null) {
			holder.hideTImeLayout.setVisibility(View.GONE);
		} else {
			holder.hideTImeLayout.setVisibility(View.VISIBLE);
			holder.hideTime.setText("" + StringUtils.getNewsData(messages.get(postion).sendtime));
		}
		// Type 9 rows show only the centred hint text and hide both bubbles, so they get no click
		// tags from this method.
		if (messages.get(postion).msgtype == 9) {
			holder.hideTxt.setText(messages.get(postion).content);
			holder.hideLayout.setVisibility(View.VISIBLE);
			holder.LeftLayout.setVisibility(View.GONE);
			holder.RightLayout.setVisibility(View.GONE);
		} else if (messages.get(postion).fromuser.equals(My.Account)) {
			configSendView(postion, holder);
		} else {
			configReceiveView(postion, holder);
		}
	}

	/**
	 * Fills the left half for a message from someone else. The row's ID tag, position tags and
	 * sender name are set first, then the branch for the message type fills the bubble.
	 */
	private void configReceiveView(int postion, VIewHold holder) {
		// The ID string tag that updateFileDownloadProgress uses to find this row while a received
		// file downloads.
		holder.LeftFileContent.setTag(messages.get(postion).ID + "");
		// totype 1 or 2 shows a sender label such as "Name:"; a missing userInfor still shows " :"
		// so the label keeps its place.
		if (messages.get(postion).totype == 1 || messages.get(postion).totype == 2) {
			if (messages.get(postion).userInfor != null) {
				holder.usernameLeft.setText(messages.get(postion).userInfor.Name + ":");
			} else {
				holder.usernameLeft.setText(" :");
			}
			holder.usernameLeft.setVisibility(View.VISIBLE);
		} else {
			holder.usernameLeft.setVisibility(View.GONE);
		}
		holder.LeftHead.setOnClickListener(this);
		holder.LeftHead.setOnLongClickListener(this);
		holder.LeftHead.setTag(postion);
		// The avatar URL is the server prefix returned for the icon name joined with the icon name
		// itself; without userInfor an empty URL makes the loader show the default icon.
		if (messages.get(postion).userInfor != null)
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.LeftHead,
					QIhuaAPP.getSeverUrl(messages.get(postion).userInfor.user_icon) + messages.get(postion).userInfor.user_icon,
					R.drawable.moren_icon);
		else
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.LeftHead, "", R.drawable.moren_icon);
		holder.LeftLayout.setVisibility(View.VISIBLE);
		holder.RightLayout.setVisibility(View.GONE);
		holder.LeftimgMsg.setVisibility(View.GONE);

		holder.Left_progress.setVisibility(View.GONE);
		holder.imgLeftVideoPlay.setVisibility(View.GONE);
		holder.LeftWheel.setVisibility(View.GONE);
		// Both tags hold the position; onClick on layoutLeftContent reads LeftContent's tag to
		// find the message.
		holder.LeftLayout.setTag(postion);
		holder.LeftContent.setTag(postion);

		if (messages.get(postion).msgtype == 0) {
			holder.TxtLeftMsg.setVisibility(View.VISIBLE);
			// Each lone carriage return becomes CR+LF so the TextView breaks the line; for example
			// "a\rb" is displayed on two lines.
			holder.TxtLeftMsg.setText(messages.get(postion).content.replace("\r", "\r\n"));
		} else if (messages.get(postion).msgtype == 7) {
			holder.LeftTxtTime.setText(messages.get(postion).duration + "\"");

			holder.TxtLeftMsg.setText("声音");
			holder.TxtLeftMsg.setVisibility(View.GONE);
			holder.LeftSoundLayout.setVisibility(View.VISIBLE);
			// Only the row at PlayPostion shows the spinner; the others show the static speaker
			// image.
			if (PlayPostion != postion) {
				holder.LeftSoundImage.setVisibility(View.VISIBLE);
				holder.LeftProgressSound.setVisibility(View.GONE);
			} else {
				holder.LeftSoundImage.setVisibility(View.GONE);
				holder.LeftProgressSound.setVisibility(View.VISIBLE);

			}

			// The red dot shows only while seeflag is exactly 0; the left-content click sets it to
			// 1 in memory and in the database.
			if (messages.get(postion).seeflag != null && messages.get(postion).seeflag == 0) {
				holder.Hongdian.setVisibility(View.VISIBLE);
			} else {
				holder.Hongdian.setVisibility(View.GONE);
			}

		} else if (messages.get(postion).msgtype == 5) {
			// Received file: the icon comes from the file extension in filepath, and the name from
			// the last part of that path.
			holder.LeftFileContent.setVisibility(View.VISIBLE);
			ImageView ivFileType = (ImageView) holder.LeftFileContent.findViewById(R.id.iv_filetype_left);
			Utility.setFujianIcon(ivFileType, messages.get(postion).filepath);

			TextView tvFileWithType = (TextView) holder.LeftFileContent.findViewById(R.id.tv_filename_left);
			tvFileWithType.setText(FileUtils.UrlFileName(messages.get(postion).filepath));

			TextView tvFileSize = (TextView) holder.LeftFileContent.findViewById(R.id.tv_filesize_left);
			TextView tvstatus = (TextView) holder.LeftFileContent.findViewById(R.id.tv_filestatus_left);
			String fileSizeN = "";
			FileUtils fileUtils = new FileUtils();
			String localPath = messages.get(postion).localpath;
			// A local copy on disk gives the size from its real length and the status 已下载;
			// otherwise the server's filesize is used, if any, with the status 未下载.
			if (!TextUtils.isEmpty(localPath) && fileUtils.isFilePathExist(localPath)) {
				File sF = new File(localPath);
				if (sF.exists() && sF.isFile()) {
					fileSizeN = Utility.formatThemeSize(sF.length());
				}
				tvstatus.setText("已下载");
			} else {
				if (messages.get(postion).filesize != null)
					fileSizeN = Utility.formatThemeSize(messages.get(postion).filesize);
				tvstatus.setText("未下载");
			}
			tvFileSize.setText(fileSizeN);
			// Any non-zero sendProgressType shows the bar at sendProgressInt and overrides the
			// status with 下载中.
			if (messages.get(postion).sendProgressType == 0) {
				holder.Left_progress.setVisibility(View.GONE);
			} else {
				holder.Left_progress.setVisibility(View.VISIBLE);
				holder.Left_progress.setProgress(messages.get(postion).sendProgressInt);
				tvstatus.setText("下载中");

			}

		} else if (messages.get(postion).msgtype == 6) {
			holder.TxtLeftMsg.setVisibility(View.GONE);
			holder.LeftimgMsg.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holder.LeftimgMsg.getLayoutParams();

			// imageSize is a "WxH" string, for example "800x600" gives x=800 and y=600, and the
			// native calls scale it against a bound of 400. A string without an "x" or with
			// non-digits throws out of getView. A missing size gives a 200x200 box.
			if (!TextUtils.isEmpty(messages.get(postion).imageSize)) {
				String X = messages.get(postion).imageSize;
				if (!TextUtils.isEmpty(X)) {
					int x = Integer.valueOf(X.split("x")[0]);
					int y = Integer.valueOf(X.split("x")[1]);
					params.width = qihuaJni.CalculatePictureX(x, y, 400);
					params.height = qihuaJni.CalculatePictureY(x, y, 400);
				}
			} else {
				params.width = 200;
				params.height = 200;
			}
			holder.LeftimgMsg.setLayoutParams(params);
			// Loaded from the file server with corner radius 5 and the round placeholder shown
			// until it arrives.
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedImage(holder.LeftimgMsg,
					getSeverUrl(messages.get(postion).content) + messages.get(postion).content, R.drawable.pic_default_round, 5);
		} else if (messages.get(postion).msgtype == 8) {
			holder.imgLeftVideoPlay.setImageResource(R.drawable.chat_video_bg);
			holder.chat_video_left_parent.setVisibility(View.VISIBLE);
			holder.TxtLeftMsg.setVisibility(View.GONE);
			holder.video_touch_left_tv.setVisibility(View.GONE);
			// sendProgressInt is on a 0–1000 scale and the wheel takes degrees; for example 250
			// becomes round(360*250/1000) = 90.
			if (messages.get(postion).sendProgressType == 0) {
				holder.imgLeftVideoPlay.setVisibility(View.VISIBLE);
				holder.LeftWheel.setVisibility(View.GONE);
				holder.video_play_left_img.setVisibility(View.VISIBLE);
			} else {
				holder.imgLeftVideoPlay.setVisibility(View.INVISIBLE);
				holder.LeftWheel.setVisibility(View.VISIBLE);
				holder.video_play_left_img.setVisibility(View.GONE);
				holder.LeftWheel.setProgress(Math.round(360.0f * messages.get(postion).sendProgressInt / 1000));
			}

			holder.TxtLeftMsg.setText("视频");
			FileUtils fileUtils = new FileUtils();
			String sfile;
			// The cover is taken from the copy in the downloder folder named after the URL's file
			// name. The "tap to download" hint is passed in only when no transfer is running, so
			// it cannot show during a download.
			sfile = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(messages.get(postion).content);
			if (messages.get(postion).sendProgressType == 0) {
				setVideoImage(sfile, holder.imgLeftVideoPlay, holder.video_touch_left_tv);
			} else {
				setVideoImage(sfile, holder.imgLeftVideoPlay, null);
			}
		}
		// Holds the full server URL of the content; onClick reads it back as the download URL, and
		// webSound compares it with the loaded URI.
		holder.proLeft.setTag(getSeverUrl(messages.get(postion).content) + messages.get(postion).content);
	}

	/**
	 * Shows a video's cover image, generating it once from the video itself. The cover is cached
	 * as VIDEO_COVER_PATH plus the video's base name plus ".jpg"; for example ".../abc.mp4" uses
	 * "abc.jpg". When the video file is missing, the optional hint view is shown instead. Every
	 * exception, including one from a path with no dot, is caught and only printed, so the row
	 * keeps its background image.
	 */
	private void setVideoImage(String path, ImageView videoImage, TextView touch_tv) {
		try {
			File file = new File(path);
			if (file.exists()) {
				File dirFile = new File(Constent.VIDEO_COVER_PATH);
				if (!dirFile.exists() || dirFile.isFile()) {
					dirFile.mkdirs();
				}
				int index = path.lastIndexOf("/");
				int dotIndex = path.lastIndexOf(".");
				String name = path.substring(index + 1, dotIndex);
				String coverPath = Constent.VIDEO_COVER_PATH + name + ".jpg";
				File cover = new File(coverPath);
				// A frame from the video is scaled to a 100dp square and saved, so later binds
				// only load the saved JPEG.
				if (!cover.exists()) {// 封面不存在时从视频中截取生成
					MediaMetadataRetriever media = new MediaMetadataRetriever();
					try {
						media.setDataSource(path);
						Bitmap bitmap = media.getFrameAtTime();
						Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, Utility.dip2px(QIhuaAPP.getInstance(), 100),
								Utility.dip2px(QIhuaAPP.getInstance(), 100));
						BitmapUtils.saveBitmap(thumbnail, coverPath);
						bitmap.recycle();
						thumbnail.recycle();
					} finally {
						// Released in finally so the native retriever is freed even if reading a
						// frame or saving it throws.
						media.release();
					}
				}
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(videoImage, "file://" + coverPath, 0);
			} else {
				if (touch_tv != null)
					touch_tv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the right half for a message sent by the current account. It expects msg.userInfor to
	 * be set, because the avatar URL is read from it without a null check.
	 */
	private void configSendView(int postion, VIewHold holder) {

		Message msg = messages.get(postion);
		// The ID string tag that updateImageUploadProgress, updateFileUploadProgress,
		// updateVideoUploadProgress and updateFileDownloadProgress search for.
		holder.RightLayout.setTag(msg.ID + "");
		holder.RightHead.setOnClickListener(this);
		holder.RightHead.setTag(postion);
		holder.LeftLayout.setVisibility(View.GONE);
		holder.RightLayout.setVisibility(View.VISIBLE);
		holder.progressBarFile.setVisibility(View.GONE);
		holder.layout_image_right.setVisibility(View.GONE);
		holder.imgRightVideoPlay.setVisibility(View.GONE);
		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.RightHead,
				QIhuaAPP.getSeverUrl(messages.get(postion).userInfor.user_icon) + messages.get(postion).userInfor.user_icon,
				R.drawable.moren_icon);
		if (msg.msgtype == 0) {
			holder.TxtRightMsg.setVisibility(View.VISIBLE);
			holder.TxtRightMsg.setText(msg.content.replace("\r", "\r\n"));
			// sendfail 3 shows the small spinner next to the bubble, and sendfail 1 shows the
			// error icon that opens the retry popup; any other value hides the error icon.
			if (msg.sendfail != null && messages.get(postion).sendfail == 3) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
			if (msg.sendfail != null && msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}

		} else if (msg.msgtype == 7) {

			holder.TxtRightMsg.setText("声音");
			holder.TxtRightMsg.setVisibility(View.GONE);
			holder.RightSoundLayout.setVisibility(View.VISIBLE);
			holder.RightTxtTime.setText(msg.duration + "\"");
			// Same rule as the received side: only the row at PlayPostion swaps its speaker image
			// for the spinner.
			if (postion != PlayPostion) {
				holder.RightSoundImage.setVisibility(View.VISIBLE);
				holder.RightProgressSound.setVisibility(View.GONE);
			} else {
				holder.RightSoundImage.setVisibility(View.GONE);
				holder.RightProgressSound.setVisibility(View.VISIBLE);

			}
			if (msg.sendfail != null && msg.sendfail == 3) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
			if (msg.sendfail != null && msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
		} else if (msg.msgtype == 5) {
			holder.RightFileContent.setVisibility(View.VISIBLE);
			holder.fileSize.setVisibility(View.VISIBLE);
			Utility.setFujianIcon(holder.fileType, msg.filepath);
			String fileSizeN = "";
			holder.fileStatus.setText("");
			if (msg.filesize != null)
				fileSizeN = Utility.formatThemeSize(msg.filesize);
			// The status ends up 未下载 when there is no local path, when the file is missing, or
			// when its length differs from filesize. A complete local copy leaves the status
			// empty, and its disk length fills in the size when filesize is absent.
			if (TextUtils.isEmpty(msg.localpath)) {
				holder.fileStatus.setText("未下载");
			} else {
				File file = new File(msg.localpath);
				if (file.exists()) {
					if (msg.filesize != null && file.length() != msg.filesize) {
						holder.fileStatus.setText("未下载");
					}
					if (TextUtils.isEmpty(fileSizeN)) {
						fileSizeN = Utility.formatThemeSize(file.length());
					}
				} else {
					holder.fileStatus.setText("未下载");
				}
			}
			holder.fileSize.setText(fileSizeN);
			// While a transfer runs, a message with no content or no server msgid (null or 0) is
			// taken as uploading; otherwise it is downloading.
			if (msg.sendProgressType == 0) {
				holder.progressBarFile.setVisibility(View.GONE);
			} else {
				holder.progressBarFile.setVisibility(View.VISIBLE);
				holder.progressBarFile.setProgress(msg.sendProgressInt);
				if (TextUtils.isEmpty(msg.content) || msg.msgid == null || msg.msgid == 0) {
					holder.fileStatus.setText("上传中");
				} else {
					holder.fileStatus.setText("下载中");
				}
			}

			if (msg.sendfail != null && msg.sendfail == 3) {
				holder.proRight.setVisibility(View.VISIBLE);
			}
			// A failed send hides the transfer bar even if sendProgressType still marks a
			// transfer, so the error icon is shown alone.
			if (msg.sendfail != null && msg.sendfail == 1) {
				holder.ErrorRight.setVisibility(View.VISIBLE);
				holder.progressBarFile.setVisibility(View.GONE);
			} else {
				holder.ErrorRight.setVisibility(View.GONE);
			}
		} else if (msg.msgtype == 6) {
			holder.TxtRightMsg.setVisibility(View.GONE);
			holder.layout_image_right.setVisibility(View.VISIBLE);
			String imagePath = msg.localpath;
			imagePath = "file://" + imagePath;
			if (!FileHelper.checkFileExists(msg.localpath)) {
				ViewGroup.LayoutParams params = holder.LeftimgMsg.getLayoutParams();
				if (msg.imageSize != null) {
					String X = msg.imageSize;
					if (!TextUtils.isEmpty(X)) {
						int x = Integer.valueOf(X.split("x")[0]);
						int y = Integer.valueOf(X.split("x")[1]);
						params.width = qihuaJni.CalculatePictureX(x, y, 200);
						params.height = qihuaJni.CalculatePictureY(x, y, 200);
					}
				} else {
					params.height = 200;
					params.width = 200;
				}
				holder.LeftimgMsg.setLayoutParams(params);
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(holder.RightimgMsg,
						getSeverUrl(msg.content) + msg.content, R.drawable.pic_default_round);
			} else {
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(holder.RightimgMsg, imagePath, R.drawable.pic_default);
			}
			if (msg.sendProgressType == 0) {
				holder.pb_image_progressbar_right.setVisibility(View.GONE);
				holder.tv_image_progressbar_right.setVisibility(View.GONE);
			} else {
				holder.pb_image_progressbar_right.setVisibility(View.VISIBLE);
				holder.tv_image_progressbar_right.setVisibility(View.VISIBLE);
				// The bar is filled inversely to the progress while the label shows whole percent;
				// for example sendProgressInt 300 sets the bar to 700 and the text to "30%".
				int progressI = 1000 - msg.sendProgressInt;
				holder.pb_image_progressbar_right.setProgress(progressI);
				int tvP = msg.sendProgressInt / 10;
				holder.tv_image_progressbar_right.setText(tvP + "%");
			}
			if (msg.sendfail != null && msg.sendfail == 3) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
			if (msg.sendfail != null && msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}

		} else if (msg.msgtype == 8) {
			holder.imgRightVideoPlay.setImageResource(R.drawable.chat_video_bg);
			holder.chat_video_right_parent.setVisibility(View.VISIBLE);
			holder.TxtRightMsg.setVisibility(View.GONE);
			holder.video_touch_right_tv.setVisibility(View.GONE);
			if (msg.sendProgressType == 0) {
				holder.imgRightVideoPlay.setVisibility(View.VISIBLE);
				holder.RightWheel.setVisibility(View.GONE);
				holder.video_play_right_img.setVisibility(View.VISIBLE);
			} else {
				holder.imgRightVideoPlay.setVisibility(View.INVISIBLE);
				holder.RightWheel.setVisibility(View.VISIBLE);
				holder.video_play_right_img.setVisibility(View.GONE);
				// Same 0–1000 to 0–360 degree conversion as the received video wheel.
				holder.RightWheel.setProgress(Math.round(360.0f * messages.get(postion).sendProgressInt / 1000));
			}
			if (msg.sendfail != null && msg.sendfail == 3) {
				holder.proRight1.setVisibility(View.VISIBLE);
			}
			if (msg.sendfail != null && msg.sendfail == 1) {
				holder.ErrorRight1.setVisibility(View.VISIBLE);
			} else {
				holder.ErrorRight1.setVisibility(View.GONE);
			}
			// The cover comes from the sender's own local video path, with no download hint.
			setVideoImage(msg.localpath, holder.imgRightVideoPlay, null);
		}
		// Both spinners carry the full server URL of the content, the same form of tag the left
		// side sets on proLeft.
		holder.proRight1.setTag(getSeverUrl(msg.content) + msg.content);
		holder.proRight.setTag(getSeverUrl(msg.content) + msg.content);
		// Position tags read by onClick for the bubble and by the two error icons.
		holder.RightContent.setTag(postion);
		holder.ErrorRight1.setTag(postion);
		holder.ErrorRight.setTag(postion);
	}

	/**
	 * All row clicks come here and are told apart by view id; each branch parses the tapped view's
	 * tag back into a list position.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both error icons open the same popup used by long press, placed by getYOffSet near the
		// icon.
		case R.id.ErrorRight1:
			int[] location2 = new int[2];
			int pos1 = Integer.valueOf(v.getTag().toString());
			menuPushPopup = makeDownPopupMenu(messages.get(pos1), pos1, v.getContext());
			v.getLocationOnScreen(location2);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location2[0], getYOffSet(v.getContext(), location2[1]));
			break;
		case R.id.ErrorRight:
			int[] location1 = new int[2];
			int pos = Integer.valueOf(v.getTag().toString());
			menuPushPopup = makeDownPopupMenu(messages.get(pos), pos, v.getContext());
			v.getLocationOnScreen(location1);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location1[0], getYOffSet(v.getContext(), location1[1]));
			break;
		case R.id.layoutLeftContent:
			// proLeft sits in the same parent as the tapped left content, and its tag holds the
			// server URL used for the voice and file downloads below.
			ProgressBar progressBar = (ProgressBar) ((View) v.getParent()).findViewById(R.id.proLeft);
			// Voice: marks the row as playing and as heard, in the database and in memory, then
			// lets webSound fetch and play the audio. The delayed refresh redraws the spinner and
			// clears the red dot.
			if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
				int aniPostion = Integer.valueOf(v.getTag().toString());
				PlayPostion = aniPostion;
				dbSevice.updateMessageSeeflag(messages.get(Integer.valueOf(v.getTag().toString())).ID);
				messages.get(Integer.valueOf(v.getTag().toString())).seeflag = 1;
				webSound(mRecorder, progressBar, progressBar.getTag().toString(), ImageLoader.getInstance(), holdOptions, aniPostion);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatMessageAdapter.this.notifyDataSetChanged();
					}
				}, 50);

			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {

				Message msg = messages.get(Integer.valueOf(v.getTag().toString()));
				// A file that is uploading or downloading ignores taps, so one tap cannot start a
				// second transfer.
				if (msg.sendProgressType == 1)// 文件下载和上传都不可点击
					return;
				FileUtils fileUtils = new FileUtils();
				String dir = fileUtils.Path() + "/qihua/downloder/";

				String localPath = msg.localpath;
				// With no local path yet, a unique name in the download folder is chosen.
				// Utility.isNetworkAvailable returning 0 shows a toast, 1 starts at once, and any
				// other value asks for confirmation on a non-Wi-Fi network first.
				if (TextUtils.isEmpty(localPath)) {
					final String path = getDownloadFileName(msg, dir);
					int isWifi = Utility.isNetworkAvailable(activity);
					if (isWifi == 0) {
						activity.showToast("网络无法连接");

					} else if (isWifi == 1) {
						// The native download id is stored under the message ID so the popup's
						// cancel button can stop it. Setting sendProgressType to 1 makes the row
						// show progress and blocks further taps.
						int id = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), path, 1);
						messages.get(Integer.valueOf(v.getTag().toString())).localpath = path;
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;
						ChatMessageAcivity.downloadFiles.put(messages.get(Integer.valueOf(v.getTag().toString())).ID, id);
						notifyDataSetChanged();
					} else {
						new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									int id = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), path, 1);
									ChatMessageAdapter.this.messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
									ChatMessageAdapter.this.messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;
									ChatMessageAdapter.this.messages.get(Integer.valueOf(v.getTag().toString())).localpath = path;
									ChatMessageAcivity.downloadFiles
											.put(messages.get(Integer.valueOf(v.getTag().toString())).ID, id);
									notifyDataSetChanged();
								}
							}
						}, activity);
					}
					return;
				}
				// A local path that no longer exists is downloaded again to that same path instead
				// of to a new name.
				if (fileUtils.isFilePathExist(localPath)) {
					Utility.OpenFile(localPath, v.getContext());
				} else {

					int isWifi = Utility.isNetworkAvailable(activity);
					if (isWifi == 0) {
						activity.showToast("网络无法连接");
					} else if (isWifi == 1) {
						int id = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), localPath, 1);
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
						messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;
						ChatMessageAcivity.downloadFiles.put(messages.get(Integer.valueOf(v.getTag().toString())).ID, id);
						notifyDataSetChanged();
					} else {
						new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									int id = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(), localPath, 1);
									ChatMessageAdapter.this.messages.get(Integer.valueOf(v.getTag().toString())).sendProgressInt = 1;
									ChatMessageAdapter.this.messages.get(Integer.valueOf(v.getTag().toString())).sendProgressType = 1;
									ChatMessageAcivity.downloadFiles
											.put(messages.get(Integer.valueOf(v.getTag().toString())).ID, id);
									notifyDataSetChanged();
								}
							}
						}, activity);
					}
				}
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {
				// Images open the gallery with every image in the conversation, positioned at this
				// one.
				v.getContext().startActivity(getBrowseIntent(messages.get(Integer.valueOf(v.getTag().toString()))));
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8) {
				FileUtils fileUtils = new FileUtils();
				String sfile;
				// A video already in the download folder opens directly; otherwise a download
				// starts and its id is recorded for cancelling.
				sfile = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(progressBar.getTag().toString());
				if (fileUtils.isFilePathExist(sfile)) {
					Utility.OpenFile(sfile, v.getContext());
				} else {
					int id = qihuaJni.GetMsgFile("" + progressBar.getTag().toString(),
							Utility.CreatSdcard() + "/" + FileUtils.UrlFileName(progressBar.getTag().toString()), 1);
					ChatMessageAcivity.downloadFiles.put(messages.get(Integer.valueOf(v.getTag().toString())).ID, id);
				}
			}
			break;
		case R.id.imgHeadLeft:
			// The profile opens only if the sender is still in the local user table; otherwise a
			// toast says the user was removed.
			if (dbSevice.getUserInfor(messages.get(Integer.valueOf(v.getTag().toString())).fromuser) == null) {
				Toast.makeText(v.getContext(), "用户已经被移除", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
			intent.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
			v.getContext().startActivity(intent);
			break;

		case R.id.imgHeadRight:
			Intent intent1 = new Intent(v.getContext(), PersonalInfoActivity.class);
			intent1.putExtra("UserInfor", messages.get(Integer.valueOf(v.getTag().toString())).fromuser);
			v.getContext().startActivity(intent1);
			break;
		case R.id.layoutRightContent:

			// Sent voice: the state listener clears PlayPostion on state 0 and sets it again on
			// state 2, redrawing each time. Earlier playback is stopped before the local recording
			// starts.
			if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 7) {
				final int po = Integer.valueOf(v.getTag().toString());
				PlayPostion = po;
				mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
					@Override
					public void onStateChanged(int state) {

						if (state == 0) {
							PlayPostion = -1;
						} else if (state == 2) {
							PlayPostion = po;
						}

						ChatMessageAdapter.this.notifyDataSetChanged();

					}

					@Override
					public void onError(int error) {
					}
				});
				mRecorder.stopPlayback();
				mRecorder.startPlayback("" + messages.get(Integer.valueOf(v.getTag().toString())).localpath);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ChatMessageAdapter.this.notifyDataSetChanged();
					}
				}, 50);
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 5) {
				Message msg = messages.get(Integer.valueOf(v.getTag().toString()));
				if (msg == null || msg.sendProgressType == 1)// 文件下载和上传都不可点击
				{
					return;
				}

				FileUtils fileUtils = new FileUtils();
				String localPath = msg.localpath;
				// A complete local copy opens directly; see isFileEnable for what counts as
				// complete.
				if (isFileEnable(msg)) {
					Utility.OpenFile(localPath, v.getContext());
					return;
				}
				// Without a file path or a server msgid there is nothing to download, so only a
				// toast is shown.
				if (TextUtils.isEmpty(msg.filepath) || msg.msgid == null || msg.msgid == 0) {
					Toast.makeText(v.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
					return;
				}
				final String dir = fileUtils.Path() + "/qihua/downloder/";
				final String path = getDownloadFileName(msg, dir);

				int isWifi = Utility.isNetworkAvailable(activity);
				if (isWifi == 0) {
					activity.showToast("网络无法连接");
				} else if (isWifi == 1) {
					// The download URL is built from the content name, and the target is a new
					// non-clashing path that becomes localpath.
					int id = qihuaJni.GetMsgFile(getSeverUrl(msg.content) + msg.content, path, 1);
					msg.localpath = path;
					msg.sendProgressInt = 1;
					msg.sendProgressType = 1;
					ChatMessageAcivity.downloadFiles.put(msg.ID, id);
					notifyDataSetChanged();
				} else {
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean flag) {
							if (flag) {
								int id = qihuaJni.GetMsgFile(getSeverUrl(msg.content) + msg.content, path, 1);
								msg.sendProgressInt = 1;
								msg.sendProgressType = 1;
								msg.localpath = path;
								ChatMessageAcivity.downloadFiles.put(msg.ID, id);
								notifyDataSetChanged();
							}
						}
					}, activity);
				}
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 6) {
				v.getContext().startActivity(getBrowseIntent(messages.get(Integer.valueOf(v.getTag().toString()))));
			} else if (messages.get(Integer.valueOf(v.getTag().toString())).msgtype == 8) {
				// Opens the local file as video/mp4; when no app handles it, the exception is
				// caught and a toast is shown.
				try {
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.parse("file://" + messages.get(Integer.valueOf(v.getTag().toString())).localpath),
							"video/mp4");
					v.getContext().startActivity(it);
				} catch (Exception e) {
					Toast.makeText(v.getContext(), "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
				}

			}
			break;
		default:
			break;

		}
	}

	/**
	 * Returns a path in dir, based on the file's own name, that no existing file uses. It appends
	 * "-1", "-2" and so on before the extension; for example, if "report.pdf" and "report-1.pdf"
	 * exist it returns dir + "report-2.pdf". A name without a dot gets "notes-1", "notes-2". Only
	 * files that exist at call time are checked.
	 */
	private String getDownloadFileName(Message msg, String dir) {
		// 生成下载目录中不与已有文件重名的路径
		String name = FileUtils.UrlFileName(msg.filepath);
		int lastIndex = name.lastIndexOf(".");
		String suffix = "";
		if (lastIndex != -1) {
			suffix = name.substring(name.lastIndexOf(".") + 1);
		}
		String realName = name;
		if (!TextUtils.isEmpty(suffix)) {
			realName = name.substring(0, name.length() - suffix.length() - 1);
		}
		String tempName = name;
		File file = new File(dir + tempName);
		for (int i = 1; file.exists(); i++) {
			tempName = realName + "-" + i;
			if (!TextUtils.isEmpty(suffix))
				tempName += "." + suffix;
			file = new File(dir + tempName);
		}
		return dir + tempName;
	}

	/**
	 * 判断本地文件是否存在且大小完整
	 */
	private boolean isFileEnable(Message msg) {
		// A null filesize accepts any length; an empty or null localpath returns false.
		boolean isFileEnable = false;
		if (!TextUtils.isEmpty(msg.localpath)) {
			File file = new File(msg.localpath);
			if (file.exists() && (msg.filesize == null || file.length() == msg.filesize)) {
				isFileEnable = true;
			}
		}
		return isFileEnable;
	}

	/**
	 * Fetches a voice file through the image loader so the download lands in its disk cache, then
	 * plays the cached file. Each callback first checks that the progress bar's URL tag still
	 * equals the loaded URI, so a row recycled for another message is left alone.
	 */
	public void webSound(final AudioRecorder2Mp3Util recorder, final ProgressBar progressBar, final String url,
			final ImageLoader imageLoader, final DisplayImageOptions options, final int po) {
		imageLoader.loadImage(url, null, options, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Shows the bar with a small starting value while the fetch runs.
				if (imageUri.equals(progressBar.getTag().toString())) {
					progressBar.setProgress(3);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (imageUri.equals(progressBar.getTag().toString())) {
					progressBar.setVisibility(View.GONE);
					// Even when the load reports failure, the downloaded bytes may be in the disk
					// cache; if so, they are played with a listener that updates PlayPostion, and
					// otherwise a toast is shown and the spinner cleared.
					File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
					if (file != null) {
						recorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
							@Override
							public void onStateChanged(int state) {
								if (state == 0) {
									PlayPostion = -1;
								} else if (state == 2) {
									PlayPostion = po;
								}

								ChatMessageAdapter.this.notifyDataSetChanged();

							}

							@Override
							public void onError(int error) {
								// A playback error clears the playing row so its spinner gives way
								// to the speaker icon.
								PlayPostion = -1;
								ChatMessageAdapter.this.notifyDataSetChanged();
							}
						});
						recorder.stopPlayback();
						recorder.startPlayback(file.getAbsolutePath());
					} else {
						Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
						PlayPostion = -1;
						ChatMessageAdapter.this.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (imageUri.equals(progressBar.getTag().toString())) {
					progressBar.setVisibility(View.GONE);
					// On success the cached file is played directly, without the stop call or
					// state listener used in the failure path.
					File file = DiskCacheUtils.findInCache(imageUri, ImageLoader.getInstance().getDiskCache());
					if (file != null) {
						recorder.startPlayback(file.getAbsolutePath());
					} else {
						Toast.makeText(progressBar.getContext(), "文件加载失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Downloads s over HTTP on the single-thread pool into the download folder under the URL's
	 * file name. Listener code 1 shows the bar, 2 hides it and opens the file, and any other code
	 * hides it. Every view change is posted to the bar because the callbacks run off the main
	 * thread.
	 */
	public void WebFileDown(final String s, final ProgressBar progressBar) {
		pool.run(new Runnable() {
			@Override
			public void run() {
				HttpDownloader httpDownloader = new HttpDownloader();
				httpDownloader.download(new DownloaderLietener() {
					@Override
					public void HttpDownLoaderMsg(int id, int Persent) {
						if (id == 1) {
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.VISIBLE);
								}
							});
						} else if (id == 2) {
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});
							FileUtils fileUtils = new FileUtils();
							final String sfile = fileUtils.Path() + "/qihua/downloder/" + FileUtils.UrlFileName(s);
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									Utility.OpenFile(sfile, progressBar.getContext());
								}
							});
						} else {
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});
						}
					}
				}, s, "/qihua/downloder", "/" + FileUtils.UrlFileName(s));
			}
		}, false);
	}

	public String getSeverUrl(String top) {

		return "http://" + qihuaJni.GetFileServer("" + top);
	}

	/**
	 * Places the popup 50dp above the view, but no higher than POP_MIN_Y_OFFSET; for example, a
	 * view at y=120 on a 2x screen gives 120-100=20, which is raised to 100.
	 */
	private int getYOffSet(Context context, int location) {
		int y = location - Utility.dip2px(context, 50);
		if (y < POP_MIN_Y_OFFSET) {
			y = POP_MIN_Y_OFFSET;
		}
		return y;
	}

	/**
	 * The tag is parsed before the switch, so every view given this listener must carry a position
	 * tag. Returning true consumes the press, so no click follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		int[] location1 = new int[2];
		int postion = Integer.valueOf(v.getTag().toString());
		switch (v.getId()) {
		case R.id.layoutLeftContent:
		case R.id.txtLeftMsg:
			menuPushPopup = makeDownPopupMenu(messages.get(postion), postion, v.getContext());
			v.getLocationOnScreen(location1);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location1[0], getYOffSet(v.getContext(), location1[1]));
			break;
		case R.id.layoutRightContent:
		case R.id.txtRightMsg:
			menuPushPopup = makeDownPopupMenu(messages.get(postion), postion, v.getContext());
			v.getLocationOnScreen(location1);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location1[0], getYOffSet(v.getContext(), location1[1]));
			break;
		// Passes the sender's display name to the registered listener; nothing happens if none is
		// set or the user info is missing.
		case R.id.imgHeadLeft:
			if (avatarLongClickListener != null) {
				Message message = messages.get(Integer.valueOf(v.getTag().toString()));
				if (message != null && message.userInfor != null)
					avatarLongClickListener.avatarLongClick(message.userInfor.Name);
			}
			break;
		default:
			break;

		}
		return true;
	}

	/**
	 * Puts plain text on the system clipboard through the android.content.ClipboardManager text
	 * API.
	 */
	public void textCpy(String s, Context context) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(s);
	}

	/**
	 * Builds the per-message popup. Each section is shown or hidden by the message's type and
	 * state: copy for text only; cancel while a transfer runs and the send has not failed; retry
	 * after a failed send; forward, collect and withdraw only for a completed send with no
	 * transfer running. The buttons act on the message captured here or on the list entry at ipo.
	 */
	private PopupWindow makeDownPopupMenu(final Message comment, final int ipo, final Context context) {
		final PopupWindow window = new PopupWindow(context);

		View contentView = LayoutInflater.from(context).inflate(R.layout.menu_comment_pop, null);
		window.setContentView(contentView);
		// Messages of any other type get an empty-looking popup because its whole content view is
		// hidden.
		if (comment.msgtype == 0
				|| comment.msgtype == 5
				|| comment.msgtype == 6
				|| comment.msgtype == 7
				|| comment.msgtype == 8) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}
		LinearLayout copyLayout = (LinearLayout) contentView.findViewById(R.id.pnlCopyLayout);
		Button btnCopy = (Button) contentView.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// Copies the content of the entry at ipo as it is when the button is pressed.
				textCpy(messages.get(ipo).content, context);
			}
		});
		if (comment.msgtype == 0) {
			copyLayout.setVisibility(View.VISIBLE);
		} else {
			copyLayout.setVisibility(View.GONE);
		}

		LinearLayout cancelLayout = (LinearLayout) contentView.findViewById(R.id.pnlcancelLayout);
		cancelLayout.setVisibility(View.GONE);
		Button btncancel = (Button) contentView.findViewById(R.id.btnCancel);
		// Cancel shows while sendProgressType is 1 and sendfail is anything but 1.
		if (comment.sendProgressType == 1 && (comment.sendfail == null || comment.sendfail != 1)) {

			cancelLayout.setVisibility(View.VISIBLE);
		} else {
			cancelLayout.setVisibility(View.GONE);
		}

		btncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (comment.msgtype == 5
						|| comment.msgtype == 6
						|| comment.msgtype == 7
						|| comment.msgtype == 8) {
					// For one's own message with no server msgid yet, the upload is cancelled by
					// message ID. Otherwise the transfer is a download, cancelled by the native id
					// recorded in downloadFiles, if one was recorded.
					if (comment.fromuser.equals(My.Account)) {
						// 自己发送的消息：尚无msgid时取消上传，否则取消下载
						if (comment.msgid == null || comment.msgid == 0) {
							qihuaJni.CancelFile(comment.ID);
						} else {
							if (ChatMessageAcivity.downloadFiles.get(comment.ID) != null) {
								qihuaJni.CancelFile(ChatMessageAcivity.downloadFiles.get(comment.ID));
							}
						}
					} else {
						if (ChatMessageAcivity.downloadFiles.get(comment.ID) != null) {
							qihuaJni.CancelFile(ChatMessageAcivity.downloadFiles.get(comment.ID));
						}
					}
					notifyDataSetChanged();
				}
				menuPushPopup.dismiss();
			}
		});
		btncancel.setTag(comment);
		LinearLayout RestLayout = (LinearLayout) contentView.findViewById(R.id.pnlRestLayout);

		if (comment.sendfail != null && comment.sendfail == 1) {
			RestLayout.setVisibility(View.VISIBLE);
		} else {
			RestLayout.setVisibility(View.GONE);
		}
		Button btnRest = (Button) contentView.findViewById(R.id.btnRest);
		btnRest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An own text message is resent as a message; a media message is resent as a file
				// and set to sendfail 3 so the row shows its spinner at once.
				if (messages.get(ipo).msgtype == 0
						&& qihuaJni.GetUserAccount().equals(messages.get(ipo).fromuser)) {
					qihuaJni.RepeatSendMsg(comment.ID);
				} else if (comment.msgtype == 5
						|| comment.msgtype == 6
						|| comment.msgtype == 7
						|| comment.msgtype == 8) {
					qihuaJni.RepeatSendFile(comment.ID, 1);
					messages.get(ipo).sendfail = 3;
					notifyDataSetChanged();
				}
				menuPushPopup.dismiss();
			}
		});
		btnRest.setTag(comment);

		Button btnDelete = (Button) contentView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Message msg = messages.get(ipo);
				// 删除消息，如果当前用户为消息发出者并且文件正在发送，先取消发送
				if (qihuaJni.GetUserAccount().equals(msg.fromuser) && messages.get(ipo).sendProgressType == 1
						&& messages.get(ipo).msgtype == 5) {
					qihuaJni.CancelFile(messages.get(ipo).ID);
				}

				if (messages.get(ipo).sendProgressType == 0) {
					qihuaJni.DeleteMessage(messages.get(ipo).ID);
				}
				messages.remove(ipo);
				notifyDataSetChanged();
				menuPushPopup.dismiss();
			}
		});
		LinearLayout forwardLayout = (LinearLayout) contentView.findViewById(R.id.pnlForwardLayout);
		Button btnForward = (Button) contentView.findViewById(R.id.btnForward);

		// Forwarding passes the message object to the forward screen as an intent extra.
		if (comment.sendfail != null && comment.sendfail == 0 && comment.sendProgressType != 1) {
			forwardLayout.setVisibility(View.VISIBLE);
		} else {
			forwardLayout.setVisibility(View.GONE);
		}

		btnForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ForwardMsgActivity.class);
				intent.putExtra("message", comment);
				activity.startActivity(intent);
				menuPushPopup.dismiss();
			}
		});

		// 撤回按钮
		LinearLayout withdrawLayout = (LinearLayout) contentView.findViewById(R.id.pnlWithdrawLayout);
		Button btnWithdraw = (Button) contentView.findViewById(R.id.btnWithdraw);

		// Withdraw also requires that the logged-in user from QIhuaAPP is the sender; the button
		// passes the message ID to the native RevokeMsg call.
		if (comment.sendfail != null && comment.sendfail == 0 && QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
				&& messages.get(ipo).fromuser.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)
				&& comment.sendProgressType != 1) {// 判断当前消息是否为我发送出去的
			withdrawLayout.setVisibility(View.VISIBLE);
		} else {
			withdrawLayout.setVisibility(View.GONE);
		}

		btnWithdraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				qihuaJni.RevokeMsg(messages.get(ipo).ID);
				menuPushPopup.dismiss();
			}
		});

		LinearLayout collectLayout = (LinearLayout) contentView.findViewById(R.id.pnlCollectLayout);
		Button btnCollect = (Button) contentView.findViewById(R.id.btnCollect);

		// 收藏按钮的显示条件
		if (comment.sendfail != null && comment.sendfail == 0 && comment.sendProgressType != 1) {
			collectLayout.setVisibility(View.VISIBLE);
		} else {
			collectLayout.setVisibility(View.GONE);
		}
		btnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuPushPopup.dismiss();

				// Maps message types to collection types: text 0→0, image 6→1, file 5→2, voice
				// 7→3, video 8→4; anything else stays -1 and is not collected. Only files send
				// their path as the subject.
				int type = -1;
				String subject = "";
				if (comment.msgtype == 0) {
					type = 0;
				} else if (comment.msgtype == 5) {
					type = 2;
					subject = comment.filepath;
				} else if (comment.msgtype == 6) {
					type = 1;
				} else if (comment.msgtype == 7) {
					type = 3;
				} else if (comment.msgtype == 8) {
					type = 4;
				}

				String relationacc;
				// For totype 1 the related account is the recipient; for all other types it is the
				// sender.
				if (comment.totype != null && comment.totype == 1) {// 群聊
					relationacc = comment.touser;
				} else {
					relationacc = comment.fromuser;
				}

				// A missing msgid, or a video without filesize, is filled in from the stored copy
				// of the message before collecting.
				if (comment.msgid == null || (comment.msgtype == 8 && comment.filesize == null)) {
					// 从数据库中读取此消息的完整信息
					Message message = dbSevice.GetUserMessage(comment.ID);
					comment.msgid = message.msgid;// 该条消息对应的id号
					comment.content = message.content;
					comment.filesize = message.filesize;
				}

				int duration = comment.duration != null ? Integer.valueOf(comment.duration) : 0;
				int i = comment.filesize != null ? Integer.valueOf(comment.filesize) : 0;

				// AddCollection runs only with sender info, a known type and a msgid; missing
				// duration or size are sent as 0.
				if (comment.userInfor != null && type != -1 && comment.msgid != null) {
					// 调用Native层的方法收藏
					qihuaJni.AddCollection(type, comment.userInfor.Account, comment.userInfor.Name, relationacc, comment.msgid, subject,
							comment.content, "", i, duration);
				}
			}
		});

		btnDelete.setTag(comment);
		// Setting a background drawable together with outside-touchable lets a tap outside the
		// popup dismiss it, and focusable lets the back key close it.
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		return window;
	}

	/**
	 * Walks from the end so a removal does not shift entries not yet visited; every entry with
	 * this ID is removed, with a refresh after each removal.
	 */
	public void revokeMsg(int msgID) {
		int len = messages.size();
		for (int i = len - 1; i >= 0; i--) {
			final Message messsage = messages.get(i);
			if (messsage.ID == msgID) {
				messages.remove(i);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Applies a transfer progress value on a 0–1000 scale to the newest message with this ID, on
	 * the handler's thread. At 1000 or more the transfer is marked done and the list redrawn.
	 * Below that, the row is updated only when the whole-percent value has risen by at least 3
	 * since the stored one; for example, with 250 stored, 279 is skipped and 280 is stored and
	 * drawn. This limits redraws during fast updates.
	 */
	public void updateSendFileProgress(final int id, final int progress) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).ID != null && messages.get(i).ID == id) {
				final int pos = i;
				mhHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (progress >= 1000) {
								messages.get(pos).sendProgressType = 0;
								messages.get(pos).sendProgressInt = progress;
								notifyDataSetChanged();
							} else {
								int tProgress = progress / 10;
								int pProgress = messages.get(pos).sendProgressInt / 10;
								// Set even when the update is skipped, so a row redrawn by getView
								// still shows its transfer state.
								messages.get(pos).sendProgressType = 1;
								// A row updated here is changed in place, with no
								// notifyDataSetChanged, to avoid rebinding the whole list for
								// every step.
								if ((tProgress - pProgress) >= 3) {
									messages.get(pos).sendProgressInt = progress;
									if (messages.get(pos).msgtype == 6) {
										updateImageUploadProgress(messages.get(pos));
									} else if (messages.get(pos).msgtype == 5) {
										updateFileUploadProgress(messages.get(pos));
									} else if (messages.get(pos).msgtype == 8) {
										updateVideoUploadProgress(messages.get(pos));
									}
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				break;
			}
		}
	}

	// 图片上传进度刷新
	private void updateImageUploadProgress(final Message message) {
		// Finds a visible row by its message-ID string tag; when the row is scrolled off, nothing
		// is drawn now and the next getView shows the stored progress.
		View view = listView.findViewWithTag(message.ID + "");
		if (view == null) {
			return;
		}
		ProgressBar pb_image_progressbar_right = (ProgressBar) view.findViewById(R.id.pb_image_progressbar_right);
		TextView tv_image_progressbar_right = (TextView) view.findViewById(R.id.tv_image_progressbar_right);
		if (pb_image_progressbar_right != null) {
			pb_image_progressbar_right.setVisibility(View.VISIBLE);
			tv_image_progressbar_right.setVisibility(View.VISIBLE);
			int lP = message.sendProgressInt;
			// Same inverse fill as configSendView: sendProgressInt 600 sets the bar to 400 and the
			// label to "60%".
			int progressI = 1000 - lP;
			pb_image_progressbar_right.setProgress(progressI);
			int tvP = message.sendProgressInt / 10;
			tv_image_progressbar_right.setText(tvP + "%");
		}
	}

	// 发送文件进度刷新
	private void updateFileUploadProgress(final Message message) {
		View view = listView.findViewWithTag(message.ID + "");
		if (view == null) {
			return;
		}
		ProgressBar progressBarFile = (ProgressBar) view.findViewById(R.id.Right_progress);
		TextView fileStatus = (TextView) view.findViewById(R.id.tv_filestatus_right);
		if (progressBarFile != null) {
			// A finished upload hides the bar and clears the status text.
			if (message.sendProgressType == 0) {
				progressBarFile.setVisibility(View.GONE);
				fileStatus.setText("");
			} else {
				progressBarFile.setVisibility(View.VISIBLE);
				progressBarFile.setProgress(message.sendProgressInt);
				fileStatus.setText("上传中");
			}
		}
	}

	/**
	 * Download counterpart of updateFileUploadProgress, public so the activity can call it. The
	 * sender decides whether the right or the left file views are updated.
	 */
	public void updateFileDownloadProgress(final Message message) {
		View view = listView.findViewWithTag(message.ID + "");
		if (view == null) {
			return;
		}
		ProgressBar progressBarFile;
		TextView fileStatus;
		if (message.fromuser.equals(My.Account)) {
			progressBarFile = (ProgressBar) view.findViewById(R.id.Right_progress);
			fileStatus = (TextView) view.findViewById(R.id.tv_filestatus_right);
		} else {
			progressBarFile = (ProgressBar) view.findViewById(R.id.Left_progress);
			fileStatus = (TextView) view.findViewById(R.id.tv_filestatus_left);
		}
		if (progressBarFile != null) {
			if (message.sendProgressType == 0) {
				progressBarFile.setVisibility(View.GONE);
				fileStatus.setText("");
			} else {
				progressBarFile.setVisibility(View.VISIBLE);
				progressBarFile.setProgress(message.sendProgressInt);
				fileStatus.setText("下载中");
			}
		}
	}

	// 视频上传进度刷新
	private void updateVideoUploadProgress(final Message message) {

		View view = listView.findViewWithTag(message.ID + "");
		if (view == null) {
			return;
		}
		ImageView imgRightVideoPlay = (ImageView) view.findViewById(R.id.imgRightVideoPlay);
		ProgressWheel RightWheel = (ProgressWheel) view.findViewById(R.id.imgRightVideoProgress);
		if (RightWheel != null) {
			// A finished transfer shows the video image again; otherwise the wheel is drawn in
			// degrees from the 0–1000 progress.
			if (message.sendProgressType == 0) {
				imgRightVideoPlay.setVisibility(View.VISIBLE);
				RightWheel.setVisibility(View.GONE);
			} else {
				imgRightVideoPlay.setVisibility(View.INVISIBLE);
				RightWheel.setVisibility(View.VISIBLE);
				RightWheel.setProgress(Math.round(360.0f * message.sendProgressInt / 1000));
			}
		}
	}

	/**
	 * Called on a long press of a received message's avatar with that sender's display name.
	 */
	public interface AvatarLongClickListener {
		public void avatarLongClick(String userName);
	}

	/**
	 * Stops any voice playback, for example when the screen holding the list goes away.
	 */
	public void stopPlayBack() {
		if (mRecorder != null) {
			mRecorder.stopPlayback();
		}
	}

	// 按下超过500ms后抬起时拦截事件，避免长按后触发文本中的链接点击
	private View.OnTouchListener autoLinkTouchListener = new View.OnTouchListener() {
		// An up event 500ms or more after the last down is consumed; for example, down at 0 and up
		// at 600 never reaches the TextView. Every other event goes to v.onTouchEvent, so the text
		// still handles normal taps and links.
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				t2 = System.currentTimeMillis();
				if ((t2 - t1) > 500)
					return true;
			}
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				t1 = System.currentTimeMillis();
			}
			return v.onTouchEvent(ev);
		}
	};

	/**
	 * Builds the gallery intent from every image message in list order. The clicked image's index
	 * among them becomes selectedIndex; for example, images at positions 2, 5 and 9 with a click
	 * on 5 give index 1. Each entry is the local file URI when that file exists, or else the
	 * stored content name.
	 */
	public Intent getBrowseIntent(Message msg) {
		Intent intent = new Intent(activity, ChatMessageGalleryActivity.class);
		ArrayList<String> imgPathList = new ArrayList<>();
		int selectedIndex = 0;
		int len = messages.size();
		for (int i = 0; i < len; i++) {
			Message message = messages.get(i);
			if (message.msgtype == 6) {
				if (message.ID == msg.ID) {
					selectedIndex = imgPathList.size();
				}
				String path = message.localpath;
				// 用于判断本地路径对应的文件是否存在
				if (!TextUtils.isEmpty(path) && FileHelper.checkFileExists(path.replace("file://", ""))) {
					imgPathList.add("file://" + message.localpath);
				} else {
					imgPathList.add(message.content);
				}

			}
		}
		intent.putStringArrayListExtra("imgPathList", imgPathList);
		intent.putExtra("selectedIndex", selectedIndex);
		return intent;
	}
}
