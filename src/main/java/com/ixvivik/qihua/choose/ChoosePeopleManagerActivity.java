/*
 * Shows a non-refreshable list of people passed in through intent extras, grouped under section
 * headers. initData first reads the already-chosen and temporarily-disabled id lists into fields,
 * because the builder methods read those fields. A background thread then builds the organisation,
 * team-contact and contact sections and joins them in the order organisation, contacts, team. It
 * posts the result into the shared list on the UI thread, where the adapter renders it. Within
 * each section, entries that are already chosen come first with isChoosed false, and the rest
 * follow with isChoosed true.
 */
package com.ixvivik.qihua.choose;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.adapter.ChoosePeopleManagerAdapter;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class ChoosePeopleManagerActivity extends BaseActivity implements View.OnClickListener{
	
	private RelativeLayout titleleft;
	private TextView  titlecontext;
	private ArrayList<String> alreadyChosenUser;
	private ArrayList<String> alreadyChosenContact;
	private ArrayList<String> tempDisableUserIds;
	private TextView tvRight;
	
	private DragListView listview_all;
	private ChoosePeopleManagerAdapter adapter;
	
	/**
	 * Shared with the adapter and only changed inside runOnUiThread, so the adapter never sees a
	 * half-filled list.
	 */
	public ArrayList<UserInfor> list = new ArrayList<UserInfor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_people_manager);
		initView();
		initData();
	}

	private void initView(){
		titleleft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titleleft.setOnClickListener(this);
		titlecontext= (TextView)findViewById(R.id.title_layout_title);
		titlecontext.setText("选择联系人");
		
		listview_all = (DragListView)findViewById(R.id.lv_all);
		// Pull-to-refresh and load-more are both off because the content comes entirely from the
		// launching intent.
		listview_all.setRefreshableAndLoadMoreable(false, false);
		adapter = new ChoosePeopleManagerAdapter(this, list);
		listview_all.setAdapter(adapter);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel: // 返回箭头
			finish();
			break;
		}
	}

	
	private void initData(){
		// Any of these may be null when the extra is absent; every builder checks for null before
		// calling contains.
		alreadyChosenUser = this.getIntent().getStringArrayListExtra("chosen_users");
		alreadyChosenContact = this.getIntent().getStringArrayListExtra("chosen_contact");
		tempDisableUserIds = this.getIntent().getStringArrayListExtra("temp_disable_users");
		showLoadingDialog();
		// The database lookups run off the UI thread; the loading dialog stays up until the
		// results are posted back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				String[] users = getIntent().getStringArrayExtra("organizeUsers");
				String[] contacts = getIntent().getStringArrayExtra("contacts");
				String[] teamContacts = getIntent().getStringArrayExtra("teamContacts");
				
				final ArrayList<UserInfor> organizeList = buildOrganizeList(users);
				final ArrayList<UserInfor> teamList = buildTeamContactList(teamContacts);
				// The team list is built first because buildContactList needs it to drop contacts
				// who are already in a team.
				final ArrayList<UserInfor> contactList = buildContactList(contacts, teamList);
				
				final ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
				tempList.addAll(organizeList);
				tempList.addAll(contactList);
				tempList.addAll(teamList);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						list.clear();
						list.addAll(tempList);
						adapter.notifyDataSetChanged();
						dismissDialog();
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Returns an empty list when users is null or empty; otherwise it returns a "组织" header, then
	 * the chosen or disabled users, then the others. Accounts with no database record are dropped.
	 * Example: users [a,b,c] with b already chosen under node type 0 gives [header, b(false),
	 * a(true), c(true)].
	 */
	private ArrayList<UserInfor> buildOrganizeList(String[] users){
		ArrayList<UserInfor> teamList = new ArrayList<UserInfor>();
		ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
		if(users != null && users.length > 0){
			UserInfor user = new UserInfor();
			user.IsSection = true;
			user.Name="组织";
			teamList.add(user);
			for (String account : users) {
				UserInfor m = dbSevice.getUserInfor(account,
						false);
				if(m != null){
					m.tag = 1;
					m.isChoosed = true;
					// && binds tighter than ||, so this reads (already chosen AND node type 0) OR
					// temporarily disabled. A disabled id is moved first whatever the node type.
					if(alreadyChosenUser != null && alreadyChosenUser.contains("" + m.UserID) && (ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() == 0)
	        				|| (tempDisableUserIds != null && tempDisableUserIds.contains("" + m.UserID))){
						m.isChoosed = false;
						teamList.add(m);
					} else {
						tempList.add(m);
					}
				}
			}
			teamList.addAll(tempList);
		}
		return teamList;
		
	}
	
	private ArrayList<UserInfor> buildTeamContactList(String[] teamContacts){
		ArrayList<UserInfor> teamContact = new ArrayList<UserInfor>();
		ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
		if(teamContacts != null && teamContacts.length > 0){
			UserInfor user = new UserInfor();
			user.IsSection = true;
			user.Name="常用组";
			teamContact.add(user);
			int len = teamContacts.length;
			for (int i = 0; i < len; i++) {
				// Each entry must have the form name-team-account; an entry without "-team-"
				// yields a one-element split, and index 1 then throws.
				String name = teamContacts[i].split("-team-")[0];
				String account = teamContacts[i].split("-team-")[1];
				UserInfor userInfor = new UserInfor();
				userInfor.Name = name;
				userInfor.Account = account;
				userInfor.tag = 3;
				userInfor.isChoosed = true;
				
				if(alreadyChosenContact != null && alreadyChosenContact.contains(account) && (ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() == 0)){
	        		userInfor.isChoosed = false;
	        		teamContact.add(userInfor);
	        	} else {
	        		tempList.add(userInfor);
	        	}
			}
			teamContact.addAll(tempList);
		}
		return teamContact;
	}
	
	/**
	 * The "个人" header is inserted at index 0 only after filtering, and only if at least one
	 * contact survives, so this section never appears empty. The other two builders add their
	 * header whenever the input array is non-empty.
	 */
	private ArrayList<UserInfor> buildContactList(String[] contacts, ArrayList<UserInfor> teamList){
		ArrayList<UserInfor> contactList = new ArrayList<UserInfor>();
		ArrayList<UserInfor> tempList = new ArrayList<UserInfor>();
		//联系人
		if(contacts != null && contacts.length > 0){
			for (String account : contacts) {
				if(isContactInTeam(account, teamList)){//常用组中的人不能出现在联系人中
					continue;
				}
				// Contacts with no local record are skipped.
				UserInfor userInfor = dbSevice.getLocalContactFromQihua_LocalCall(account);
				if (userInfor != null) {
					userInfor.tag = 2;
					userInfor.isChoosed = true;
					if(alreadyChosenContact != null && alreadyChosenContact.contains(account)
							&& (ChooseHelper.getOnChooseListener().getAlreadyChosenNodeType() == 0)){
						userInfor.isChoosed = false;
						contactList.add(userInfor);
					} else {
						tempList.add(userInfor);
					}
				}
			}
			contactList.addAll(tempList);
		}
		//如果联系人不为空的情况，则加上组标题：个人
		if(contactList.size() > 0){
			UserInfor user = new UserInfor();
			user.IsSection = true;
			user.Name="个人";
			contactList.add(0, user);
		}
		return contactList;
	}
	
	/**
	 * Matches by exact account string; account must be non-null because equals is called on it.
	 */
	private boolean isContactInTeam(String account, ArrayList<UserInfor> teamList){
		if(teamList != null){
			for(UserInfor userInfor : teamList){
				if(account.equals(userInfor.Account)){
					return true;
				}
			}
		}
		return false;
	}
}
