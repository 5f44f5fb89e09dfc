/*
 * Shows the departments and contacts the caller has already chosen, so the user can remove entries
 * and confirm the rest. The caller passes id strings in the "depts" and "contacts" extras.
 * initDataUsers and initDataDept resolve them through dbSevice into UserInfor and Department rows,
 * and each list gets a newly built adapter. A row's delete button removes its id from the string
 * list and rebuilds that list, so the id lists are what drives both views. The confirm button
 * returns both lists as "dep" and "con" with RESULT_OK, while the back button finishes without
 * setting a result.
 */
package com.ixvivik.qihua.uimore;

import android.content.Intent;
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
import com.ixvivik.qihua.enty.Department;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.MyListView;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/*
选择设置
 */

public class Horizontalselectedcontact extends BaseActivity implements View.OnClickListener {
    RelativeLayout titleleft, titleright;
    TextView titlecontext,tvRight;
    private ArrayList<Department> deptments;
    private MyListView lv_department, lv_colleague;
    private ArrayList<UserInfor> userInfors;
    /**
     * For each shown contact row, the index of its id in chooseContactList; contacts the database
     * can't find are skipped, so row positions and list indexes can differ.
     */
    private ArrayList<Integer> userIdIndexes = new ArrayList<>();
    /**
     * Replaced with a new instance on each refresh by adapter() and adapterDepts().
     */
    public BaseAdapter listViewUsersAdapter, listViewDeptsAdapter;
    //选中的部门信息
    public ArrayList<String> choosedDepts = new ArrayList<>();
    /**
     * Contact ids as strings, edited in place by row deletes and returned on confirm.
     */
    public ArrayList<String> chooseContactList = new ArrayList<>();
    protected DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.horizontalselectedcontact);
        //初始化头像配置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.moren_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.moren_icon) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.moren_icon) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .build(); // 构建完成
        // A missing extra leaves the empty list from the field initializer, so neither list is
        // null here.
        Intent intent = this.getIntent();
        if (intent.getStringArrayListExtra("depts") != null) {
            choosedDepts = intent.getStringArrayListExtra("depts");
        }
        if (intent.getStringArrayListExtra("contacts") != null) {
            chooseContactList = intent.getStringArrayListExtra("contacts");
        }
        // initview must run first because both data methods attach adapters to list views found
        // there.
        initview();
        initDataUsers();
        initDataDept();
    }

    private void initview() {
        titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
        titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
        tvRight = (TextView) findViewById(R.id.tvRight);
        titleright.setVisibility(View.VISIBLE);
        titleleft.setOnClickListener(this);
        titlecontext = (TextView) findViewById(R.id.title_layout_title);
        titlecontext.setText("选择联系人");
        tvRight.setText("确定");
        tvRight.setTextSize(16);
        titleright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends the lists as they stand after any deletes made on this screen.
                intent.putStringArrayListExtra("dep", choosedDepts);
                intent.putStringArrayListExtra("con", chooseContactList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        lv_department = (MyListView) findViewById(R.id.lv_department);
        lv_colleague = (MyListView) findViewById(R.id.lv_colleague);
    }

    private void initDataDept() {
        deptments = new ArrayList<>();
        // A single id equal to the company id is shown as one entry named after the company, with
        // no database lookup.
        if (choosedDepts.size() == 1) {
            String value = choosedDepts.get(0);
            if(value.equals("" + QIhuaAPP.getContxtQihuajin(this).GetCompID())){
                Department dept = new Department();
                dept.DeptID = Integer.parseInt(value);
                dept.Deptname = QIhuaAPP.getContxtQihuajin(this).GetCompName();
                deptments.add(dept);
                adapterDepts();
                lv_department.setAdapter(listViewDeptsAdapter);
                return;
            }
        }
        // Every id adds exactly one entry, whatever the lookup returns, so row positions match
        // indexes in choosedDepts; ids must be decimal integers or parseInt throws
        // NumberFormatException.
        for (int i = 0; i < choosedDepts.size(); i++) {
                String value = choosedDepts.get(i);
                Department dept = dbSevice.getDeptByDeptId(Integer.parseInt(value));
                deptments.add(dept);
            }
        adapterDepts();
        lv_department.setAdapter(listViewDeptsAdapter);
    }

    private void initDataUsers() {
        // Rebuilt from scratch on each call, so deleting a contact resolves the remaining ids
        // again.
        userInfors = new ArrayList<>();
        userIdIndexes = new ArrayList<>();
        for (int i = 0; i < chooseContactList.size(); i++) {
                // A null lookup leaves that id out of the rows but keeps it in chooseContactList.
                UserInfor contact = dbSevice.getUserInfor(Integer.parseInt(chooseContactList.get(i)));
            if(contact != null){
                userInfors.add(contact);
                userIdIndexes.add(i);
            }
        }
        adapter();
        lv_colleague.setAdapter(listViewUsersAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_layout_leftRel:
                finish();
                break;
            default:
                break;
        }
    }

    private void adapter() {
        listViewUsersAdapter = new BaseAdapter() {
            // Rows read userInfors by position directly, so getItem and getItemId carry no data.
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return userInfors.size();
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                ViewHold viewHold = null;
                if (convertView == null) {
                    viewHold = new ViewHold();
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontalselectedcontact_item, parent, false);
                    viewHold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
                    viewHold.txtContent = (TextView) convertView.findViewById(R.id.txtContet);
                    viewHold.txtName = (TextView) convertView.findViewById(R.id.txtName);
                    viewHold.delete = (ImageView) convertView.findViewById(R.id.delete);
                    convertView.setTag(viewHold);
                } else {
                    viewHold = (ViewHold) convertView.getTag();
                }
                // The URL is the prefix QIhuaAPP.getSeverUrl returns for the icon path, followed
                // by the path itself; loading, empty and failed images come from options.
                imageLoader.displayImage(QIhuaAPP.getSeverUrl(userInfors.get(position).user_icon)
                                + userInfors.get(position).user_icon,
                        viewHold.imgIcon, options);
                viewHold.txtContent.setText(userInfors.get(position).Position);
                viewHold.txtName.setText(userInfors.get(position).Name);
                viewHold.delete.setVisibility(View.VISIBLE);
                // The listener is set on every bind, so a recycled row deletes the contact at its
                // current position.
                viewHold.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast to int selects remove(int index) rather than remove(Object);
                        // userIdIndexes turns the row into the list index, so ids ["5","9","12"]
                        // with 9 unknown give rows for 5 and 12 and indexes [0,2], and deleting
                        // row 1 removes "12".
                        chooseContactList.remove((int) userIdIndexes.get(position));
                        // Rebuilds rows, indexes and a new adapter from the shortened list; the
                        // notify call then goes to that new adapter.
                        initDataUsers();
                        listViewUsersAdapter.notifyDataSetChanged();
                    }
                });
                return convertView;
            }

        };

    }

    /*部门*/
    private void adapterDepts() {
        listViewDeptsAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return deptments.size();
            }

            @Override
            public Object getItem(int position) {
                return deptments.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View view, ViewGroup parent) {
                ViewHoldDept holder;
                if (view == null) {
                    holder = new ViewHoldDept();
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontalselectedcontact_itemdept, parent, false);
                    holder.imgIconDept = (RoundImageView) view.findViewById(R.id.imgHeadDept);
                    holder.txtNameDept = (TextView) view.findViewById(R.id.txtNameDept);
                    holder.deleteDept = (ImageView) view.findViewById(R.id.deleteDept);
                    view.setTag(holder);
                } else {
                    holder = (ViewHoldDept) view.getTag();
                }
                // Every department row uses the same drawable; only the name changes.
                holder.imgIconDept.setImageResource(R.drawable.department);
                holder.txtNameDept.setText("" + deptments.get(position).Deptname);
                holder.deleteDept.setVisibility(View.VISIBLE);
                holder.deleteDept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by row position, which matches the id index because initDataDept
                        // adds one row per id.
                        choosedDepts.remove(position);
                        initDataDept();
                        listViewDeptsAdapter.notifyDataSetChanged();

                    }
                });
                return view;

            }


        };


    }

    /**
     * Caches the views of a department row and is stored as that row's tag.
     */
    public class ViewHoldDept {
        public RoundImageView imgIconDept;
        public TextView txtNameDept;
        public ImageView deleteDept;
    }

    /**
     * Caches the views of a contact row and is stored as that row's tag.
     */
    public class ViewHold {
        public RoundImageView imgIcon;
        public TextView txtName;
        public TextView txtContent;
        public ImageView delete;
    }
}
