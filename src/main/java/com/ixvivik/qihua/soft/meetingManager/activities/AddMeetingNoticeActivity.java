/*
 * Builds the screen for composing a meeting notice, announcement or other notice, and for
 * reopening one as a draft or a resend; intent extras pick `noticeType` and may supply the notice
 * to edit. `onCreate` binds the views, fills in defaults, restores fields from any existing notice
 * and loads recipients on a background thread. Child screens return through `onActivityResult`:
 * the image chooser, camera, recipient chooser, organizer picker and file chooser. `setNotice`
 * copies the form into the shared `sendNotice` before validation, sending or draft saving.
 * `NoticeManager` performs the send or save, and `HanderRecvMsg` reports the outcome using the
 * static `NoticeManager.isSendorSave` marker (111 send, 222 save).
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.SendInfromGVImgAdapter;
import com.ixvivik.qihua.choose.ChooseSingleUserActivity;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.ConfNoticeType;
import com.ixvivik.qihua.enty.Document;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.photo.ImageChooserActivity;
import com.ixvivik.qihua.soft.meetingManager.MeetingNoticeUtils;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.FileChooserManageActivity;
import com.ixvivik.qihua.uimore.SendViewPagerActivity;
import com.ixvivik.qihua.uimore.send.NoticeManager;
import com.ixvivik.qihua.utils.CameraUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.PreferenceHelper;
import com.ixvivik.qihua.utils.Utility;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.RecordView;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One `onClick` implementation dispatches every tap by view id; the grid, recorder, picker and
 * popup callbacks use their own listeners.
 */
public class AddMeetingNoticeActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_time;
	private EditText edit_content;
	private ClearEditText edit_tongzhi;
	private TextView startTime;
	private TextView stopTime;
	private TextView answerTime;
	private TextView selectcomtact_layout_hlist;
	private TextView meeting_type_selector;
	private TextView meeting_organizer;
	private TextView attachment_name;
	private TextView attachment_size;
	private ImageView photoPop;
	private ImageView voice;
	private ImageView attachment_icon;
	private ImageView attachment_close;

	private RecordView recordView;
	private LinearLayout record_image;
	private GridView gView;
	private RelativeLayout titleright,titleleft;
	private RelativeLayout set_fsgw,record_ll,attachment_file;
	private ImageView imageView_close,record_image_img,addAttachmentImg;
	private RelativeLayout startParent,stopParent,answerParent,meeting_type_spinner,meeting_organizer_parent;
	private TextView titleTV,tv_content,contentTv,addressTV,answerTv;


	private boolean yxhfBtnValue = false; // 允许回复按钮值
	private boolean yxdzBtnValue = false; // 允许标记已读按钮值
	/**
	 * A value of 3 makes `setReceivedUser` replace `sendNotice` with a fresh notice that carries
	 * only `recvUser` as its recipients.
	 */
	private Integer fromtype =0;


	/**
	 * Never null after `init`, because a missing extra becomes an empty string.
	 */
	private String recvUser = "";  //接收者
	/**
	 * Recording length in seconds from the recorder callback; `setNotice` copies it into
	 * `audioduration`, and the record close button resets it to 0.
	 */
	private int recoridTime = 0;

	public UserInfor myuserInfor;

	private String chooseimgitem;

	/**
	 * 300 turns on the start, stop, answer time and place checks in `sendMessage`; 100 changes the
	 * recipient chooser mode and skips the organizer and type comparison in `isNoticeChanged`;
	 * `init` may also set 200 or 400.
	 */
	private int noticeType = 300;   //100 公告  200通知  300 会议

	private String record_path;

	/**
	 * These `old*` fields are a snapshot taken in `restoreNotice`; `isNoticeChanged` compares the
	 * form against them to decide whether to offer a draft save. They stay null or empty for a
	 * brand new notice.
	 */
	private String oldSubject;
	private String oldSummary;
	private int oldOrganizer;
	private int oldType;
	private int oldIsQueRen;
	private String oldSoundPath;
	private String oldRecvUser;
	private ArrayList<String> oldPaths = new ArrayList<String>();


	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;
	/**
	 * The notice being edited, shared by every step; it comes from the `reSend` extra or is
	 * created lazily by `setNotice`, the attachment result or `setReceivedUser`.
	 */
	private Notice sendNotice;
	private NoticeManager  noticeManager;
	private MeetingNoticeUtils meetingNoticeUtils;

	private EditText addressEdt;
	private LinearLayout addressParent;  //地址布局

	/**
	 * The selected image files, capped at five by the add-image popup; `setNotice` hands this same
	 * list object to the notice.
	 */
	private ArrayList<String> imagePaths = new ArrayList<>();    //图片地址集合

	/**
	 * Current recipients; filled from the background lookup and replaced by the recipient chooser
	 * result.
	 */
	private ArrayList<UserInfor> worksArray = new ArrayList<UserInfor>();

	/**
	 * 0 means no organizer is chosen, in which case `configDefaultInfo` makes the current user the
	 * organizer.
	 */
	private int meeting_organizer_userId = 0;
	private SendInfromGVImgAdapter sGvImgAdapter;
	/**
	 * Other request codes are used inline: 12 recipients, 10080 album, 10086 camera, 121 image
	 * viewer.
	 */
	private static final int CHOOSE_ORGANIZER_REQUEST_CODE = 3000;
	private static final int REQUEST_CODE_ATTACHMENT_FILE = 201;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_meeting_notice);
		// `init` must run first, because it sets `noticeType`, `sendNotice` and `myuserInfor`,
		// which the later steps read. `restoreNotice` runs after `configView`, so restored times,
		// organizer and type overwrite the defaults.
		init();
		initView();
		configView(noticeType);
		restoreNotice();
		setReceivedUser();
	}



	private void init(){
		setSwipeBackEnable(false);
		noticeManager = new NoticeManager(this, mQihuaJni, dbSevice);
		meetingNoticeUtils = new MeetingNoticeUtils(this);
		Intent intent = getIntent();
		// Meeting (300) is the default when the extra is absent.
		noticeType = intent.getIntExtra("noticeType",300);//默认会议
		recvUser = intent.getStringExtra("sendUser");
		recvUser = TextUtils.isEmpty(recvUser) ? "" : recvUser;
		fromtype = getIntent().getIntExtra("fromtype", 0);
		String title = intent.getStringExtra("title");

		// A title of "公告" forces an announcement whatever `noticeType` extra was passed.
		if(title != null && title.equals("公告")){
			noticeType = 100;
		}
		//重新发送
		if(intent.getSerializableExtra("reSend") != null) {
			sendNotice = (Notice) getIntent().getSerializableExtra("reSend");
			// The subtype is mapped only when the title is "通知": 0 gives 200, 1 gives 300, 2 gives
			// 400, and any other value keeps the earlier type.
			if (sendNotice != null && title != null && title.equals("通知")){
				if (sendNotice.subtype == 0){
					noticeType = 200;//其他通知
				} else if (sendNotice.subtype == 1){
					noticeType = 300;//会议
				} else if (sendNotice.subtype == 2){
					noticeType = 400;//调查
				}
			}
		}
		// `configDefaultInfo` reads this user's ID and name, so it must be loaded before
		// `configView` runs.
		myuserInfor = dbSevice.getUserInfor(mQihuaJni.GetUserID());

	}





	private void initView(){
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel_back);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel_send);

		startParent = (RelativeLayout) findViewById(R.id.start_parent);
		startTime = (TextView) findViewById(R.id.start_time);

		stopParent = (RelativeLayout) findViewById(R.id.stop_parent);
		stopTime = (TextView) findViewById(R.id.stop_time);

		answerParent = (RelativeLayout) findViewById(R.id.answer_parent);
		answerTime = (TextView) findViewById(R.id.answer_time);

		answerTv = (TextView) findViewById(R.id.answer_tv);
		addressTV = (TextView) findViewById(R.id.address_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);

		titleTV = (TextView) findViewById(R.id.title_tv);
		meeting_type_selector = (TextView) findViewById(R.id.meeting_type_selector);
		meeting_type_spinner = (RelativeLayout) findViewById(R.id.meeting_type_spinner);
		meeting_type_spinner.setOnClickListener(this);

		meeting_organizer_parent = (RelativeLayout) findViewById(R.id.meeting_organizer_parent);
		meeting_organizer_parent.setOnClickListener(this);
		meeting_organizer = (TextView) findViewById(R.id.meeting_organizer);
		selectcomtact_layout_hlist = (TextView) findViewById(R.id.alltv);
		
		set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
		set_fsgw.setOnClickListener(this);

		photoPop = (ImageView) findViewById(R.id.photoPop);

//录音
		voice = (ImageView) findViewById(R.id.voice);
		recordView = (RecordView) findViewById(R.id.recordView);
		recordView.setActivity(this);
		// Recordings are limited to 60 seconds.
		recordView.SetRecordTime_MAX(60);
		recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {

			@Override
			public void callback(final String localpath, int recordTime) {

				recoridTime = recordTime;
				record_path = localpath + "";

				record_ll.setVisibility(View.VISIBLE);

				tv_content.setText("录音");
				tv_time.setText("总时长" + recoridTime + "秒");
				MLog.i("aaa", "localpath" + localpath + " ");

				// The close handler is bound again on each completed recording so that it captures
				// that recording's path; it hides the row and clears the path and duration before
				// asking the recorder to remove its file.
				imageView_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						record_ll.setVisibility(View.GONE);
						record_path = null;
						recoridTime = 0;
						if (localpath != null) {
							recordView.getRecorder().cleanFile(2);
						}

					}
				});
			}
		});
		// These views are assigned after the callback is registered; this works only because the
		// callback fires later, once a recording finishes.
		record_ll = (RelativeLayout) findViewById(R.id.record_ll);
		record_image = (LinearLayout) findViewById(R.id.record_image);
		record_image_img = (ImageView) findViewById(R.id.record_image_img);
		imageView_close = (ImageView) findViewById(R.id.imageView_close);


		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
//图片集合
		gView = (GridView) findViewById(R.id.gridview_loadsendImg);
//正文
		edit_tongzhi = (ClearEditText) findViewById(R.id.edit_tongzhi);
		edit_content = (EditText) findViewById(R.id.edit_content);
		addressEdt = (EditText) findViewById(R.id.message_address);
		addressParent = (LinearLayout) findViewById(R.id.address_parent);
		addAttachmentImg = (ImageView) findViewById(R.id.attachment);

		addAttachmentImg.setOnClickListener(this);
		attachment_file = (RelativeLayout) findViewById(R.id.attachment_file);
		attachment_icon = (ImageView) findViewById(R.id.attachment_icon);
		attachment_close = (ImageView) findViewById(R.id.attachment_close);
		attachment_name = (TextView) findViewById(R.id.attachment_name);
		attachment_size = (TextView) findViewById(R.id.attachment_size);

		attachment_close.setOnClickListener(this);
	}


	/**
	 * Stores the type, then wires listeners, resets the time and place fields, applies the
	 * remembered meeting type and shows any existing attachment.
	 */
	private void configView(int type) {
		noticeType = type;
		setListener();
		configDefaultInfo();
		setDefaultMeetingType();
		setAttachmentView();
	}

	/**
	 * 配置图片显示
	 */
	private void configGridView(){
		// A new adapter is built on every call, so callers that replace or extend `imagePaths`
		// just call this again. The grid is hidden when the list is empty.
		sGvImgAdapter = new SendInfromGVImgAdapter(this, imagePaths);
		gView.setAdapter(sGvImgAdapter);
		if (imagePaths.size()>0)
		{
			gView.setVisibility(View.VISIBLE);
		}else {
			gView.setVisibility(View.GONE);
		}
	}


	/**
	 * 默认需要显示的
	 */
	private void setAttachmentView() {
		// The attachment row is shown only when the notice names a document file that still exists
		// on disk; otherwise it is hidden.
		if (sendNotice != null && !TextUtils.isEmpty(sendNotice.localDocFile) && new File(sendNotice.localDocFile).exists()){
			attachment_file.setVisibility(View.VISIBLE);
			File file = new File(sendNotice.localDocFile);
			Utility.setFujianIcon(attachment_icon, sendNotice.localDocFile);
			attachment_name.setVisibility(View.VISIBLE);
			attachment_size.setVisibility(View.VISIBLE);
			attachment_name.setText(file.getName());
			attachment_size.setText("" + Utility.formatThemeSize(file.length()));
		} else {
			attachment_file.setVisibility(View.GONE);
		}
	}


	/**
	 * 默认需要显示的
	 */
	private void setDefaultMeetingType() {
		// The stored type ID is written by `HanderRecvMsg` after a successful send; 0 means
		// nothing is stored. An ID no longer present in the database is ignored.
		final int typeId = PreferenceHelper.getInt("MEETING_TYPE", 0);
		if (typeId != 0) {
				ArrayList<ConfNoticeType> datas = dbSevice.getConfNoticeType();
				for (ConfNoticeType data:datas){
					if (data.typeId == typeId){
						meetingNoticeUtils.setSelectedTypeId(data.typeId);
						meeting_type_selector.setText(data.typeName);
						return;
					}
				}
		}
	}

	/**
	 * 默认需要显示的
	 */
	private void configDefaultInfo() {
		// These placeholder strings act as sentinels that `selectDate` and `setNotice` compare
		// against, so any wording change must be made in all three places.
		startTime.setText("请选择(必填)");
		stopTime.setText("请选择(非必填)");
		answerTime.setText("请选择(必填)");
		addressEdt.setText("");
		// A chosen organizer is kept; only an unset value (0) falls back to the current user.
		if (meeting_organizer_userId == 0){
			meeting_organizer_userId = myuserInfor.UserID;
			meeting_organizer.setText(myuserInfor.Name);
		}
	}



	private void setListener() {
		titleleft.setOnClickListener(this);
		photoPop.setOnClickListener(this);
		record_image.setOnClickListener(this);//录音播放
		startParent.setOnClickListener(this);
		stopParent.setOnClickListener(this);
		answerParent.setOnClickListener(this);

		titleright.setOnClickListener(this);
		voice.setOnClickListener(this);
		titleleft.setOnClickListener(this);


		//图片
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The last grid cell acts as the add button and opens the album or camera sheet.
				// Any other cell opens the viewer at that position with the full path list, and
				// the viewer's result comes back under request code 121.
				if (position == parent.getChildCount() - 1) {
					showActionSheet(view);
				}else if (position < parent.getChildCount()){
					chooseimgitem = imagePaths.get(position);
					Intent intent = new Intent(AddMeetingNoticeActivity.this, SendViewPagerActivity.class);
					intent.putExtra("Url","file:/" + imagePaths.get(position));
					intent.putExtra("chooseimgitem", chooseimgitem);
					intent.putExtra("currentIndex", position);//当前下标
					intent.putExtra("TAG",1);
					intent.putStringArrayListExtra("imgpathlist",imagePaths);
					startActivityForResult(intent, 121);

				}
			}
		});
	}





	/** 接收者*/
	private void setReceivedUser() {
		// The recipient lookup runs off the UI thread. The list and label update are posted back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// This runs on the worker thread after `restoreNotice`, so a restored notice is
				// replaced here by one that carries only the passed recipients.
				if (fromtype == 3) {
					sendNotice = new Notice();
					sendNotice.ID = 0;
					sendNotice.toptime = "";
					sendNotice.recvusers = recvUser;
				}
				// The list is copied on the worker thread and then appended to `worksArray` on the
				// UI thread, so the list is changed only on the UI thread.
				final ArrayList<UserInfor> users = new ArrayList<UserInfor>(noticeManager.getRecvUsers(sendNotice,fromtype,noticeType));
				AddMeetingNoticeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						worksArray.addAll(users);
						setDeptLabelText();
					}
				});
			}
		}).start();
	}

	/**
	 * One recipient shows their name with a leading space, several show a count such as "3个同事",
	 * and none shows an empty label. `sendMessage` treats the trimmed empty label as "no
	 * recipients".
	 */
	private void setDeptLabelText() {

		if (worksArray != null && worksArray.size() > 0) {
			if (worksArray.size() == 1) {
				UserInfor model = worksArray.get(0);
				selectcomtact_layout_hlist.setText(" " + model.Name);
			} else {
				selectcomtact_layout_hlist.setText(worksArray.size() + "个同事");
			}
		} else {
			selectcomtact_layout_hlist.setText("");
		}
	}

	/**
	 * 回复重新编辑的通知
	 */
	private void restoreNotice(){
		//重发以及草稿箱进来
		if (sendNotice == null){
			// Only resends and drafts carry a notice at this point; a new notice keeps the
			// defaults.
			return;
		}

		edit_tongzhi.setText(sendNotice.Subject);
		edit_content.setText(sendNotice.content);

		final String recordPath = sendNotice.LocalRecordFile;
		//保存原先值
		oldSubject = sendNotice.Subject;
		oldSummary = sendNotice.content;
		oldSoundPath = sendNotice.LocalRecordFile;
		oldOrganizer = sendNotice.ConfManager;
		oldType = sendNotice.ConfType;
		oldIsQueRen = sendNotice.isQueRen;
		oldRecvUser = sendNotice.recvusers;

		//录音
		if (!TextUtils.isEmpty(recordPath)){
			final File file = new File(recordPath);
			if (file.exists()) {
				record_path = recordPath + "";
				record_ll.setVisibility(View.VISIBLE);

				tv_content.setText("录音");
				// `MediaPlayer.create` returns null when the file cannot be opened, giving a
				// duration of 0. Otherwise the milliseconds are divided by 1000, so 12500 ms shows
				// as 12 seconds.
				MediaPlayer player = MediaPlayer.create(this, Uri.fromFile(file));
				int time = player != null ? player.getDuration() : 0;
				if (player != null) {
					player.release();
				}
				tv_time.setText("总时长" + time/1000 + "秒");

				imageView_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						record_ll.setVisibility(View.GONE);
						record_path = null;
						// This close handler deletes the restored recording file itself, unlike
						// the recorder callback, which asks the recorder to clean up.
						file.delete();
					}
				});
			}
		}

		//图片
		String LocalPictureFile = sendNotice.LocalPictureFile;
		if (!TextUtils.isEmpty(LocalPictureFile)){
			// Paths are comma-separated; files that no longer exist are dropped from both the
			// working list and the `oldPaths` snapshot.
			String[] paths = LocalPictureFile.split(",");
			for ( int i = 0; i < paths.length;i++){
				File file = new File(paths[i]);
				if (file.exists()){
					imagePaths.add(paths[i]);
					oldPaths.add(paths[i]);
				}
			}
		}

		configGridView();

		if (Utility.isDateAvailable(sendNotice.startTime)){
			// Keeps the first 16 characters, the `yyyy-MM-dd HH:mm` part, and drops the seconds,
			// which `setNotice` appends again as ":00". A value of 16 characters or fewer is shown
			// as an empty string.
			String s = sendNotice.startTime.length() >16?sendNotice.startTime.substring(0, 16):"";
			startTime.setText(s);
		}

		if (Utility.isDateAvailable(sendNotice.stopTime)){
			 String s = sendNotice.stopTime.length() >16?sendNotice.stopTime.substring(0, 16):"";
			stopTime.setText(s);
		}

		if (Utility.isDateAvailable(sendNotice.answerTime)){
			String s =   sendNotice.answerTime.length() >16?sendNotice.answerTime.substring(0, 16):"";
			answerTime.setText(s);
		}

		if (!TextUtils.isEmpty(sendNotice.place)){
			addressEdt.setText(sendNotice.place);
		}
		// The organizer is restored only when it is set and nonzero; the user is looked up by ID
		// in the local database.
		if (sendNotice.ConfManager != null && sendNotice.ConfManager != 0){
			addressEdt.setText(sendNotice.place);
			UserInfor  userInfor = dbSevice.getUserInfor(sendNotice.ConfManager);
			meeting_organizer_userId = userInfor.UserID;
			meeting_organizer.setText(userInfor.Name);
		}
		// The meeting type is restored only when it is set and nonzero; an ID not found in the
		// stored types leaves the default chosen earlier.
		if (sendNotice.ConfType != null && sendNotice.ConfType != 0){

			ArrayList<ConfNoticeType> datas = dbSevice.getConfNoticeType();
			for (ConfNoticeType data:datas){
				if (data.typeId == sendNotice.ConfType){
					meetingNoticeUtils.setSelectedTypeId(sendNotice.ConfType);
					meeting_type_selector.setText(data.typeName);
					return;
				}
			}

		}

	}



	/**
	 * 发送通知
	 */
	private void sendMessage() {
		recordView.stopPlayback();
		// A result of 0 from `isNetworkAvailable` is treated as no network, and nothing is built
		// or sent.
		if (Utility.isNetworkAvailable(this) == 0) {
			showToast("请检查网络是否打开");
		} else {
			// The form is copied into `sendNotice` before the checks, because the time validators
			// read `sendNotice` rather than the views.
			setNotice();
			// The checks run in order: title, meeting times, meeting place, content, answer
			// deadline, then recipients. The first failure shows its own toast and stops there.
			if (edit_tongzhi.getText().toString().length() < 1) {
				showToast("请输入标题");
			}else if(noticeType == 300 && !checkStartAndStopTime()){
				//已经提示用户,return即可
			}else if(noticeType == 300 && addressEdt.getText().toString().length() < 1){
				showToast("请输入地点");
			}else if(edit_content.getText().toString().length() < 1){
				showToast("请输入内容");
			}else {
				String receivedUSers = selectcomtact_layout_hlist.getText().toString().trim();
				if (noticeType == 300 && !checkAnswerTime()){
					//已经提示用户,return即可
				}else if (TextUtils.isEmpty(receivedUSers))
				{
					showToast("请选择发送范围");
				} else{


					new UIAlertView().show("提示", "您确认要发送吗？",
							"取消", "确定",
							new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean flag) {
									if (flag) {
										// The notice is dispatched only after the user confirms.
										// When `sendNotify` accepts it, a loading dialog is shown
										// and the marker is set to 111, and the reply later
										// arrives in `HanderRecvMsg`.
										if (noticeManager.sendNotify(sendNotice,noticeType)) {
											showLoadingDialog("发送中...");
											NoticeManager.isSendorSave = 111;
										}
									}

								}
							}, AddMeetingNoticeActivity.this);
				}

			}

		}
	}


	/**
	 * 检查开始和结束时间,看是否符合规定
	 */
	private boolean checkStartAndStopTime(){

		if (TextUtils.isEmpty(sendNotice.startTime)){
			showToast("请选择开始时间");
			return false;
		}

		// This pattern matches what `setNotice` produces, the picker value plus ":00".
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDt= null;
		Date stopDt = null;
		try {
			startDt = sdf.parse(sendNotice.startTime);
			// An empty stop time throws here and is caught; the start date is already parsed by
			// then, so only the stop comparison is skipped.
			stopDt = sdf.parse(sendNotice.stopTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The start must be strictly later than now; an unparseable start also ends here with the
		// same message.
		if (startDt != null && startDt.getTime() > System.currentTimeMillis()){

		}else{
			showToast("开始时间不能小于当前时间");
			return false;
		}

		// A stop time equal to the start is allowed; only an earlier one is rejected.
		if (startDt != null && stopDt != null && stopDt.getTime() < startDt.getTime()){
			showToast("结束时间不能小于开始时间");
			return false;
		}


		return true;
	}


	private boolean checkAnswerTime(){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date startDt= null;
		Date answerDt = null;
		try {
			startDt = sdf.parse(sendNotice.startTime);
			answerDt = sdf.parse(sendNotice.answerTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The answer deadline may equal the start but not come after it. A deadline that is
		// missing or unparseable falls through to the last branch and fails.
		if (startDt != null && answerDt != null && answerDt.getTime() > startDt.getTime()){
			showToast("报名截止时间不能大于开始时间");
			return false;
		}else
		if (answerDt != null && answerDt.getTime() > System.currentTimeMillis()){

		}else{
			showToast("报名截止时间不能小于当前时间");
			return false;
		}

		return true;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel_back:
				recordView.stopPlayback();
				setDraft();
				break;
			case R.id.title_layout_rightRel_send:
				sendMessage();
			break;
			case R.id.start_parent:
				// Only the stop time picker offers a clear button, since start and answer time are
				// required.
				selectDate(startTime, false);
				break;
			case R.id.stop_parent:
				selectDate(stopTime, true);
			break;
			case R.id.meeting_type_spinner:
				selectMeetingType();
				break;
			case R.id.attachment_close:
				clearAttachmentFile();
				break;
			case R.id.record_image:
			recordView.playRecordView(record_image_img);
			break;
			case R.id.photoPop:
				showActionSheet(v);
			break;
			case R.id.attachment:
				addAttachment();
			break;
			case R.id.voice:
				recordView.setVisibility(View.VISIBLE);
				break;
			case R.id.answer_parent:
			selectDate(answerTime, false);
			break;
			case R.id.meeting_organizer_parent:
				showSelectOrganizer();
				break;
			case R.id.set_fsgw:
				// Fast repeated taps are ignored so that the chooser is not opened twice.
				if (!FastClickUtil.isFastClick()) {
					show_message_choose_active();
				}
			break;
		}
	}

	private void clearAttachmentFile() {
		sendNotice.localDocFile = "";
		setAttachmentView();
	}

	private void addAttachment() {
		Intent intent = new Intent(this, FileChooserManageActivity.class);
		intent.putExtra("type","attachment");
		startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_FILE);
	}

	private void showSelectOrganizer() {
		Intent intent = new Intent(this, ChooseSingleUserActivity.class);
		startActivityForResult(intent, CHOOSE_ORGANIZER_REQUEST_CODE);
	}

	/**
	 * An extra "其他" entry with ID 0 is appended; elsewhere, 0 is the value that restoring and the
	 * remembered default treat as "no type".
	 */
	private void selectMeetingType() {

		ArrayList<ConfNoticeType> datas = dbSevice.getConfNoticeType();
		ConfNoticeType otherType = new ConfNoticeType();
		otherType.typeId = 0;
		otherType.typeName = "其他";
		datas.add(otherType);

		meetingNoticeUtils.showMeetingTypePop(meeting_type_spinner,meeting_type_selector,datas );
	}

	private void selectDate(final View v, boolean showClear){
		String strTime = ((TextView)v).getText().toString();
		// Placeholder text is turned into an empty string so that the picker opens without a
		// preset date.
		if (strTime.equals("请选择(非必填)") || strTime.equals("请选择(必填)")){
			strTime = "";
		}
		QihuaDatePickerDialog datePicker = new QihuaDatePickerDialog(showClear);
		datePicker.showPickerView(AddMeetingNoticeActivity.this,strTime, new QihuaDatePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean flag, String date) {
				if (flag){
					// Choosing a start time also copies it into the answer deadline, which the
					// user can then change.
					if (v == startTime){
						answerTime.setText(date);
					}
					((TextView )v).setText(date);
				}
			}
			@Override
			public void clearCallBack() {
				((TextView)v).setText("请选择(非必填)");
			}
		});

	}

	/** 发送范围*/
	private void show_message_choose_active() {
		showLoadingDialog("请稍后...");
		// A snapshot is taken on the UI thread, so the worker never reads `worksArray` while it
		// may be replaced.
		final ArrayList<UserInfor> members = new ArrayList<UserInfor>(worksArray);
		new Thread() {

			@Override
			public void run() {
				final ArrayList<String> memberIdArray = new ArrayList<String>();
				for (UserInfor member : members) {
					// Only members whose `isInCompany` is 0 are passed to the chooser as already
					// selected, as string IDs.
					if (member.isInCompany == 0) {
						memberIdArray.add(member.UserID + "");
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(AddMeetingNoticeActivity.this,
								Message_Choose.class);
						intent.putStringArrayListExtra(
								"organize_allReadyChoosed_users", memberIdArray);
						// Announcements open the chooser in "announce" mode; every other type uses
						// "notice".
						if (noticeType == 100) {
							intent.putExtra("fromType", "announce");
						} else {
							intent.putExtra("fromType", "notice");
						}

						startActivityForResult(intent, 12);

					}
				});
			}
		}.start();

	}


	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {

		@Override
		public void onClick(int position) {
			// The five-image limit is checked before both the album and the camera option.
			if (imagePaths != null && imagePaths.size() >= 5) {
				Toast.makeText(AddMeetingNoticeActivity.this, "最多支持5张图片", Toast.LENGTH_SHORT).show();
			} else {

				Intent intent;
				switch (position) {
					case 0:
						intent = new Intent(AddMeetingNoticeActivity.this, ImageChooserActivity.class);
						intent.putStringArrayListExtra("imgpaths", imagePaths);
						intent.putExtra("bool", 99);
						startActivityForResult(intent, 10080);
						break;
					case 1:
						if (CameraUtil.isCameraEnable()) {
							Intent mIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {

								// The photo path uses the current time in milliseconds and is
								// stored in the static `QIhuaAPP.picTempPath`, because the camera
								// result for 10086 reads it back from there.
								QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
								if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
									FileHelper.deleteFile(QIhuaAPP.picTempPath);
								}
								mIntent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(QIhuaAPP.picTempPath)));

								startActivityForResult(mIntent, 10086);
							} else {
								Toast.makeText(AddMeetingNoticeActivity.this,
										"请检查内存卡", Toast.LENGTH_SHORT)
										.show();
							}
						}
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Hides the keyboard first; the popup is always anchored to the photo button, whatever view
	 * was tapped.
	 */
	private void showActionSheet(View v) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		ListPopup listPopup = new ListPopup(this);
		List<String> list = null;

		list = new ArrayList<String>();
		list.add("相册");
		list.add("拍照");

		listPopup.show(findViewById(R.id.photoPop), list, listener);
	}


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		MLog.i("yyy", "onActivityResult");
		MLog.i("yyy","data==="+data);
		if (requestCode == 12 && resultCode == RESULT_OK) {
			// The chooser leaves its selection in the static `ChooseHelper.allSelectedUser`; a
			// clone replaces the recipients, and `onDestroy` clears the shared list.
			worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
			setDeptLabelText();
		}

			// Album results are merged without duplicates rather than replacing the list; there is
			// no result code check, only a null check on the returned data.
			if (requestCode == 10080) {
				MLog.i("yyy", "ImageChooserActivity");
				if (data != null) {
					if (imagePaths == null) {
						imagePaths = data.getStringArrayListExtra("data");
					} else {
						ArrayList<String> temps = data.getStringArrayListExtra("data");
						if (temps != null)
							for (String path: temps){
								if (!imagePaths.contains(path))
									imagePaths.add(path);
							}
					}
					MLog.i("yyy", "imagePaths==   " + imagePaths);
					configGridView();
				}

			}

			if (requestCode==121){
				MLog.i("yyy", "browPhotoAcitivity");
				if (resultCode == RESULT_OK){
					// The viewer may have removed images, so its list replaces the current one.
					if (data.getStringArrayListExtra("imagePaths")!= null){
						imagePaths = data.getStringArrayListExtra("imagePaths");
					}
					configGridView();
				}
			}

			if (requestCode == 10086 && resultCode == RESULT_OK) {

				// The photo is added only if the camera really wrote the file to the temporary
				// path.
				if (FileHelper.checkFileExists(QIhuaAPP.picTempPath)) {
					imagePaths.add(QIhuaAPP.picTempPath);

					configGridView();
				}
			}

			if (requestCode == CHOOSE_ORGANIZER_REQUEST_CODE && data != null && data.getSerializableExtra("user") != null) {
				UserInfor userInfor = (UserInfor) data.getSerializableExtra("user");
				meeting_organizer.setText(userInfor.Name);
				meeting_organizer_userId = userInfor.UserID;
			}

			if (requestCode == REQUEST_CODE_ATTACHMENT_FILE && (resultCode == RESULT_OK || resultCode == 10010)) {
				String localDocFile = "";
				if (resultCode == 10010) {
					try {
						if (data != null) {
							Document fileD = (Document) data.getSerializableExtra("file");
							localDocFile = fileD.filePath;
						}
					} catch (Exception ex) {
					}
				} else {
					try {
						localDocFile =  Uri.decode(data.getData().toString().substring(7));
					} catch (Exception ex) {
					}
				}
			if (sendNotice == null){
				sendNotice = new Notice();
				sendNotice.ID = 0;
				sendNotice.toptime = "";
			}
				sendNotice.localDocFile = localDocFile;
				setAttachmentView();
			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back is consumed and goes through the draft prompt instead of closing directly; Home
		// only stops playback.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recordView.stopPlayback();
			setDraft();
			ret = true ;
		}else if (keyCode == KeyEvent.KEYCODE_HOME){
			MLog.i("aaa","======KeyEvent.KEYCODE_HOME======");
			recordView.stopPlayback();
			ret = super.onKeyDown(keyCode, event);
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return  ret;
	}
	/**
	 * Each flag here is true when the value equals its snapshot, and an empty snapshot matches an
	 * empty current value. The method returns true when any flag is false, meaning something was
	 * edited.
	 */
	private boolean isNoticeChanged(){
		//新建信息都是空
		boolean isSubjectChange = true ;
		if (TextUtils.isEmpty(oldSubject)){
			isSubjectChange =  TextUtils.isEmpty(sendNotice.Subject);
		}else{
			isSubjectChange = oldSubject.equals(sendNotice.Subject);
		}

		boolean isSummaryChange = true ;
		if (TextUtils.isEmpty(oldSummary)){
			isSummaryChange =  TextUtils.isEmpty(sendNotice.Summary);
		}else{
			isSummaryChange =  oldSummary.equals(sendNotice.Summary);
		}


		boolean issoundPathChange = true ;
			if (TextUtils.isEmpty(oldSoundPath)){
				issoundPathChange =  TextUtils.isEmpty(sendNotice.soundPath);
			}else{
				issoundPathChange =  oldSoundPath.equals(sendNotice.soundPath);
			}

		// `List.equals` compares elements in order, so reordered images count as a change; for a
		// new notice, any image counts.
		boolean isImgsChange = sendNotice.imgPaths.equals(oldPaths);

		boolean  isFwChange = true ;
		if (TextUtils.isEmpty(oldRecvUser)){
			isFwChange =  TextUtils.isEmpty(sendNotice.recvusers);
		}else{
			isFwChange =  oldRecvUser.equals(sendNotice.recvusers);
		}
		boolean isConManagerChange = true;
		boolean isConTypeChange = true;
		// Organizer and type are compared only for drafts (`draftflag` 1) that are not
		// announcements; otherwise they never count as changes.
		if (sendNotice.draftflag != null && sendNotice.draftflag == 1 && noticeType != 100){
			isConManagerChange  = oldOrganizer == sendNotice.ConfManager ? true :false;
			isConTypeChange  = oldType == sendNotice.ConfType ? true :false;
		}

		return !(isSubjectChange && isSummaryChange && isImgsChange && issoundPathChange && isFwChange && isConManagerChange && isConTypeChange );
	}

	/**
	 * 存为草稿
	 */
	private void setDraft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
		}
		// The notice must be rebuilt from the form before it is compared with the snapshot.
		setNotice();

		//内容有改动时提示保存
		if (isNoticeChanged()){
				UIAlertView uiAlertView = new UIAlertView();
				uiAlertView.show("提示", "信息尚未发送，是否保存到\"我编写的\"？", "取消", "确定",
						new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									// On confirmation the draft is saved and the marker is set to
									// 222 for `HanderRecvMsg`. Cancelling closes the screen and
									// discards the edits.
									if (noticeManager.setDraft(sendNotice, noticeType)) {
										showLoadingDialog("正在保存...");
										NoticeManager.isSendorSave = 222;
									}
								} else {
									finish();
								}
							}
						}, AddMeetingNoticeActivity.this);
		}else {
			finish();
		}
	}

	private void setNotice(){
		// New notices start with ID 0, which `HanderRecvMsg` uses to skip deleting a stored copy.
		if (sendNotice == null) {
			sendNotice = new Notice();
			sendNotice.ID = 0;
			sendNotice.toptime = "";
		}

		sendNotice.Subject = edit_tongzhi.getText().toString();



		sendNotice.Summary = edit_content.getText().toString();
		if(myuserInfor != null){

			sendNotice.sendUser = myuserInfor.Name;
		}


		sendNotice.soundPath = record_path;
		sendNotice.imgPaths = imagePaths;
		String works = "";
		if (worksArray != null && worksArray.size() > 0) {
			for (int i = 0; i < worksArray.size(); i++) {
				UserInfor user = worksArray.get(i);
				// Builds a comma-joined ID list with a leading comma that is then removed: IDs 5
				// and 9 give ",5,9", then "5,9". No recipients gives an empty string.
				works += "," + user.UserID;
			}
			works = works.substring(1);
		}
		sendNotice.recvusers = works;


		String startStr = startTime.getText().toString();
		if (startStr.equals("请选择(必填)")){
			startStr = "";
		}else {
			// The picker shows minutes only, so ":00" is appended to match the `yyyy-MM-dd
			// HH:mm:ss` parse in the validators.
			startStr = startStr +":00";
		}

		sendNotice.startTime = startStr;

		String strTime = stopTime.getText().toString();
		if(strTime.equals("请选择(非必填)")){
			strTime = "";
		}
		if(!TextUtils.isEmpty(strTime)){
			sendNotice.stopTime = stopTime.getText().toString() + ":00";
		}else{
			sendNotice.stopTime = "";
		}

		String answerStr = answerTime.getText().toString();
		if (answerStr.equals("请选择(必填)")){
			answerStr = "";
		}else {
			answerStr = answerStr +":00";
		}
		sendNotice.answerTime = answerStr;


		sendNotice.place = addressEdt.getText().toString();
		sendNotice.ConfType = meetingNoticeUtils.getSelectedTypeId();
		sendNotice.ConfManager = meeting_organizer_userId;
		sendNotice.audioduration = recoridTime;
	}


	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2,
							  String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
			// For a notice that already had an ID, a successful result deletes the stored copy and
			// its meeting type becomes the default for the next notice. Whatever the status, the screen then opens
			// the meeting notice list and finishes.
			case 200016:
						if (status == 0 && sendNotice != null && sendNotice.ID != null && sendNotice.ID != 0){
							dbSevice.delNoticeById(sendNotice.ID);
							PreferenceHelper.putInt("MEETING_TYPE",sendNotice.ConfType);
						}
					//跳转到会议通知
					if (status == 0) {
						// Only the markers 111 and 222 select a toast; any other marker value
						// shows none.
						if (NoticeManager.isSendorSave == 222) {
							showToast("保存成功");
						} else if (NoticeManager.isSendorSave == 111) {
							showToast("发送成功");
						}

						dismissDialog();
					} else {
						dismissDialog();
						if (NoticeManager.isSendorSave == 222) {
							showToast("保存失败");
						} else if (NoticeManager.isSendorSave == 111) {
							showToast("发送失败");
						}
					}


					// The list is opened with `fromValue` 100 after both success and failure, and
					// this screen then finishes.
					Intent intent = new Intent(this,MeetingNoticeActivity.class);
					intent.putExtra("fromValue", 100);
					startActivity(intent);
					finish();
			break;
		default:
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static selection so that the next chooser starts empty, and releases the
		// meeting type popup.
		ChooseHelper.clearAllSelectedUser();//清理
		meetingNoticeUtils.releaseMeetingTypeWindow();
	}
}
