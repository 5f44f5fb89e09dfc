/*
 * Lets the user pick group members to mention. A background thread loads the members of the
 * ChatGroup passed in the intent from dbSevice. The list then shows a synthetic "全体成员" row at
 * position 0 followed by the members. Checkbox taps add or remove users in the static
 * chat_group_selected_users list; the adapter reads that list when binding rows, and
 * setSelectUserNum uses it for the count label and to enable the confirm button. Typing in the
 * search box swaps the adapter data for a filtered list, and clearing it restores the full list.
 * Confirming returns an "@name" string with result code 1000, and onDestroy empties the shared
 * selection.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;

/**
 * 选择要@的人
 */

public  class ChatChooseUserActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced as a whole by the loader thread and empty until it finishes, so a search typed
	 * before then matches nothing.
	 */
	private ArrayList<UserInfor> groupUsers=new ArrayList<>();
	private SelectAdapter adapter;
	public ClearEditText searchEdt;
	private ListView listView;
	private TextView choseNum;
	private RelativeLayout titleBack;
	private TextView title;
	/**
	 * Static, so the selection outlives this instance and can be read by other classes; it is
	 * emptied only in onDestroy. ArrayList.contains and remove compare entries with
	 * UserInfor.equals.
	 */
	public static ArrayList<UserInfor> chat_group_selected_users=new ArrayList<UserInfor>();//已经选择人员
	private TextView btnYes;
	private ChatGroup chatGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_choose_user);
		initView();
		initData();
	}

	private void initView() {
		titleBack = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		title = (TextView) findViewById(R.id.title_layout_title);
		searchEdt = (ClearEditText) findViewById(R.id.search_choose);
		listView = (ListView) findViewById(R.id.searchlistview);
		choseNum = (TextView) findViewById(R.id.choose_hlist);
		btnYes = (TextView) findViewById(R.id.choose_BtnYes);

		titleBack.setOnClickListener(this);
		btnYes.setOnClickListener(this);
		choseNum.setOnClickListener(this);
		
		adapter = new SelectAdapter();
		listView.setAdapter(adapter);
	}

	private void initData() {
		title.setText("选择联系人");
		// The loading dialog stays up until the loader thread posts back, so the list is not shown
		// half filled.
		showLoadingDialog("请稍等");
		chatGroup= (ChatGroup) getIntent().getSerializableExtra("chatGroup");
		// The member query runs off the main thread; only dismissing the dialog and updating the
		// adapter are posted back with runOnUiThread, because views may only be touched on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				groupUsers=dbSevice.GetChatGroupAllPerson(chatGroup.GroupID,""+chatGroup.UserAccount);
				ChatChooseUserActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						showAllMembers();
					}
				});
			}
		}).start();
		
		// Attached after the loader thread has started, so text entered early filters whatever
		// groupUsers holds at that moment.
		searchEdt.addTextChangedListener(watcher);
		
	}

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A non-empty query shows only the matches, without the 全体成员 row; an empty box brings
			// back the full list with that row.
			String content = searchEdt.getText().toString();
			if(!TextUtils.isEmpty(content)){
				search(content);
			}else{
				showAllMembers();
			}
		}
	};

	/**
	 * Case-sensitive substring test. A null or empty field never matches, so members with missing
	 * phone numbers are not counted as hits and no null is dereferenced.
	 */
	private boolean isLike(String search,String str2){
		return !TextUtils.isEmpty(str2) && str2.contains(search);
	}
	
	private void search(String content){
		ArrayList<UserInfor> userList = new ArrayList<UserInfor>();
		if(!TextUtils.isEmpty(content)){
			for(UserInfor userInfor:groupUsers){
				String name = userInfor.Name;
				String InitSpell = userInfor.InitSpell;
				String Mobile = userInfor.Mobile;
				String Position = userInfor.Position;
				String PhoneExt = userInfor.PhoneExt;
				String Phone1 = userInfor.Phone1;
				String Phone2 = userInfor.Phone2;
				// A member matches if the query appears in any of seven fields, and matches keep
				// their original order. For example, "138" matches anyone whose Mobile, Phone1 or
				// Phone2 contains it.
				if(isLike(content,name) || isLike(content,InitSpell) || isLike(content,Mobile) || isLike(content,Position) || isLike(content,PhoneExt)
						 || isLike(content,Phone1)|| isLike(content,Phone2)){
					userList.add(userInfor);
				}
			}
			adapter.setData(userList);
		}
	}
	

	/**
	 * Caches the row's child views on the row itself, so recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHold {
		public RoundImageView imgIcon;
		public TextView txtContent;
		public TextView txtName;
		public CheckBox checkBox;
		public RoundImageView imgHead;
		public TextView txtpost;
		public TextView txtAll;
		public RelativeLayout layoutTxt;
		public RelativeLayout rootRel;
		public RelativeLayout topRel, bottomRel;
		public RoundImageView img01, img02, img03, img04;// 最多放4个头像，图片可换
		public LinearLayout imageLinear;// 容器包含4张图片
		public LinearLayout topLinear;// 多张图片适配需求
	}

	public class SelectAdapter extends BaseAdapter {
		private ArrayList<UserInfor> userList = new ArrayList<UserInfor>();

		/**
		 * Copies the caller's items into the adapter's own list, so later changes to the caller's
		 * list do not reach the rows until setData is called again.
		 */
		public void setData(ArrayList<UserInfor> userList) {
			this.userList.clear();
			this.userList.addAll(userList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return userList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Rows are recycled: a view is inflated only when none is handed in, and otherwise the
			// cached holder is reused. Because of this, both branches below reset every visibility
			// they depend on.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.qihua_chat_select_user_item, null, false);

				hold.imgIcon = (RoundImageView) convertView.findViewById(R.id.imgHead);
				hold.txtContent = (TextView) convertView
						.findViewById(R.id.txtContet);
				hold.txtName = (TextView) convertView.findViewById(R.id.txtName);
				hold.txtpost = (TextView) convertView.findViewById(R.id.txtpost);
				hold.txtAll = (TextView) convertView.findViewById(R.id.all);
				hold.layoutTxt = (RelativeLayout) convertView.findViewById(R.id.layoutTxt);
				hold.checkBox = (CheckBox) convertView.findViewById(R.id.Check1);
				hold.imgHead=(RoundImageView) convertView.findViewById(R.id.imgHead);

				hold.topLinear = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_topLinear);
				hold.imageLinear = (LinearLayout) convertView.findViewById(R.id.qihua_person_team_headLayout);
				hold.topRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_topRel_1);
				hold.bottomRel = (RelativeLayout) convertView.findViewById(R.id.qihua_person_team_bottomRel_1);
				hold.img01 = (RoundImageView) convertView.findViewById(R.id.qihua_person_team_imgHead01);
				hold.img02 = (RoundImageView) convertView.findViewById(R.id.qihua_person_team_imgHead02);
				hold.img03 = (RoundImageView) convertView.findViewById(R.id.qihua_person_team_imgHead03);
				hold.img04 = (RoundImageView) convertView.findViewById(R.id.qihua_person_team_imgHead04);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			final UserInfor user = userList.get(position);
			// The select-all row is recognised by being first and named 全体成员. Search results have
			// no synthetic row, so their first row takes the member branch.
			if(position==0 && user.Name.equals("全体成员")){
				configGroupItem(user, hold);
			}else{
				// The avatar URL is the server prefix from QIhuaAPP.getSeverUrl followed by the
				// stored icon path, and moren_icon is the fallback image.
				ImageLoaderUtils
						.getinstance(QIhuaAPP.getInstance())
						.getRoundedCornerBitmap(hold.imgIcon,
								QIhuaAPP.getSeverUrl(user.user_icon) + user.user_icon,R.drawable.moren_icon);
				hold.imageLinear.setVisibility(View.GONE);
				hold.img01.setVisibility(View.GONE);
				hold.img02.setVisibility(View.GONE);
				hold.img03.setVisibility(View.GONE);
				hold.img04.setVisibility(View.GONE);

				hold.txtAll.setVisibility(View.GONE);
				hold.layoutTxt.setVisibility(View.VISIBLE);
				hold.txtContent.setText(user.Position);
				hold.txtContent.setText(dbSevice.getUserDeptStrDisplay(user.UserID));
				hold.txtName.setText(user.Name);
				hold.checkBox.setTag(position);
				hold.txtpost.setText(user.Position);
				// The checked state is recomputed from the shared selection on every bind, not
				// kept in the row, so a recycled row shows the state of the user it now displays.
				if(chat_group_selected_users.contains(user)){
					hold.checkBox.setChecked(true);
				}else{
					hold.checkBox.setChecked(false);
				}
			}

			// A new listener is set on every bind so that it captures this row's position and
			// user, replacing the one left from the row the view last showed.
			hold.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    CheckBox box=(CheckBox)v;
					if(position==0 && user.Name.equals("全体成员")){
						if(box.isChecked()){
							// Checking select-all replaces the selection with every member of
							// groupUsers; unchecking it empties the selection, including members
							// picked one by one.
							chat_group_selected_users.clear();
							for(UserInfor userInfor:groupUsers){
								chat_group_selected_users.add(userInfor);
							}
						}else{
							chat_group_selected_users.clear();
						}
					}else{
						//根据复选框是否选中来更新已选人员列表
						if(box.isChecked()){
							// The guard keeps a user from being added twice; remove drops one
							// equal entry.
							if(!chat_group_selected_users.contains(user)){
								chat_group_selected_users.add(user);
							}
						}else {
							chat_group_selected_users.remove(user);
						}
					}
					//更新已经选择人数的数量
					setSelectUserNum();
				}
			});

			return convertView;
		}

		/**
		 * Binds the select-all row: its checkbox from the selection count and up to four group
		 * avatars from chatGroup.images. For example, with 3 images, img01 to img03 load images 0
		 * to 2, topLinear is shown, and img04 and the topRel/bottomRel pair are hidden.
		 */
		public void configGroupItem(final UserInfor user, ViewHold hold) {
			//如果当前列表选中人员的数量和组成员数量相同，那么全选按钮要选中
			if(chat_group_selected_users.size()==groupUsers.size()){
				hold.checkBox.setChecked(true);
			}else{
				hold.checkBox.setChecked(false);
			}

			hold.txtAll.setVisibility(View.VISIBLE);
			hold.layoutTxt.setVisibility(View.GONE);
			if (chatGroup.images != null) {
				hold.imageLinear.setVisibility(View.VISIBLE);
				// 将图片的url，进行匹配 看是否需要显示
				if (chatGroup.images.size() >= 1) {
					MLog.i("tag", "group url:" + QIhuaAPP.getSeverUrl(chatGroup.images.get(0)) + chatGroup.images.get(0));
					ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getRoundedCornerBitmap(
									hold.img01,
									QIhuaAPP.getSeverUrl(chatGroup.images
											.get(0))
											+ chatGroup.images.get(0),R.drawable.moren_icon);
				}
				if (chatGroup.images.size() >= 2) {
					ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getRoundedCornerBitmap(
									hold.img02,
									QIhuaAPP.getSeverUrl(chatGroup.images
											.get(1))
											+ chatGroup.images.get(1),R.drawable.moren_icon);

				}
				// 四张布局规则是：第一排固定为2张，后面根据情况适配一张或者两张，没有的话全是两张图片
				if (chatGroup.images.size() >= 4) {
					hold.topLinear.setVisibility(View.VISIBLE);
					hold.img04.setVisibility(View.VISIBLE);
					hold.img03.setVisibility(View.VISIBLE);
					hold.img02.setVisibility(View.VISIBLE);
					hold.img01.setVisibility(View.VISIBLE);
					hold.topRel.setVisibility(View.GONE);
					hold.bottomRel.setVisibility(View.GONE);
					ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getRoundedCornerBitmap(
									hold.img03,
									QIhuaAPP.getSeverUrl(chatGroup.images
											.get(2))
											+ chatGroup.images.get(2),R.drawable.moren_icon);
					ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getRoundedCornerBitmap(
									hold.img04,
									QIhuaAPP.getSeverUrl(chatGroup.images
											.get(3))
											+ chatGroup.images.get(3),R.drawable.moren_icon);
				} else if (chatGroup.images.size() == 3) {
					hold.topLinear.setVisibility(View.VISIBLE);
					hold.topRel.setVisibility(View.GONE);
					hold.bottomRel.setVisibility(View.GONE);
					hold.img04.setVisibility(View.GONE);
					hold.img03.setVisibility(View.VISIBLE);
					hold.img02.setVisibility(View.VISIBLE);
					hold.img01.setVisibility(View.VISIBLE);
					ImageLoaderUtils
							.getinstance(QIhuaAPP.getInstance())
							.getRoundedCornerBitmap(
									hold.img03,
									QIhuaAPP.getSeverUrl(chatGroup.images
											.get(2))
											+ chatGroup.images.get(2),R.drawable.moren_icon);
				} else if (chatGroup.images.size() == 2) {
					// With one or two images the topRel/bottomRel arrangement is used instead of
					// topLinear; those images were already loaded by the checks above.
					hold.topLinear.setVisibility(View.GONE);
					hold.topRel.setVisibility(View.VISIBLE);
					hold.bottomRel.setVisibility(View.VISIBLE);
					hold.img01.setVisibility(View.VISIBLE);
					hold.img02.setVisibility(View.VISIBLE);
				} else if (chatGroup.images.size() == 1) {
					hold.topLinear.setVisibility(View.GONE);
					hold.img02.setVisibility(View.GONE);
					hold.img01.setVisibility(View.VISIBLE);
					hold.topRel.setVisibility(View.VISIBLE);
					hold.bottomRel.setVisibility(View.VISIBLE);
				} else {
					// 不需要显示头像
					hold.img02.setVisibility(View.GONE);
					hold.img01.setVisibility(View.GONE);
					hold.topRel.setVisibility(View.GONE);
					hold.bottomRel.setVisibility(View.GONE);
					hold.topLinear.setVisibility(View.GONE);
				}

			} else {
				hold.imageLinear.setVisibility(View.GONE);
				hold.img01.setVisibility(View.GONE);
				hold.img02.setVisibility(View.GONE);
				hold.img03.setVisibility(View.GONE);
				hold.img04.setVisibility(View.GONE);
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.choose_BtnYes:
			bottomBtnClick();
			break;
			
		case R.id.choose_hlist:

			// The management screen opens only when something is selected; its return is handled
			// in onActivityResult.
			if(chat_group_selected_users.size()>0){
				Intent intentSetd = new Intent(this,ChatAtUserManagerActivity.class);
				startActivityForResult(intentSetd,1000);
			}
			break;

		default:
			break;
		}

	}
	
	private void bottomBtnClick(){
		Intent intent = new Intent();
		String str="";
		int total = groupUsers.size();
		int len=chat_group_selected_users.size();
		// The total != 0 test keeps an empty group from counting as everyone selected.
		if(total !=0 && total==len){
			str ="全体成员 ";
		}else{
			for (UserInfor user:chat_group_selected_users) {
				str =str + " @"+user.Name + " ";
			}
			str=str.substring(2,str.length());//截取字符
		}
		intent.putExtra("selectedUser",str);
		// The caller receives result code 1000 with the extra "selectedUser".
		this.setResult(1000,intent);
		finish();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Refreshes the label, the checkboxes and the button after any returning activity,
		// whatever its request or result code, because the shared selection may have changed while
		// this screen was away.
		setSelectUserNum();	
	}
	
	//设置已选人员数量
	private void setSelectUserNum(){
		// With one user selected the label shows that user's name; with several it shows the count
		// (3 gives "3个同事"); with none it is cleared. notifyDataSetChanged rebinds the rows so
		// every checkbox, select-all included, follows the list.
		int len=chat_group_selected_users.size();
		String num="";
		if(len==1){
			UserInfor m=chat_group_selected_users.get(0);
			if(m!=null){
				num=m.Name;
			}
		}else if(len>1){
			num=len+"个同事";
		}
		choseNum.setText(num);
		adapter.notifyDataSetChanged();
		btnYes.setEnabled(len>0?true:false);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing here means the next opening of this screen starts with no one selected.
		chat_group_selected_users.clear();
	}


	
	// Row 0 is a made-up "全体成员" entry with only Name set; groupUsers itself never holds it, so
	// member counts compare against groupUsers, not the adapter list.
	private void showAllMembers() {
		ArrayList<UserInfor>  users=new ArrayList<UserInfor>();
		UserInfor userInfo = new UserInfor();
		userInfo.Name = "全体成员";
		users.add(userInfo);
		users.addAll(groupUsers);
		adapter.setData(users);
	}
}
