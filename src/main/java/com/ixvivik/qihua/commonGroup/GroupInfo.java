/*
 * Shows one common contact group, received as a serialized ComGroup extra, with its name, a member
 * grid and buttons that start a notice, a meeting notice, a phone meeting or an SMS to the
 * members. Member details come from dbSevice lookups by account, and visibility and permission
 * checks go through mQihuaJni. Renaming, removing members and deleting the group each call
 * mQihuaJni and, when the call returns nonzero, show a loading dialog that HanderRecvMsg dismisses
 * once the reply arrives. comGroup is the shared state: the adapter reads it for every cell, and
 * delMember edits it in place before the server replies.
 */
package com.ixvivik.qihua.commonGroup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.ComGroup_Choose;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.meetingManager.activities.AddMeetingNoticeActivity;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.tools.UIAlertViewEdit;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;
import com.ixvivik.qihua.ui.UserInforAcitvity;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.view.MyGridView;

import java.util.ArrayList;

public class GroupInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * Created in initData and refreshed in onResume, restoreMembers and HanderRecvMsg; onResume
	 * relies on onCreate having already run initData.
	 */
	private GroupInfoAdapter adapter;
	private TextView more_person;
	private RelativeLayout more_person_layout;
	private RelativeLayout groupInfo_back;
	private RelativeLayout groupInfo_edit;
	private MyGridView groupinfo_gridView;
	private TextView groupInfo_groupName;
	private Button del_Group;
	/**
	 * Replaced by a fresh database copy after server replies and after a failed member update, so
	 * any reference to the previous object goes stale.
	 */
	private ComGroup comGroup;
	
	private RelativeLayout update_groupName;
	private TextView updateBtn_groupName;
	private ImageView com_group_notice;//发通知
	private ImageView com_group_conf_notice;//发会议通知
	private ImageView com_group_phone_meeting;//电话会议
	private ImageView com_group_sms;//短信

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupinfo_layout);
		// Without the extra, comGroup stays null and initData skips the name labels and the
		// member-count link.
		if (getIntent().getSerializableExtra("ComGroup")!=null) {
			comGroup=(ComGroup) getIntent().getSerializableExtra("ComGroup");
		}
		// initView must run first so the views exist before initData fills them.
		initView();
		initData();
	}

	private void initView() {
		groupInfo_back = (RelativeLayout) findViewById(R.id.groupInfo_back);
		groupInfo_back.setOnClickListener(this);
		groupInfo_groupName = (TextView) findViewById(R.id.groupInfo_group_name);
		groupInfo_edit = (RelativeLayout) findViewById(R.id.groupInfo_edit);
		groupInfo_edit.setOnClickListener(this);
		
		com_group_notice = (ImageView) findViewById(R.id.com_group_notice);
		com_group_conf_notice = (ImageView) findViewById(R.id.com_group_conf_notice);
		com_group_phone_meeting = (ImageView) findViewById(R.id.com_group_phone_meeting);
		com_group_sms = (ImageView) findViewById(R.id.com_group_sms);
		com_group_notice.setOnClickListener(this);
		com_group_conf_notice.setOnClickListener(this);
		com_group_phone_meeting.setOnClickListener(this);
		com_group_sms.setOnClickListener(this);
		
		groupinfo_gridView = (MyGridView) findViewById(R.id.gridView_group_member);
		more_person =(TextView) findViewById(R.id.more_person);
		del_Group = (Button) findViewById(R.id.del_Group);
		del_Group.setOnClickListener(this);
		more_person_layout = (RelativeLayout) findViewById(R.id.more_person_layout);
		more_person_layout.setOnClickListener(this);
		update_groupName = (RelativeLayout) findViewById(R.id.update_groupName);
		update_groupName.setOnClickListener(this);
		updateBtn_groupName = (TextView) findViewById(R.id.updateBtn_groupName);
		
		// Each of these three buttons is hidden when either native check for its service number
		// returns 0; the SMS button has no such check and stays visible.
		if (mQihuaJni.SupportService(3)==0||mQihuaJni.AuthServiceCreate(3)==0) {
			com_group_notice.setVisibility(View.GONE);
		} 
		if (mQihuaJni.SupportService(13)==0||mQihuaJni.AuthServiceCreate(13)==0) {
			com_group_conf_notice.setVisibility(View.GONE);
		} 
		if (mQihuaJni.SupportService(5)==0||mQihuaJni.AuthServiceCreate(5)==0) {
			com_group_phone_meeting.setVisibility(View.GONE);
		} 
	}

	private void initData() {
		adapter = new GroupInfoAdapter(GroupInfo.this);
		groupinfo_gridView.setAdapter(adapter);
		
		// 设置显示名字
		if (comGroup != null) {
			groupInfo_groupName.setText(comGroup.Groupname);
			updateBtn_groupName.setText(comGroup.Groupname);
		}
		
		setShowAllMember();
	}
	/*
	 * 组员超过10显示全部组成员
	 */
	private void setShowAllMember() {
		// The grid shows at most ten members, so 11 or more show the link with the count, e.g. 15
		// members give the label ending in ( 15 ); 10 or fewer hide it. Called again after each
		// reload of comGroup so the link follows the current size.
		if (comGroup != null) {
			if (comGroup.GroupMembers.size() > 10) {
				more_person_layout.setVisibility(View.VISIBLE);
				more_person.setText("全部组成员  ( "+comGroup.GroupMembers.size()+" )");
			}else{
				more_person_layout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the grid when the user comes back, for example from the member chooser; it
		// redraws comGroup as it stands and does not reload it from the database.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.groupInfo_back:
			finish();
			break;
		case R.id.more_person_layout:// 跳转
			ArrayList<UserInfor> userInfors = new ArrayList<>();
			for(CommonContact membre:comGroup.GroupMembers){
				if(membre.isInCompany==0){
					UserInfor model = dbSevice.getUserInfor(membre.Account);
					if (userInfors != null) {
						userInfors.add(model);
					}
				}
			}
			// The whole serialized group is passed under the lowercase key "comGroup".
			Intent intent = new Intent(this, MoreGroupPersonActivity.class);
			intent.putExtra("comGroup", comGroup);
			startActivity(intent);
			break;
		case R.id.com_group_notice:// 发送通知
			sendNotice();
			break;
		case R.id.com_group_conf_notice:// 发送会议通知
			sendConfNotice();
			break;
		case R.id.com_group_phone_meeting:// 电话会议
			createMeeting();
			break;
		case R.id.com_group_sms:// 短信
			sendSms();
			break;
		case R.id.update_groupName:// 修改名字
			showChangeNameAlert();
			break;
		case R.id.del_Group:// 删除组
			delCommnGroup();
			break;
		}

	}

	private void sendConfNotice() {
		// Collects accounts of in-company members that have a local record, a userstate that is
		// null or not 1, and a nonzero SeeFlag; external members are never added.
		String sendUser = "";
		String filterNames = "";
		if (comGroup != null) 
			for (CommonContact member : comGroup.GroupMembers) {
				if (member.isInCompany == 0) {
					UserInfor info = dbSevice.getUserInfor(member.Account);
					if (info != null
							&& (info.userstate == null || info.userstate != 1)
							&& info.SeeFlag != 0) {
						sendUser += member.Account + ",";
					}
				}
			}
		// Drops the trailing comma: accounts a and b give "a,b," and then "a,b". With no
		// qualifying member the string stays empty.
		if (sendUser.length() > 1) {
			sendUser = sendUser.substring(0, sendUser.length() - 1);
		}
		
		// When either check returns 0, a toast is shown instead of opening the editor.
		if (mQihuaJni.SupportService(3) == 0) {
			showToast("您未开通此服务");
		} else if (mQihuaJni.AuthServiceCreate(3) == 0) {
			showToast("没有发送权限");
		} else {
			if (TextUtils.isEmpty(filterNames)) {
				sendConfNotice(sendUser);
			} else {
				filterNames = filterNames
						.substring(0, filterNames.length() - 1);
				final String finalSendUser = sendUser;
				new UIAlertView().show("提示",filterNames + "的联系方式保密，不能发通知，是否继续？", "取消","继续",
						new UIAlertView.AlertCallBack() {

							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									sendConfNotice(finalSendUser);
								}
							}
						},this);
			}
		}
	}

	/**
	 * Opens the meeting notice editor with the comma-separated account list and fromtype 3.
	 */
	private void sendConfNotice(String sendUser) {
		Intent intent = new Intent(this, AddMeetingNoticeActivity.class);
		intent.putExtra("sendUser", sendUser);
		intent.putExtra("fromtype", 3);
		startActivity(intent);
	}

	private void sendNotice() {
		// Builds the recipient list with the same filter and the same checks as sendConfNotice,
		// but opens the message composer instead.
		String sendUser = "";
		String filterNames = "";
		if (comGroup != null) 
			for (CommonContact member : comGroup.GroupMembers) {
				if (member.isInCompany == 0) {
					UserInfor info = dbSevice.getUserInfor(member.Account);
					if (info != null
							&& (info.userstate == null || info.userstate != 1)
							&& info.SeeFlag != 0) {
						sendUser += member.Account + ",";
					}
				}
			}
		if (sendUser.length() > 1) {
			sendUser = sendUser.substring(0, sendUser.length() - 1);
		}
		
		if (mQihuaJni.SupportService(3) == 0) {
			showToast("您未开通此服务");
		} else if (mQihuaJni.AuthServiceCreate(3) == 0) {
			showToast("没有发送权限");
		} else {
			if (TextUtils.isEmpty(filterNames)) {
				sendNotice(sendUser);
			} else {
				filterNames = filterNames
						.substring(0, filterNames.length() - 1);
				final String finalSendUser = sendUser;
				new UIAlertView().show("提示",filterNames + "的联系方式保密，不能发通知，是否继续？", "取消","继续",
						new UIAlertView.AlertCallBack() {

							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									sendNotice(finalSendUser);
								}
							}
						},this);
			}
		}
	}

	/**
	 * The composer gets its title and field labels through extras, along with fromtype 3.
	 */
	private void sendNotice(String sendUser) {
		Intent intent2 = new Intent(GroupInfo.this, NewSendMessageActivity.class);
		intent2.putExtra("sendUser", sendUser);
		intent2.putExtra("title", "通知");
		intent2.putExtra("titleStr", "通知标题");
		intent2.putExtra("contentStr", "通知内容");
		intent2.putExtra("fromtype", 3);
		startActivity(intent2);
	}

	private void createMeeting() {
		// The member list is built only when the service check passes; the permission check runs
		// after the list is built.
		if (mQihuaJni.SupportService(5)==0) {
			Toast.makeText(this, "您未开通此服务", Toast.LENGTH_SHORT).show();
		}else {
			String filterNames = "";
			final ArrayList<SelectMeetingPerson> smpList = new ArrayList<SelectMeetingPerson>();
			if (comGroup!=null) {
				// Set when the current user's account is among the in-company members, so the user
				// is not appended a second time below.
				boolean isContainSel = false;
				for (CommonContact member:comGroup.GroupMembers) {
					if (member.isInCompany == 0) {
						UserInfor info = dbSevice.getUserInfor(member.Account);
						// In-company members without a local record are named in the warning and
						// left out.
						if (info == null) {
							filterNames += member.Name + ",";
							continue;
						}
						boolean mobile = false, phone = false, phone1 = false, phone2 = false;
						if (info.Account.equals(mQihuaJni.GetUserAccount())) {
							isContainSel = true;
						}

						// A number counts only when it is non-empty and PhoneVisible returns 1 for
						// its slot: 0 for Mobile, 2 for Phone1, 3 for Phone2, 4 for Phone3.
						if (!TextUtils.isEmpty(info.Mobile)) {
							if (mQihuaJni.PhoneVisible(info.UserID, 0)==1) {
								mobile = true;
							}
						}
						if (!TextUtils.isEmpty(info.Phone1)) {
							if (mQihuaJni.PhoneVisible(info.UserID, 2)==1) {
								phone = true;
							}
						}
						if (!TextUtils.isEmpty(info.Phone2)) {
							if (mQihuaJni.PhoneVisible(info.UserID, 3)==1) {
								phone1 = true;
							}
						}
						if (!TextUtils.isEmpty(info.Phone3)) {
							if (mQihuaJni.PhoneVisible(info.UserID, 4)==1) {
								phone2 = true;
							}
						}
						// Members with no visible mobile, Phone1, Phone2 or Phone3 are named in the
						// warning and left out of the meeting list.
						if (!mobile && !phone && !phone1 && !phone2) {
							filterNames += info.Name + ",";
							continue;
						}
					}
					// External members skip the checks above and are always added; for every entry
					// the account is also stored in moble.
					SelectMeetingPerson sPerson = new SelectMeetingPerson();
					sPerson.isincompany = member.isInCompany;
					sPerson.name = member.Name;
					sPerson.Account = member.Account;
					sPerson.moble = member.Account;
					smpList.add(sPerson);
				}
				// Appends the current user, read from the database by their own account, so they
				// take part in the meeting.
				if (!isContainSel) {
					SelectMeetingPerson userSelf = new SelectMeetingPerson();
					UserInfor user = dbSevice.getUserInfor(mQihuaJni.GetUserAccount());
					userSelf.isincompany = 0;
					userSelf.name = user.Name;
					userSelf.Account = user.Account;
					userSelf.moble = user.Account;
					smpList.add(userSelf);
				}
			}
			if (mQihuaJni.AuthServiceCreate(5)==0) {
				showToast("没有召开会议权限");
			} else {
				// With nobody filtered out, the confirmation screen opens at once; otherwise the
				// names, with the trailing comma removed, are shown in a dialog, and the screen
				// opens with the already filtered list only if the user chooses to continue.
				if (TextUtils.isEmpty(filterNames)) {
					Intent intentmeeting = new Intent(this,ConfirmationMeetingInforAcitvity.class);
					intentmeeting.putExtra("data", smpList);
					startActivity(intentmeeting);
				} else {
					filterNames = filterNames.substring(0,filterNames.length() - 1);
					new UIAlertView().show("提示", filterNames + "的联系方式保密，不能拨打，是否继续？","取消", "继续", new UIAlertView.AlertCallBack() {

								@Override
								public void onCallBack(boolean flag) {
									if (flag) {
										Intent intentmeeting = new Intent(GroupInfo.this,
												ConfirmationMeetingInforAcitvity.class);
										intentmeeting.putExtra("data", smpList);
										startActivity(intentmeeting);
									}
								}
							},this);
				}
			}
		}
	}
	
	private void sendSms() {
		// storeStr collects SMS recipients separated by semicolons: the Mobile of in-company
		// members whose mobile is visible, and the account of external members.
		String storeStr = "";
		String filterNames = "";
		if (comGroup!=null) {
			for (int i = 0; i < comGroup.GroupMembers.size(); i++) {
				CommonContact membre = comGroup.GroupMembers.get(i);
				if (membre.isInCompany == 0) {
					UserInfor model = dbSevice.getUserInfor(membre.Account);
					// In-company members with no local record are neither messaged nor named in
					// the warning.
					if (model!=null) {
						boolean mobile = false;
						if (mQihuaJni.PhoneVisible(model.UserID, 0)==1) {
							mobile = true;
						}
						if (!mobile) {
							filterNames += model.Name + ",";
						} else {
							// The separator is left off only after the member at the last index;
							// an in-company member with mobile m1 followed by an external member
							// with account x gives "m1;x".
							if (i == comGroup.GroupMembers.size() - 1) {
								storeStr += model.Mobile;
							} else {
								storeStr += model.Mobile + ";";
							}
						}
					}
				} else {
					if (i == comGroup.GroupMembers.size() - 1) {
						storeStr += membre.Account;
					} else {
						storeStr += membre.Account + ";";
					}
				}
			}
			if (TextUtils.isEmpty(filterNames)) {
				// ACTION_SENDTO with an smsto: URI hands the recipient list to the device's
				// messaging app.
				Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + storeStr));
				startActivity(messageIntent);
			} else {
				filterNames = filterNames.substring(0, filterNames.length() - 1);
				final String finalStoreStr = storeStr;
				new UIAlertView().show("提示", filterNames + "的联系方式保密，不能发短信，是否继续？",
						"取消", "继续", new UIAlertView.AlertCallBack() {

							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									Intent messageIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + finalStoreStr));
									startActivity(messageIntent);
								}
							}
						},this);
			}
		}
	}    

	private void showAddMemberView() {
		// The dialog covers the database lookups, which run on a worker thread; it is dismissed on
		// the UI thread just before the chooser opens.
		showLoadingDialog("请稍后...");
		new Thread() {
			public void run() {
				// memberIdArray holds user IDs of in-company members and personArray the accounts
				// of external contacts found locally; members with no record are left out of both.
				final ArrayList<String> memberIdArray = new ArrayList<String>();
				final ArrayList<String> personArray = new ArrayList<String>();// 外部联系人数组

				for (CommonContact member : comGroup.GroupMembers) {
					if (member.isInCompany == 0) {
						UserInfor user = dbSevice.getUserInfor(member.Account);
						if (user!=null) {
							memberIdArray.add("" + user.UserID);
						}
					} else {
						UserInfor user = dbSevice.getLocalContactFromQihua_LocalCall(member.Account);
						if (user!=null) {
							personArray.add(user.Account);
						}
					}
				}

				// Dismissing the dialog and starting the activity must happen on the UI thread,
				// hence runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						dismissDialog();
						Intent intent = new Intent(GroupInfo.this, ComGroup_Choose.class);
						intent.putExtra("GROUP_NAME", comGroup.Groupname);
						intent.putExtra("GROUP_ID", comGroup.GroupID);
						// The chooser receives the group name, ID, type 200 and the two lists of
						// current members, so they show as already chosen.
						intent.putExtra("GROUP_TYPE", 200);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", memberIdArray);
						intent.putStringArrayListExtra("person_allReadyChoosed_contacts", personArray);
						startActivity(intent);
					}
				});
			}
		}.start();
	}

	private void delCommnGroup() {
		// Network is checked first. A 0 from RemoveCommonGroup shows a failure toast; otherwise
		// the dialog stays until HanderRecvMsg gets the reply and closes the screen on status 0.
		if (!ConUtil.isConn(GroupInfo.this)) {
			showToast("请检测网络连接");
			return;
		}

		int result = mQihuaJni.RemoveCommonGroup(comGroup.GroupID);
		if (result==0) {
			showToast("删除常用组失败, 稍后再试");
			return;
		}
		showLoadingDialog("删除中...");
	}

	private void showChangeNameAlert() {
		final UIAlertViewEdit alertViewEdit = new UIAlertViewEdit();
		// The edit box starts with the current name, or empty when there is no group.
		alertViewEdit.show("修改组名", (comGroup != null) ? comGroup.Groupname : "", "取消", "确认","",
				new UIAlertViewEdit.AlertCallBackEdit() {

					@Override
					public void onCallBackEdit(boolean flag) {
						if (flag) {
							// Input is trimmed, so a name of only spaces is ignored and no request
							// is made.
							String groupname = alertViewEdit.alertDialog_content.getText().toString().trim();
							if (groupname != null && groupname.length() > 0) {
								updateName(groupname);
							}
						}

					}
				},this);
	}

	private void updateName(String name) {
		if (!ConUtil.isConn(GroupInfo.this)) {
			showToast("请检测网络连接");
			return;
		}
		// The labels are not changed here; HanderRecvMsg reloads the group and sets both labels
		// when the reply has status 0.
		int result = mQihuaJni.ModifyCommonGroupName(comGroup.GroupID, name);
		if (result==0) {
			showToast("修改组名失败, 稍后再试");
			return;
		}
		showLoadingDialog("修改中...");
	}

	private void delMember(int index) {
		if (!ConUtil.isConn(GroupInfo.this)) {
			showToast("请检测网络连接");
			return;
		}
		// 修改成员
		comGroup.GroupMembers.remove(index);
		updateMember();
	}
	
	private void updateMember() {
		// The whole remaining list is sent, not just the removal: the native side is started, each
		// member is added with its in-company flag, account and name, the result is encoded to a
		// string, and that string replaces the group's members. Any 0 result or empty encoding
		// stops the sequence and restores the list.
		if (mQihuaJni.StartCommonGroupUsers()==0) {
			restoreMembers();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		for (CommonContact moel : comGroup.GroupMembers) {
			int result = mQihuaJni.AddCommonGroupUsers(moel.isInCompany, moel.Account,moel.Name);
			if (result==0) {
				restoreMembers();
				showToast("删除联系人失败, 稍后再试");
				return;
			}
		}
		String friends = mQihuaJni.EncodeCommonGroupUsers();
		if (friends==null||friends.length()==0) {
			restoreMembers();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		int result = mQihuaJni.ModifyCommonGroupUsers(comGroup.GroupID, friends);
		if (result==0) {
			restoreMembers();
			showToast("删除联系人失败, 稍后再试");
			return;
		}
		showLoadingDialog("删除中...");
	
	}
	
	private void restoreMembers() {
		// If the database has no copy, comGroup keeps its edited list; either way the link and the
		// grid are redrawn.
		ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
		if (tempgroup != null) {
			comGroup = tempgroup;
		}
		setShowAllMember();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the member grid with one cell per shown member, followed by an add cell and a delete
	 * cell, and handles taps on cell images.
	 */
	public class GroupInfoAdapter extends BaseAdapter implements
			View.OnClickListener {

		private GroupInfo groupInfo;

		/**
		 * When true, every member cell shows its delete icon; toggled from the delete cell through
		 * setFlag.
		 */
		private boolean flag = false;
		private DisplayImageOptions holdOptions;
		
		public GroupInfoAdapter(GroupInfo groupInfo) {
			this.groupInfo = groupInfo;
			holdOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren_icon).// 设置图片下载期间显示的图片
				showImageForEmptyUri(R.drawable.moren_icon).// 设置图片Uri为空或是错误的时候显示的图片
				displayer(new RoundedBitmapDisplayer(10)).// 圆角显示
				showImageOnFail(R.drawable.moren_icon).cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true).considerExifParams(true)// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
			// Redraws all cells so the delete icons appear or disappear together.
			this.notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			// Caps the grid at ten members plus the two action cells: 15 members give 12 cells
			// (members at 0–9, add at 10, delete at 11); 3 members give 5 cells (members 0–2, add
			// 3, delete 4).
			if (comGroup!=null&&comGroup.GroupMembers.size()>10) {
				return 12;
			} 
			return comGroup.GroupMembers.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return comGroup.GroupMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView hand_Img;
			TextView person_Name;
			ImageView del_Img;
		}
		
		/**
		 * Stays the opposite of flag: true means the next tap on the delete cell turns the delete
		 * icons on.
		 */
		boolean isFlag = true;
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder vHolder;
			if (view == null) {
				vHolder = new ViewHolder();
				view = LayoutInflater.from(groupInfo).inflate(
						R.layout.groupinfo_gridview_item_layout, null);
				vHolder.hand_Img = (ImageView) view
						.findViewById(R.id.groupinfo_hand_img);
				vHolder.person_Name = (TextView) view
						.findViewById(R.id.groupinfo_person_name);
				view.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) view.getTag();
			}
			// The position is stored in the image's tag so the adapter's onClick knows which cell
			// was tapped; it is set on each call because views are recycled.
			vHolder.hand_Img.setClickable(true);
			vHolder.hand_Img.setOnClickListener(this);
			vHolder.hand_Img.setTag(position);

			vHolder.del_Img = (ImageView) view.findViewById(R.id.groupinfo_del_img);
			// Positions before the last two are members; the last two are the add and delete
			// cells.
			if (position < getCount() - 2) {
				CommonContact item = comGroup.GroupMembers.get(position);
				if (item!=null) {
					vHolder.person_Name.setText(item.Name);
					// The default icon is set first so a recycled view does not keep another
					// member's avatar; only in-company members with a local record then load their
					// own icon.
					ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(vHolder.hand_Img, null, R.drawable.moren_icon);
					if (item.isInCompany == 0) {
						UserInfor userInfor = dbSevice.getUserInfor(item.Account);
						if (userInfor!=null) {
							ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(vHolder.hand_Img, QIhuaAPP.getSeverUrl(userInfor.user_icon) + userInfor.user_icon, R.drawable.moren_icon);
						}
					}
				}else {
					ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(vHolder.hand_Img, null, R.drawable.moren_icon);
				}
				if (flag) {
					vHolder.del_Img.setVisibility(View.VISIBLE);
				} else {
					vHolder.del_Img.setVisibility(View.INVISIBLE);
				}
				vHolder.del_Img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// With exactly one member left, removing it deletes the whole group
						// instead of sending an empty member list.
						if (getCount()-2 == 1) {
							delCommnGroup(); // 删除, 只剩一个成员
						}else {
							delMember(position); // 删除组员
						}
					}
				});
			} else if (position == getCount() - 2) {// 加号,显示的时候添加成员
				vHolder.person_Name.setText("添加");
				vHolder.del_Img.setVisibility(View.INVISIBLE);
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(vHolder.hand_Img, null, R.drawable.add_jiahao);
			} else if (position == getCount() - 1) {// 减号，显示的时候删除
				vHolder.del_Img.setVisibility(View.INVISIBLE);
				vHolder.person_Name.setText("删除");
				ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(vHolder.hand_Img, null, R.drawable.del_jianhao);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.groupinfo_hand_img:

				Integer person = (Integer) v.getTag();
				// 跳转到详情页
				if (person < getCount() - 2) {
					if (v.getTag() != null) {
						CommonContact contact = comGroup.GroupMembers.get(person);
						// Only contacts whose isInCompany is not 1 open the detail screen.
						if (contact.isInCompany != 1) {
							groupInfo.startActivity(new Intent(groupInfo,UserInforAcitvity.class).putExtra("contact", contact));
						}

					}
				} else if (((Integer) v.getTag()) == getCount() - 2) { // 添加
					// Opens the member chooser with the current members preselected.
					showAddMemberView();
					
					// 减号，显示删除按钮
				} else if (((Integer) v.getTag()) == getCount() - 1) {

					// Each tap on the delete cell flips delete mode for every member cell.
					if (isFlag) { // 全部显示出来
						setFlag(true);
						isFlag = false;
					} else {
						setFlag(false);
						isFlag = true;
					}
				}

				break;
			}
		}



	}

	@Override
	public void HanderRecvMsg(int method, int status, int dialogid, String arg1, String arg2, String arg3) {
		if (method==200403) {//删除
			dismissDialog();
			// This branch reloads the group whatever the status, so after a failed change the grid
			// shows the stored member list again.
			ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
			if (tempgroup!=null) {
				comGroup = tempgroup;
			}
			setShowAllMember();
			adapter.notifyDataSetChanged();
		}else if (method==200402) {//修改name
			dismissDialog();
			// Labels change only for status 0, and the group is reloaded first so both labels show
			// the stored name.
			if (status==0) {
				ComGroup tempgroup = dbSevice.getCommGroupById(comGroup.GroupID);
				if (tempgroup!=null) {
					comGroup = tempgroup;
				}
				groupInfo_groupName.setText(comGroup.Groupname);
				updateBtn_groupName.setText(comGroup.Groupname);
			}else {
				showToast("组名修改失败");
			}
		}else if (method==200404) {//del
			dismissDialog();
			if (status==0) {
				// Status 0 means the group was removed, so the screen closes.
				finish();
			}else {
				showToast("删除组失败");
			}
		}
		
	}
	
}
