/*
 * Picks participants for a conference call, allowing at most 8, with the current user's id marked
 * as temporarily disabled. btnYesClicked removes duplicates from the selection, requires at least
 * two unique entries and converts them to SelectMeetingPerson records. Type 0 opens the
 * confirmation screen; type 2 returns the list to the caller.
 */
package com.ixvivik.qihua.choose.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.choose.ChoosePeopleActivity;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.ui.ConfirmationMeetingInforAcitvity;

import java.util.ArrayList;

public class ConferenceCall extends ChoosePeopleActivity {
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		maxSelectedUser = 8;
		choose_people_type = 1;
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
	}
	
	@Override
	public ArrayList<String> getTempDisableUserIds() {
		ArrayList<String> list = new ArrayList<>();
		// The id is turned into a string so it matches the ""+UserID comparison used by the
		// selection lists.
		list.add(mQihuaJni.GetUserID()+"");
		return list;
	}

	@Override
	public void btnYesClicked() {
		super.btnYesClicked();
		ArrayList<UserInfor> userarray = new ArrayList<UserInfor>();
		// In-company entries are deduplicated by UserID, all others by Account.
		for (UserInfor model : selectedArray) {
			if (model.isInCompany == 0) {
				boolean isin = false;
				for (UserInfor u : userarray) {
					if (u.UserID == model.UserID) {
						isin = true;
						break;
					}
				}
				if (!isin) {
					userarray.add(model);
				}
			}else {
				boolean isin = false;
				for (UserInfor u : userarray) {
					if (u.Account.equals(model.Account)) {
						isin = true;
						break;
					}
				}
				if (!isin) {
					userarray.add(model);
				}
			}
		}
		// Fewer than two unique entries only shows a toast, and the screen stays open.
		if(userarray.size()<2){
			Toast.makeText(ConferenceCall.this, "请选择联系人", Toast.LENGTH_SHORT).show();
		}else{
			ArrayList<SelectMeetingPerson>  smpList = new ArrayList<>();
        	//判断  是  组织还是联系人    将信息填充到要传递的数据中
        	for(UserInfor u : userarray){
        		SelectMeetingPerson sPerson = new SelectMeetingPerson();
        				// In-company people are re-read by account and included only when SeeFlag
        				// is 1 and phoneVisible passes, so smpList can be shorter than userarray.
        				// The current user's own record is placed at index 0.
        				if(u.isInCompany == 0){
        					UserInfor uInfor = dbSevice.getUserInfor(u.Account);
        					if(uInfor!=null){
        						if(uInfor.SeeFlag == 1){//是联系人  并且可见
        							if(phoneVisible(uInfor)){
        								sPerson.isincompany = 0;
            							sPerson.name = uInfor.Name;
            							sPerson.Account = uInfor.Account;
                						sPerson.moble = uInfor.Account;
                						if (uInfor.Account.equals(QIhuaAPP.getUserAccount(this))) {
											smpList.add(0, sPerson);
										}else {
											smpList.add(sPerson);
										}
        								
        							}
        							
        						}
        					}
        				}else{
        					// Non-company contacts are passed with only their account and name.
        					sPerson.isincompany = 1;
        					sPerson.Account = u.Account;
        					sPerson.name = u.Name;
        					smpList.add(sPerson);
        				}
        	}
			// A type other than 0 or 2 does nothing after the list is built.
			if(type == 0){
				Intent intent = new Intent(this, ConfirmationMeetingInforAcitvity.class);
				intent.putExtra("data", smpList);
				intent.putExtra("confType", this.getIntent().getIntExtra("confType", 0));
				startActivity(intent);
				finish();
			}else if(type == 2){
				// Reuses the incoming intent, so its original extras go back to the caller along
				// with "data".
				Intent intent = getIntent();
				intent.putExtra("data", smpList);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	}
}
