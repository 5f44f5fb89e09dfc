/*
 * Adapter for the list of collected items. It binds each CollectInfo row in two steps: getView
 * fills the shared header (a type label for types 5–7, the sender avatar and name looked up in
 * DBSevice, and the formatted time), and configContent hides every content block before showing
 * the one matching the type code 0–7. Group-chat origin text comes from DBSevice with a QihuaJni
 * fallback. getSeverUrl builds image URLs from the JNI file server. setVideoImage turns a local
 * video into a cached 100dp thumbnail.
 */
package com.ixvivik.qihua.collect;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.FileUtils;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.RoundImageView;

import java.io.File;
import java.util.List;

public class CollectAdapter extends BaseAdapter {

	/**
	 * Indexed directly by collectInfo.type: 0 message, 1 image, 2 file, 3 audio, 4 video, 5
	 * notice, 6 announcement, 7 news. Only indices 5–7 are read, in getView.
	 */
	private String[] types = { "消息", "图片", "文件", "音频", "视频", "通知", "公告",
			"新闻" };

	private Context context;
	private List<CollectInfo> list;
	private DBSevice dbSevice;
	private DisplayImageOptions holdOptions;
	/**
	 * Used to resolve group names for the origin line and file-server hosts for image URLs.
	 */
	private QihuaJni qihuaJni;

	public CollectAdapter(Context context, List<CollectInfo> list,
			DBSevice dbSevice, QihuaJni qihuaJni) {
		this.context = context;
		this.list = list;
		this.dbSevice = dbSevice;
		this.qihuaJni = qihuaJni;
		holdOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.moren_icon)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.moren_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true).cacheOnDisc(true)// 设置下载的图片缓存在内存和磁盘中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption
																// 对象
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold = null;
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_collect, null);
			hold.typeParent = (RelativeLayout) convertView
					.findViewById(R.id.type_parent);
			hold.typeIcon = (ImageView) convertView
					.findViewById(R.id.type_icon);
			hold.type = (TextView) convertView.findViewById(R.id.type);
			hold.userIcon = (RoundImageView) convertView
					.findViewById(R.id.user_icon);
			hold.username = (TextView) convertView.findViewById(R.id.user_name);
			hold.time = (TextView) convertView.findViewById(R.id.time);
			hold.subject = (TextView) convertView.findViewById(R.id.subject);

			hold.imageInfo = (ImageView) convertView
					.findViewById(R.id.image_info);

			hold.newsInfo = (LinearLayout) convertView
					.findViewById(R.id.news_info);

			hold.newsPic = (ImageView) convertView.findViewById(R.id.news_pic);
			hold.newsSubject = (TextView) convertView
					.findViewById(R.id.news_subject);

			hold.audioInfo = (RelativeLayout) convertView
					.findViewById(R.id.audio_info);
			hold.audioDuration = (TextView) convertView
					.findViewById(R.id.audio_duration);

			hold.fileInfo = (RelativeLayout) convertView
					.findViewById(R.id.file_info);
			hold.fileIcon = (ImageView) convertView
					.findViewById(R.id.file_icon);
			hold.fileName = (TextView) convertView.findViewById(R.id.file_name);
			hold.fileType = (TextView) convertView.findViewById(R.id.file_type);
			hold.videoInfo = (RelativeLayout) convertView
					.findViewById(R.id.video_info);
			hold.videoSize = (TextView) convertView
					.findViewById(R.id.video_size);
			hold.contentFrom = (TextView) convertView
					.findViewById(R.id.content_from);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}

		CollectInfo collectInfo = list.get(position);

		boolean isShowType = false;

		// Only notice, announcement and news items get the type label row. For example, type 6
		// shows types[6] "公告", while types 0–4 hide the row.
		if (collectInfo.type == 5 || collectInfo.type == 6
				|| collectInfo.type == 7) {
			isShowType = true;
		}

		if (isShowType) {
			hold.typeParent.setVisibility(View.VISIBLE);
			hold.type.setText(types[collectInfo.type]);

		} else {
			hold.typeParent.setVisibility(View.GONE);
		}

		// The stored peername wins. The DB name replaces it only when peername is empty and the
		// user exists. If the user is missing, the name stays as stored, even if empty.
		String username = collectInfo.peername;
		UserInfor userInfor = dbSevice.getUserInfor(collectInfo.peeruser);

		if (userInfor != null) {
			ImageLoaderUtils
					.getinstance(QIhuaAPP.getInstance())
					.getRoundedCornerBitmap(hold.userIcon,
							QIhuaAPP.getSeverUrl(userInfor.user_icon)
									+ userInfor.user_icon,
							R.drawable.moren_icon);

			if (TextUtils.isEmpty(username)) {
				username = userInfor.Name;
			}

		} else {
			// Set explicitly so a recycled row never keeps the previous sender's avatar.
			hold.userIcon.setImageResource(R.drawable.moren_icon);
		}

		hold.username.setText(username);

		hold.time.setText(StringUtils.getNewsData(collectInfo.createtime));

		configContent(collectInfo, hold);

		return convertView;
	}

	class ViewHolder {
		public RelativeLayout typeParent;
		public ImageView typeIcon;
		public TextView type;
		public RoundImageView userIcon;
		public TextView username;
		public TextView time;
		public TextView subject;

		public ImageView imageInfo;

		public LinearLayout newsInfo;
		public ImageView newsPic;
		public TextView newsSubject;

		public RelativeLayout audioInfo;
		public TextView audioDuration;

		public RelativeLayout fileInfo;
		public ImageView fileIcon;
		public TextView fileName;
		public TextView fileType;

		public RelativeLayout videoInfo;
		public TextView videoSize;

		public TextView contentFrom;
	}

	/**
	 * Every block is hidden first because the holder may come from a recycled row of another type.
	 * Exactly one block is then made visible by the switch below.
	 */
	private void configContent(CollectInfo collectInfo, ViewHolder hold) {
		hold.subject.setVisibility(View.GONE);
		hold.imageInfo.setVisibility(View.GONE);
		hold.newsInfo.setVisibility(View.GONE);
		hold.audioInfo.setVisibility(View.GONE);
		hold.fileInfo.setVisibility(View.GONE);
		hold.videoInfo.setVisibility(View.GONE);
		hold.contentFrom.setVisibility(View.GONE);

		ChatGroup chatGroup = null;

		// chatGroup stays null when relationacc is null or no group matches. In that case the
		// origin line stays hidden for every type.
		if (collectInfo != null && collectInfo.relationacc != null) {
			chatGroup = dbSevice.GetChatGroupAccont(collectInfo.relationacc);

			if (chatGroup != null) {

				// A blank stored group name falls back to the JNI name, cut to 14 characters plus
				// "...". A 20-character name shows its first 14 characters followed by "...",
				// while a 10-character name is shown whole.
				if (chatGroup.Groupname.trim() == null
						|| chatGroup.Groupname.equals("")) {
					String name = qihuaJni.GetGroupName(chatGroup.GroupAccount);
					hold.contentFrom
							.setText("多人聊天: "
									+ (name.length() > 14 ? name.substring(0, 14)
											+ "..." : name));

				} else {
					hold.contentFrom.setText("多人聊天: " + chatGroup.Groupname);
				}
			}
		}

		// Types 0–4 may show the group origin; types 5–7 never do. Any other code leaves every
		// content block hidden.
		switch (collectInfo.type) {
		case 0:
			hold.subject.setVisibility(View.VISIBLE);
			if (chatGroup != null) {
				hold.contentFrom.setVisibility(View.VISIBLE);
			}
			hold.subject.setText(collectInfo.content);
			break;
		case 1:
			hold.imageInfo.setVisibility(View.VISIBLE);
			if (chatGroup != null) {
				hold.contentFrom.setVisibility(View.VISIBLE);
			}
			ImageLoaderUtils
					.getinstance(QIhuaAPP.getInstance())
					.getImage(hold.imageInfo,
							getSeverUrl(collectInfo.content)
									+ collectInfo.content,
							R.drawable.pic_default_round);
			break;
		case 2:
			hold.fileInfo.setVisibility(View.VISIBLE);
			if (chatGroup != null) {
				hold.contentFrom.setVisibility(View.VISIBLE);
			}
			// The extension is the text after the last dot. "report.pdf" gives "pdf", a name
			// without a dot gives "", and "name." also gives "".
			String filename = FileUtils.UrlFileName(collectInfo.subject);
			int fileType = filename.lastIndexOf(".");
			String type = "";

			if (fileType != -1 && fileType < filename.length()) {
				type = filename.substring(fileType + 1);
			}

			hold.fileName.setText(filename);
			hold.fileType.setText(type);
			break;
		case 3:
			hold.audioInfo.setVisibility(View.VISIBLE);
			if (chatGroup != null) {
				hold.contentFrom.setVisibility(View.VISIBLE);
			}
			// The duration is printed with a trailing double quote; a duration of 12 displays as
			// 12".
			hold.audioDuration.setText(collectInfo.duration + "\"");
			break;
		case 4:
			hold.videoInfo.setVisibility(View.VISIBLE);
			if (chatGroup != null) {
				hold.contentFrom.setVisibility(View.VISIBLE);
			}
			String videoSize = "";
			// A null filesize leaves the size text empty. Otherwise the value is truncated to int
			// and formatted by Utility.formatThemeSize.
			if (collectInfo.filesize != null) {
				videoSize = Utility.formatThemeSize(collectInfo.filesize.intValue());
			}
			hold.videoSize.setText(videoSize);
			break;
		case 5:
			hold.subject.setVisibility(View.VISIBLE);
			hold.subject.setText(collectInfo.subject);
			break;
		case 6:
			hold.subject.setVisibility(View.VISIBLE);
			hold.subject.setText(collectInfo.subject);
			break;
		case 7:
			hold.newsInfo.setVisibility(View.VISIBLE);
			// Unlike case 1, picturefile is passed as-is, with no file-server prefix.
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getImage(hold.newsPic, collectInfo.picturefile,
							R.drawable.pic_default_round);
			hold.newsSubject.setText(collectInfo.subject);
			break;
		}
	}

	public String getSeverUrl(String url) {
		return "http://" + qihuaJni.GetFileServer("" + url);
	}

	/**
	 * The local path is the SD-card directory plus the file name taken from the content URL.
	 * Nothing is drawn when that file does not exist.
	 */
	private void setVideoImage(CollectInfo collectInfo, ImageView imageView) {
		String fileFullName = Utility.CreatSdcard() + "/"
				+ FileUtils.UrlFileName(collectInfo.content);

		File file = new File(fileFullName);

		if (file.exists()) {
			// Thumbnails are cached by full path, so the first call decodes a frame and later
			// calls for the same file reuse the cached bitmap.
			Bitmap bitmap = LruCacheUtil.getInstance().getBitmapFromCache(
					fileFullName);
			if (bitmap == null) {
				MediaMetadataRetriever media = new MediaMetadataRetriever();
				media.setDataSource(fileFullName);
				Bitmap b = media.getFrameAtTime();
				// Release is wrapped so that a failure while freeing the retriever still lets the
				// thumbnail be scaled, cached and shown.
				try {
					media.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The frame is scaled to a 100dp square converted to pixels, for example 300×300
				// px at density 3.
				b = ThumbnailUtils.extractThumbnail(b,
						Utility.dip2px(QIhuaAPP.getInstance(), 100.0F),
						Utility.dip2px(QIhuaAPP.getInstance(), 100.0F));

				LruCacheUtil.getInstance().addBitmapToCache(fileFullName, b);
				imageView.setImageBitmap(b);
			}else{
				imageView.setImageBitmap(bitmap);
			}
		}
	}

}
