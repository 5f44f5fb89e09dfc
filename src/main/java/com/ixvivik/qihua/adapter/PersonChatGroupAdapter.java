/*
 * Shows chat groups as rows, each with the group name and a ChatGroupView given the group's image
 * URLs. Rows are reused through the ViewHold tag, and each bind reads only Groupname and images.
 */
package com.ixvivik.qihua.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.ChatGroupView;

import java.util.ArrayList;

public class PersonChatGroupAdapter extends BaseAdapter {

	ArrayList<ChatGroup> arrayList;

	public PersonChatGroupAdapter(ArrayList<ChatGroup> arrayList,
			QihuaJni qihuaJni) {
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold = null;
		if (convertView == null) {
			viewHold = new ViewHold();
			// Inflating against parent without attaching gives the row layout parameters suited to
			// the list.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_list_adapter2, parent, false);
			viewHold.txtName = (TextView) convertView
					.findViewById(R.id.txtName);
			viewHold.imgIcon = (ChatGroupView) convertView
					.findViewById(R.id.view_head);
			convertView.setTag(viewHold);
		} else
			viewHold = (ViewHold) convertView.getTag();

		viewHold.txtName.setText(arrayList.get(position).Groupname);
		// Called on every bind so a recycled row shows this group's images.
		viewHold.imgIcon.setUrls(arrayList.get(position).images);
		return convertView;

	}

	public class ViewHold {

		public ChatGroupView imgIcon;
		public TextView txtName;
	}
}
