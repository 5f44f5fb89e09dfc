/*
 * Turns a list of Flowapproval records into rows for a list view. getView reuses rows through a
 * ViewHolder kept in each row's tag. For each record it looks up the user in the app-wide database
 * by userid to get the head image and name. It shows the raw crtime and content and turns the
 * numeric state into a coloured label.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/**
 * 审批意见列表适配器
 */
public class SpecificApprovalOpinnionAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list; the same list object is
	 * kept, not copied.
	 */
	private ArrayList<Flowapproval> list = new ArrayList<Flowapproval>();
	private Flowapproval flowapproval;

	public SpecificApprovalOpinnionAdapter(Context context, ArrayList<Flowapproval> list) {
		this.context = context;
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
		// Item ids are just positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up only when no recycled view is given; a
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_specific_approval_opinion, null);
			holder.imageHead = (RoundImageView) convertView.findViewById(R.id.imgHead);
			holder.name = (TextView) convertView.findViewById(R.id.txtName);
			holder.urgent = (TextView) convertView.findViewById(R.id.urgent);
			holder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.selector = (TextView) convertView.findViewById(R.id.selector);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Flowapproval info = list.get(position);
		// Every bind queries the database again for the record's user.
		UserInfor userInfor = QIhuaAPP.getInstance().dbSevice().getUserInfor(info.userid);

		ImageLoaderUtils.getinstance(context).getImage(holder.imageHead,
				QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon);
		holder.name.setText("" + userInfor.Name);
		holder.txtTime.setText("" + info.crtime);
		holder.txtType.setText("" + info.content);

		// State 0 shows pending in orange, 1 agreed in green, and 2 disagreed and 3 rejected in
		// red. Other codes set nothing on this view.
		switch (info.state) {
			case 0:
				holder.urgent.setText("(待审批)");
				holder.urgent.setTextColor(context.getResources().getColor(R.color.orange));
				break;
			case 1:
				holder.urgent.setText("(已同意)");
				holder.urgent.setTextColor(context.getResources().getColor(R.color.green));
				break;
			case 2:
				holder.urgent.setText("(不同意)");
				holder.urgent.setTextColor(context.getResources().getColor(R.color.red));
				break;
			case 3:
				holder.urgent.setText("(已驳回)");
				holder.urgent.setTextColor(context.getResources().getColor(R.color.red));
				break;
		}

		return convertView;

	}

	class ViewHolder {
		RoundImageView imageHead;
		TextView state;
		TextView name;
		TextView selector;
		TextView urgent;
		TextView txtTime;
		TextView txtType;
	}

}
