/*
 * Binds a list of UserInfor entries to rows of the qihua_group_user_item layout, each showing a
 * head image, name, job text and call button. getView reuses rows through the ViewHold tag and
 * loads the head image with Universal Image Loader, using the options built in the constructor. It
 * reads the job from DBSevice when the user has a department. The call button opens the shared
 * MakeCallPopupWindow for that row's user and is hidden on the logged-in account's own row.
 */
package com.ixvivik.qihua.contacts.organize;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.view.MakeCallPopupWindow;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class WorkGroupUserAdapter extends BaseAdapter {
	private ArrayList<UserInfor> userInfors = new ArrayList<UserInfor>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	private DBSevice dbSevice;
	private Context context;
	private MakeCallPopupWindow makeCallPopupWindow;
	
	public WorkGroupUserAdapter(Context context, ArrayList<UserInfor> userInfors, DBSevice dbSevice) {
		super();
		this.userInfors = userInfors;
		this.dbSevice = dbSevice;
		this.context = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon).showImageForEmptyUri(R.drawable.moren_icon)
				.showImageOnFail(R.drawable.moren_icon).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// One popup instance is shared by all rows; each click passes it the clicked user.
		makeCallPopupWindow = new MakeCallPopupWindow(context, QihuaJni.getInstance(QIhuaAPP.getInstance()));
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return userInfors == null ? 0 : userInfors.size();

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UserInfor, so callers index userInfors on their
		// own.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHold hold;
		if (convertView == null) {
			hold = new ViewHold();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qihua_group_user_item, parent, false);
			hold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
			hold.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
			hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
			hold.phoneCall = (ImageView) convertView.findViewById(R.id.imgCall);
			hold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
			convertView.setTag(hold);
		} else {
			hold = (ViewHold) convertView.getTag();
		}
		// The listener is set again on every bind because a recycled row's old listener captured a
		// different position.
		hold.phoneCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeCallPopupWindow.showMakeCallPopup(v,
						userInfors.get(position));

			}
		});
		// The URL is the server base returned for the icon value followed by the icon value
		// itself. Loading, empty and failed images all show moren_icon.
		imageLoader.displayImage(
				QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon)
						+ userInfors.get(position).user_icon, hold.imgIcon,
				options);
		// With deptid 0 the text comes from the user's own Position field instead of a database
		// lookup.
		if (userInfors.get(position).deptid != 0) {
			hold.txtContent
					.setText(dbSevice.getUserJob(
							userInfors.get(position).UserID,
							userInfors.get(position).deptid));
		} else
			hold.txtContent.setText(userInfors.get(position).Position);
		// Always cleared, so recycled rows keep no earlier text.
		hold.txtpost.setText("");
		hold.txtName.setText(userInfors.get(position).Name);
		hold.phoneCall.setTag(position);
		// Visibility is set in both branches so that a recycled row hidden for the current user
		// shows the button again for others.
		if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()) != null
				&& userInfors.get(position).Account.equals(QIhuaAPP
						.getUserInfor(QIhuaAPP.getInstance()).Account))
			hold.phoneCall.setVisibility(View.GONE);
		else
			hold.phoneCall.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Caches the row's child views in the row tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHold {
		public RoundImageView imgIcon;
		public TextView txtContent;
		public TextView txtpost;
		public TextView txtName;
		public ImageView phoneCall;
	}

}
