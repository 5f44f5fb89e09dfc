/*
 * Builds the rows of a forwarding list, one row per Message, showing either a single user or a
 * chat group. getView reuses rows through a ViewHolder. The first time a message is shown, it
 * fills in the sender's UserInfor from DBSevice and caches it on the message. setItemView then
 * picks the person or group layout from totype. Person rows show a name and one round avatar.
 * Group rows take their name from QihuaJni and lay out up to four member images, all loaded
 * through the ImageLoader singleton with the options built in the constructor.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Message;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/*
 * 转发联系人的
 */
public class MessageNewContactAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Message> messageList;
	private QihuaJni mQihuaJni;
	private DBSevice dbservice;

	/**
	 * Display options shared by every image load in this adapter: the same default icon shows
	 * while loading, for an empty URI and on failure. Results are cached in memory and on disk,
	 * and RGB_565 decodes at two bytes per pixel.
	 */
	protected DisplayImageOptions options;

	public MessageNewContactAdapter(Context context,
			ArrayList<Message> messageList, DBSevice dbservice,
			QihuaJni mQihuaJni) {
		this.context = context;
		this.messageList = messageList;
		this.dbservice = dbservice;
		this.mQihuaJni = mQihuaJni;
		// 初使化图片加载，存储的配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById. img01 to img04 are the group
	 * image slots, shown through topLinear for three or four images and through topRel and
	 * bottomRel for one or two.
	 */
	class ViewHolder {

		public RelativeLayout rootRel;
		public RoundImageView imgHead;
		public TextView txtName;

		public LinearLayout topLinear;
		public LinearLayout imageLinear;
		public RelativeLayout topRel;
		public RelativeLayout bottomRel;
		public RoundImageView img01;
		public RoundImageView img02;
		public RoundImageView img03;
		public RoundImageView img04;

	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_forward_contact, null, false);
			holder.imgHead = (RoundImageView) convertView
					.findViewById(R.id.imgHead);
			holder.topLinear = (LinearLayout) convertView
					.findViewById(R.id.qihua_person_team_topLinear);
			holder.imageLinear = (LinearLayout) convertView
					.findViewById(R.id.qihua_person_team_headLayout);
			holder.topRel = (RelativeLayout) convertView
					.findViewById(R.id.qihua_person_team_topRel_1);
			holder.bottomRel = (RelativeLayout) convertView
					.findViewById(R.id.qihua_person_team_bottomRel_1);
			holder.img01 = (RoundImageView) convertView
					.findViewById(R.id.qihua_person_team_imgHead01);
			holder.img02 = (RoundImageView) convertView
					.findViewById(R.id.qihua_person_team_imgHead02);
			holder.img03 = (RoundImageView) convertView
					.findViewById(R.id.qihua_person_team_imgHead03);
			holder.img04 = (RoundImageView) convertView
					.findViewById(R.id.qihua_person_team_imgHead04);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			// The holder rides on the view's tag, and the else branch reads it back when the list
			// hands over a recycled row.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		Message msg = messageList.get(position);
		// User info is looked up once and stored on the Message, so later scrolls reuse it. If the
		// database has no record for fromuser it stays null and is queried again on the next bind.
		if (msg.userInfor == null) {
			msg.userInfor = dbservice.getUserInfor(msg.fromuser);
		}
		setItemView(msg, holder, position);
		return convertView;
	}

	/**
	 * totype 0 is a message to one person, shown with the sender's name and avatar; any other
	 * value is treated as a group row. The person branch hides every group slot because the row
	 * may have been recycled from a group row.
	 */
	private void setItemView(Message msg, ViewHolder holder, int position) {
		if (msg.totype == 0) {

			if (msg.userInfor != null) {
				holder.txtName.setText(msg.userInfor.Name);
				// The URL is the prefix returned by QIhuaAPP.getSeverUrl for the icon path,
				// followed by the path itself.
				ImageLoader.getInstance().displayImage(
						QIhuaAPP.getSeverUrl(msg.userInfor.user_icon)
								+ msg.userInfor.user_icon, holder.imgHead,
						options);
			} else {
				holder.txtName.setText("");
				// A null URI makes ImageLoader show the empty-URI icon from options, replacing any
				// avatar left by a recycled row.
				ImageLoader.getInstance().displayImage(null, holder.imgHead,
						options);
			}
			holder.imageLinear.setVisibility(View.GONE);
			holder.img01.setVisibility(View.GONE);
			holder.img02.setVisibility(View.GONE);
			holder.img03.setVisibility(View.GONE);
			holder.img04.setVisibility(View.GONE);
		} else {
			if (msg.chatGroup != null) {
				// The group name comes from the native layer by group account, not from the
				// ChatGroup object.
				holder.txtName.setText(mQihuaJni.GetGroupName(msg.chatGroup.GroupAccount));
				if (msg.chatGroup.images != null) {
					holder.imageLinear.setVisibility(View.VISIBLE);
					// The first two images load before the layout branch because every layout with
					// at least that many images shows them. img03 and img04 load only inside the
					// branches that show them.
					if (msg.chatGroup.images.size() >= 1) {
						MLog.i("tag", "group url:"
								+ QIhuaAPP
										.getSeverUrl(msg.chatGroup.images
												.get(0))
								+ msg.chatGroup.images.get(0));
						ImageLoader.getInstance().displayImage(
								QIhuaAPP.getSeverUrl(msg.chatGroup.images
										.get(0))
										+ msg.chatGroup.images.get(0),
								holder.img01, options);
					}
					if (msg.chatGroup.images.size() >= 2) {
						ImageLoader.getInstance().displayImage(
								QIhuaAPP.getSeverUrl(msg.chatGroup.images
										.get(1))
										+ msg.chatGroup.images.get(1),
								holder.img02, options);
					}
					// Example: five images use the four-slot layout with images 0 to 3 and ignore
					// the rest. Three use the same top layout with img04 hidden. Two or one switch
					// to topRel and bottomRel.
					if (msg.chatGroup.images.size() >= 4) {
						holder.topLinear.setVisibility(View.VISIBLE);
						holder.img04.setVisibility(View.VISIBLE);
						holder.img03.setVisibility(View.VISIBLE);
						holder.img02.setVisibility(View.VISIBLE);
						holder.img01.setVisibility(View.VISIBLE);
						holder.topRel.setVisibility(View.GONE);
						holder.bottomRel.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								QIhuaAPP.getSeverUrl(msg.chatGroup.images
										.get(2))
										+ msg.chatGroup.images.get(2),
								holder.img03, options);
						ImageLoader.getInstance().displayImage(
								QIhuaAPP.getSeverUrl(msg.chatGroup.images
										.get(3))
										+ msg.chatGroup.images.get(3),
								holder.img04, options);
					} else if (msg.chatGroup.images.size() == 3) {
						holder.topLinear.setVisibility(View.VISIBLE);
						holder.topRel.setVisibility(View.GONE);
						holder.bottomRel.setVisibility(View.GONE);
						holder.img04.setVisibility(View.GONE);
						holder.img03.setVisibility(View.VISIBLE);
						holder.img02.setVisibility(View.VISIBLE);
						holder.img01.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								QIhuaAPP.getSeverUrl(msg.chatGroup.images
										.get(2))
										+ msg.chatGroup.images.get(2),
								holder.img03, options);
					} else if (msg.chatGroup.images.size() == 2) {
						holder.topLinear.setVisibility(View.GONE);

						holder.topRel.setVisibility(View.VISIBLE);
						holder.bottomRel.setVisibility(View.VISIBLE);
						holder.img01.setVisibility(View.VISIBLE);
						holder.img02.setVisibility(View.VISIBLE);
					} else if (msg.chatGroup.images.size() == 1) {
						holder.topLinear.setVisibility(View.GONE);
						holder.img02.setVisibility(View.GONE);
						holder.img01.setVisibility(View.VISIBLE);
						holder.topRel.setVisibility(View.VISIBLE);
						holder.bottomRel.setVisibility(View.VISIBLE);
					} else {
						holder.img02.setVisibility(View.GONE);
						holder.img01.setVisibility(View.GONE);
						holder.topRel.setVisibility(View.GONE);
						holder.bottomRel.setVisibility(View.GONE);
						holder.topLinear.setVisibility(View.GONE);
					}

				} else {
					// A null image list hides the whole image area and each slot.
					holder.imageLinear.setVisibility(View.GONE);
					holder.img01.setVisibility(View.GONE);
					holder.img02.setVisibility(View.GONE);
					holder.img03.setVisibility(View.GONE);
					holder.img04.setVisibility(View.GONE);
				}
			}
		}
	}
}
