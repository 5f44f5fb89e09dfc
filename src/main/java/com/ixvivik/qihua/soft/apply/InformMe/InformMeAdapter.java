/*
 * Renders each YqflowInfo in the activity's shared list as a row: avatar, sender name, type label,
 * urgent tag, unread marker, reason, formatted time and a coloured state text. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag, so each branch sets its views explicitly to
 * avoid showing a recycled row's old values. The sender's user record is fetched from the app
 * database on first bind and cached on the item.
 */
package com.ixvivik.qihua.soft.apply.InformMe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.List;

/**
 * 通知我的
 */
public class InformMeAdapter extends BaseAdapter {
	private Context context;
	private List<YqflowInfo> list;

	public InformMeAdapter(Context context, List<YqflowInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, not flow IDs; the activity reads the flow's own ID from the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// holder kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_inform_me, null);
			holder.imageHead = (RoundImageView) convertView.findViewById(R.id.imgHead);
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
			holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			holder.imgRead = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.particulars = (TextView) convertView.findViewById(R.id.particulars);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		YqflowInfo yqflowInfo = list.get(position);
		// flowtype 1 is labelled as a car request and any other value as a seal request. This
		// matches how the activity chooses the detail screen.
		if(yqflowInfo.flowtype == 1) {
			holder.txtType.setText("车辆申请");
		} else {
			holder.txtType.setText("用章申请");
		}
		holder.name.setText(yqflowInfo.sendname);
		// isFast 1 shows the urgent tag. Other values hide it, so a recycled row does not keep the
		// tag.
		if(yqflowInfo.isFast == 1) {
			holder.urgent.setVisibility(View.VISIBLE);
		} else {
			holder.urgent.setVisibility(View.GONE);
		}

		// Caches the sender's record on the item so later binds of the same row skip the database
		// lookup. If the lookup returns null, it is retried on the next bind and the avatar is
		// left as it was.
		if(yqflowInfo.sendUserInfo == null) {
			yqflowInfo.sendUserInfo = QIhuaAPP.getInstance().dbSevice().getUserInfor(yqflowInfo.sendUser);
		}
		if(yqflowInfo.sendUserInfo != null) {
			// The image address is the server base chosen for the icon value, followed by the icon
			// value itself.
			ImageLoaderUtils.getinstance(context).getImage(holder.imageHead, QIhuaAPP.getSeverUrl(yqflowInfo.sendUserInfo.user_icon)+yqflowInfo.sendUserInfo.user_icon);
		}

		// seeFlag 1 means the flow has been seen, which hides the unread marker; any other value
		// shows it.
		if(yqflowInfo.seeFlag == 1) {
			holder.imgRead.setVisibility(View.GONE);
		} else {
			holder.imgRead.setVisibility(View.VISIBLE);
		}
		holder.particulars.setText(yqflowInfo.reason);
		holder.time.setText(StringUtils.getNewsData(yqflowInfo.crtime));
		// 按流程状态显示文字和颜色
		switch (yqflowInfo.handlestate) {
			case 1:
				holder.state.setText("未办理");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
				break;
			case 4:
				if(yqflowInfo.flowtype == 1) {
					holder.state.setText("已收车");
				} else if(yqflowInfo.flowtype == 2) {
					holder.state.setText("已盖章");
				}
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
				break;
			case 5:
				holder.state.setText("无法办理");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			case 6:
				if(yqflowInfo.flowtype == 1) {
					holder.state.setText("取消用车");
				} else {
					holder.state.setText("取消用章");
				}
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			case 7:
				holder.state.setText("已派车");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
				break;
			default:
				holder.state.setText("");
				break;
		}

		return convertView;
	}

	class ViewHolder {
		RoundImageView imageHead;//头像
		TextView name;
		TextView urgent;//紧急，非紧急
		TextView state;//状态
		TextView txtType;
		ImageView imgRead;//阅读标志
		TextView particulars;//申请事由
		TextView time; //时间
	}
}
