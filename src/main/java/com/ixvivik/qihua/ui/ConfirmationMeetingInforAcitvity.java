/*
 * Builds the participant list for a conference, lets the user adjust who is selected, and starts
 * the conference. onCreate reads confType, then initData fills arrayList from a chat group's
 * members or a passed "data" list, moves the current user to the front and preselects accounts
 * into MapSelecet. The select-all box, delete dialog and add-member screen all edit arrayList and
 * MapSelecet, which the adapter displays. Meeting_btn checks the selected count, fixes the theme,
 * copies the selection into meetList and calls CreateConf. HanderRecvMsg then opens
 * MeettingStarting or shows an error.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.ConfirmationMeetingAdapter;
import com.ixvivik.qihua.enty.ChatGroup;
import com.ixvivik.qihua.enty.SelectMeetingPerson;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.DialogUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;

public class ConfirmationMeetingInforAcitvity extends BaseActivity implements
		DialogUtil.DoialogUtilListener, View.OnClickListener {

	/**
	 * Request code for the add-member screen opened from iv_add; onActivityResult only merges
	 * results that carry this code.
	 */
	public static final int MEETING_STARTING_RESULT = 10090;

	/**
	 * Static, but reassigned from mQihuaJni.GetUserID on each initData call.
	 */
	private static int MyUserId;
	private ConfirmationMeetingAdapter adapter;
	private TextView number;// 会议成员数
	private EditText editText;
	private ImageView iv_add;
	public CheckBox checkBox;// 全选

	private UserInfor userInfor;
	private int groupMemberCount = 0;
	/**
	 * Every listed participant, whether selected or not; initData may replace the whole list
	 * object.
	 */
	public ArrayList<SelectMeetingPerson> arrayList = new ArrayList<SelectMeetingPerson>();
	private DialogUtil mDialogUtil;

	private DragListView listView;

	private String contentTxt;

	private Button BtnFoot;
	/**
	 * Upper bound on selected accounts, checked both by select-all and by the start button.
	 */
	private int selectMaxNum = 8;
	// 选中成员总数
	public ArrayList<String> MapSelecet = new ArrayList<String>();
	// 必选成员数
	public ArrayList<String> mustSelectMap = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_confirmation);
		// Defaults to 0, the only value for which Meeting_btn calls CreateConf.
		confType = getIntent().getIntExtra("confType", 0);
		initView();
		initData(0);
		MLog.i("node", "initData");

	}

	private void initView() {

		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		RelativeLayout rightRel = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		rightRel.setVisibility(View.GONE);
		rightRel.setOnClickListener(this);

		RelativeLayout selectall_layout = (RelativeLayout) findViewById(R.id.conmeet_layout_selectAll);
		selectall_layout.setVisibility(View.VISIBLE);
		checkBox = (CheckBox) findViewById(R.id.check_selectAll);
		checkBox.setOnClickListener(checkAllChangeListener);

		((TextView) findViewById(R.id.title_layout_title)).setText("确认会议信息");
		mDialogUtil = new DialogUtil(this);
		mDialogUtil.setmDoialogUtilListener(this);

		listView = (DragListView) findViewById(R.id.listview_conmeet);
		BtnFoot = (Button) findViewById(R.id.Meeting_btn);
		BtnFoot.setOnClickListener(this);
		// Turns off both pull-to-refresh and load-more on the list.
		listView.setRefreshableAndLoadMoreable(false, false);
		editText = (EditText) findViewById(R.id.EditContent);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_add.setVisibility(View.VISIBLE);
		iv_add.setOnClickListener(this);
	}

	private void initData(int index) {
		MyUserId = mQihuaJni.GetUserID();
		userInfor = dbSevice.getUserInfor(MyUserId);
		// Without a stored UserInfor for the current user nothing is built, and the list stays
		// empty.
		if (userInfor != null) {
			ChatGroup chatGroup = (ChatGroup) getIntent().getSerializableExtra(
					"chatGroup");

			if (chatGroup != null) {
				// The group count is read once; a nonzero value is kept on later calls.
				if (groupMemberCount == 0) {
					groupMemberCount = dbSevice
							.GetChatGroupCount(chatGroup.GroupID);
				}

				// Each group member becomes a SelectMeetingPerson with isincompany 0 and its
				// Account copied into both Account and moble.
				ArrayList<UserInfor> arrayList2 = dbSevice.GetChatGroupAllPerson(chatGroup.GroupID,
						chatGroup.GroupAccount + "");
				arrayList = new ArrayList<SelectMeetingPerson>();

				for (int i = 0; i < arrayList2.size(); i++) {

					SelectMeetingPerson sPerson = new SelectMeetingPerson();
					sPerson.isincompany = 0;
					sPerson.name = arrayList2.get(i).Name;
					sPerson.Account = arrayList2.get(i).Account;
					sPerson.moble = arrayList2.get(i).Account;
					arrayList.add(sPerson);
				}
			}
			// A "data" extra replaces the list built from the chat group when both are given.
			if (getIntent().getSerializableExtra("data") != null) {
				arrayList = (ArrayList<SelectMeetingPerson>) getIntent()
						.getSerializableExtra("data");
			}

			// 把本人移到列表的第一个
			for (int i = 0; i < arrayList.size(); i++) {
				// Ownership is found through the database record's UserID, not by comparing
				// accounts. The loop breaks after the first move, so remove/add cannot shift
				// entries still to be visited: if self is at index 3, it goes to 0 and entries 0–2
				// move down one.
				UserInfor userInfor = dbSevice.getUserInfor(arrayList.get(i).Account);
				if(userInfor != null && userInfor.UserID == MyUserId) {
					SelectMeetingPerson meetingPerson = arrayList.get(i);
					arrayList.remove(i);
					arrayList.add(0, meetingPerson);
					break;
				}
			}

			adapter = new ConfirmationMeetingAdapter(ConfirmationMeetingInforAcitvity.this, MyUserId, mustSelectMap, userInfor);
			listView.setAdapter(adapter);
			// Others are preselected only when the list holds 1 to selectMaxNum entries; a longer
			// list starts with just the current user selected.
			if (arrayList != null && arrayList.size() > 0
					&& arrayList.size() <= selectMaxNum) {
				for (int i = 0; i < arrayList.size(); i++) {
					if (!arrayList.get(i).Account.equals(userInfor.Account)) {
						// Entries with isincompany 0 are selected only if they are unknown to the
						// database or isPhoneVisible passes; other entries are always selected.
						if(arrayList.get(i).isincompany == 0) {
							UserInfor userInfor = dbSevice.getUserInfor(arrayList.get(i).Account);	
							if(userInfor == null || isPhoneVisible(userInfor)) {
								MapSelecet.add(arrayList.get(i).Account);
							}
						}
						else {
							MapSelecet.add(arrayList.get(i).Account);
						}						
					}
				}
			}
			// The own account is skipped in the loop above and inserted at index 0 here, so it
			// appears exactly once and first.
			MapSelecet.add(0, userInfor.Account);
			// The box shows checked only when every entry is selected; for example, 5 entries with
			// one hidden phone give 4 selected accounts, so it stays unchecked.
			if (MapSelecet.size() == arrayList.size()) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			adapter.notifyDataSetChanged();

			// A non-empty "content" extra becomes the theme; otherwise the default is the user's
			// name followed by the fixed suffix.
			if (getIntent().getStringExtra("content") == null) {
				contentTxt = "";
			} else {
				contentTxt = getIntent().getStringExtra("content");
			}
			if (arrayList != null && arrayList.size() > 0) {
				if (contentTxt != null && contentTxt.length() > 0) {
					editText.setText(contentTxt);
				} else {
					editText.setText(userInfor.Name + "召集的会议");
				}
			}
		}
	}

	/**
	 * Shows the confirm dialog; its position comes back through sureBtn or cancelBtn.
	 */
	public void onClickDeleteBtn(int position, String str) {
		mDialogUtil.show(position, str);
	}

	@Override
	public void cancelBtn(int position) {

	}

	@Override
	public void sureBtn(int position) {
		// Removes the entry at the dialog's position from arrayList and redraws the list.
		arrayList.remove(position);
		adapter.notifyDataSetChanged();
		number.setText("(" + arrayList.size() + "/" + selectMaxNum + ")");
	}

	// 全选按钮
	private View.OnClickListener checkAllChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// onClick runs after the box toggles, so isChecked is the new state. Selecting
			// everyone beyond selectMaxNum shows a toast and reverts the box.
			if (checkBox.isChecked()) {
				if (arrayList.size() > selectMaxNum) {
					ConUtil.showToast(
							ConfirmationMeetingInforAcitvity.this,
							"您选择的成员超过了会议室最多容纳人数" + selectMaxNum + "人");
					checkBox.setChecked(false);
					return;
				} else {
					// The selection is rebuilt with the same visibility filter as initData, and
					// the own account is inserted at index 0.
					MapSelecet.clear();
					for (int i = 0; i < arrayList.size(); i++) {
						if (!arrayList.get(i).Account
								.equals(userInfor.Account)) {
							if(arrayList.get(i).isincompany == 0) {
								UserInfor userInfor = dbSevice.getUserInfor(arrayList.get(i).Account);	
								if(userInfor == null || isPhoneVisible(userInfor)) {
									MapSelecet.add(arrayList.get(i).Account);
								}
							}
							else {
								MapSelecet.add(arrayList.get(i).Account);
							}
						} else {
							MapSelecet.add(0, arrayList.get(i).Account);
						}
					}
				}
			} else {
				// Unchecking leaves only the own account selected; if the list holds nobody but
				// the user, MapSelecet is left as it was.
				for (int i = 0; i < arrayList.size(); i++) {
					if (!arrayList.get(i).Account
							.equals(userInfor.Account)) {
						MapSelecet.clear();
						MapSelecet.add(userInfor.Account);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Telephone string taken from the adapter and passed both to CreateConf and to
	 * MeettingStarting.
	 */
	private String selectedTels = "";
	/**
	 * Selected entries in list order, filled by getConfTels and sent to MeettingStarting once
	 * creation succeeds.
	 */
	private ArrayList<SelectMeetingPerson> meetList = new ArrayList<SelectMeetingPerson>();
	private int confType;
	private String teString;

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		switch (v.getId()) {
		case R.id.iv_add:
			showMeetingAddMemberView(ConfirmationMeetingInforAcitvity.this, 2, MEETING_STARTING_RESULT, getSelectedList());
			break;
		case R.id.title_layout_leftRel:
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		case R.id.Meeting_btn:
			// The own account counts, so valid sizes are 2 to selectMaxNum inclusive.
			if (MapSelecet.size() < 2) {
				ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "会议人员不能少于2人");
				return;
			} else if (MapSelecet.size() > selectMaxNum) {
				ConUtil.showToast(ConfirmationMeetingInforAcitvity.this, "您选择的成员超过了会议室最多容纳人数"
						+ selectMaxNum + "人");
				return;
			} else {
				teString = editText.getText().toString();
			}
			// A blank theme falls back to the first entry's name, which is the current user after
			// initData's move.
			if (teString == null || teString.trim().length() == 0) {
				teString = arrayList.get(0).name + "召集的会议";
			}
			getConfTels();
			selectedTels = adapter.getSelectedTel();
			// The loading dialog opened here is closed by HanderRecvMsg or onStop.
			if (confType == 0) {
				mQihuaJni.CreateConf(teString + "", selectedTels + "");
				showLoadingDialog("请稍等");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Copies selected entries into meetList in arrayList order; the return value is always null
	 * and callers ignore it.
	 */
	public String getConfTels() {
		meetList.clear();
		for (SelectMeetingPerson person : arrayList) {
			if (MapSelecet.contains(person.Account)) {
				meetList.add(person);
			}
		}

		return null;
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String btsrValue, String bufValue, String descriptor) {
		super.HanderRecvMsg(methodid, status, dialogid, btsrValue, bufValue,
				descriptor);
		switch (methodid) {
		// 创建会议的结果
		case 200301:
			dismissDialog();
			// Only a reply with at least two entries in meetList can succeed. Status 0 opens
			// MeettingStarting and closes this screen, status 1 and any other status show
			// different toasts, and too few entries also call CloseConf.
			if (meetList != null && meetList.size() > 1) {
				if (status == 0) {
					Intent intentB = new Intent(this, MeettingStarting.class);
					intentB.putExtra("data", meetList);
					intentB.putExtra("meetTheme", teString);
					intentB.putExtra("selectedTels", selectedTels);
					startActivity(intentB);
					finish();
				} else if (status == 1) {
					ConUtil.showToast(ConfirmationMeetingInforAcitvity.this,
							"连接服务器失败，请检查网络");
				} else {
					ConUtil.showToast(ConfirmationMeetingInforAcitvity.this,
							"添加用户失败");
				}
			} else {
				ConUtil.showToast(ConfirmationMeetingInforAcitvity.this,
						"参会人员不能小于两人");
				mQihuaJni.CloseConf();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		dismissDialog();
		super.onStop();
	}
	
	/**
	 * Queries PhoneVisible with the user's ID and arguments 0 and then 2; returns true as soon as
	 * either call returns 1.
	 */
	public boolean isPhoneVisible(UserInfor userInfor) {
		int visble0 = 0;
		int visble2 = 0;
		
		visble0 = mQihuaJni.PhoneVisible(userInfor.UserID, 0);
		if(visble0 == 1)
			return true;
		
		visble2 = mQihuaJni.PhoneVisible(userInfor.UserID, 2);
		if(visble2 == 1)
			return true;
		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returned people already in arrayList only get selected, without duplicating an account;
		// new people are appended and selected. For example, returning A (listed, unselected) and
		// B (new) selects A and appends and selects B.
		if(RESULT_OK == resultCode) {
			if(MEETING_STARTING_RESULT == requestCode) {				
				ArrayList<SelectMeetingPerson> selectMap = (ArrayList<SelectMeetingPerson>) data.getSerializableExtra("data");
				ArrayList<SelectMeetingPerson> addMemberArr = new ArrayList<>();
				for(SelectMeetingPerson person : selectMap) {
					if(isPersonInMeeting(person.Account)){
						if(!MapSelecet.contains(person.Account))
							MapSelecet.add(person.Account);
					}
					else {
						addMemberArr.add(person);
						MapSelecet.add(person.Account);
					}
				}
				arrayList.addAll(addMemberArr);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear scan of arrayList comparing Account strings.
	 */
	private boolean isPersonInMeeting(String account) {
		boolean isExsit = false;
		for(SelectMeetingPerson person : arrayList) {
			if(person.Account.equals(account)) {
				isExsit = true;
				break;
			}
		}
		return isExsit;
	}	
	
	/**
	 * Selected entries in arrayList order, handed to the add-member screen as its starting
	 * selection.
	 */
	private ArrayList<SelectMeetingPerson> getSelectedList() {
		ArrayList<SelectMeetingPerson> selectedArr = new ArrayList<>();
		for(SelectMeetingPerson person : arrayList) {
			if(MapSelecet.contains(person.Account))
				selectedArr.add(person);
		}
		return selectedArr;
	}	

}
