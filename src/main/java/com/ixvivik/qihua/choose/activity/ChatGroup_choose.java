/*
 * Picks members for a discussion group on top of ChoosePeopleActivity, setting its limits before
 * super.onCreate runs. btnYesClicked keeps only unique in-company users and builds a
 * comma-separated account string. For type 0 or 1 it asks the native layer to create the group and
 * waits for the result in HanderRecvMsg. For type 2 it hands the selection back through
 * ChooseHelper and RESULT_OK.
 */
package com.ixvivik.qihua.choose.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.ChatMessageAcivity;
import com.ixvivik.qihua.utils.ConUtil;

import java.util.ArrayList;

public class ChatGroup_choose extends ChoosePeopleActivity {
	private int type = 0;
	private ChatGroup chatGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxSelectedUser = 1000;
		choose_people_type = 2;
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		chatGroup = (ChatGroup) getIntent().getSerializableExtra("chatGroup");

	}

	@Override
	public int getAlreadyChosenNodeType() {
		// Returning 0 turns on the mode in which already-chosen people are listed first and
		// unselected.
		return 0;
	}

	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		ArrayList<UserInfor> userarray = new ArrayList<UserInfor>();
		String users = "";
		String Account = QIhuaAPP.getUserInfor(this).Account;
		for (UserInfor model : selectedArray) {
			// Only entries with isInCompany 0 are kept; any other value is ignored. Duplicates are
			// removed by UserID.
			if (model.isInCompany == 0) {
				boolean isin = false;
				for (UserInfor u : userarray) {
					if (u.UserID == model.UserID) {
						isin = true;
						break;
					}
				}
				if (!isin) {

					if (type == 2) {
						// 添加入群时不再显示已添加的用户。
						if (!isInAlreadyChosenUser(model.UserID)) {
							// The current user's account is left out of the string but still added
							// to userarray. Example: selecting me, A and B gives users "A,B" and a
							// userarray of size 3. If the first entry is me, users stays empty, so
							// the next account starts the string without a leading comma.
							if (users.equals("")) {
								if (!model.Account.equals(Account)) {
									users = model.Account;
								}
							} else {
								if (!model.Account.equals(Account)) {
									users += "," + model.Account;
								}
							}
							userarray.add(model);
						}
					} else {
						if (users.equals("")) {
							if (!model.Account.equals(Account)) {
								users = model.Account;
							}
						} else {
							if (!model.Account.equals(Account)) {
								users += "," + model.Account;
							}
						}
						userarray.add(model);
					}
				}
			}
		}
		switch (type) {
		case 0:
		case 1:
			// The count includes the current user if they were selected, so two other people plus
			// oneself pass.
			if (userarray.size() < 3) {
				showToast("新建讨论组需要至少三个人");
			} else {
				String chatGroupAccount = mQihuaJni
						.CreateGroupAccount(1);
				mQihuaJni.CreateGroupChat("" + chatGroupAccount, "", ""
						+ users, 0, 1);
				showLoadingDialog("创建中...");
			}

			break;
		case 2:
			Intent intent = new Intent();
			ChooseHelper.setAllSelectedUser(userarray);
			intent.putExtra("chatGroup", chatGroup);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		// On success, arg1 is used to look up the new group's record, and the chat screen opens
		// with CLEAR_TOP. Status 1 means the server could not be reached; any other non-zero
		// status means creation failed.
		case 200202:// 创建讨论组

			dismissDialog();

			if (status == 0) {
				if (type == 0 || type == 1) {
					Intent intent = new Intent(ChatGroup_choose.this,
							ChatMessageAcivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("ChatGroup",
							dbSevice.GetChatGroupAccont(arg1));
					startActivity(intent);
					finish();
				}
			} else if (status == 1) {
				ConUtil.showToast(ChatGroup_choose.this, "连接服务器失败，请检查网络");
			} else {
				ConUtil.showToast(ChatGroup_choose.this, "创建讨论组失败");
			}
			break;
		}
	}

}
