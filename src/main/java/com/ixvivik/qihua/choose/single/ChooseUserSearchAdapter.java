/*
 * Renders each user search result as a list row using the view-holder pattern. Each row shows an
 * avatar loaded from the server, a department string looked up in DBSevice by user id, and the
 * user's name and position. The head, image-text and call parts of the shared row layout are
 * always hidden.
 */
package com.ixvivik.qihua.choose.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class ChooseUserSearchAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up in getCount
	 * and getView on the next refresh.
	 */
	private ArrayList<UserInfor> arrayList;
	private Context context;
	/**
	 * Queried once per bound row to build the department text.
	 */
	private DBSevice dbSevice;

	public ChooseUserSearchAdapter(Context context,
			ArrayList<UserInfor> arrayList, DBSevice dbSevice) {
		this.context = context;
		this.arrayList = arrayList;
		this.dbSevice = dbSevice;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when the list is reordered or items are
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hold = null;
		// Inflation and findViewById happen only for a new row. The holder is then stored in the
		// tag, so recycled rows reuse the cached lookups.
		if (convertView == null) {
			hold = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_contact_search, null, false);
			hold.headLL = (LinearLayout) convertView
					.findViewById(R.id.search_item_head);
			hold.headTv = (TextView) convertView.findViewById(R.id.head_tv);
			hold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
			hold.imagetext = (TextView) convertView
					.findViewById(R.id.contact_imagetext);
			hold.txtContent = (TextView) convertView
					.findViewById(R.id.txtContet);
			hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
			hold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
			hold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
			convertView.setTag(hold);
		} else {
			hold = (ViewHolder) convertView.getTag();
		}
		// These parts are forced GONE on every bind, so a recycled view never shows them for a
		// search result.
		hold.headLL.setVisibility(View.GONE);
		hold.imagetext.setVisibility(View.GONE);
		hold.phoneCall.setVisibility(View.GONE);
		UserInfor userInfo = arrayList.get(position);
		// The avatar URL is QIhuaAPP.getSeverUrl(icon) followed by the icon path itself.
		// moren_icon is the placeholder/fallback.
		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(hold.imgIcon, QIhuaAPP.getSeverUrl(userInfo.user_icon)+userInfo.user_icon, R.drawable.moren_icon);

		// getView runs on the UI thread, so this database lookup happens once per visible row
		// during scrolling.
		hold.txtContent.setText(dbSevice.getUserDeptStrDisplay(userInfo.UserID));
		hold.txtName.setText(userInfo.Name);
		hold.txtpost.setText(userInfo.Position);
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		public RoundImageView imgIcon;
		public TextView imagetext;
		public TextView txtName;
		public TextView txtContent;
		public LinearLayout headLL;
		public TextView headTv;
		public ImageView phoneCall;
		public TextView txtpost;
	}
}
