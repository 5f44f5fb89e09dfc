/*
 * Shows a company directory as a collapsible tree flattened into one list, where Department and
 * UserInfor rows share adapterData and each row's indent comes from its NODE depth. Clicking a
 * department toggles it: insertChild splices its listed users and then its direct child
 * departments in right after it, and removeChild takes its whole subtree back out. Clicking a user
 * row is passed to the registered UserItemClickListener. Position 0 is drawn as a fixed heading
 * that cannot be clicked, and it must hold a Department.
 */
package com.ixvivik.qihua.adapter;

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
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ForwardChoseContactAdapter extends BaseAdapter
{

	/**
	 * Department and UserInfor objects in display order; getView tells them apart with instanceof.
	 */
	private ArrayList<Object> adapterData = new ArrayList<Object>();
	private Context context;
	private DBSevice dbSevice;

	public ForwardChoseContactAdapter(Context context , DBSevice dbSevice)
	{
		this.context = context;
		this.dbSevice = dbSevice;
	}

	/**
	 * Appends without clearing, so a second call adds rows after the existing ones, and it does
	 * not call notifyDataSetChanged.
	 */
	public void setAllDataSource(ArrayList<Department>list)
	{
		adapterData.addAll(list);
	}

	private UserItemClickListener userItemClickListener;
	public void setUserItemClickListener(UserItemClickListener userItemClickListener)
	{
		this.userItemClickListener = userItemClickListener;
	}
	@Override
	public int getCount()
	{
		return adapterData.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return adapterData.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolderCh holder;
		if(convertView == null)
		{
			holder = new ViewHolderCh();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_forward_chose_contact, null);
			holder.sanjiao = (ImageView) convertView.findViewById(R.id.sanjiao);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.pName = (TextView) convertView.findViewById(R.id.pName);
			holder.child_post = (TextView) convertView.findViewById(R.id.child_post);
			holder.cName = (TextView) convertView.findViewById(R.id.cName);
			holder.cpost = (TextView) convertView.findViewById(R.id.cpost);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderCh) convertView.getTag();
		}
		final Object object = adapterData.get(position);
		// The first row is cast to Department and shown as a plain heading with no arrow.
		if (position == 0)
		{
			convertView.setPadding(15, 0, 0, 0);
			holder.sanjiao.setVisibility(View.GONE);
			holder.pName.setVisibility(View.VISIBLE);
			holder.ll.setVisibility(View.GONE);
			holder.pName.setText(((Department)object).Deptname);
			// The listener is cleared because a recycled view may still carry the click handler of
			// a department or user row.
			convertView.setOnClickListener(null);
		}
		else
		{
			if(object instanceof Department)
			{
				this.configeDeptItem(holder, (Department)object);
				// The indent grows with tree depth: a department at NODE 2 gets 15 + 20 * 2 = 55
				// px of left padding, and a user at NODE 2 gets 15 + 30 * 2 = 75 px.
				convertView.setPadding(15 + 20 * ((Department)object).NODE, 0, 0, 0);
			}
			else if(object instanceof UserInfor)
			{
				this.configeUserItem(holder, (UserInfor)object);
				convertView.setPadding(15 + 30 * ((UserInfor)object).NODE, 0, 0, 0);
			}
			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// The item is read again at click time, using the position captured when the
					// row was bound.
					final Object object = adapterData.get(position);

					if(object instanceof Department)
					{
						Department dept = (Department) object;
						// isexpd decides which way the toggle goes; both helpers flip it before
						// they change the list.
						if(!dept.isexpd)
						{
							insertChild(dept, position);
						}
						else
						{
							removeChild(dept, position);
						}
					}
					else if(object instanceof UserInfor)
					{
						if(userItemClickListener != null)
						{
							userItemClickListener.clickUserItem((UserInfor) object);
						}
					}
				}
			});
		}
		return convertView;
	}

	private void configeDeptItem(ViewHolderCh viewHolder, Department department)
	{
		viewHolder.sanjiao.setVisibility(View.VISIBLE);
		viewHolder.pName.setVisibility(View.VISIBLE);
		viewHolder.ll.setVisibility(View.GONE);
		viewHolder.pName.setText(department.Deptname);
		// tree_ex marks an expanded department and tree_ec a collapsed one.
		if (department.isexpd) {
			viewHolder.sanjiao.setImageResource(R.drawable.tree_ex);
		} else {
			viewHolder.sanjiao.setImageResource(R.drawable.tree_ec);
		}
	}

	private void configeUserItem(ViewHolderCh viewHolder, UserInfor user)
	{
		viewHolder.sanjiao.setVisibility(View.GONE);
		viewHolder.pName.setVisibility(View.GONE);
		viewHolder.ll.setVisibility(View.VISIBLE);
		viewHolder.cName.setText(user.Name);
		viewHolder.cpost.setText(user.Position);
		viewHolder.child_post.setText(dbSevice.getUserDeptStrAll(user.UserID));
		// The avatar URL is the server prefix chosen for the icon name, followed by the icon name
		// itself; moren_icon is the default image.
		ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(viewHolder.imgIcon, QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, R.drawable.moren_icon);
	}

	private void insertChild(Department department, int position)
	{
		// The flag is flipped first so that the next bind draws the expanded arrow.
		department.isexpd = !department.isexpd;
		// Insertion starts just below the department, users first and then child departments, each
		// at the next index so their order is kept.
		int index = position + 1;
		if (department.users != null && department.users.size() > 0)
		{
			for (UserInfor user : department.users)
			{
				// users with userstate 1 are not listed
				if(user.userstate.intValue() != 1) {
					// Users get a depth one deeper than their department, which sets their
					// indentation in getView.
					user.NODE = department.NODE + 1;
					adapterData.add(index, user);
					index++;
				}
			}
		}
		if (department.childDepts != null && department.childDepts.size() > 0)
		{
			for (Department child : department.childDepts)
			{
				// Child departments always enter collapsed, whatever state they were left in.
				child.isexpd = false;
				adapterData.add(index, child);
				index++;
			}
		}
		this.notifyDataSetChanged();
	}

	private void removeChild(Department department, int position) {
		department.isexpd = (!department.isexpd);
		remove(department);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes the department's users and child departments, recursing into each child so nested
	 * expanded rows disappear too; ArrayList.remove(Object) drops the first equal entry and does
	 * nothing for an item that is not in the list.
	 */
	private void remove(Department department) {
		if (department.users != null) {
			for (UserInfor user : department.users) {
				this.adapterData.remove(user);
			}
		}
		if (department.childDepts != null) {
			for (Department child : department.childDepts) {
				// Resetting isexpd keeps each removed child marked collapsed, so it matches its
				// rows being gone.
				child.isexpd = false;
				adapterData.remove(child);
				remove(child);
			}
		}
	}

	/**
	 * Callback for taps on user rows; taps on department rows are handled inside the adapter.
	 */
	public interface UserItemClickListener
	{
		public void clickUserItem(UserInfor userInfor);
	}
	/**
	 * Cached child views of one row, reused through the view tag; a recycled row may have shown
	 * either kind of item, so every bind sets the visibility of sanjiao, pName and ll again.
	 */
	class ViewHolderCh
	{

		ImageView sanjiao;
		ImageView imgIcon;
		TextView pName;
		TextView child_post;
		TextView cName;
		TextView cpost;
		LinearLayout ll;
	}
}
