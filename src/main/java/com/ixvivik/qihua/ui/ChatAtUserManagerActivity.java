/*
 * Lists the users held in ChatChooseUserActivity.chat_group_selected_users and lets any one of
 * them be removed with its delete icon. The adapter is handed that static list itself, so a
 * removal here changes the shared selection directly. Each row shows an avatar loaded by Universal
 * Image Loader, the name, department text from the database service, and a position cut to nine
 * characters.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class ChatAtUserManagerActivity extends BaseActivity implements View.OnClickListener {

	private TextView titlecontext;
	private RelativeLayout titleleft;

	public ArrayList<UserInfor> list = new ArrayList<UserInfor>();
	private DragListView listview_all;// 列表
	private UserManagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_at_user_manager);
		initView();

	}

	private void initView() {

		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("选择联系人");

		listview_all = (DragListView) findViewById(R.id.listView);
		listview_all.setRefreshableAndLoadMoreable(false, false);
		// The adapter receives a reference to the static selection list, not a copy, so deletions
		// are seen by anything else that reads that list.
		adapter = new UserManagerAdapter(this, ChatChooseUserActivity.chat_group_selected_users);
		listview_all.setAdapter(adapter);

	}

	/**
	 * The title's left area registers this listener, but the body is empty, so tapping it does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {

	}

	class UserManagerAdapter extends BaseAdapter {

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private Context context;
		private ArrayList<UserInfor> list;
		private DBSevice dbSevice;
		protected DisplayImageOptions options;

		public UserManagerAdapter(Context context, ArrayList<UserInfor> list) {
			this.context = context;
			this.list = list;
			dbSevice = QIhuaAPP.getInstance().dbSevice();

			// The same placeholder covers loading, an empty URI and a failed load; images are
			// cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
			DisplayImageOptions.Builder build = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.moren_icon)
					.showImageForEmptyUri(R.drawable.moren_icon)
					.showImageOnFail(R.drawable.moren_icon)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565);
			options = build.build();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the user, so callers must look up list themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled; its child views are found once
			// and kept in a holder stored as the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_at_manager, null);
				holder.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHeadDept);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtNameDept);
				holder.txtContet = (TextView) convertView.findViewById(R.id.txtContetDept);
				holder.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
				holder.delete = (ImageView) convertView.findViewById(R.id.deleteDept);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			UserInfor user = list.get(position);
			imageLoader.displayImage(QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, holder.imgIcon, options);
			holder.txtName.setText(user.Name);
			holder.txtContet.setText(dbSevice.getUserDeptStrAll(user.UserID));
			// A position longer than nine characters is cut: a 12-character position shows its
			// first 9 characters plus "...".
			if (user != null && user.Position.length() > 9) {
				holder.txtpost.setText(user.Position.substring(0, 9) + "...");

			} else {
				holder.txtpost.setText(user.Position);
				
			}
			
			
			// A new listener is set on every bind, so a recycled row always removes the user at
			// its current position rather than a stale one.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					list.remove(list.get(position));
					// Redraws the list after removal so later rows shift up: with three users,
					// removing position 1 moves the former position 2 into slot 1.
					notifyDataSetChanged();
					
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's child views so getView does not call findViewById again when a row is
	 * reused.
	 */
	class ViewHolder {
		RoundImageView imgIcon;
		TextView txtName;
		TextView txtContet;
		TextView txtpost;
		ImageView delete;
	}

}
