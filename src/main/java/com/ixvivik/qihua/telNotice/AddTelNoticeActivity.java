/*
 * Composes a phone notice: a subject, recipients picked on a separate chooser screen, an optional
 * answer deadline, a redial interval and count, and a recorded voice clip. Pressing and holding
 * the record button records through AudioRecorder2Mp3Util to a raw file that is converted to mp3.
 * A one-second handler tick counts both recording and playback time, and mRecorder's state field
 * also tracks MediaPlayer playback. Sending or saving a draft copies the form into a TelNotice and
 * passes it to mQihuaJni through create, recipients, record file, optional draft and send calls,
 * and HanderRecvMsg reacts to the reply. When opened with an existing notice, its values are
 * restored into the form and snapshotted for change detection.
 */
package com.ixvivik.qihua.telNotice;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.AudioRecorder2Mp3Util;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.SwitchButton;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AddTelNoticeActivity extends BaseActivity implements
		View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

	private SwitchButton xyqrBtn, chszBtn;
	/**
	 * These mirror the two switches; onCheckedChanged keeps them current and setNotice reads them
	 * instead of the widgets.
	 */
	private boolean xyqrBtnValue = false, chszBtnValue = false;

	private RelativeLayout setFsfw;
	private TextView fsfwName, fsfwAll;
	private ImageView fsfw_arrow, fsfw_add;
	private TextView xyqrExtra;
	private RelativeLayout answerParent;
	private TextView answerTime;

	private EditText divideTime, callCount;
	private ClearEditText titleEdt;

	private ProgressBar progressBar;
	private TextView recordTimeTV, playOrStop, luyintishi;
	private ImageView recordBtn, playBtn;

	private RelativeLayout titleleft, titleright;
	private TextView tvRight;
	private TextView titlecontext;


	/**
	 * These are compared with mRecorder.state(); playback code also sets them through setState, so
	 * the recorder's state tells the tick handler whether to count recording or playing.
	 */
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	private MediaPlayer mPlayer = null;
	private AudioRecorder2Mp3Util mRecorder;

	/**
	 * recordTime is the clip length in whole seconds, counted by the tick or restored from
	 * audioduration; playTime counts seconds of playback and is compared against recordTime.
	 */
	private int recordTime, playTime;
	/**
	 * fileName is the base path without extension, shared by the .raw and .mp3 files; localpath is
	 * set only when a recording of at least one second ends, or from a restored notice.
	 */
	private String fileName, localpath;
	/**
	 * Soundflag is true from press until endRecord or a recorder error, and a new press is refused
	 * while it is set.
	 */
	private boolean Soundflag = false;
	/**
	 * This stays false until the first recording starts; every later recorder calls cleanFile(1)
	 * before it records.
	 */
	private boolean canClean = false;
	/**
	 * This chooses between the save and send toasts, and the failure branch, in HanderRecvMsg.
	 */
	private boolean isSaveDraft = false;
	private ArrayList<UserInfor> worksArray = new ArrayList<>();

	/**
	 * setOldNotice fills this snapshot from the incoming notice. isNoticeChanged compares only
	 * subject, recipients and audio file against it.
	 */
	private String oldSubject = "", oldRecvUsers = "", oldStopTime = "", oldAudioFile = "";
	private int oldRepeatInteval = 5, oldRepeatTimes = 2;

	private TelNotice telNotice;
	/**
	 * This is true while the background conversion in endRecord runs, and a touch-down is refused
	 * until it clears.
	 */
	protected boolean convertStart;

	/**
	 * This is counted in one-second ticks, so recording stops after 120 seconds.
	 */
	private final int MAX_RECORD_TIME = 120;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: init reads telNotice before restoreNotice uses it. restoreNotice runs
		// after setListener so the switch listeners react to its setChecked calls.
		// setDefaultCheckBtnValue runs last to copy the final switch states.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_phone_notice);
		init();
		initView();
		setListener();
		restoreNotice();
		setReceivedUser();
		setDefaultCheckBtnValue();
	}

	private void init() {
		this.setSwipeBackEnable(false);
		sethideInputOnTouchOutside(true);
		// This no-argument recorder is a placeholder so that state() and setState() have an object
		// before the first real recording replaces it.
		mRecorder = new AudioRecorder2Mp3Util();
		File file = new File(Constent.AUDIO_PATH);
		// The audio directory is created when it is absent, or when a plain file sits at that
		// path.
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}
		// The extra is present when an existing notice is edited, and null when composing a new
		// one.
		telNotice = (TelNotice) getIntent().getSerializableExtra("TelNotice");
		if(telNotice != null){
			setOldNotice();
		}
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		tvRight = (TextView) findViewById(R.id.tvRight);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titleright.setVisibility(View.VISIBLE);
		titlecontext.setText("电话通知");
		tvRight.setText("发送");
		tvRight.setTextSize(16);
		titleEdt = (ClearEditText) findViewById(R.id.phone_notice_title);
		titleEdt.setHintTextColor(getResources().getColor(R.color.qihua_input_hint));

		setFsfw = (RelativeLayout) findViewById(R.id.set_fsfw);    //选择发送范围
		fsfwName = (TextView) findViewById(R.id.fsfw_name);
		fsfwAll = (TextView) findViewById(R.id.fsfw_all);
		fsfw_arrow = (ImageView) findViewById(R.id.fsfw_arrow);
		fsfw_add = (ImageView) findViewById(R.id.fsfw_add);

		xyqrBtn = (SwitchButton) findViewById(R.id.set_layout_xyqrBtn); //需要回执确认
		xyqrExtra = (TextView) findViewById(R.id.xyqr_extra);   //选择回执时间右边提示符
		answerParent = (RelativeLayout) findViewById(R.id.answer_parent); //选择回执时间的布局
		answerTime = (TextView) findViewById(R.id.answer_time);  //选择回执时间

		chszBtn = (SwitchButton) findViewById(R.id.chszBtn);  //重播设置（左）
		divideTime = (EditText) findViewById(R.id.divide_time);  //重播设置（中）
		callCount = (EditText) findViewById(R.id.call_count);  //重播设置（右）

		progressBar = (ProgressBar) findViewById(R.id.luyin_ProgressBar);
		recordTimeTV = (TextView) findViewById(R.id.record_time);  //语音录制时间
		playOrStop = (TextView) findViewById(R.id.play_or_stop);
		recordBtn = (ImageView)findViewById(R.id.btn_luyin);
		playBtn = (ImageView) findViewById(R.id.btn_bofang_luyin);
		luyintishi = (TextView) findViewById(R.id.tv_luyintishi);
	}

	private void setDefaultCheckBtnValue() {
		xyqrBtnValue = xyqrBtn.isChecked();
		chszBtnValue = chszBtn.isChecked();
	}

	private void setListener() {
		titleleft.setOnClickListener(this);
		titleright.setOnClickListener(this);
		setFsfw.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		answerParent.setOnClickListener(this);

		recordBtn.setOnTouchListener(recordBtnTouchListener);
		chszBtn.setOnCheckedChangeListener(this);
		xyqrBtn.setOnCheckedChangeListener(this);

		// Redial defaults to on; setDefaultCheckBtnValue later copies the resulting state into
		// chszBtnValue.
		chszBtn.setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.answer_parent:
				selectDate(answerTime);
				break;
			case R.id.set_fsfw:
				// The debounce keeps a double tap from opening the chooser twice.
				if (!FastClickUtil.isFastClick()) {
					show_message_choose_active();
				}
				break;

			case R.id.btn_bofang_luyin:
				playRecord();
				break;
			case R.id.title_layout_leftRel:
				setDraft();
				break;
			case R.id.title_layout_rightRel:
				sendNotice();
				break;
			default:
				break;
		}
	}

	private boolean isExecuteDoActionUp = false;
	//按住说话监听
	private View.OnTouchListener recordBtnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A down press starts recording only when no recording or conversion is in progress;
			// returning false declines that gesture.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!Soundflag && !convertStart) {
						doActionDown();
					} else {
						return false;
					}
					break;
				case MotionEvent.ACTION_UP:
				// Both up and cancel end the press, and doActionUp's once-flag makes any repeat a
				// no-op.
				case MotionEvent.ACTION_CANCEL:
					doActionUp();
					break;
			}
			return true;
		}
	};


	/**
	 * Validation runs in order: recipients, redial interval in minutes (5 to 200), redial count (0
	 * to 5), then an existing recording file. An empty interval parses as 0, which fails the
	 * minimum; for example, "3" shows the 5-minute toast.
	 */
	private void sendNotice() {

		stopPlayback();
		if (worksArray.size() == 0) {
			showToast("请选择发送范围");
		}
		else {
			int RepeatInteval;
			if(TextUtils.isEmpty(divideTime.getText().toString())){
				RepeatInteval = 0;
			}else{
				RepeatInteval = Integer.parseInt(divideTime.getText().toString());
			}

			int RepeatTimes;
			if(TextUtils.isEmpty(callCount.getText().toString())){
				RepeatTimes = 0;
			}else{
				RepeatTimes = Integer.parseInt(callCount.getText().toString());
			}
			if (RepeatInteval < 5) {
				showToast("重呼设置最小间隔5分钟");
			} else if (RepeatInteval > 200) {
				showToast("重呼设置最大间隔200分钟");
			} else if (RepeatTimes > 5 || RepeatTimes < 0) {
				showToast("重呼设置最多5次");
			} else {
				if(TextUtils.isEmpty(localpath)){
					showToast("请添加录音");
				}else{

					File file = new File(localpath);
					if(!file.exists()){
						showToast("录音文件不存在,请重新添加录音");
					}else{
						// Filling telNotice before the dialog means the confirm callback sends the
						// current form values.
						setNotice();
						UIAlertView uiAlertView = new UIAlertView();
						uiAlertView.show("提示", "您确认要发送吗？", "取消", "确定", new UIAlertView.AlertCallBack() {
							@Override
							public void onCallBack(boolean flag) {
								if (flag) {
									showLoadingDialog("发送中...");
									// The id returned by CreateTelNotice keys the following calls.
									// The loading dialog stays until HanderRecvMsg dismisses it.
									int msgID = mQihuaJni.CreateTelNotice(telNotice.Subject , telNotice.RepeatInteval  , telNotice.RepeatTimes , telNotice.NeedAnswer , telNotice.StopTime );
									mQihuaJni.SetRecvUsers(msgID , telNotice.RecvUsers);
									mQihuaJni.SetRecordFile(msgID , telNotice.audiofile , telNotice.audiosize , telNotice.audioduration);
									mQihuaJni.SendTelNotice(msgID);
								}
							}
						} , this);
					}
				}
			}
		}

	}
	/**
	 * 设置电话通知信息
	 */
	private void setNotice(){
		// A new notice is created only when composing; when editing, the passed-in object is
		// updated and keeps its ID, which HanderRecvMsg uses.
		if(telNotice == null){
			telNotice = new TelNotice();
		}
		telNotice.Subject = titleEdt.getText().toString();
		telNotice.RecvUsers = getRecvUsers();
		String StopTime = answerTime.getText().toString();

		//判断回执确认是否打开
		if(xyqrBtnValue){
			telNotice.NeedAnswer = 1;

			//如果StopTime为空或者为"请选择(非必填)"，将StopTime置为空，否则在末尾补上秒数
			if(TextUtils.isEmpty(StopTime) || StopTime.equals("请选择(非必填)")){
				telNotice.StopTime = "";
			}else{
				telNotice.StopTime = StopTime + ":00";
			}
		}else{
			telNotice.StopTime = "";
			telNotice.NeedAnswer = 0;
		}

		String repeatTime = divideTime.getText().toString();
		String repeatNumber = callCount.getText().toString();

		//判断重播设置是否打开
		if(chszBtnValue){
			//判断重播次数和重播间隔是否为空
			if(!TextUtils.isEmpty(repeatTime) && !TextUtils.isEmpty(repeatNumber)){
				// Minutes are stored as seconds, so 5 becomes 300, and restoreNotice divides by 60
				// again. If either field is empty while redial is on, the notice keeps its
				// previous values.
				telNotice.RepeatInteval = Integer.valueOf(repeatTime) *60;
				telNotice.RepeatTimes = Integer.valueOf(repeatNumber);
			}
		}else{
			telNotice.RepeatInteval = 0;
			telNotice.RepeatTimes = 0;
		}

		//判断文件路径是否为空，如果不为空并且文件存在，则将录音文件信息写入通知
		if(!TextUtils.isEmpty(localpath)){
			File file = new File(localpath);
			if(file.exists()){
				telNotice.audiofile = localpath;
				telNotice.audiosize = (int)file.length();
				telNotice.audioduration = recordTime;
			}
		}
	}
	/**
	 * 还原电话通知信息
	 */
	private void restoreNotice(){
		if(telNotice != null){
			titleEdt.setText(telNotice.Subject);
			if(!TextUtils.isEmpty(telNotice.StopTime)){
				// Checking the switch fires onCheckedChanged, which writes the placeholder into
				// answerTime, so the stored deadline must be set after this call.
				xyqrBtn.setChecked(true);
				xyqrExtra.setVisibility(View.GONE);
				answerParent.setVisibility(View.VISIBLE);
				String stopTime = telNotice.StopTime;
				// For example, a 19-character value ending in ":00" is shown as its first 16
				// characters.
				if(telNotice.StopTime.length() >16){
					stopTime = telNotice.StopTime.substring(0 ,  16);
				}
				answerTime.setText(stopTime);
			}

			//设置重播间隔和次数
			chszBtn.setChecked(true);
			// The stored seconds are shown as minutes, so 300 appears as "5".
			divideTime.setText("" + telNotice.RepeatInteval / 60);
			callCount.setText("" + telNotice.RepeatTimes);

			localpath = telNotice.audiofile;
			recordTime = telNotice.audioduration;

			// This shows the play controls only when the restored file exists and lasts at least
			// one second, but the re-record click handler is installed either way.
			setRecordCompleteLayout();
		}
	}
	/**
	 * 获取所设置的接收人
	 */
	private String getRecvUsers(){

		// Each account is prefixed with a comma and the leading one is dropped, so accounts a and
		// b give ",a,b" and then "a,b". An empty list gives "".
		String works = "";
		if(worksArray != null && worksArray.size() > 0){
			for (int i = 0; i < worksArray.size(); i++) {
				UserInfor model = worksArray.get(i);

				works += "," + model.Account;
			}
			works = works.substring(1);
		}
		return works;

	}
	/**
	 * The form is copied into telNotice first so isNoticeChanged sees current values. On confirm,
	 * the same call chain as sending runs with SetDraft before SendTelNotice. On cancel, or when
	 * nothing changed, the screen closes without saving.
	 */
	private void setDraft() {
		setNotice();
		if(isNoticeChanged()){
			UIAlertView uiAlertView = new UIAlertView();
			uiAlertView.show("提示", "信息尚未发送，是否保存在\"我编写的\"？", "取消", "确定", new UIAlertView.AlertCallBack() {
				@Override
				public void onCallBack(boolean flag) {
					if (flag) {
						isSaveDraft = true;
						int msgID = mQihuaJni.CreateTelNotice(telNotice.Subject , telNotice.RepeatInteval  , telNotice.RepeatTimes , telNotice.NeedAnswer , telNotice.StopTime );
						mQihuaJni.SetRecvUsers(msgID , telNotice.RecvUsers);
						// A null path is passed as an empty string, while size and duration come
						// from whatever telNotice holds.
						String file = localpath == null ? "" : localpath;
						mQihuaJni.SetRecordFile(msgID , file , telNotice.audiosize ,
								telNotice.audioduration);
						mQihuaJni.SetDraft(msgID);
						mQihuaJni.SendTelNotice(msgID);
						showLoadingDialog("保存中...");
					} else {
						finish();
					}
				}
			} , this);
		}else{
			finish();
		}
	}
	/**
	 * This runs only from init, before the form is restored, so the snapshot holds the values as
	 * received.
	 */
	private void setOldNotice(){
		if(telNotice != null){
			oldSubject = telNotice.Subject;
			oldRecvUsers = telNotice.RecvUsers;
			oldStopTime = telNotice.StopTime;
			oldRepeatInteval = telNotice.RepeatInteval;
			oldRepeatTimes = telNotice.RepeatTimes;
			oldAudioFile = telNotice.audiofile;
		}
	}

	private void selectDate(final View v){
		// The placeholder text is turned into an empty string before being handed to the picker as
		// the starting value.
		String strTime = ((TextView)v).getText().toString();
		if(strTime.equals("请选择(非必填)")){
			strTime = "";
		}
		QihuaDatePickerDialog dialog = new QihuaDatePickerDialog();
		dialog.showPickerView(this, strTime,
				new QihuaDatePickerDialog.DatePickerCallBack() {
					@Override
					public void onCallBack(boolean flag, String date) {
						if (flag) {

							((TextView)v).setText(date);

						}
					}
					@Override
					public void clearCallBack() {

					}
				});
	}
	/**
	 * Each field counts as unchanged when both sides are empty (null or "") or the strings are
	 * equal; for example, an old "" and a new null match. It returns true if any of the three
	 * differs, and it needs setNotice to have run first.
	 */
	private boolean isNoticeChanged(){
		boolean subject = false, recvUser = false, audioFile = false;
		if(TextUtils.isEmpty(oldSubject)){
			subject = TextUtils.isEmpty(telNotice.Subject);
		}else{
			subject = oldSubject.equals(telNotice.Subject);
		}
		if(TextUtils.isEmpty(oldRecvUsers)){
			recvUser = TextUtils.isEmpty(telNotice.RecvUsers);
		}else{
			recvUser = oldRecvUsers.equals(telNotice.RecvUsers);
		}
		if(TextUtils.isEmpty(oldAudioFile)){
			audioFile = TextUtils.isEmpty(telNotice.audiofile);
		}else{
			audioFile = oldAudioFile.equals(telNotice.audiofile);
		}

		return !subject || !recvUser || !audioFile;
	}
	/**
	 * The IDs of already chosen users with isInCompany equal to 0 are gathered on a worker thread.
	 * The chooser is then opened on the UI thread with request code 12, which onActivityResult
	 * matches.
	 */
	private void show_message_choose_active() {

		showLoadingDialog("请稍后...");
		new Thread() {
			public void run() {
				ArrayList<String> allReadyChoosedUserID = new ArrayList<String>();
				for (UserInfor item : worksArray) {
					if (item.isInCompany == 0) {
						allReadyChoosedUserID.add(item.UserID + "");
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						Intent intent = new Intent(AddTelNoticeActivity.this,
								Message_Choose.class);
						intent.putStringArrayListExtra("organize_allReadyChoosed_users", allReadyChoosedUserID);
						intent.putExtra("fromType", "telNotice");
						startActivityForResult(intent, 12);
					}
				});
			};
		}.start();
	}
	/**
	 * This splits the comma-separated account string and looks up each entry in dbSevice, skipping
	 * null lookups and users that contains() already finds. A null notice or empty string yields
	 * an empty list.
	 */
	public ArrayList<UserInfor> getRecvUsers(TelNotice phoneNotice) {
		ArrayList<UserInfor> worksArray = new ArrayList<>();
		if (phoneNotice != null) {
			if (!TextUtils.isEmpty(phoneNotice.RecvUsers)) {
				String[] worksIDs = phoneNotice.RecvUsers.split(",");
				for (int i = 0; i < worksIDs.length; i++) {
					String value = worksIDs[i];
					UserInfor model = dbSevice.getUserInfor(value);
					if (model != null && !worksArray.contains(model)) {
						worksArray.add(model);
					}
				}
			}
		}
		return worksArray;
	}

	private void setReceivedUser() {
		// The database lookups run off the UI thread, and the results are appended and labelled on
		// the UI thread. For a new notice, telNotice is null and nothing is added.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<UserInfor> users = getRecvUsers(telNotice);
				runOnUiThread(new Runnable() {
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
	 * At most four names are joined, because the loop breaks after index 3. For example, six users
	 * show the first four names and "6人", and the add icon replaces the arrow when either label is
	 * empty.
	 */
	private void setDeptLabelText() {
		if (worksArray != null && worksArray.size() > 0) {
			int len = worksArray.size();
			String names = "";
			for (int i = 0; i < len; i++) {
				names += "、" + worksArray.get(i).Name;
				if (i > 2) {
					break;
				}
			}
			fsfwName.setText(names.substring(1));
			fsfwAll.setText(worksArray.size() + "人");
		} else {
			fsfwName.setText("");
			fsfwAll.setText("");
		}

		String c1 = fsfwName.getText().toString().trim();
		String c2 = fsfwAll.getText().toString().trim();

		if (c1.equals("") || c2.equals("") || c1 == null || c2 == null) {
			fsfw_add.setVisibility(View.VISIBLE);
			fsfw_arrow.setVisibility(View.INVISIBLE);
		} else {
			fsfw_arrow.setVisibility(View.VISIBLE);
			fsfw_add.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.set_layout_xyqrBtn:
				// Turning receipts on resets the deadline to the placeholder each time.
				if (isChecked) {
					xyqrExtra.setVisibility(View.GONE);
					answerParent.setVisibility(View.VISIBLE);
					answerTime.setText("请选择(非必填)");
				}else{
					xyqrExtra.setVisibility(View.VISIBLE);
					answerParent.setVisibility(View.GONE);
				}
				xyqrBtnValue = isChecked;
				break;
			case R.id.chszBtn:
				chszBtnValue = isChecked;
				break;
		}

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
							  String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		MLog.i("tag", "methodid:" + methodid + "  status:" + status + " --dialogid:" + dialogid);
		switch (methodid) {

			case 200601: {

				if (status == 0) {
					if(telNotice != null && telNotice.ID != 0){
						dbSevice.deleteTelNotice(telNotice.ID);
					}

					if(isSaveDraft){
						showToast("保存成功");
					}else{
						showToast("发送成功");
					}
					dismissDialog();
					Intent intent = new Intent(AddTelNoticeActivity.this, TelNoticeActivity.class);
					intent.putExtra("fromValue", 100);
					startActivity(intent);
					finish();
				} else {
					dismissDialog();
					if(isSaveDraft){
						showToast("保存失败");
					}else{
						dbSevice.updateFailTelNoticeAudioFile(telNotice.ID , telNotice.audiofile);
						Intent intent = new Intent(AddTelNoticeActivity.this, TelNoticeActivity.class);
						intent.putExtra("fromValue", 100);
						startActivity(intent);
						finish();
						showToast("发送失败");
					}
					isSaveDraft = false;
				}
			}
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);

		switch (requestCode) {
			case 12:    //选择发送范围返回来自OA的选择结果
				if (resultCode == RESULT_OK) {
					worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
					setDeptLabelText();
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode , KeyEvent event) {

		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){

			ConUtil.hideKeyBoard(this, titleEdt);
			stopPlayback();
			setDraft();
			handled = true;

		}else{
			if (keyCode == KeyEvent.KEYCODE_HOME){
				stopPlayback();
			}
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 重置语音界面
	 */
	private void initRecordLayout(){
		localpath = null;
		recordTime = 0;
		recordTimeTV.setText("");
		playOrStop.setText("");
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		recordBtn.setVisibility(View.VISIBLE);
		playBtn.setVisibility(View.GONE);
		luyintishi.setTextColor(0xff000000);
		luyintishi.setText("按住录音");
		luyintishi.setBackgroundResource(R.color.white);
	}

	/**
	 * The recorder's state acts as the play toggle. Starting resets playTime to 0 and begins the
	 * one-second tick chain, and stopping shows the full length again.
	 */
	private void playRecord() {

		if (localpath != null) {
			if (mRecorder.state() ==PLAYING_STATE) {
				playOrStop.setText("点击播放");
				stopPlayback();
				mRecorder.setState(IDLE_STATE);
				playBtn.setBackgroundResource(R.drawable.bofangluyin);
				recordTimeTV.setText(recordTime + "\"");

			} else {
				playBtn.setBackgroundResource(R.drawable.luyinbuju_bogang);
				startPlayback(localpath);
				playOrStop.setText("点击停止");
				playTime = 0;
				recordTimeTV.setText(playTime + "\"");
				recordTime();
			}
		}
	}

	/**
	 * This runs once per gesture. If recording began, it ends 500 ms later; otherwise any recorder
	 * left from the press is stopped and cleaned.
	 */
	private void doActionUp(){
		if (!isExecuteDoActionUp) {
			isExecuteDoActionUp = true;
			if (Soundflag) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						endRecord();
					}
				}, 500);
			} else {
				cancleRecord();
			}
		}
	}

	private void setRecordCompleteLayout(){
		if (localpath != null && recordTime >= 1  &&
				new File(localpath).exists()) {
			recordBtn.setVisibility(View.GONE);
			playBtn.setVisibility(View.VISIBLE);
			playOrStop.setText("点击播放");
			recordTimeTV.setText(recordTime + "\"");
			playBtn.setBackgroundResource(R.drawable.bofangluyin);
			luyintishi.setText("重录");
			luyintishi.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		}
		luyintishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(localpath)){
					// cleanFile(2) is called only when a recording path is set, before the layout
					// is reset for a new recording.
					mRecorder.cleanFile(2);
				}
				stopPlayback();
				mRecorder.setState(IDLE_STATE);
				initRecordLayout();
			}
		});

	}
	private void doActionDown() {

		// Both once-flags are reset so this press can reach endRecord and doActionUp again.
		isExecuteEndMethod = false;
		isExecuteDoActionUp = false;
		recordBtn.setBackgroundResource(R.drawable.luyinzhong);
		progressBar.setVisibility(View.VISIBLE);
		Soundflag = true;
		createRecorder();
	}
	private void createRecorder() {
		try {
			// The base name is the MD5 file name of "qihuaSound" plus the current milliseconds,
			// under AUDIO_PATH, and the .raw and .mp3 files share it.
			String Url = "qihuaSound" + System.currentTimeMillis();
			Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
			File file = new File(Constent.AUDIO_PATH + fileNameGenerator.generate(Url));

			fileName = file.getAbsolutePath();
			mRecorder = new AudioRecorder2Mp3Util(this, fileName + ".raw", fileName + ".mp3");
			if (canClean) {
				mRecorder.cleanFile(1);
			}

			// Clearing pending handler callbacks stops stale ticks from an earlier recording or
			// playback from touching this one.
			mHandler.removeCallbacksAndMessages(null);
			mRecorder.setOnStateChangedListener(new AudioRecorder2Mp3Util.OnStateChangedListener() {
				@Override
				public void onStateChanged(int state) {

				}

				@Override
				public void onError(int error) {
					// An error shares the isExecuteEndMethod flag with endRecord, so only one of
					// them runs per recording. Its UI work is posted to the handler.
					if (!isExecuteEndMethod) {
						isExecuteEndMethod = true;
						Soundflag = false;
						mHandler.removeCallbacksAndMessages(null);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AddTelNoticeActivity.this, "麦克风没有声音，请尝试在手机的应用权限管理或手机安全软件中打开录音权限", 0).show();
								initRecordLayout();
								cancleRecord();
							}
						});
					}
				}
			});
			mRecorder.startRecording();
			// The counter starts after recording begins, and the first tick fires one second
			// later.
			recordTime = 0;
			recordTime();
			canClean = true;
		} catch (Exception e) {
			e.printStackTrace();
			Soundflag = false;
			initRecordLayout();
		}
	}

	private void recordTime(){
		// Each call schedules a single tick one second ahead. The tick handlers call this again
		// while the state is not idle, which forms the counting chain.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mRecorder.state() == RECORDING_STATE) {
					manageRecordTime();
				} else if (mRecorder.state() == PLAYING_STATE) {
					managePlayTime();
				}
			}
		}, 1000);
	}

	private void manageRecordTime(){
		// For example, the tick at 119 raises the count to 120, shows the limit toast, fills the
		// bar and schedules one more tick, which then calls endRecord.
		if (recordTime >= MAX_RECORD_TIME) {
			endRecord();
		} else {
			recordTime++;
			recordTimeTV.setText(recordTime + "\"");
			progressBar.setMax(MAX_RECORD_TIME);
			if (recordTime == MAX_RECORD_TIME) {
				Toast.makeText(AddTelNoticeActivity.this, "已达最大录制时长", 0).show();
			}
			progressBar.setProgress(recordTime);
			if (mRecorder.state() != IDLE_STATE) {
				recordTime();
			}
		}
	}

	private void managePlayTime(){
		playOrStop.setText("点击停止");
		playTime++;
		recordTimeTV.setText(playTime + "\"");

		// Playback stops counting when playTime reaches recordTime; with a 3-second clip, the
		// third tick sets the state to idle and shows 3".
		if (playTime == recordTime) {
			mRecorder.setState(IDLE_STATE);
		}
		if (mRecorder.state() == IDLE_STATE) {
			playOrStop.setText("点击播放");
			playBtn.setBackgroundResource(R.drawable.bofangluyin);
			progressBar.setMax(MAX_RECORD_TIME);
			progressBar.setProgress(recordTime);
			recordTimeTV.setText(recordTime + "\"");

		} else {
			recordTime();
		}
	}

	/**
	 * 完成录音调用的方法都放到此方法中,代表录音放开
	 */
	private boolean isExecuteEndMethod = false;   //标志位，用于判断endRecord方法是否被执行
	private void endRecord(){
		// The conversion runs on a worker thread, while localpath is set right away on the UI
		// thread. setRecordCompleteLayout runs after the conversion and checks that the mp3
		// exists.
		if(!isExecuteEndMethod){
			isExecuteEndMethod = true;
			convertStart = false;
			if (mRecorder != null) {
				convertStart = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						convertStart = true;
						mRecorder.stopRecordingAndConvertFile();
						mRecorder.cleanFile(1);
						mRecorder.close();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setRecordCompleteLayout();
								convertStart = false;
							}
						});
					}
				}).start();
			}
			Soundflag = false;
			// Recordings shorter than one second leave localpath unchanged and only toast, with
			// the toast skipped on a fast repeat.
			if (recordTime < 1) {
				if (!FastClickUtil.isFastClick()) {
					Toast.makeText(AddTelNoticeActivity.this, "录音时间太短", 0).show();
				}
			} else {
				localpath = fileName + ".mp3";
			}
		}
	}

	private void cancleRecord() {
		// This stops, converts and cleans up on a worker thread like endRecord does, but it never
		// sets localpath.
		if (mRecorder != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					mRecorder.stopRecordingAndConvertFile();
					mRecorder.cleanFile(1);
					mRecorder.close();
				}
			}).start();
		}
	}

	public void stopPlayback() {
		// This acts only when a player exists; resetting the state to idle also ends the tick
		// chain at its next check.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
			mRecorder.setState(IDLE_STATE);
		}
	}

	private void startPlayback(String mSoundUrl) {
		// prepare() is synchronous. On failure, the player is released and the state is left
		// unchanged, so playRecord's next tap tries to start again.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mSoundUrl);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IllegalArgumentException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		} catch (IOException e) {
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mRecorder.setState(PLAYING_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPlayback();
		// This clears the chooser's shared selection so it does not carry over to the next use of
		// the chooser.
		ChooseHelper.clearAllSelectedUser();
	}
}
