/*
 * List adapter that shows a department tree as a flat list, expanding and collapsing departments
 * in place. The data list holds Department and UserInfor objects in display order. Row 0 is drawn
 * as a department header that cannot be clicked, and other rows are indented by their NODE depth.
 * Tapping a department inserts its users and then its child departments right below it, or removes
 * them along with every expanded descendant. Tapping a user passes it to the registered
 * UserItemClickListener.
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
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

import java.util.ArrayList;

public class ChooseUserAdapter extends BaseAdapter {
    class ViewHolderCh {
        TextView pName, cName;
        TextView cpost;
        LinearLayout ll;
        ImageView imgIcon, sanjiao;
        TextView child_post;
    }


    private Context context;
    /**
     * Mixed Department and UserInfor rows in display order; expanding and collapsing edit this
     * list in place.
     */
    private ArrayList<Object> adapterData = new ArrayList<Object>();//用于显示的数据
    private UserItemClickListener userItemClickListener;

    private DBSevice dbSevice;


    public ChooseUserAdapter(Context context, DBSevice dbSevice) {
        this.context = context;
        this.dbSevice = dbSevice;
    }

    /**
     * Appends to the current rows without clearing them; the first item must be a Department,
     * because getView draws row 0 as a header.
     */
    public void setAllDataSource(ArrayList<Department> allDataSource) {
        adapterData.addAll(allDataSource);
    }

    public void setUserItemClickListener(UserItemClickListener userItemClickListener) {
        this.userItemClickListener = userItemClickListener;
    }

    @Override
    public int getCount() {
        return adapterData.size();
    }

    @Override
    public Object getItem(int position) {
        return adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolderCh holder;
        if (convertView == null) {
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
        } else {
            holder = (ViewHolderCh) convertView.getTag();
        }
        Object obj = adapterData.get(position);
        // Row 0 is a fixed header; its click listener is removed and clicks disabled because a
        // recycled view may still carry them from another row.
        if (position == 0) {
            convertView.setPadding(15, 0, 0, 0);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            holder.sanjiao.setVisibility(View.GONE);
            holder.pName.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            holder.pName.setText(((Department) obj).Deptname);
        } else {
            if (obj instanceof Department) {
                configeDeptItem(holder, (Department) obj);
                // Indent grows with depth: 20 px per level for departments and 30 for users, plus
                // 15, so a user with NODE 2 gets 75.
                convertView.setPadding((((Department) obj).NODE * 20) + 15, 0, 0, 0);

            } else if (obj instanceof UserInfor) {
                configeUserItem(holder, (UserInfor) obj);
                convertView.setPadding((((UserInfor) obj).NODE * 30) + 15, 0, 0, 0);
            }

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The row is looked up again when clicked, using the position this view was
                    // last bound to.
                    Object obj = adapterData.get(position);
                    if (obj instanceof Department) {
                        Department dept = (Department) obj;
                        if (!dept.isexpd) {
                            insertChild(dept, position);
                        } else {
                            removeChild(dept, position);
                        }
                    } else if (obj instanceof UserInfor) {
                        if (userItemClickListener != null) {
                            userItemClickListener.clickUserItem((UserInfor) obj);
                        }
                    }
                }
            });
        }
        return convertView;
    }


    private void configeDeptItem(ViewHolderCh holder, Department dept) {
        holder.sanjiao.setVisibility(View.VISIBLE);
        holder.pName.setVisibility(View.VISIBLE);
        holder.ll.setVisibility(View.GONE);
        holder.pName.setText(dept.Deptname);
        if (dept.isexpd) {
            holder.sanjiao.setImageResource(R.drawable.tree_ex);
        } else {
            holder.sanjiao.setImageResource(R.drawable.tree_ec);
        }
    }

    private void configeUserItem(ViewHolderCh holder, UserInfor user) {
        holder.sanjiao.setVisibility(View.GONE);
        holder.pName.setVisibility(View.GONE);
        holder.ll.setVisibility(View.VISIBLE);
        holder.cName.setText(user.Name);
        holder.cpost.setText(user.Position);
        // The user's department text comes from a database call on every bind.
        holder.child_post.setText(dbSevice.getUserDeptStrAll(user.UserID));

        ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(holder.imgIcon,
                QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon, R.drawable.moren_icon);
    }


    //插入子列表
    private void insertChild(Department dept, int position) {
        // Flips to expanded; this is only reached for departments that are collapsed.
        dept.isexpd = !dept.isexpd;
        int index = position + 1;
        // Users go in first, then child departments, directly below the tapped row and in list
        // order; a department at row 3 with two users and one child puts them at rows 4, 5 and 6.
        if (dept.users != null && dept.users.size() > 0) {
            for (UserInfor user : dept.users) {
                // Users get a depth one below their department; child departments keep whatever
                // NODE they already carry.
                user.NODE = dept.NODE + 1;
                adapterData.add(index, user);
                index++;
            }
        }

        if (dept.childDepts != null && dept.childDepts.size() > 0) {
            for (Department d : dept.childDepts) {
                // Child departments always enter collapsed, so nothing sits below them yet.
                d.isexpd = false;
                adapterData.add(index, d);
                index++;
            }
        }
        notifyDataSetChanged();
    }

    //删除子列表
    private void removeChild(Department dept, int position) {
        dept.isexpd = !dept.isexpd;
        remove(dept);
        notifyDataSetChanged();
    }

    /**
     * Removes the department's users and child departments, marking each child collapsed and
     * recursing into it so expanded grandchildren go too; List.remove drops the first equal
     * element and ignores absent ones.
     */
    private void remove(Department dept) {
        if (dept.users != null) {
            for (UserInfor user : dept.users) {
                adapterData.remove(user);
            }
        }
        if (dept.childDepts != null) {
            for (Department d : dept.childDepts) {
                d.isexpd = false;
                adapterData.remove(d);
                remove(d);
            }
        }
    }

    public interface UserItemClickListener {

        void clickUserItem(UserInfor userInfor);
    }
}
