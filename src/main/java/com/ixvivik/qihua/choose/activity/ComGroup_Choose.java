/*
 * Picks members for a common group, either creating one (GROUP_TYPE 100, named by GROUP_NAME) or
 * adding to an existing one (GROUP_TYPE 200, GROUP_ID). Both paths call the native layer in a
 * fixed order: StartCommonGroupUsers, then AddCommonGroupUsers for each member, then
 * EncodeCommonGroupUsers, then CreateCommonGroup or ModifyCommonGroupUsers. Any zero return or
 * empty encoding stops the sequence with a toast. On success a loading dialog stays up until
 * HanderRecvMsg receives 200401 or 200403 and closes the screen on status 0.
 * onPageSelectedPosition swaps the styling of the two tabs.
 */
package com.ixvivik.qihua.choose.activity;

import android.os.Bundle;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;

public class ComGroup_Choose extends ChoosePeopleActivity{
	public String groupName="";
	public int groupId;

	public int type=100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		maxSelectedUser = 100000;
		choose_people_type = 3;
		super.onCreate(savedInstanceState);

		// Sets the initial tab styling to match page 0, the same state onPageSelectedPosition
		// applies for position 0.
		choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
		choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright1);
		choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
		choose_tv_contacts.setTextColor(getResources().getColor(
				R.color.qihua_blue_style));
		if (getIntent().getStringExtra("GROUP_NAME")!=null) {
			groupName = getIntent().getStringExtra("GROUP_NAME");
		}
	
		groupId = getIntent().getIntExtra("GROUP_ID", 0);
		type=getIntent().getIntExtra("GROUP_TYPE",100);
	}

	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		// Without a connection nothing is sent; a type other than 100 or 200 also does nothing.
		if (!ConUtil.isConn(this)) {
			showToast("请检测网络连接");
		}else if (type==100) {
			//新建
			createCommnGroup();
		}else if (type==200) {
			//添加成员
			addMemberToGroup();
		}
	}


	private void addMemberToGroup(){
		// At 100 or more selected people the add is refused, so at most 99 can be sent at once.
		if (selectedArray.size()>=100) {
			showToast("常用组不能大于100人");
		}else{
			// Starts a fresh member batch; the native calls below depend on this order.
			if (mQihuaJni.StartCommonGroupUsers()==0) {
				showToast("添加联系人失败, 稍后再试");
				return;
			}

			for (UserInfor model : selectedArray) {
			
				// The first member the native layer rejects aborts the whole batch, and nothing is
				// sent to the server.
				if (mQihuaJni.AddCommonGroupUsers(model.isInCompany,model.Account, model.Name)==0) {
					showToast("添加联系人失败, 稍后再试");
					return;
				}
				
			}

			// A null or empty encoding counts as failure, because the modify call needs the
			// encoded member list.
			String friends = mQihuaJni.EncodeCommonGroupUsers();

			if (friends == null || friends.length()==0) {
				showToast("添加联系人失败, 稍后再试");
				return;
			}

			int i = mQihuaJni.ModifyCommonGroupUsers(groupId,friends);
			if (i==0) {
				showToast("添加联系人失败, 稍后再试");
				return;
			}
			// Dismissed in HanderRecvMsg when the 200403 result arrives.
			showLoadingDialog("添加中...");
		}
	}

	/**
	 * 新建常用组
	 */
	private void createCommnGroup(){
		if (mQihuaJni.StartCommonGroupUsers()==0) {
			showToast("新建常用组失败, 稍后再试");
			return;
		}

		for (UserInfor model : selectedArray) {
		
			if (mQihuaJni.AddCommonGroupUsers(model.isInCompany,model.Account, model.Name)==0) {
				showToast("新建常用组失败, 稍后再试");
				return;
			}
			
		}

		String friends = mQihuaJni.EncodeCommonGroupUsers();

		if (friends == null || friends.length()==0) {
			showToast("新建常用组失败, 稍后再试");
			return;
		}

		int i = mQihuaJni.CreateCommonGroup(groupName,friends);
		if (i==0) {
			showToast("新建常用组失败, 稍后再试");
			return;
		}
		// Dismissed in HanderRecvMsg when the 200401 result arrives.
		showLoadingDialog("创建中...");
	}

	@Override
	public int getAlreadyChosenNodeType() {
		return 0;
	}


	
	@Override
	protected void onPageSelectedPosition(int arg0) {
		switch (arg0) {
		case 0:
			choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft);
            choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright1);
			choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.white));
			choose_tv_contacts.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			break;

		case 1:
			choose_ll_zuzhi.setBackgroundResource(R.drawable.corners_bgleft1);
            choose_ll_contacts.setBackgroundResource(R.drawable.corners_bgright);
			choose_tv_zuzhi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			choose_tv_contacts.setTextColor(getResources().getColor(R.color.white));
			break;

		default:
			break;
		}
	}

	@Override
	public void HanderRecvMsg(int method,int status,int dialogid,String arg1,String arg2,String arg3) {

		
		// Status 0 finishes the screen; any other status keeps it open so the user can retry.
		if (method == 200401) {//创建常用组

			dismissDialog();
			
			if (status == 0) {
				showToast("创建成功");
				finish();
			}else {
				showToast("创建失败，稍后再试");
			}
			
		}else if (method == 200404) {//常用组变动通知
			
		}else if (method == 200403) {//常用添加联系人
			dismissDialog();
			
			if (status == 0) {
				showToast("联系人添加成功");
				finish();
			}else {
				showToast("联系人添加失败，稍后再试");
			}
			
		}
	}
}
