/*
 * Shows application messages in a list, one item_app_message row per AppMessage, with views cached
 * in a tagged ViewHolder. Each row's time is formatted by StringUtils.getNewsData. A red marker
 * shows whether the message is unseen. The service type selects the icon, the title prefix
 * (combined with msgdesc) and a fixed content sentence.
 */
package com.ixvivik.qihua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.AppMessage;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class AppMessageAdapter extends BaseAdapter {

	private ArrayList<AppMessage> appMsgs;
	/**
	 * Created once from the constructor's context and reused for every row inflated in getView.
	 */
	private LayoutInflater inflater;
	private Context context;

	public AppMessageAdapter(Context context, ArrayList<AppMessage> list) {
		super();
		this.context = context;
		this.appMsgs = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return appMsgs.size();

	}

	@Override
	public Object getItem(int position) {
		return appMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates and caches views only when there is no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_app_message, null);
			holder.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (EmojiconTextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.redNew = (TextView) convertView.findViewById(R.id.redNew);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppMessage appMessage = appMsgs.get(position);
		holder.time.setText(StringUtils.getNewsData(appMessage.msgtime));
		// SeeFlag 1 hides the red marker; any other value shows it.
		if (appMessage.SeeFlag == 1) {
			holder.redNew.setVisibility(View.GONE);
		} else {
			holder.redNew.setVisibility(View.VISIBLE);
		}

		// Types 1 to 3 use the news icon and types 4 to 6 the meeting icon. Type 1 also picks its
		// content sentence by SeeFlag. A servtype outside 1 to 6 matches no case, so a recycled
		// row keeps the previous item's icon, title and content.
		switch (appMessage.servtype) {

		case 1:
			holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
			holder.title.setText("新闻资讯 - " + appMessage.msgdesc);
			if (appMessage.SeeFlag == 1) {
				holder.content.setText("暂无新闻发布申请待审批。");
			} else {
				holder.content.setText("您有新闻发布申请待审批。");
			}
			break;
		case 2:
			holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
			holder.title.setText("新闻资讯 - " + appMessage.msgdesc);
			holder.content.setText("您的新闻发布申请已通过。");
			break;
		case 3:
			holder.imgIcon.setImageResource(R.drawable.xx_xinwen);
			holder.title.setText("新闻资讯 - " + appMessage.msgdesc);
			holder.content.setText("您的新闻发布申请被驳回。");
			break;
		case 4:
			holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
			holder.title.setText("会议 - " + appMessage.msgdesc);
			holder.content.setText("您有请假申请待审批。");
			break;
		case 5:
			holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
			holder.title.setText("会议 - " + appMessage.msgdesc);
			holder.content.setText("您的请假申请已批准。");
			break;
		case 6:
			holder.imgIcon.setImageResource(R.drawable.xx_huiyitongzhi);
			holder.title.setText("会议 - " + appMessage.msgdesc);
			holder.content.setText("您的请假申请未批准。");
			break;
		}

		return convertView;
	}

	class ViewHolder {

		RoundImageView imgIcon;
		TextView title;
		EmojiconTextView content;
		TextView time;
		TextView redNew;

	}

}
