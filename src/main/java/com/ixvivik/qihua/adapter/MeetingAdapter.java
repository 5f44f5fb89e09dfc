/*
 * Lists meetings as rows showing up to four participant avatars, the subject, a formatted creation
 * time and a rejoin marker for meetings that have not ended. Avatars come from the first entries
 * of each meeting's Accounts. For an account with isincompany 0, the user is looked up in DBSevice
 * and the icon is loaded through Universal Image Loader; any other value gets the default icon.
 * The number of accounts decides which of two avatar layouts is visible. setMeetings swaps the
 * data list but leaves refreshing to the caller.
 */
package com.ixvivik.qihua.adapter;

import android.annotation.SuppressLint;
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
import com.ixvivik.qihua.enty.Meeting;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class MeetingAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by setMeetings; getCount and getView read it directly.
	 */
	private ArrayList<Meeting> meetings;
	private DisplayImageOptions options;
	private DBSevice dbservice;

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that after swapping.
	 */
	public void setMeetings(ArrayList<Meeting> meetings) {
		this.meetings = meetings;
	}

	public MeetingAdapter(ArrayList<Meeting> meetings, DBSevice dbservice) {
		this.meetings = meetings;
		this.dbservice = dbservice;
		// Shared image options: moren_icon is shown while loading, for an empty URI and on
		// failure; images are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
				.showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return meetings.size();
	}

	@Override
	public Object getItem(int position) {
		return meetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		final HoldView holdView;
		if (contentview == null) {
			holdView = new HoldView();
			contentview = LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_adapter, null);

			holdView.topRel = (RelativeLayout) contentview.findViewById(R.id.meeting_adapter_topRel_1);
			holdView.bottomRel = (RelativeLayout) contentview.findViewById(R.id.meeting_adapter_bottomRel_1);
			holdView.topLinear = (LinearLayout) contentview.findViewById(R.id.meeting_adapter_topLinear);

			holdView.img01 = (RoundImageView) contentview.findViewById(R.id.imgHead01);
			holdView.img02 = (RoundImageView) contentview.findViewById(R.id.imgHead02);
			holdView.img03 = (RoundImageView) contentview.findViewById(R.id.imgHead03);
			holdView.img04 = (RoundImageView) contentview.findViewById(R.id.imgHead04);

			holdView.Time = (TextView) contentview.findViewById(R.id.meeting_adapter_Time);
			holdView.Content = (TextView) contentview.findViewById(R.id.Content);
			holdView.againText = (TextView) contentview.findViewById(R.id.meeting_againInto);
			contentview.setTag(holdView);
		} else {
			holdView = (HoldView) contentview.getTag();
		}
		// EndFlag 0 shows againText; any other value hides it.
		if(this.meetings.get(position).EndFlag == 0){
			holdView.againText.setVisibility(View.VISIBLE);
		}else {
			holdView.againText.setVisibility(View.GONE);
		}

		if(this.meetings.get(position).Accounts.size() >= 1){
			// Accounts with isincompany 0 are looked up by Account in DBSevice and their stored
			// icon is loaded; other accounts get moren_icon directly.
			if(this.meetings.get(position).Accounts.get(0).isincompany == 0)
			{
				UserInfor user = dbservice.getUserInfor(this.meetings.get(position).Accounts.get(0).Account);
				ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holdView.img01, options);
			}
			else
				holdView.img01.setImageResource(R.drawable.moren_icon);
		} else {
			// A null URI makes the loader show the empty-URI image from options, replacing
			// whatever a recycled row showed.
			ImageLoader.getInstance().displayImage(null, holdView.img01, options);
		}
		if(this.meetings.get(position).Accounts.size() >= 2){
			if(this.meetings.get(position).Accounts.get(1).isincompany == 0)
			{
				UserInfor user = dbservice.getUserInfor(this.meetings.get(position).Accounts.get(1).Account);
				ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holdView.img02, options);
			}
			else
				holdView.img02.setImageResource(R.drawable.moren_icon);
		} else {
			ImageLoader.getInstance().displayImage(null, holdView.img02, options);
		}
		// With four or more accounts, topLinear is used with img03 and img04, and only the first
		// four accounts are drawn; for example, 6 accounts still show four avatars.
		if(this.meetings.get(position).Accounts.size() >= 4){
			holdView.topLinear.setVisibility(View.VISIBLE);
			// img04 is made visible again because a recycled row that last held three accounts
			// left it hidden.
			holdView.img04.setVisibility(View.VISIBLE);
			holdView.topRel.setVisibility(View.GONE);
			holdView.bottomRel.setVisibility(View.GONE);
			if(this.meetings.get(position).Accounts.get(2).isincompany == 0)
			{
				UserInfor user = dbservice.getUserInfor(this.meetings.get(position).Accounts.get(2).Account);
				ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holdView.img03, options);
			}
			else
				holdView.img03.setImageResource(R.drawable.moren_icon);
			if(this.meetings.get(position).Accounts.get(3).isincompany == 0)
			{
				UserInfor user = dbservice.getUserInfor(this.meetings.get(position).Accounts.get(3).Account);
				ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holdView.img04, options);
			}
			else
				holdView.img04.setImageResource(R.drawable.moren_icon);

		} else if(this.meetings.get(position).Accounts.size() == 3){
			// With exactly three accounts, the same layout is used as above but with img04 hidden.
			holdView.topLinear.setVisibility(View.VISIBLE);
			holdView.topRel.setVisibility(View.GONE);
			holdView.bottomRel.setVisibility(View.GONE);
			holdView.img04.setVisibility(View.GONE);
			if(this.meetings.get(position).Accounts.get(2).isincompany == 0)
			{
				UserInfor user = dbservice.getUserInfor(this.meetings.get(position).Accounts.get(2).Account);
				ImageLoader.getInstance().displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holdView.img03, options);
			}
			else
				holdView.img03.setImageResource(R.drawable.moren_icon);
		} else {
			// With fewer than three accounts, including none, topRel and bottomRel are shown and
			// topLinear is hidden; img03 and img04 are left untouched.
			holdView.topRel.setVisibility(View.VISIBLE);
			holdView.bottomRel.setVisibility(View.VISIBLE);
			holdView.topLinear.setVisibility(View.GONE);
		}
		// CreateTime is formatted by StringUtils.getNewsData, the same helper the notice list
		// uses.
		holdView.Time.setText(StringUtils.getNewsData(this.meetings.get(position).CreateTime));
		holdView.Content.setText(this.meetings.get(position).Subject);
		return contentview;
	}

	/**
	 * Child views of one row, kept in the view tag so the lookups happen once per inflated row.
	 */
	public class HoldView {
		public RelativeLayout topRel;
		public LinearLayout topLinear;
		public RelativeLayout bottomRel;
		public RoundImageView img01;
		public RoundImageView img02;
		public RoundImageView img03;
		public RoundImageView img04;
		public TextView Time;
		public TextView Content;
		public TextView againText;
	}
}
