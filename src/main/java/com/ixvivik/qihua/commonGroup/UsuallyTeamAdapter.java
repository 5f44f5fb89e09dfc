/*
 * Backs a list of common groups, each row showing the group name with its member count and one of
 * six icons chosen by position, and opens the group detail screen on tap. The list comes in
 * through setArrayList, which only swaps the reference, so rows change once notifyDataSetChanged
 * triggers a new bind.
 */
package com.ixvivik.qihua.commonGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/**
 * 常用 组 adapter
 *
 */
public class UsuallyTeamAdapter extends BaseAdapter {
	private QihuaJni jni;
	private FragmentActivity fragmentActivity;
	private ArrayList<ComGroup> arrayList;
	public void setArrayList(ArrayList<ComGroup> arrayList) {
		this.arrayList = arrayList;
	}

	public UsuallyTeamAdapter(QihuaJni qihuaJni,
			FragmentActivity fragmentActivity) {

		this.jni = qihuaJni;
		
		// Image options use the default icon while loading, for an empty URI and on failure, cache
		// in memory and on disk, and decode to RGB_565, which takes half the bytes per pixel of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren_icon)
		.showImageForEmptyUri(R.drawable.moren_icon).showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.fragmentActivity = fragmentActivity;
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, but getItem and getView expect a list to be set.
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
  protected DisplayImageOptions options;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHold viewHold;
		if (null == convertView) {
			viewHold = new ViewHold();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_list_adapter3, parent, false);
			viewHold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
			viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();

		}

		
		// Icons repeat every six rows: position 7 gives 7 % 6 = 1 and shows contact_icon2.
		switch (position % 6) {
		case 0:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon1);
			break;
		case 1:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon2);
			break;
		case 2:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon3);
			break;
		case 3:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon4);
			break;
		case 4:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon5);
			break;
		case 5:
			viewHold.imgIcon.setImageResource(R.drawable.contact_icon6);
			break;
		}

		ComGroup group = arrayList.get(position);
		
		// A group with three members shows as its name followed by "( 3 )"; GroupMembers must not
		// be null here.
		viewHold.txtName.setText(group.Groupname + "( " + group.GroupMembers.size() + " )");

		// A fresh listener is set on each bind because a recycled row may now show a different
		// position; it reads arrayList again at click time and passes the group as the "ComGroup"
		// extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ComGroup group = arrayList.get(position);
				Intent intent = new Intent(fragmentActivity,GroupInfo.class);
				intent.putExtra("ComGroup", group);
				fragmentActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHold {
		public RoundImageView imgIcon;
		public TextView txtName;

	}

}
