/*
 * Shows a list of meeting minutes summaries, one row per ConfNoticeSummary. Each row has the
 * subject followed by a fixed minutes label, an unread marker, the formatted time and a shortened
 * sender name. The list is held by reference and replaced through the constructor or setList.
 * getView reads it on demand and looks each sender up in the local database for a display name.
 */
package com.ixvivik.qihua.soft.meetingManager.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ConfNoticeSummary;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;

import java.util.ArrayList;

public class MeetingMinutesLeftAdapter extends BaseAdapter {

	private ArrayList<ConfNoticeSummary> list = new ArrayList<ConfNoticeSummary>();
	private Context context;
	private DBSevice db;



	public MeetingMinutesLeftAdapter(ArrayList<ConfNoticeSummary> list, Context context, DBSevice db) {
		this.list = list;
		this.context = context;
		this.db = db;
	}

	/**
	 * Replaces the list without notifying, so the caller refreshes the view afterwards. A null
	 * list shows as empty.
	 */
	public void setList(ArrayList<ConfNoticeSummary> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows inflate the layout and cache their child views; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item_minutes_left, null);
			holder.img_read = (ImageView) convertView
					.findViewById(R.id.ImgRead);
			holder.title_name = (TextView) convertView
					.findViewById(R.id.title_name);
			holder.msg_tv_time = (TextView) convertView
					.findViewById(R.id.msg_tv_time);
			holder.msg_tv_luokuang = (TextView) convertView
					.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConfNoticeSummary notice = list.get(position);

		holder.title_name.setText(notice.subject+"会议纪要");

		// 已读或未读图标
		if (notice.SeeFlag == 1) {
			// A SeeFlag of 1 hides the marker with INVISIBLE, which keeps its space in the row.
			// Any other value shows the marker.
			holder.img_read.setVisibility(View.INVISIBLE);
		} else {
			holder.img_read.setVisibility(View.VISIBLE);
		}
		holder.msg_tv_time.setText(StringUtils
				.getNewsData(notice.curtime));

		String fromName = null;
		// Falls back to the summary's own sendName when the user is not stored locally or has an
		// empty name. The chosen name is then cut to 5 characters plus "...".
		UserInfor senduser = db.getUserInfor(notice.senduser);
		if (senduser != null && !TextUtils.isEmpty(senduser.Name)) {
			fromName = senduser.Name;
		} else {
			fromName = notice.sendName;
		}
		holder.msg_tv_luokuang.setText("来自： " + subStr(fromName, 5));
		return convertView;
	}

	/**
	 * Cuts str to number characters and adds "..." only when it is longer. For example, a
	 * 7-character name with number 5 becomes its first 5 characters plus "...". str must not be
	 * null.
	 */
	private String subStr(String str, int number) {
		String tstr = str;
		if (tstr.length() > number) {
			tstr = tstr.substring(0, number) + "...";
		}
		return tstr;
	}

	class ViewHolder {
		ImageView img_read;
		TextView title_name;
		TextView msg_tv_time;
		TextView msg_tv_luokuang;
	}
}
