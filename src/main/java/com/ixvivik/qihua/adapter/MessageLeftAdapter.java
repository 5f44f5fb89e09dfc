/*
 * Lists notices, each row showing a pin icon, a read or revoked marker, the shortened subject and
 * summary, a formatted time, and a sender line with the notice type. The sender name comes from
 * the DBSevice user record when it has a non-empty Name; otherwise it comes from the notice's own
 * sendname. setList swaps the data without notifying the view.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class MessageLeftAdapter extends BaseAdapter
{
	private ArrayList<Notice> list = new ArrayList<Notice>();
	private Context context;
	private DBSevice db;

	public MessageLeftAdapter(ArrayList<Notice> list,Context context, DBSevice db) {
		super();
		this.list = list;
		this.context = context;
		this.db=db;
	}

	public void setList(ArrayList<Notice> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item_left, null);
			holder.Img_Photo=(RoundImageView) convertView.findViewById(R.id.Img_Photo);
			holder.img_read = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.img_zhiding=(ImageView) convertView.findViewById(R.id.img_zhiding);
			holder.title_name = (TextView) convertView.findViewById(R.id.title_name);
			holder.title_content = (TextView) convertView.findViewById(R.id.title_content);
			holder.msg_tv_time = (TextView)convertView.findViewById(R.id.msg_tv_time);
			holder.msg_tv_luokuang = (TextView)convertView.findViewById(R.id.msg_tv_luokuang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notice notice = list.get(position);
		
		// StringUtils.isShowTopImg decides whether the pin icon shows, based on the top-until time
		// and the top flag.
		if(StringUtils.isShowTopImg(notice.endtoptime, notice.istop)){
			holder.img_zhiding.setVisibility(View.VISIBLE);
			holder.img_zhiding.setImageResource(R.drawable.to_top);
		}else{
			holder.img_zhiding.setVisibility(View.GONE);
		}
		
		// Revoke "1" takes precedence, so a revoked notice shows the revoked marker whatever its
		// SeeFlag; otherwise SeeFlag "1" hides the marker and any other value shows the unread
		// one.
		if(notice.Revoke.equals("1")){
			holder.img_read.setVisibility(View.VISIBLE);
			holder.img_read.setImageResource(R.drawable.yichehu);
		}else{
			if(notice.SeeFlag.equals("1")){
				holder.img_read.setVisibility(View.GONE);
			}else{
				holder.img_read.setVisibility(View.VISIBLE);
				holder.img_read.setImageResource(R.drawable.no_read);
			}
		}
		
		// The subject and summary keep at most 10 characters before "..." is added.
		holder.title_name.setText(subStr(notice.Subject, 10));
		holder.title_content.setText(subStr(notice.Summary, 10));
		holder.msg_tv_time.setText(StringUtils.getNewsData(notice.CreateTime));
		UserInfor info= db.getUserInfor(notice.sendUser);
		// The photo view is hidden on every row.
		holder.Img_Photo.setVisibility(View.GONE);
		
		//notice.subtype :0 表示普通通知，1：会议通知：2：活动通知
		String type = "";
		// Any subtype other than 0, 1 or 2 leaves the type label empty.
		if(notice.subtype.intValue() == 0) type = "<普通通知>";
		else if(notice.subtype.intValue() == 1) type = "<会议通知>";
		else if(notice.subtype.intValue() == 2) type = "<活动通知>";
		
		// The database name wins when present; a missing record or an empty Name falls back to
		// sendname, and either is cut to 5 characters.
		if (info != null) {
			if (info.Name != null && info.Name.length() > 0) {
				holder.msg_tv_luokuang.setText("来自： " + subStr(info.Name,5)+" "+type);
			} else {
				holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname,5)+" "+type);
			}
		}
		else {
			holder.msg_tv_luokuang.setText("来自： " + subStr(notice.sendname,5)+" "+type);
		}
		return convertView;
	}
	/**
	 * Returns the first index characters plus "..." when the string is longer, else the string
	 * unchanged; for example, "Quarterly review" with index 10 becomes "Quarterly ...", while a
	 * 10-character string is returned as is. The argument must not be null.
	 */
	private String subStr(String endStr, int index) {
		if (endStr.length() > index) {
			return endStr.substring(0, index) + "...";
		}
		return endStr;
	}

	/**
	 * Row child views kept in the view tag, so findViewById runs once per inflated row.
	 */
	class ViewHolder
	{
		ImageView img_read,img_zhiding;
		TextView	title_name;
		RoundImageView Img_Photo;
		TextView title_content;
		TextView msg_tv_time;
		TextView msg_tv_luokuang;
	}
}
