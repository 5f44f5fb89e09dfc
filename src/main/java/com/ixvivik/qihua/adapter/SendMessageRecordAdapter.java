/*
 * Binds a list of chat Message objects to rows of a ListView. Each row becomes a centred notice
 * (msgtype 9), a right-hand bubble for messages whose fromuser equals My.Account, or a left-hand
 * bubble for received ones, and inside a bubble getView shows the text, voice, file, image or
 * video views that match msgtype. getView stores row positions, message IDs and full server URLs
 * in view tags, and onClick and onLongClick read them back to play voice, open or download files,
 * browse photos, or show a copy/resend/delete popup. Voice playback state is shared through
 * PlayPostion, which click handlers and Recorder callbacks set before notifyDataSetChanged
 * redraws. Transfer progress enters through updateSendFileProgress, which posts work to the
 * adapter's Handler and either redraws the list or patches one visible row found by its ID tag.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.ixvivik.qihua.Recorder;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.listener.DownloaderLietener;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.ui.browPhotoAcitivity;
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
import java.util.IdentityHashMap;

/**
 * The adapter is its own click and long-click listener, so one instance serves every row and
 * dispatches on the clicked view's id.
 */
public class SendMessageRecordAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {

	/**
	 * Shared with the owner and changed in place: the adapter rewrites ID, seeflag, sendfail and
	 * progress fields and removes items, and every position stored in a view tag is an index into
	 * this list.
	 */
	public ArrayList<Message> messages;
	/**
	 * Plays voice messages; its state listener is replaced on every playback so that only the
	 * latest callbacks drive PlayPostion.
	 */
	public Recorder mRecorder;
	private DBSevice dbSevice;
	/**
	 * Only Account is read, to decide whether a message is drawn on the right (own) or left
	 * (received) side.
	 */
	private UserInfor My;
	/**
	 * Used to resolve file-server hosts, start downloads, resend failed messages and look up
	 * server prefixes for URLs.
	 */
	private QihuaJni qihuaJni;

	public final int UPDATE_IMAGE_UPLOAD_PROGRESS = 100;
	/**
	 * Kept so progress updates can find a single row by tag and patch it without redrawing the
	 * whole list.
	 */
	private ListView listView;

	public SendMessageRecordAdapter(ListView listView,ArrayList<Message> messages, Recorder mRecorder,
			UserInfor my, QihuaJni qihuaJni, DBSevice dbSevice) {
		super();
		this.listView = listView;
		this.messages = messages;
		this.mRecorder = mRecorder;
		this.dbSevice = dbSevice;
		My = my;
		this.qihuaJni = qihuaJni;
		
		 // Options for webSound's ImageLoader calls; disk caching matters because playback reads
		 // the fetched file back with DiskCacheUtils.findInCache.
		 holdOptions = new DisplayImageOptions.Builder()
         .showImageOnLoading(R.drawable.moren_icon)
         .showImageForEmptyUri(R.drawable.moren_icon)
         .showImageOnFail(R.drawable.moren_icon)
         .cacheInMemory(true)
         .cacheOnDisc(true)
         .considerExifParams(true)
         .bitmapConfig(Bitmap.Config.RGB_565)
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
		// The position doubles as the item id, so ids shift when a message is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// View-holder pattern: child lookups happen once per inflated row and are reused via the
		// row's tag.
		VIewHold holder;

		if (convertView == null) {
			// Inflated with a null parent, so the layout's root layout params are not applied
			// against the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.chat_message_item, null);

			holder = new VIewHold();
			{
				holder.RightContent = (View) convertView
						.findViewById(R.id.layoutRightContent);
				holder.LeftContent = (View) convertView
						.findViewById(R.id.layoutLeftContent);
				holder.RightFileContent = (View) convertView
						.findViewById(R.id.view_right_fileview);
				holder.LeftFileContent = (View) convertView
						.findViewById(R.id.view_left_fileview);

				holder.LeftHead = (RoundImageView) convertView
						.findViewById(R.id.imgHeadLeft);
				holder.RightHead = (RoundImageView) convertView
						.findViewById(R.id.imgHeadRight);
				holder.usernameLeft = (TextView) convertView
						.findViewById(R.id.usernameLeft);
				holder.TxtLeftMsg = (TextView) convertView
						.findViewById(R.id.txtLeftMsg);
				holder.TxtRightMsg = (TextView) convertView
						.findViewById(R.id.txtRightMsg);
				holder.Hongdian = (ImageView) convertView
						.findViewById(R.id.hongdian);
				holder.LeftLayout = (LinearLayout) convertView
						.findViewById(R.id.LayoutLeft);
				holder.hideTime = (TextView) convertView
						.findViewById(R.id.hideTime);
				holder.hideTImeLayout = (RelativeLayout) convertView
						.findViewById(R.id.hideTImeLayout);
				holder.imgRightVideoPlay = (ImageView) convertView
						.findViewById(R.id.imgRightVideoPlay);
				holder.imgLeftVideoPlay = (ImageView) convertView
						.findViewById(R.id.imgLeftVideoPlay);
				holder.RightWheel = (ProgressWheel) convertView
						.findViewById(R.id.imgRightVideoProgress);
				holder.LeftWheel = (ProgressWheel) convertView
						.findViewById(R.id.imgLeftVideoProgress);
				holder.RightLayout = (RelativeLayout) convertView
						.findViewById(R.id.LayoutRight);
				holder.proLeft = (ProgressBar) convertView
						.findViewById(R.id.proLeft);
				holder.proRight = (ProgressBar) convertView
						.findViewById(R.id.proRight);
				holder.proRight1 = (ProgressBar) convertView
						.findViewById(R.id.proRight1);
				
				holder.layout_image_right  = (FrameLayout)convertView.findViewById(R.id.layout_image_right); 
        		holder.pb_image_progressbar_right  = (ProgressBar)convertView.findViewById(R.id.pb_image_progressbar_right); 
        		holder.tv_image_progressbar_right  = (TextView)convertView.findViewById(R.id.tv_image_progressbar_right); 
				
				holder.RightimgMsg = (ImageView) convertView
						.findViewById(R.id.imgRightMsg);
				holder.LeftimgMsg = (ImageView) convertView
						.findViewById(R.id.imgLeftMsg);
				holder.LeftSoundLayout = (LinearLayout) convertView
						.findViewById(R.id.LeftLayoutSound);
				holder.RightSoundLayout = (LinearLayout) convertView
						.findViewById(R.id.RightLayoutSound);
				holder.ErrorRight = (ImageView) convertView
						.findViewById(R.id.ErrorRight);
				holder.ErrorRight1 = (ImageView) convertView
						.findViewById(R.id.ErrorRight1);
				holder.LeftSoundImage = (ImageView) convertView
						.findViewById(R.id.Leftsoundimg);
				holder.LeftProgressSound = (ProgressBar) convertView
						.findViewById(R.id.Leftsoundprogress);
				holder.LeftTxtTime = (TextView) convertView
						.findViewById(R.id.Lefttime);
				holder.RightSoundImage = (ImageView) convertView
						.findViewById(R.id.Rightsoundimg);
				holder.RightProgressSound = (ProgressBar) convertView
						.findViewById(R.id.Rightsoundprogress);
				holder.RightTxtTime = (TextView) convertView
						.findViewById(R.id.Righttime);
				holder.progressBarFile = (ProgressBar) convertView
						.findViewById(R.id.Right_progress);
				holder.Left_progress = (ProgressBar) convertView
						.findViewById(R.id.Left_progress);
				
				holder.hideLayout = (RelativeLayout) convertView
						.findViewById(R.id.hideLayout);
				holder.hideTxt = (TextView) convertView
						.findViewById(R.id.hideTxt);

			}
			{
				holder.fileType = (ImageView) convertView
						.findViewById(R.id.iv_filetype_right);
				// The right file name is looked up inside RightFileContent rather than the whole
				// row.
				holder.fileName = (TextView) holder.RightFileContent
						.findViewById(R.id.tv_filename_right);
				// This initial text comes from the position that inflated the row; the msgtype 5
				// branch below sets it again on every bind.
				holder.fileName.setText(FileUtils.UrlFileName(messages.get(position)
						.filepath));
				holder.fileSize = (TextView) convertView
						.findViewById(R.id.tv_filesize_right);
				holder.fileStatus = (TextView) convertView
						.findViewById(R.id.tv_filestatus_right);
			}
			// The holder rides on the row so recycled rows skip all findViewById calls.
			convertView.setTag(holder);

		} else {
			holder = (VIewHold) convertView.getTag();
		}

		// The message ID as a string marks RightLayout; update*UploadProgress later finds this
		// view with listView.findViewWithTag(""+message.ID), so both sides must build the tag the
		// same way (a null ID gives "null").
		holder.RightLayout.setTag(messages.get(position).ID + "");
		// Rows are recycled, so every optional part is hidden first and each branch below only
		// turns on what its message type needs.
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
		// 文件
		holder.RightFileContent.setVisibility(View.GONE);
		holder.LeftFileContent.setVisibility(View.GONE);

		// Listeners are reattached on every bind; all of them route back to this adapter's onClick
		// and onLongClick.
		holder.LeftContent.setOnClickListener(this);
		holder.LeftContent.setOnLongClickListener(this);
		holder.RightContent.setOnClickListener(this);
		holder.RightContent.setOnLongClickListener(this);
		holder.ErrorRight.setOnClickListener(this);
		holder.ErrorRight1.setOnClickListener(this);

		// The first row compares against time 0, so formatChatTime gets no real predecessor for
		// it.
		long PreTime = 0;
		if (position > 0) {
			// The previous message's sendtime is parsed so formatChatTime can decide whether this
			// row needs a time header.
			PreTime = StringUtils.parseDate(messages.get(position - 1).sendtime)
					.getTime();
		}
		long creTime = StringUtils.parseDate(messages.get(position).sendtime)
				.getTime();
		String timeStr = Utility.formatChatTime(PreTime, creTime);

		// A null result from formatChatTime means no header; any other string is shown above the
		// bubble.
		if (timeStr == null) {
			holder.hideTImeLayout.setVisibility(View.GONE);

		} else {
			holder.hideTImeLayout.setVisibility(View.VISIBLE);
			holder.hideTime.setText(timeStr + "");
		}

		// msgtype 9 is drawn as a plain centred text bar with both bubbles hidden.
		if (messages.get(position).msgtype == 9) {
			holder.hideTxt.setText(messages.get(position).content);
			holder.hideLayout.setVisibility(View.VISIBLE);
			holder.LeftLayout.setVisibility(View.GONE);
			holder.RightLayout.setVisibility(View.GONE);

		} else {
			// Own messages go to the right; everything else, including messages from other
			// accounts in the same chat, goes to the left.
			if (messages.get(position).fromuser.equals(My.Account)) {
				holder.RightHead.setOnClickListener(this);
				// The position tag lets onClick find fromuser for the avatar tap.
				holder.RightHead.setTag(position);
				// 我发送的
				holder.LeftLayout.setVisibility(View.GONE);
				holder.RightLayout.setVisibility(View.VISIBLE);
				holder.progressBarFile.setVisibility(View.GONE);
				holder.layout_image_right.setVisibility(View.GONE);
				holder.imgRightVideoPlay.setVisibility(View.GONE);

				// The avatar URL is the server prefix resolved for the icon name followed by the
				// icon name itself.
				ImageLoaderUtils
						.getinstance(QIhuaAPP.getInstance())
						.getRoundedCornerBitmap(
								holder.RightHead,
								QIhuaAPP.getSeverUrl(messages.get(position).userInfor.user_icon)
										+ messages.get(position).userInfor.user_icon,
										R.drawable.moren_icon);

				// sendfail is a nullable Integer, so each check tests null before comparing; 3
				// shows a sending spinner and 1 shows the error icon that opens the resend menu.
				if (messages.get(position).msgtype == 0) {
					holder.TxtRightMsg.setVisibility(View.VISIBLE);
					holder.TxtRightMsg.setText(messages.get(position).content);
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 3) {
						holder.proRight1.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 1) {
						holder.ErrorRight1.setVisibility(View.VISIBLE);
					} else {
						holder.ErrorRight1.setVisibility(View.GONE);
					}

				}

				else if (messages.get(position).msgtype == 7) {
					// 语音
					holder.TxtRightMsg.setText("声音");
					holder.TxtRightMsg.setVisibility(View.GONE);
					holder.RightSoundLayout.setVisibility(View.VISIBLE);
					// Duration is shown with a trailing double quote, e.g. 12 becomes 12".
					holder.RightTxtTime
							.setText(messages.get(position).duration + "\"");
					// Only the row currently playing (PlayPostion) swaps its speaker icon for a
					// spinner.
					if (position != PlayPostion) {
						holder.RightSoundImage.setVisibility(View.VISIBLE);
						holder.RightProgressSound.setVisibility(View.GONE);
					} else {
						holder.RightSoundImage.setVisibility(View.GONE);
						holder.RightProgressSound.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 3) {
						holder.proRight1.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 1) {
						holder.ErrorRight1.setVisibility(View.VISIBLE);
					} else {
						holder.ErrorRight1.setVisibility(View.GONE);
					}
				}
				else if (messages.get(position).msgtype == 5) {
					// 文件
					holder.RightFileContent.setVisibility(View.VISIBLE);
					Utility.setFujianIcon(holder.fileType,
							messages.get(position).filepath);
					holder.fileName.setText(FileUtils.UrlFileName(messages.get(position)
							.filepath));

					// Appending "" turns a null localpath into the string "null", so new File
					// never gets null; a missing file just leaves the size blank.
					String sfile = messages.get(position).localpath + "";
					File sF = new File(sfile);
					String fileSizeN = "";
					if (sF.exists() && sF.isFile()) {
						fileSizeN = Utility.formatThemeSize(sF.length());
					}

					holder.fileSize.setText(fileSizeN);

					// sendProgressType 0 means no transfer running; otherwise the bar shows
					// sendProgressInt, which updateSendFileProgress keeps on a 0 to 1000 scale.
					if (messages.get(position).sendProgressType == 0) {
						holder.progressBarFile.setVisibility(View.GONE);
						holder.fileStatus.setText("");
					} else {
						holder.progressBarFile.setVisibility(View.VISIBLE);
						holder.progressBarFile
								.setProgress(messages.get(position).sendProgressInt);
						holder.fileStatus.setText("上传中");
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 3) {
						holder.proRight.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 1) {
						holder.ErrorRight.setVisibility(View.VISIBLE);
					} else {
						holder.ErrorRight.setVisibility(View.GONE);
					}
				}
				//图片
				else if (messages.get(position).msgtype == 6) {
					holder.TxtRightMsg.setVisibility(View.GONE);
					holder.layout_image_right.setVisibility(View.VISIBLE);
					  new FileUtils();
					  String imagePath =messages.get(position).filepath;
		                if(FileHelper.checkFileExists(imagePath.replace("file://", "")))
		                {
		                	 ImageLoaderUtils
								.getinstance(QIhuaAPP.getInstance())
								.getRoundedImage(
										holder.RightimgMsg,getSeverUrl(messages.get(position).content)
												+ messages.get(position).content, R.drawable.pic_default_round,5);
		                }else {
		                	ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getImage(
									holder.RightimgMsg,getSeverUrl(messages.get(position).content)
											+ messages.get(position).content, R.drawable.pic_default);
						}
					 
					 // While uploading, the bar shows what remains and the label shows what is
					 // done.
					 if(messages.get(position).sendProgressType==0)
				  		   { 
					      holder.pb_image_progressbar_right .setVisibility(View.GONE);
					      holder.tv_image_progressbar_right.setVisibility(View.GONE);
				  		   }else{			  			
					  			holder.pb_image_progressbar_right .setVisibility(View.VISIBLE);
						      	holder.tv_image_progressbar_right.setVisibility(View.VISIBLE); 
					    		// Example: sendProgressInt 400 gives a bar value of 1000 - 400 =
					    		// 600 and a label of 400 / 10 = 40%.
					    		int progressI = 1000-messages.get(position).sendProgressInt;
					    		holder.pb_image_progressbar_right.setProgress(progressI); 
					    		int tvP = messages.get(position).sendProgressInt/10;
					    		holder.tv_image_progressbar_right.setText(tvP+"%"); 
					
				  		} 				
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 3) {
						holder.proRight1.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 1) {
						holder.ErrorRight1.setVisibility(View.VISIBLE);
					} else {
						holder.ErrorRight1.setVisibility(View.GONE);
					}
				}
				
				// 视频
				else if (messages.get(position).msgtype == 8) {
					holder.TxtRightMsg.setVisibility(View.GONE);
					if(messages.get(position).sendProgressType==0) {
						holder.imgRightVideoPlay.setVisibility(View.VISIBLE);
						holder.RightWheel.setVisibility(View.GONE);
					}
					else
					{
						holder.imgRightVideoPlay.setVisibility(View.GONE);
						holder.RightWheel.setVisibility(View.VISIBLE);
						// The wheel spans 360 degrees for 1000 progress units, so 250 becomes
						// round(360 * 250 / 1000) = 90.
						holder.RightWheel.setProgress(Math.round( 360*(float)messages.get(position).sendProgressInt/1000));
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 3) {
						holder.proRight1.setVisibility(View.VISIBLE);
					}
					if (messages.get(position).sendfail != null
							&& messages.get(position).sendfail == 1) {
						holder.ErrorRight1.setVisibility(View.VISIBLE);
					} else {
						holder.ErrorRight1.setVisibility(View.GONE);
					}
				}

				// The spinners carry the message's full server URL; on the left side proLeft's tag
				// is what onClick reads to download voice, files and video.
				holder.proRight1.setTag(getSeverUrl(messages.get(position).content)+messages.get(position).content);
				holder.proRight.setTag(getSeverUrl(messages.get(position).content)+messages.get(position).content);
				// Content, error icons and avatar all carry the position so click handlers can
				// index messages.
				holder.RightContent.setTag(position);
				holder.ErrorRight1.setTag(position);
				holder.ErrorRight.setTag(position);
			} else {
				// 接收的

				if (messages.get(position).totype == 1
						|| messages.get(position).totype == 2) {
					if (messages.get(position).userInfor != null)
						holder.usernameLeft.setText(messages.get(position).userInfor.Name+":");
					else
						holder.usernameLeft.setText(" :");
					holder.usernameLeft.setVisibility(View.VISIBLE);
				} else {
					holder.usernameLeft.setVisibility(View.GONE);
				}

				holder.LeftHead.setOnClickListener(this);
				holder.LeftHead.setTag(position);
				// The avatar is only requested when userInfor is present.
				if (messages.get(position).userInfor!=null) {
				ImageLoaderUtils
						.getinstance(QIhuaAPP.getInstance())
						.getRoundedCornerBitmap(
								holder.LeftHead,
								QIhuaAPP.getSeverUrl(messages.get(position).userInfor.user_icon)
										+ messages.get(position).userInfor.user_icon,
										R.drawable.moren_icon);
				}
				
				
				holder.LeftLayout.setVisibility(View.VISIBLE);
				holder.RightLayout.setVisibility(View.GONE);
				holder.LeftimgMsg.setVisibility(View.GONE);
				holder.Left_progress.setVisibility(View.GONE);
				holder.imgLeftVideoPlay.setVisibility(View.GONE);
				holder.LeftWheel.setVisibility(View.GONE);
				// 点击事件
				holder.LeftLayout.setTag(position);
				holder.LeftContent.setTag(position);
				if (messages.get(position).msgtype == 0) {
					holder.TxtLeftMsg.setVisibility(View.VISIBLE);
					holder.TxtLeftMsg.setText(messages.get(position).content);
				} else if (messages.get(position).msgtype == 7) {
					holder.LeftTxtTime.setText(messages.get(position).duration
							+ "\"");
					holder.TxtLeftMsg.setText("声音");
					holder.TxtLeftMsg.setVisibility(View.GONE);
					holder.LeftSoundLayout.setVisibility(View.VISIBLE);
					if (PlayPostion != position) {
						holder.LeftSoundImage.setVisibility(View.VISIBLE);
						holder.LeftProgressSound.setVisibility(View.GONE);
					} else {
						holder.LeftSoundImage.setVisibility(View.GONE);
						holder.LeftProgressSound.setVisibility(View.VISIBLE);

					}
					// A seeflag of 0 shows the red dot on a voice message; tapping it sets seeflag
					// to 1 in memory and in the database.
					if (messages.get(position).seeflag != null
							&& messages.get(position).seeflag == 0)
						holder.Hongdian.setVisibility(View.VISIBLE);
					else
						holder.Hongdian.setVisibility(View.GONE);
				}
				// ////////////////////文件////////////////////
				else if (messages.get(position).msgtype == 5) {

					holder.LeftFileContent.setVisibility(View.VISIBLE);
					// Left file views are looked up on each bind instead of being kept in the
					// holder.
					ImageView fileType = (ImageView) holder.LeftFileContent
							.findViewById(R.id.iv_filetype_left);
					Utility.setFujianIcon(fileType,
							messages.get(position).filepath);

					final TextView fileName = (TextView) holder.LeftFileContent
							.findViewById(R.id.tv_filename_left);
					fileName.setText(FileUtils
							.UrlFileName(messages.get(position).filepath));
					TextView fileSize = (TextView) holder.LeftFileContent
							.findViewById(R.id.tv_filesize_left);
					final TextView fileStatus = (TextView) holder.LeftFileContent
							.findViewById(R.id.tv_filestatus_left);
					FileUtils fileUtils = new FileUtils();
					// The expected local copy lives under Path() + "/qihua/downloder/" plus the
					// file name taken from the full server URL; onClick and WebFileDown build the
					// same path, so a change here must be mirrored there.
					String sfile = fileUtils.Path()+ "/qihua/downloder/"+ FileUtils
							.UrlFileName(getSeverUrl(messages.get(position).content)
									+ messages.get(position).content);
					String fileSizeN = "";
					if (fileUtils.isFilePathExist(sfile)) {
						File sF = new File(sfile);
						if (sF.exists() && sF.isFile()) {
							fileSizeN = Utility.formatThemeSize(sF.length());
						}
						// Status shows downloaded or not downloaded, and an active transfer below
						// overrides it with a downloading label.
						fileStatus.setText("已下载");
					}else
						 fileStatus.setText("未下载");
					fileSize.setText(fileSizeN);
					
					if (messages.get(position).sendProgressType == 0) {
						holder.Left_progress.setVisibility(View.GONE); ;
					} else {
						holder.Left_progress.setVisibility(View.VISIBLE);  
						holder.Left_progress
								.setProgress(messages.get(position).sendProgressInt);
						fileStatus.setText("下载中");
					}
				}
				//图片
				
				else if (messages.get(position).msgtype == 6) {
				
					holder.TxtLeftMsg.setVisibility(View.GONE);
					holder.LeftimgMsg.setVisibility(View.VISIBLE);				
					// Received images are always drawn rounded with radius 5 from the server URL.
					ImageLoaderUtils
					.getinstance(QIhuaAPP.getInstance())
					.getRoundedImage(
							holder.LeftimgMsg,getSeverUrl(messages.get(position).content)
									+ messages.get(position).content, R.drawable.pic_default_round,5);	
				}else if (messages.get(position).msgtype == 8) {
					holder.TxtLeftMsg.setVisibility(View.GONE);
					// Video rows show a play icon when idle and the progress wheel while
					// transferring, using the same 360 per 1000 scaling as the right side.
					if(messages.get(position).sendProgressType==0) {
						holder.imgLeftVideoPlay.setVisibility(View.VISIBLE); 
						holder.LeftWheel.setVisibility(View.GONE);
					}
					else
					{ 
						holder.imgLeftVideoPlay.setVisibility(View.GONE);
						holder.LeftWheel.setVisibility(View.VISIBLE);
						holder.LeftWheel.setProgress(Math.round( 360*(float)messages.get(position).sendProgressInt/1000));
					}
					
					holder.TxtLeftMsg.setText("视频");
					
				}
				// The full server URL of this message's content is what voice playback and file
				// downloads use when the row is tapped.
				holder.proLeft.setTag(getSeverUrl(messages.get(position).content)+messages.get(position).content);
										
			}
		}
		return convertView;
	}

	
	/**
	 * Holds the popup last shown; the resend and delete buttons dismiss through this field, which
	 * works because every caller assigns it right after makeDownPopupMenu returns.
	 */
	private PopupWindow menuPushPopup;
    private int aniPostion=0;
    /**
     * Runs WebFileDown's download task.
     */
    private ThreadPool pool = new ThreadPool(1,1,1,5);
    /**
     * Position of the voice message being played, or -1 when none; getView reads it to show the
     * playing spinner.
     */
    private int	PlayPostion = -1;
    /**
     * Created with the adapter; progress updates and delayed redraws are posted through it.
     */
    private Handler mhHandler = new Handler();
    /**
     * Stored message IDs of received messages whose ID was replaced by a download id.
     */
    private IdentityHashMap<Message, Integer> downloadOriginalIds = new IdentityHashMap<Message, Integer>();
    protected DisplayImageOptions holdOptions; 
    
	@Override
	public void onClick(View v) {
		// Every tag holds a position (or, for spinners, a URL) stored by getView and is parsed
		// back with Integer.valueOf(tag + "").
		switch (v.getId()) {
		// 点击头像
		case R.id.imgHeadLeft: {
			// Opens the profile screen with the sender's account as the "UserInfor" extra.
			Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
			intent.putExtra("UserInfor",
					messages.get(Integer.valueOf(v.getTag() + "")).fromuser);
			v.getContext().startActivity(intent);
			break;
		}
		case R.id.layoutLeftContent: {
			// proLeft is a sibling of the tapped content view, and its tag carries the server URL
			// set in getView.
			final ProgressBar progressBar = (ProgressBar) (((View) v
					.getParent()).findViewById(R.id.proLeft));
			if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 7) {
				final int po =  Integer.valueOf(v.getTag() + "");
				// PlayPostion is set before loading so the redraw shows the spinner, and seeflag
				// is updated both in the database and in memory so the red dot goes away without a
				// reload.
				PlayPostion = po;
				dbSevice.updateMessageSeeflag(
						messages.get(Integer.valueOf(v.getTag() + "")).ID);
				messages.get(Integer.valueOf(v.getTag() + "")).seeflag =1;
				// The voice file is fetched through ImageLoader so it lands in the disk cache that
				// webSound then plays from.
				webSound(mRecorder, progressBar, progressBar.getTag() + "",
						ImageLoader.getInstance(), holdOptions,po);

				// Redraws 50 ms later so the spinner and cleared red dot appear.
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				}, 50);

			}else if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 5) {
				// 文件点击加载出来
				FileUtils fileUtils = new FileUtils();
				String sfile = fileUtils.Path()+ "/qihua/downloder/"+ FileUtils
						.UrlFileName(progressBar.getTag() + "");
				
				// A file already in the download folder is opened directly; otherwise a JNI
				// download is started.
				if (fileUtils.isFilePathExist(sfile)) {
					Utility.OpenFile(sfile,v.getContext());
				}
				else
				{
					Message msg = messages.get(Integer.valueOf(v.getTag() + ""));
					// The first original ID is saved keyed by object identity, so later clicks
					// that overwrite ID again never lose it and delete can still remove the stored
					// message.
					if (!downloadOriginalIds.containsKey(msg)) downloadOriginalIds.put(msg, msg.ID);
					// GetMsgFile returns a transfer id that replaces msg.ID, which lets
					// updateSendFileProgress find this row by that id.
					int id = qihuaJni.GetMsgFile(
							(progressBar.getTag() + "").toString(),	Utility.CreatSdcard()+"/"+FileUtils.UrlFileName(progressBar.getTag() + "") ,1);
					messages.get(Integer.valueOf(v.getTag() + "")).ID = id;
				}			
			}
			else if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 6) {
		
				// 图片点击加载出来
				Intent intent = new Intent(v.getContext(),browPhotoAcitivity.class);
				// Received images are browsed from their content value.
				intent.putExtra("Url",messages.get(Integer.valueOf(v.getTag() + "")).content);
				v.getContext().startActivity(intent);

			}else if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 8) {
				// Video follows the same open-or-download path as files.
				FileUtils fileUtils = new FileUtils();
				String sfile = fileUtils.Path()+ "/qihua/downloder/"+ FileUtils
						.UrlFileName(progressBar.getTag() + "");
				
				if (fileUtils.isFilePathExist(sfile)) {
					Utility.OpenFile(sfile,v.getContext());
				}
				else
				{
					Message msg = messages.get(Integer.valueOf(v.getTag() + ""));
					if (!downloadOriginalIds.containsKey(msg)) downloadOriginalIds.put(msg, msg.ID);
					int id = qihuaJni.GetMsgFile(
							(progressBar.getTag() + "").toString(),	Utility.CreatSdcard()+"/"+FileUtils.UrlFileName(progressBar.getTag() + "") ,1);
					messages.get(Integer.valueOf(v.getTag() + "")).ID = id;
				}
				
			}

			break;
		}
		case R.id.imgHeadRight: {
			Intent intent = new Intent(v.getContext(), UserInforAcitvity.class);
			intent.putExtra("UserInfor",
					messages.get(Integer.valueOf(v.getTag() + "")).fromuser);
			v.getContext().startActivity(intent);
			break;
		}

		// Own messages are played, opened or browsed from their local files.
		case R.id.layoutRightContent:

			if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 7) {
				final int po  = Integer.valueOf(v.getTag() + "");
				PlayPostion = po;
				// State 0 (stopped) clears PlayPostion and state 2 (playing) sets it to this row,
				// each followed by a redraw.
				mRecorder
						.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
							@Override
							public void onStateChanged(int state) {
								// 0：停止；1：录音；2：播放
								if (state == 0) {
									PlayPostion = -1;

								} else if (state == 2) {
									PlayPostion = po;
								}
								notifyDataSetChanged();
							}

							@Override
							public void onError(int error) {
							}
						});
				// Plays the locally recorded copy; appending "" passes "null" rather than null
				// when localpath is missing.
				mRecorder.startPlayback(""
						+ messages.get(Integer.valueOf(v.getTag() + "")).localpath);
				mhHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				}, 50);

			}else if (messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 5) {
				// Sent files open from their local path.
				Utility.OpenFile("" +messages.get(Integer.valueOf(v.getTag() + "")).localpath
						,v.getContext());
			}
			else if(messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 6)
			{
				Intent intent = new Intent(v.getContext(),browPhotoAcitivity.class);
				
				  String imagePath =messages.get(Integer.valueOf(v.getTag() + "")).filepath;
	                if(FileHelper.checkFileExists(imagePath.replace("file://", "")))
	                {
	                	  intent.putExtra("Url","file://"+messages.get(Integer.valueOf(v.getTag() + "")).filepath);
	                }else {
	                	intent.putExtra("Url",messages.get(Integer.valueOf(v.getTag() + "")).content);
					}
				
				v.getContext().startActivity(intent);
			}
			else if(messages.get(Integer.valueOf(v.getTag() + "")).msgtype == 8)
			{
				try
				{
			        // Hands the local video to any app that handles ACTION_VIEW for video/mp4; if
			        // starting it throws, a toast is shown instead.
			        Intent it = new Intent("android.intent.action.VIEW");
			        it.setDataAndType(Uri.parse("file://" +messages.get(Integer.valueOf(v.getTag() + "")).localpath), 
			                          "video/mp4");
			        v.getContext().startActivity(it);
				}catch (Exception e) {
					Toast.makeText(v.getContext(), "系统中没有可以打开此类型文件的应用，请您下载后在尝试打开", Toast.LENGTH_LONG).show();
				}
		       
			}

			break;

		// The error icon opens the action menu 50 dp above the icon's screen position.
		case R.id.ErrorRight1: {
			// 菜单
			final int[] location = new int[2];
			int pos = Integer.valueOf(v.getTag() + "");
			menuPushPopup = makeDownPopupMenu(
					messages.get(pos), pos,v.getContext());
			v.getLocationOnScreen(location);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] -  Utility.dip2px(v.getContext(), 50));
			break;
		}

		case R.id.ErrorRight: {
			final int[] location = new int[2];
			int pos = Integer.valueOf(v.getTag() + "");
			menuPushPopup = makeDownPopupMenu(
					messages.get(pos), pos,v.getContext());
			v.getLocationOnScreen(location);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] -  Utility.dip2px(v.getContext(), 50));
			break;
		}
		}
	}

	/**
	 * ImageLoader is used only as a cached downloader for audio. Each callback first checks that
	 * progressBar's tag still equals the requested URL, so a recycled row now showing another
	 * message is left alone. Both the failure and completion callbacks look for the fetched file
	 * in the disk cache, so playback can start even when loading reports failure.
	 */
	public void webSound(final Recorder recorder, final ProgressBar progressBar,
			final String url, final ImageLoader iamgeloader, final DisplayImageOptions options,final int po) {
		iamgeloader.loadImage(url, null, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				if (imageUri.equals(progressBar.getTag() + "")) {
					// A small value makes the bar visible as started.
					progressBar.setProgress(3);
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if (imageUri.equals(progressBar.getTag() + "")) {
					// Any current playback stops before the bar hides and the cached file is
					// looked for.
					recorder.stop();
					progressBar.setVisibility(View.GONE);
					File imagefile = DiskCacheUtils.findInCache(imageUri,
							ImageLoader.getInstance().getDiskCache());
					if (imagefile != null) {
						recorder.stop();
						
						// The failure path installs a listener that also resets PlayPostion on
						// playback errors.
						recorder.setOnStateChangedListener(new Recorder.OnStateChangedListener() {
							@Override
							public void onStateChanged(int state) {
								// 0：停止；1：录音；2：播放
								if (state == 0) {
									PlayPostion = -1;

								} else if (state == 2) {
									PlayPostion = po;
								}
								notifyDataSetChanged();
							}

							@Override
							public void onError(int error) {
								PlayPostion = -1;
								notifyDataSetChanged();
							}
						});
						
						recorder.startPlayback(imagefile.getAbsolutePath());

					} else {
						// With no cached file, the user is told loading failed and the playing
						// marker is cleared.
						Toast.makeText(progressBar.getContext(), "文件加载失败",
								Toast.LENGTH_LONG).show();
						PlayPostion = -1;
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// The success path keeps whatever state listener the recorder already has.
				if (imageUri.equals(progressBar.getTag() + "")) {
					recorder.stop();
					progressBar.setVisibility(View.GONE);
					File imagefile = DiskCacheUtils.findInCache(imageUri,
							ImageLoader.getInstance().getDiskCache());
					if (imagefile != null) {
						recorder.stop();
						recorder.startPlayback(imagefile.getAbsolutePath());

					} else {
						Toast.makeText(progressBar.getContext(), "文件加载失败",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Downloads url in the pool: state 1 shows the bar, state 2 hides it and opens the saved file,
	 * and any other state hides it. The download runs inside the pool task, so every view change
	 * is posted to progressBar.
	 */
	public void WebFileDown(final String url, final ProgressBar progressBar) {
		pool.run(new Runnable() {
			@Override
			public void run() {
				HttpDownloader httpDownloader = new HttpDownloader();
				httpDownloader.download(new DownloaderLietener() {
					@Override
					public void HttpDownLoaderMsg(int state, int value) {
						if (state == 1) {
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.VISIBLE);
								}
							});
						} else if (state == 2) {
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setVisibility(View.GONE);
								}
							});
							// Same folder and file-name rule that getView and onClick use to
							// detect a finished download.
							final String sfile = new FileUtils().Path()
									+ "/qihua/downloder/"
									+ FileUtils.UrlFileName(url);
							progressBar.post(new Runnable() {
								@Override
								public void run() {
									Utility.OpenFile(sfile,progressBar.getContext());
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
				}, url, "/qihua/downloder",
						"/" + FileUtils.UrlFileName(url));
			}
		}, false);
	}

	public String getSeverUrl(String url) {
		return "http://" + qihuaJni.GetFileServer(url + "");
	}


	/**
	 * Builds the copy/resend/delete popup for one message. The whole menu is hidden for msgtypes
	 * other than 0, 5, 6, 7 and 8, copy shows only for text, resend only when sendfail is 1, and
	 * delete always shows.
	 */
	private PopupWindow makeDownPopupMenu(final Message comment, final int ipo,final Context context) {	
		final PopupWindow window = new PopupWindow(context);
		
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.menu_comment_pop, null);
		window.setContentView(contentView);

		if(comment.msgtype == 0||comment.msgtype == 5||comment.msgtype == 6||comment.msgtype == 7||comment.msgtype==8)
			contentView.setVisibility(View.VISIBLE);
		else
			contentView.setVisibility(View.GONE);
		
		// 复制信息
		LinearLayout copyLayout = (LinearLayout) contentView
				.findViewById(R.id.pnlCopyLayout);
		Button btnCopy = (Button) contentView.findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						window.dismiss();
						// Copies the text from the list at click time using the position captured
						// when the menu was built.
						textCpy(messages.get(ipo).content,context);
					}
				});
		 
		if (comment.msgtype == 0)
			copyLayout.setVisibility(View.VISIBLE);
		else
			copyLayout.setVisibility(View.GONE);
		LinearLayout RestLayout = (LinearLayout) contentView
				.findViewById(R.id.pnlRestLayout);
		if (comment.sendfail != null && comment.sendfail == 1)
			RestLayout.setVisibility(View.VISIBLE);
		else
			RestLayout.setVisibility(View.GONE);
		Button btnRest = (Button) contentView.findViewById(R.id.btnRest);
		btnRest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View v) {
						// Text is resent with RepeatSendMsg and media with RepeatSendFile;
						// sendfail 3 then shows the sending spinner on redraw.
						if (comment.msgtype == 0) {
							qihuaJni.RepeatSendMsg(comment.ID);// 重发
							messages.get(ipo).sendfail = 3;
							notifyDataSetChanged();
						} else if(comment.msgtype == 5||comment.msgtype == 6||comment.msgtype == 7||comment.msgtype == 8)
						{
							qihuaJni.RepeatSendFile(comment.ID,1);//文件重发
							messages.get(ipo).sendfail = 3;
							notifyDataSetChanged();
						}

						menuPushPopup.dismiss();
					}
				});
		btnRest.setTag(comment);

		Button btnDelete = (Button) contentView
				.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick( View v) {
						// An own file still uploading (sendProgressType 1, msgtype 5) has its
						// transfer cancelled before the message is deleted.
						if(QIhuaAPP.getUserAccount(context).equals(messages.get(ipo).fromuser)
								&&messages.get(ipo).sendProgressType==1&&messages.get(ipo).msgtype==5
									){
							QIhuaAPP.getInstance().getQIhuaJni().CancelFile(messages.get(ipo).ID);
						}	
						// If a download replaced the ID, the saved original is deleted and its map
						// entry removed; otherwise the current ID is used.
						Integer msgId = downloadOriginalIds.containsKey(messages.get(ipo))
								? downloadOriginalIds.remove(messages.get(ipo)) : messages.get(ipo).ID;
						QIhuaAPP.getInstance().getQIhuaJni()
								.DeleteMessage(msgId);
						// Removing shifts later messages down one position; the redraw refreshes
						// every row's position tag.
						messages.remove(ipo);
						notifyDataSetChanged();
						menuPushPopup.dismiss();
					}
				});
		btnDelete.setTag(comment);

		// Transparent background, focusable and outside-touchable, so a tap outside dismisses the
		// popup.
		window.setAnimationStyle(android.R.style.Animation_Dialog);
		window.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);

		return window;
	}

	/**
	 * Receives progress on a 0 to 1000 scale for a transfer id and may be called from any thread;
	 * the search and update are posted to mhHandler. The list is scanned from the end, so the last
	 * message holding that id is the one updated.
	 */
	public void updateSendFileProgress(final int id, final int progress) {
		mhHandler.post(new Runnable() {
			@Override
			public void run() {
		int pos = -1;
		for (int i = messages.size() - 1; i >= 0; i--) {
			// ID is a nullable Integer; null is skipped before unboxing for the comparison.
			if ((messages.get(i).ID == null) ? false : messages.get(i).ID == id) {
				pos = i;
				final int finalPos = pos;
				mhHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// Reaching 1000 ends the transfer: type 0 and a full redraw put back
							// the idle play icon or clear the bar.
							if (progress >= 1000) {
								messages.get(finalPos).sendProgressType= 0;
								messages.get(finalPos).sendProgressInt = progress;							
								notifyDataSetChanged();
							}
							else
							{
								// Example: stored 400 (40%) and new 420 (42%) differ by 2, so
								// nothing is stored or drawn; new 430 differs by 3, so 430 is
								// stored and the row is patched.
								int tProgress =progress/10;
								int pProgress = messages.get(finalPos).sendProgressInt/10;
								messages.get(finalPos).sendProgressType = 1;
								// only redraw once progress has grown by at least 3 percent
								if(tProgress -pProgress>=3)
								{
									messages.get(finalPos).sendProgressInt = progress;
									if(messages.get(finalPos).msgtype == 6)
									{
										// Only the visible row is patched instead of calling
										// notifyDataSetChanged.
										updateImageUploadProgress(messages.get(finalPos));
									}else if(messages.get(finalPos).msgtype == 5) {
										updateFileUploadProgress(messages.get(finalPos));
									}else if(messages.get(finalPos).msgtype == 8) {
										updateVideoUploadProgress(messages.get(finalPos));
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
		});
	}

	/**
	 * Long-press on either bubble opens the same popup as the error icons; returning true consumes
	 * the event so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		final int[] location = new int[2];
		int postion = Integer.valueOf(v.getTag()+"");
		switch (v.getId()) {
		case R.id.layoutLeftContent: {
			menuPushPopup = makeDownPopupMenu(
					messages.get(postion),postion,v.getContext());
			v.getLocationOnScreen(location);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] -  Utility.dip2px(v.getContext(), 50));

			break;
		}
		case R.id.layoutRightContent: {
			menuPushPopup = makeDownPopupMenu(
					messages.get(postion),postion,v.getContext());
			v.getLocationOnScreen(location);
			menuPushPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0],
					location[1] -  Utility.dip2px(v.getContext(), 50));

			break;
		}
		}
		return true;
	}

	/**
	 * Puts plain text on the clipboard through the android.text ClipboardManager API.
	 */
	public void textCpy(String text,Context context) {
		ClipboardManager cmb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(text);
	}
	/**
	 * Child views of one row, found once at inflate time and reused by getView on every later
	 * bind.
	 */
	public class VIewHold {
		public LinearLayout LeftLayout;
		public RelativeLayout RightLayout;

		public RoundImageView LeftHead;
		public RoundImageView RightHead;

		public TextView TxtLeftMsg;
		public TextView TxtRightMsg;

		public ImageView RightimgMsg;
		public ImageView LeftimgMsg;

		public View LeftContent;
		public View RightContent;
		public ImageView Hongdian;
		public TextView usernameLeft;

		public ProgressBar proLeft;
		public ProgressBar proRight;
		public ProgressBar proRight1;

		public RelativeLayout hideTImeLayout;
		public TextView hideTime;
		public ImageView imgRightVideoPlay;
		public ImageView 	imgLeftVideoPlay;
		public ProgressWheel RightWheel;	
		public ProgressWheel LeftWheel;		
		public View RightFileContent;
		public View LeftFileContent;

		public LinearLayout LeftSoundLayout;
		public LinearLayout RightSoundLayout;
		public TextView fileName;
		public TextView fileSize;
		public TextView fileStatus;
		public ImageView fileType;
		public ImageView ErrorRight;
		public ImageView ErrorRight1;
		public ImageView LeftSoundImage;
		public ProgressBar LeftProgressSound;
		public TextView LeftTxtTime;
		public ImageView RightSoundImage;
		public ProgressBar RightProgressSound;
		public TextView RightTxtTime;
		public ProgressBar progressBarFile;
		public ProgressBar Left_progress;
		
		public RelativeLayout hideLayout;
		public TextView hideTxt;
		
		 public FrameLayout layout_image_right; 
		 private ProgressBar pb_image_progressbar_right; 
		 private TextView tv_image_progressbar_right; 
		 
	}
	
	
	  /**
	   * Finds the right-side layout tagged with the message ID; if the row is off screen nothing
	   * is drawn, and getView draws the stored progress when the row reappears.
	   */
	  private void updateImageUploadProgress(Message message) { 
	       
	        View view =listView.findViewWithTag(""+message.ID);
	        if(view!=null) 
	        {
	        	ProgressBar pb_image_progressbar_right  = (ProgressBar)view.findViewById(R.id.pb_image_progressbar_right); 
	    		TextView tv_image_progressbar_right  = (TextView)view.findViewById(R.id.tv_image_progressbar_right); 
	        	if(pb_image_progressbar_right !=null) 
	        		{ 
	        		pb_image_progressbar_right .setVisibility(View.VISIBLE);
			      	tv_image_progressbar_right.setVisibility(View.VISIBLE); 
		    		// Same remaining-versus-done split as getView: progress 700 shows a bar value
		    		// of 300 and a label of 70%.
		    		int progressI = 1000-message.sendProgressInt;
		    		pb_image_progressbar_right.setProgress(progressI); 
		    		int tvP = message.sendProgressInt/10;
		    		tv_image_progressbar_right.setText(tvP+"%"); 
	        		}  
	           
	        }
	    }
	
	  /**
	   * Updates a visible sent-file row in place, hiding the bar when the transfer type is 0.
	   */
	  private void updateFileUploadProgress(Message message) { 
	        View view =listView.findViewWithTag(""+message.ID);
	        if(view!=null) 
	        {
	        	 ProgressBar progressBarFile  = (ProgressBar)view.findViewById(R.id.Right_progress); 
	     		 TextView  fileStatus = (TextView) view.findViewById(R.id.tv_filestatus_right);
		        if(progressBarFile!=null)
		        {
				  	 if(message.sendProgressType==0) {
				  		progressBarFile.setVisibility(View.GONE);
				  		 fileStatus.setText("");
				  		}else {
					  		progressBarFile.setVisibility(View.VISIBLE);
					  		progressBarFile.setProgress(message.sendProgressInt);
					  		fileStatus.setText("上传中");
					}
		        }
	        }
	  }
	
			
	  /**
	   * Updates a visible sent-video row in place, showing the play icon when idle or the wheel at
	   * 360 per 1000 units while uploading.
	   */
	  private void updateVideoUploadProgress(Message message) { 
	        View view =listView.findViewWithTag(""+message.ID);
	        if(view!=null) 
	        {
	        	ImageView imgRightVideoPlay  = (ImageView)view.findViewById(R.id.imgRightVideoPlay);
	        	ProgressWheel RightWheel= (ProgressWheel)view.findViewById(R.id.imgRightVideoProgress);
		        if(RightWheel!=null)
		        { 
				  	 if(message.sendProgressType==0) {
				  		imgRightVideoPlay.setVisibility(View.VISIBLE);
				  		RightWheel.setVisibility(View.GONE);
				  		}else {
				  			imgRightVideoPlay.setVisibility(View.GONE);
				  			RightWheel.setVisibility(View.VISIBLE);
				  			RightWheel.setProgress(Math.round( 360*(float)message.sendProgressInt/1000));				  	
					}
		        }
	        }
	  }
}
