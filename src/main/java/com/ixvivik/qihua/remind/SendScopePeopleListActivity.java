/*
 * Lists the people a reminder was sent to, taken from the UserInfor list passed in the "data"
 * extra, such as the worksArray sent by the reminder log screen. Each row is drawn in one of two
 * styles chosen by isInCompany: a colour placeholder with the first phone number, or a server icon
 * with department and position. The title's left button finishes the screen.
 */
package com.ixvivik.qihua.remind;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

public class SendScopePeopleListActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout titleleft;
	private TextView titlecontext;
	private ListView people_list;
	private SendScopePeopleListAdapter adapter;
	/**
	 * Starts empty so the list shows no rows when the extra is missing.
	 */
	private ArrayList<UserInfor> list=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_scope_people_list);
		initView();
		initData();
	}

	/**
	 * The adapter reads this outer field on each call, so replacing it here is seen by later
	 * getCount and getView calls.
	 */
	private void initData() {
		if(getIntent().getSerializableExtra("data")!= null){
			list= (ArrayList<UserInfor>) getIntent().getSerializableExtra("data");
		}
		
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("发送范围");

		people_list = (ListView) findViewById(R.id.people_list);
		adapter = new SendScopePeopleListAdapter();
		people_list.setAdapter(adapter);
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

	public class ViewHold {
		public RoundImageView imgIcon;
		public TextView txtName;
		public TextView txtDepartment;
		public TextView txtpost;
	}

	class SendScopePeopleListAdapter extends BaseAdapter {

		/**
		 * Placeholder heads cycle by position % 6, so row 7 gets index 1, color_green.
		 */
		int headImgs[] = { R.drawable.color_blue, R.drawable.color_green,
				R.drawable.color_light_blue, R.drawable.color_orange,
				R.drawable.color_yellow, R.drawable.color_pink };

		@Override
		public int getCount() {
			return (list == null ) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold hold;
			if (null == convertView) {
				hold = new ViewHold();
				LayoutInflater vi = LayoutInflater.from(parent.getContext());
				convertView = vi.inflate(R.layout.send_scope_people_list_item,
						null, false);

				hold.imgIcon = (RoundImageView) convertView
						.findViewById(R.id.imgHead);
				hold.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				hold.txtDepartment = (TextView) convertView
						.findViewById(R.id.txtDepartment);
				hold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			
			UserInfor userInfor = list.get(position);
			// Only isInCompany == 1 takes the personal style; every other value takes the group
			// style.
			if (userInfor.isInCompany == 1) {
				setPersonalItem(userInfor, hold, convertView, position);
			} else {
				setGroupItem(userInfor, hold, convertView, position);
			}
			return convertView;
		}

		private void setPersonalItem(UserInfor userInfor, ViewHold hold,
				View convertView, int position) {

			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance())
					.getRoundedCornerBitmap(hold.imgIcon, "",
							headImgs[position % 6]);
			String phone = userInfor.Phone1;
			// Phone1 can hold several comma-separated numbers and only the first is shown, so
			// "a,b" shows "a".
			hold.txtDepartment.setText("" + phone.split(",")[0]);
			hold.txtName.setText(userInfor.Name);
			// Rows are recycled, so each style must set txtpost visibility itself rather than rely
			// on the inflated default.
			hold.txtpost.setVisibility(View.GONE);
		}

		private void setGroupItem(UserInfor userInfor, ViewHold hold,
				View convertView, int position) {
			// The icon URL is the getSeverUrl result for user_icon followed by user_icon itself,
			// passed with moren_icon as the drawable.
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance())
					.getRoundedCornerBitmap(hold.imgIcon,
							QIhuaAPP.getSeverUrl(userInfor.user_icon)
									+ userInfor.user_icon,
							R.drawable.moren_icon);
			// Department text is looked up in dbSevice by UserID for each bound row.
			hold.txtDepartment.setText(dbSevice.getUserDeptStrDisplay(userInfor.UserID));
			hold.txtName.setText(userInfor.Name);
			hold.txtpost.setVisibility(View.VISIBLE);
			hold.txtpost.setText(userInfor.Position);
		}
	}
}
