/*
 * Base screen for writing meeting minutes: it binds the layout's views, routes clicks to abstract
 * hooks, and handles the results of the recipient chooser, notice association and file picker.
 * Subclasses implement the hooks for start time, linked notice, attachments, draft and send.
 * onCreate creates fsfwHelper and meetingNoticeUtils, then calls init() before any view is bound
 * and restoreMinute() after all views are bound. The participants field switches by focus between
 * a truncated label and an editor. The chosen recipients live in fsfwHelper and are shown through
 * setDeptLabelText.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.customview.waterwave_progress.WidgetUtil;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.soft.helpers.FsfwHelper;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.ui.FileChooserManageActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.ClearEditText;

import java.io.File;
import java.util.ArrayList;

public abstract class AbstractAddMinuteActivity extends BaseActivity implements View.OnClickListener {
	 protected RelativeLayout minute_start_parent;
	 protected TextView minute_start;
	 private RelativeLayout minute_relative_notice_parent;
	 protected RelativeLayout meeting_type_spinner;
	 protected TextView minute_conf_type;
	 protected ClearEditText minute_title;
	 protected TextView deleteAssociate,relative_notice_name;
	 protected TextView minute_join;
	 protected ClearEditText minute_address;
	 protected EditText minute_join_content;
	 protected EditText minute_edit_content;
	 /**
	  * Request code for FileChooserManageActivity; its result is checked in onActivityResult.
	  */
	 private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;
	 /**
	  * Subclasses start the notice association screen with this code; the reply carries the notice
	  * id in "associateId".
	  */
	 protected static final int ADD_RELATIVE_NOTICE_REQUEST_CODE = 500;
	 protected ImageView relative_notice_add;
	 protected RelativeLayout add_attachment_layout;
	 protected MeetingNoticeUtils meetingNoticeUtils;
	 protected FsfwHelper fsfwHelper;
	 protected RelativeLayout set_fsfw;
	 protected TextView fsfw_person_count;
	 protected TextView fsfwName;
	 // 添加附件部分
	 protected RelativeLayout attachment_file;
	 protected TextView attachment_size;
		protected TextView attachment_name;
		protected  ImageView attachment_close;
		protected ImageView attachment_icon;
		protected RelativeLayout titleleft;
		protected RelativeLayout titleright;
		protected TextView sendTv;
		protected TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_minute);
		sethideInputOnTouchOutside(true);
        setSwipeBackEnable(false);
        // fsfwHelper and meetingNoticeUtils are created before init() so subclasses can use them
        // there. View fields are still null until initView runs.
        checkNotice(false);
		fsfwHelper=new FsfwHelper();
		meetingNoticeUtils = new MeetingNoticeUtils(this);
		init();
		initView();
		// Static flag read elsewhere through MeetingNoticeUtils.
		MeetingNoticeUtils.isAddMinute=true;
		
	}
	
	
	
	protected abstract void init();

	private void initView() {
	
		configTitle();
		set_fsfw = (RelativeLayout) findViewById(R.id.set_fsfw);
		set_fsfw.setOnClickListener(this);
		fsfw_person_count=(TextView)findViewById(R.id.fsfw_person_count);
		fsfwName=(TextView)findViewById(R.id.fsfw_name);
		
		
		minute_title =  (ClearEditText) findViewById(R.id.minute_title);
		minute_start = (TextView) findViewById(R.id.minute_start);
		minute_address =  (ClearEditText) findViewById(R.id.minute_address);
		minute_conf_type = (TextView) findViewById(R.id.minute_conf_type);
		deleteAssociate = (TextView) findViewById(R.id.relative_notice_delete);
		relative_notice_name = (TextView) findViewById(R.id.relative_notice_name);
		deleteAssociate.setOnClickListener(this);
		meeting_type_spinner = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
		meeting_type_spinner.setOnClickListener(this);
		minute_relative_notice_parent = (RelativeLayout)findViewById(R.id.minute_relative_notice_parent);
		relative_notice_add = (ImageView) findViewById(R.id.relative_notice_add);
		minute_relative_notice_parent.setOnClickListener(this);
		minute_join = (TextView) findViewById(R.id.minute_join);
		minute_join.setOnClickListener(this);
		minute_join_content = (EditText) findViewById(R.id.minute_join_content);
		minute_edit_content = (EditText) findViewById(R.id.minute_edit_content);
		minute_start_parent = (RelativeLayout)findViewById(R.id.minute_start_parent);
		minute_start_parent.setOnClickListener(this);
		// Losing focus collapses the editor back into the truncated label; see setJoinUser.
		minute_join_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setJoinUser(hasFocus);
			}
		});
	
		add_attachment_layout = (RelativeLayout) findViewById(R.id.add_attachment_layout);
		add_attachment_layout.setOnClickListener(this);
		attachment_file = (RelativeLayout) findViewById(R.id.attachment_file);
		attachment_icon = (ImageView) findViewById(R.id.attachment_icon);
		attachment_close = (ImageView) findViewById(R.id.attachment_close);
		attachment_name = (TextView) findViewById(R.id.attachment_name);
		attachment_size = (TextView) findViewById(R.id.attachment_size);
		attachment_close.setOnClickListener(this);
		// restoreMinute runs after every view is bound so subclasses can fill them. clearFocus
		// comes last so the restored content text gets the caret.
		restoreMinute();
		clearFocus();
		
	}

	protected abstract void restoreMinute();

	private void setJoinUser(boolean hasFocus) {

		// While editing, the label is hidden. When focus leaves, the typed text is copied into the
		// label, shortened by getSubString, and the editor is hidden again.
		if (hasFocus) {
			minute_join.setVisibility(View.GONE);

		} else {
			minute_join.setVisibility(View.VISIBLE);
			String newJoin=minute_join_content.getText().toString();
			minute_join_content.setVisibility(View.GONE);
			minute_join.setText(getSubString(minute_join, newJoin));
		}
	}

	protected abstract void setStartTime();


	/**
	 * Trims content to roughly 1.6 lines of a width equal to the screen minus 20dp, appending
	 * "...". Example: on a 1020px-wide field, text of 40 characters measuring 2040px gives a ratio
	 * of 2.0 > 1.6, so endIndex = 40*1.6*1020/2040 = 32 and 32 characters plus "..." remain. Empty
	 * or null input returns "".
	 */
	protected String getSubString(TextView tv,String content){
		if(TextUtils.isEmpty(content)){
			content="";
		}else{
			float lines=1.6f;
			float width=tv.getPaint().measureText(content);
			DisplayMetrics dm=new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW= dm.widthPixels;
			float tvWidth=screenW-WidgetUtil.Dp2Px(this, 20);
			if(width/tvWidth>lines){
				// The cut is proportional to character count, assuming characters are about
				// equally wide.
				int endIndex=(int)(content.length()*lines*tvWidth/width);
				content=content.substring(0, endIndex)+"...";
			}
		}
		return content;
	}

	protected abstract void associateNotice();
	private void configTitle() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleleft.setOnClickListener(this);
		titleright.setOnClickListener(this);
		titleright.setVisibility(View.VISIBLE);
		sendTv = (TextView) findViewById(R.id.tvRight);
		titleTv = (TextView) findViewById(R.id.title_layout_title);
		sendTv.setVisibility(View.VISIBLE);
		titleTv.setText("会议纪要");
		sendTv.setText("发送");
		sendTv.setTextSize(16);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_type_spinner:
			selectMeetingType();
			break;
		case R.id.attachment_close:
			clearAttachmentFile();
			break;
		case R.id.minute_relative_notice_parent:
			associateNotice();
			break;
		case R.id.relative_notice_delete:
			deleteAssociateNotice();
			break;
		case R.id.minute_start_parent:
			setStartTime();
			break;
		
		case R.id.minute_join:
			editJoinUser();
			break;
			case R.id.add_attachment_layout:
				addAttachment();
				break;
			case R.id.set_fsfw:
				// Repeated taps within FastClickUtil's window are ignored so the chooser opens
				// only once.
				if(!FastClickUtil.isFastClick()){
					fsfwHelper.chooseUser(this,Message_Choose.class,"confNoticeSummary");
				}
				break;
			case R.id.title_layout_leftRel:
				setDraft();
				break;
			case R.id.title_layout_rightRel:
				sendMinute();
				break;
				
		}
	}
	
	private void addAttachment() {
		
		Intent intent = new Intent(this, FileChooserManageActivity.class);
		intent.putExtra("type", "attachment");
		startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
		
	}
	protected abstract void sendMinute();

	/**
	 * 设置纪要为草稿
	 * 
	 */
	protected abstract void setDraft();

	/**
	 * The list is the stored types plus a fixed "其他" entry with typeId 0. The selected name goes
	 * into minute_conf_type, and the id is kept in meetingNoticeUtils.
	 */
	private void selectMeetingType() {
		
		ArrayList<ConfNoticeType> datas = dbSevice.getConfNoticeType();
		ConfNoticeType otherType = new ConfNoticeType();
		otherType.typeId = 0;
		otherType.typeName = "其他";
		datas.add(otherType);
		meetingNoticeUtils.showMeetingTypePop(meeting_type_spinner, minute_conf_type, datas);
		
	}
	
	protected abstract void clearAttachmentFile();
	/**
	 * Hides the clear icons on the two ClearEditText fields and puts the caret at the end of the
	 * content text.
	 */
	private void clearFocus() {

		minute_title.clearFocus();
		minute_address.clearFocus();
		minute_title.setClearIconVisible(false);
		minute_address.setClearIconVisible(false);
		minute_edit_content.requestFocus();
		minute_edit_content.setSelection(minute_edit_content.getText().length());
	}
	
	
	/**
	 * Swaps the label for the editor, puts the caret at the end and opens the keyboard. Focus loss
	 * later reverses this in setJoinUser.
	 */
	private void editJoinUser() {
		minute_join.setVisibility(View.GONE);
		minute_join_content.setVisibility(View.VISIBLE);
		minute_join_content.requestFocus();
		minute_join_content.setSelection(minute_join_content.getText().length());
		ConUtil.showKeyBoard(getApplicationContext(), minute_join_content);
	}

	protected abstract void deleteAssociateNotice();
	
	protected void setDeptLabelText(){
		String label=fsfwHelper.getLabel();
		int count=fsfwHelper.getCount();
		fsfwName.setText(" "+label);
		String personCountText = "";
		// A count of one or less shows only the label, with no person count.
		if(count>1){
			personCountText = count+"人";
		}
		fsfw_person_count.setText(personCountText);
	}

	protected abstract void setAssociateNotice(Notice model);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 with RESULT_OK stores a clone of the shared ChooseHelper.allSelectedUser in
		// fsfwHelper and then refreshes the label.
		if(requestCode==12&&resultCode==RESULT_OK){
			if(resultCode==RESULT_OK){
				fsfwHelper.setWorksArray((ArrayList)ChooseHelper.allSelectedUser.clone());
				setDeptLabelText();
			}
		}
		// An id of 0, the default when "associateId" is absent, leaves the association unchanged.
		if (requestCode == ADD_RELATIVE_NOTICE_REQUEST_CODE && data != null) {
			int noticeId = data.getIntExtra("associateId", 0);
			if(noticeId != 0){
				Notice model = dbSevice.getNoticeById(noticeId);
				setAssociateNotice(model);
			}
			
		}

		if (requestCode == REQUEST_CODE_ATTACHMENT_FILE) {
			if (resultCode == RESULT_OK || resultCode == 10010) {// 10010传递的是新的文件路径
				String localDocFile = "";
				try {
					// On RESULT_OK, the path is taken by dropping the first seven characters of
					// the returned URI string and URI-decoding the rest.
					if (resultCode == 10010) {
						if (data != null) {
							Document fileD = (Document) data.getSerializableExtra("file");
							localDocFile = fileD.filePath;
						}
					} else {
						localDocFile = (Uri.decode(data.getData().toString().substring(7)));
					}
				} catch (Exception e) {
					// an unreadable result leaves the path empty and is rejected below
				}
				//小于0k的文件禁止上传
				if(new File(localDocFile).length()==0l){
					Toast.makeText(AbstractAddMinuteActivity.this, "附件大小不能为0", Toast.LENGTH_SHORT).show();
					return;
				}
				// Reached only for an existing file with non-zero length.
				setAttachment(localDocFile);
			}
		}
	}

	protected abstract void setAttachment(String filePath);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back saves or handles the draft through setDraft and consumes the event, so the default
		// back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setDraft();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}



	/**
	 * Builds the recipient list from comma-separated department ids and user ids. Every member of
	 * each department is added. A department id that fails to parse stops the remaining
	 * departments, but the users are still processed.
	 */
	protected ArrayList<UserInfor> getRecvUsersFromNotice(String recvdepartments, String recvusers) {
		ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();
		if (!TextUtils.isEmpty(recvdepartments)) {
			String[] depts = recvdepartments.split(",");
			try {
				for (int i = 0; i < depts.length; i++) {
					ArrayList<UserInfor> users = dbSevice.getAllUserInDept(Integer.parseInt(depts[i]));
					worksArray.addAll(users);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(recvusers)) {
			String temp = "";
			String[] users = recvusers.split(",");
			// Duplicates are skipped only within recvusers. Example: "5,12,5" gives temp ",5",
			// then ",5,12", and the third "5" finds ",5," in ",5,12," and is skipped. Users not
			// found by dbSevice are left out.
			for (int j = 0; j < users.length; j++) {
				String account = users[j];

				// match whole ids so that e.g. "12" is not taken as a duplicate of "123"
				if (!(temp + ",").contains("," + account + ",")) {
					temp += "," + account;
					UserInfor model = dbSevice.getUserInfor(Integer.valueOf(account));
					if (model != null)
						worksArray.add(model);
				}
			}
		}

		return worksArray;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared static selection so the next chooser does not start with this screen's
		// recipients.
		ChooseHelper.clearAllSelectedUser();
	}

}
