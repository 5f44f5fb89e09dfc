/*
 * Binds approval messages into item_approval_msg rows and offers a per-row action popup. getView
 * picks the icon and title from servtype, picks a state label and colour from State, and shows
 * either that label or an arrow. The arrow opens a ListPopup whose options depend on servtype;
 * choosing the option at position p calls ApprovalMSGListener.handleFlow with p + 1, so the
 * listener's state numbers follow the option order. popList is one list shared by all rows and is
 * refilled before each popup.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ApprovalMsgAdapter extends BaseAdapter {

	private List<ApproveMsg> list = new ArrayList<>();
	private ArrayList<String> popList= new ArrayList<>();
	private Context context;
	private ApprovalMSGListener onHandleFlowListener;

	public ApprovalMsgAdapter(Context context,List<ApproveMsg> list,ApprovalMSGListener listener) {
		this.context = context;
		// Keeps the caller's list reference rather than a copy, so changes to it appear after
		// notifyDataSetChanged; setList swaps the reference.
		this.list = list;
		this.onHandleFlowListener = listener;
	}

	public void setList(List<ApproveMsg> list) {
		this.list = list;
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

	class ViewHolder {
		RoundImageView flow_imgHead;
		TextView txtName ,urgent ,flow_content ,flow_time ,flow_state;
		ImageView arrow;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and their child views cached in a ViewHolder kept in the tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_approval_msg, null);

			holder.flow_imgHead = (RoundImageView) convertView
					.findViewById(R.id.flow_imgHead);
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
			holder.flow_content = (TextView) convertView.findViewById(R.id.flow_content);
			holder.flow_time = (TextView) convertView.findViewById(R.id.flow_time);
			holder.flow_state = (TextView) convertView.findViewById(R.id.flow_state);
			holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);

		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final ApproveMsg approveMsg;
		approveMsg=list.get(position);

		if(approveMsg.servtype == 1){
			holder.flow_imgHead.setImageResource(R.drawable.xx_xinwen);
			holder.txtName.setText("新闻审批");
			holder.urgent.setVisibility(View.GONE);
			// getView fills popList as it binds, but showOptPop refills it by servtype before each
			// popup, so the popup's options are decided there.
			setPopListNews();

		}else if(approveMsg.servtype == 2){
			holder.flow_imgHead.setImageResource(R.drawable.xx_huiyitongzhi);
			holder.txtName.setText("会议请假");
			holder.urgent.setVisibility(View.GONE);

		}else if(approveMsg.servtype == 3){
			setPopListApproval();
			// The urgent badge needs flow info with isFast 1; a message without flow info is shown
			// as a car request.
			if(approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.isFast ==1 ){
				holder.urgent.setVisibility(View.VISIBLE);
			}else {
				holder.urgent.setVisibility(View.GONE);
			}
			if(approveMsg.yqflowInfo != null && approveMsg.yqflowInfo.flowtype ==2){
				holder.flow_imgHead.setImageResource(R.drawable.icon_isseal);
				holder.txtName.setText("用章申请");
			}else {
				holder.flow_imgHead.setImageResource(R.drawable.icon_iscar);
				holder.txtName.setText("车辆申请");
			}
		}

		String msg ="";
		int color = 0;
		// State 1 is green, while 2 and 3 are red, and 2 reads differently for news; any other
		// State leaves the text empty and the colour unset.
		switch (approveMsg.State) {
			case 1:
				msg = "同意";
				color = R.color.flow_state_green;
				break;
			case 2:
				if(approveMsg.servtype == 1){
					msg = "已驳回";
				}else {
					msg = "不同意";
				}
				color = R.color.flow_state_red;
				break;
			case 3:
				msg = "已驳回";
				color = R.color.flow_state_red;
				break;
		}
		holder.flow_state.setText(msg);
		if(color != 0 ){
			holder.flow_state.setTextColor(context.getResources().getColor(color));
		}
		// State 0 rows show the action arrow instead of the label, so only unhandled rows can be
		// acted on.
		if(approveMsg.State == 0){
			holder.flow_state.setVisibility(View.GONE);
			holder.arrow.setVisibility(View.VISIBLE);
		}else{
			holder.flow_state.setVisibility(View.VISIBLE);
			holder.arrow.setVisibility(View.GONE);
		}

		// Descriptions over ten characters are cut to ten plus "···"; a 12-character text shows
		// its first 10.
		String s = approveMsg.msgdesc.length()>10 ? approveMsg.msgdesc.substring(0,10)+"···": approveMsg.msgdesc;
		holder.flow_content.setText(s);
		holder.flow_time.setText(StringUtils.getNewsData(approveMsg.msgtime) + "   来自："+approveMsg.fromname);

		// A new listener per bind captures this row's final approveMsg, so a recycled view acts on
		// the item it currently shows.
		holder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptPop(v,approveMsg);
			}
		});



		return convertView;
	}

	interface ApprovalMSGListener{
		void handleFlow(int state,ApproveMsg approveMsg);
	}

	public void setPopListApproval(){
		popList.clear();
		popList.add("同意");
		popList.add("不同意");
		popList.add("驳回");
	}

	public void setPopListNews(){
		popList.clear();
		popList.add("通过");
		popList.add("驳回");
	}
	public void setPopListConf(){
		popList.clear();
		popList.add("同意");
		popList.add("不同意");
	}
	private void showOptPop(View view, final ApproveMsg approveMsg){
		ListPopup listPopup =new ListPopup(context);
		if(approveMsg.servtype ==1){
			setPopListNews();
		}else if (approveMsg.servtype ==2){
			setPopListConf();
		}else if(approveMsg.servtype ==3){
			setPopListApproval();
		}
		listPopup.show(view,popList,new ListPopup.ClickItemListener() {
			@Override
			public void onClick(int position) {
				if(onHandleFlowListener != null){
					// Position plus one gives the state: for flows 同意 is 1, 不同意 is 2 and 驳回 is 3;
					// for news 通过 is 1 and 驳回 is 2.
					onHandleFlowListener.handleFlow(position+1,approveMsg);
				}
			}
		});
	}
}
