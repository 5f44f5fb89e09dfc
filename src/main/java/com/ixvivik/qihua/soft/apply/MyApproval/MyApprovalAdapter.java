/*
 * Renders each YqflowInfo as a row with sender, avatar, type, reason, time, urgency, read mark and
 * handling state, and offers an action popup on rows still pending. The list is the caller's own
 * object, so the activity's clear and addAll followed by notifyDataSetChanged update the rows
 * directly. Choosing a popup entry turns its position into a handling state and passes it with the
 * row's flow to OnHandleFlowListener.handleFlow.
 */
package com.ixvivik.qihua.soft.apply.MyApproval;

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
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyApprovalAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference from the caller; setList swaps in a different list and refreshes.
	 */
	private List<YqflowInfo> list;
	/**
	 * Entry order fixes the state code sent: position 0 gives 1, position 1 gives 2, position 2
	 * gives 3.
	 */
	private ArrayList<String> popList = new ArrayList<>();
	private OnHandleFlowListener onHandleFlowListener;

	public MyApprovalAdapter(Context context, List<YqflowInfo> list,
			OnHandleFlowListener onHandleFlowListener) {
		this.context = context;
		this.list = list;
		this.onHandleFlowListener = onHandleFlowListener;
		setPopList();
	}

	public void setList(List<YqflowInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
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
		// The id is just the row position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each row is inflated once and its child views cached in a ViewHolder tag that recycled
		// rows reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_approve, null);
			holder.imageHead = (RoundImageView) convertView
					.findViewById(R.id.imgHead);
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
			holder.imgRead = (ImageView) convertView.findViewById(R.id.ImgRead);
			holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			holder.selector = (ImageView) convertView.findViewById(R.id.selector);
			holder.particulars = (TextView) convertView.findViewById(R.id.particulars);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Hidden first because a recycled row may still show it; only a pending flow that is not
		// revoked turns it back on.
		holder.selector.setVisibility(View.GONE);
		final YqflowInfo yqflowInfo = list.get(position);
		// 申请类型：车辆申请：1，用章申请：2 0是全部
		if (yqflowInfo.flowtype == 1) {
			holder.txtType.setText("车辆申请");
		} else {
			holder.txtType.setText("用章申请");
		}
		holder.name.setText(yqflowInfo.sendname);
		if (yqflowInfo.isFast == 1) {
			holder.urgent.setVisibility(View.VISIBLE);
		} else {
			holder.urgent.setVisibility(View.GONE);
		}
		// Sender info is looked up once and cached on the item so later binds skip the database;
		// if the lookup returns null, no image is set and it is retried on the next bind.
		if (yqflowInfo.sendUserInfo == null) {
			yqflowInfo.sendUserInfo = QIhuaAPP.getInstance().dbSevice()
					.getUserInfor(yqflowInfo.sendUser);
		}
		if (yqflowInfo.sendUserInfo != null) {
			// The image address is the server URL chosen for the icon followed by the icon path
			// itself.
			ImageLoaderUtils.getinstance(context).getImage(holder.imageHead,
					QIhuaAPP.getSeverUrl(yqflowInfo.sendUserInfo.user_icon)+yqflowInfo.sendUserInfo.user_icon);
		}
		holder.particulars.setText(yqflowInfo.reason);
		holder.time.setText(StringUtils.getNewsData(yqflowInfo.crtime));

		// A revoked flow overrides the state text and read mark and never shows the action
		// selector.
		if (yqflowInfo.revoke == 1) { // 申请如果被撤回，状态显示已撤回
			holder.state.setText("已撤回");
			holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_disable));
			holder.imgRead.setVisibility(View.GONE);
		} else {
			// 是否查看:0未查看，1查看
			if (yqflowInfo.seeFlag == 1) {
				holder.imgRead.setVisibility(View.GONE);
			} else {
				holder.imgRead.setVisibility(View.VISIBLE);
				holder.imgRead.setImageResource(R.drawable.no_read);
			}

			// 处理状态：未处理：0，同意：1，不同意：2，不同意后驳回 3
			switch (yqflowInfo.handlestate) {
			case 0:
				holder.state.setText("未处理");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
				holder.selector.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.state.setText("同意");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_green));
				break;
			case 2:
				holder.state.setText("不同意");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			case 3:
				holder.state.setText("已驳回");
				holder.state.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			}
		}

		// The listener is set on every bind so a recycled selector acts on the current row's flow.
		holder.selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptPop(v, yqflowInfo);
			}
		});

		return convertView;
	}

	public void setPopList() {
		popList.clear();
    	popList.add("同意");
    	popList.add("不同意");
    	popList.add("驳回");
    }
	
    private void showOptPop(View view, final YqflowInfo yqflowInfo) {
    	ListPopup listPopup = new ListPopup(context);
    	listPopup.show(view, popList, new ListPopup.ClickItemListener() {
			@Override 
			public void onClick(int position) {
				if (onHandleFlowListener != null) {
					// 处理状态：未处理：0，同意：1，不同意：2，不同意后驳回 3
					onHandleFlowListener.handleFlow(position + 1, yqflowInfo);
				}
			}
		});
    }
	
	/**
	 * Child views of one row, stored as that row's tag.
	 */
	class ViewHolder {
		RoundImageView imageHead;
		TextView name;
		TextView state;
		TextView urgent;
		ImageView imgRead;
		TextView txtType;
		ImageView selector;
		TextView particulars;
		TextView time;
	}

	/**
	 * Implemented by the activity to receive the chosen state and the flow it applies to.
	 */
	interface OnHandleFlowListener { // 处理审批
		public void handleFlow(int state, YqflowInfo yqflowInfo);
	}

}
