/*
 * Binds the people chosen as managers to list rows. An entry flagged as a section renders only a
 * header title, and every other entry renders an avatar, name, department or account, and
 * position. Avatars load through the shared ImageLoader with the options built in the constructor.
 * Tapping a row's delete icon reports the removal to the listener from ChooseHelper, then drops
 * the entry from the very list object passed to the constructor and redraws.
 */
package com.ixvivik.qihua.choose.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class ChoosePeopleManagerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<UserInfor> list;
	private DBSevice dbSevice;
	private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * The placeholder drawable covers loading, empty URI and failure, so a recycled row shows it
     * instead of the previous person's avatar while the new image loads.
     */
    protected DisplayImageOptions options;
	public ChoosePeopleManagerAdapter(Context context, ArrayList<UserInfor> list) {

		this.context = context;
		this.list = list;
		dbSevice = QIhuaAPP.getInstance().dbSevice();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren_icon) // resource or drawable
		.showImageForEmptyUri(R.drawable.moren_icon) // resource or drawable
		.showImageOnFail(R.drawable.moren_icon) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the position itself rather than the UserInfor, so callers needing the entry must
	 * index the list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.horiitem, null);
			holder.tv_title=(TextView) convertView
					.findViewById(R.id.tv_title);
			holder.imgIcon=(RoundImageView) convertView
					.findViewById(R.id.imgHeadDept);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.txtNameDept);
			holder.txtContet = (TextView) convertView
					.findViewById(R.id.txtContetDept);
			holder.txtpost=(TextView) convertView
					.findViewById(R.id.txtpost);

			holder.delete = (ImageView) convertView
					.findViewById(R.id.deleteDept);
			holder.rlall=(RelativeLayout) convertView
					.findViewById(R.id.rlayoutall);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		final UserInfor user = list.get(position);
		// Section entries hide the person block and use Name as the header text. Both visibilities
		// are set in each branch because a recycled view may come from the other kind of row.
		if(user.IsSection){
			holder.tv_title.setVisibility(View.VISIBLE);
			holder.rlall.setVisibility(View.GONE);
			holder.tv_title.setText(user.Name);
		}else{
			holder.tv_title.setVisibility(View.GONE);
			holder.rlall.setVisibility(View.VISIBLE);
			// The image URL is the server prefix chosen for this icon path followed by the path
			// itself.
			imageLoader.displayImage(QIhuaAPP
					.getSeverUrl(user.user_icon) + user.user_icon, holder.imgIcon, options);

			holder.txtName.setText(user.Name);
			
			// 内部用户
			if (user.tag == 1) {
				// tag 1 marks an internal user, whose department text comes from the database; any
				// other tag is treated as an external contact showing its account.
				holder.txtContet.setText(dbSevice.getUserDeptStrAll(user.UserID));
				// Positions longer than nine characters are cut to nine plus an ellipsis, e.g. a
				// 12-character title shows its first 9 characters followed by "...".
				if(user != null && user.Position.length()>9){
					holder.txtpost.setText(user.Position.substring(0, 9)+"...");
				}else{
					holder.txtpost.setText(user.Position);
				}
			} else { // 外部联系人
				holder.txtContet.setText(user.Account);
				holder.txtpost.setText("");
			}
			// The delete icon shows only for entries whose isChoosed flag is set.
			if(user.isChoosed){
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				holder.delete.setVisibility(View.GONE);
			}
			// A fresh listener is bound on every bind so it captures this row's current user and
			// position, not those of the row the view last showed.
			holder.delete
			.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					OnChooseListener listener;
					listener = ChooseHelper.getOnChooseListener();
					ArrayList<String> accounts = new ArrayList<String>();
					OnChooseListener.ChooseChangeType type;
					if (user.tag == 1) { // 内部用户
						type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_USER;
						// Internal users are keyed as UserID, "-user-", Account, e.g. user 42 with
						// account "abc" becomes "42-user-abc"; contacts are keyed by account
						// alone.
						accounts.add(user.UserID+"-user-"+user.Account);
					} else { // 外部联系人
						accounts.add(user.Account);
						type = OnChooseListener.ChooseChangeType.CHOOSE_CHANGE_TYPE_MANAGER_CONTACT;
					}
					// false tells the listener these accounts leave the chosen set; it is told
					// before the entry leaves the list.
					listener.notifyChosenChange(accounts, false, type);
					// 从管理人员中删除
					list.remove(list.get(position));
					// Redraws so the removed entry disappears and the following rows shift up.
					ChoosePeopleManagerAdapter.this.notifyDataSetChanged();
				}
			});
		
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		RoundImageView imgIcon;
		TextView txtName;
		TextView txtContet;
		TextView txtpost;
		ImageView delete;
		RelativeLayout rlall;
	}
}
