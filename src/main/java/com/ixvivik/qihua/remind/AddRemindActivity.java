/*
 * Builds and sends a reminder: the intent's "type" extra picks one of five setups (self-defined,
 * general notice, meeting, activity, phone notice), each loading its notice from the local
 * database and filling the views, the spinner options and the stop time. The user adds schedule
 * items in QihuaSpinner up to MAX_SPINNER_COUNT, picks recipients through Message_Choose (request
 * 12) or checkboxes, and may attach a recording or the default audio. On confirm,
 * setSendRemindData gathers the fields into sendRemind, sendRemind() builds the reminder through
 * mQihuaJni and sends it on a background thread, and HanderRecvMsg reports the outcome and returns
 * to RemindActivity.
 */
package com.ixvivik.qihua.remind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.choose.activity.Message_Choose;
import com.ixvivik.qihua.choose.manager.ChooseHelper;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.view.RecordView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddRemindActivity extends BaseActivity implements View.OnClickListener ,QihuaSpinner.OnSpinnerSelectedListener {

	/**
	 * Chosen recipients; seeded with the current user for self-defined reminders, and replaced by
	 * a copy of the chooser's selection on return.
	 */
	private ArrayList<UserInfor> worksArray = new ArrayList<>();
	private int noticeId = 0;//由会议、活动等界面传过来,notice的ID值
	/**
	 * Selects the setup in initData (1 self-defined, 2 notice, 3 meeting, 4 activity, 5 phone
	 * notice) and is also sent as the reminder type.
	 */
	private int remindType = 0;
	private int telnoticeid = 0;
	/**
	 * Server-side ID of the loaded notice, sent as NotifyId.
	 */
	private int servID;
	/**
	 * Reference time passed with each item's time to fortmatRemindTime; for phone notices it holds
	 * the notice's stop time instead.
	 */
	private String tempTime = "";//会议活动的开始时间

	/**
	 * Options of the spinner's first list, rebuilt by the init*SpinnerData methods; data2 gets one
	 * fixed entry in initData.
	 */
	private List<String> data1 = new ArrayList<>();
	private List<String> data2 = new ArrayList<>();

	/**
	 * Set in sendRemind and stays true once any item of type 2 is seen.
	 */
	private boolean isHasTelRemind = false;//是否有电话提醒的标识
	private boolean isSelfNotice = false;;//是否是自己发送的提醒
	/**
	 * Upper bound on schedule items, lowered in initData by the "spinner" extra; an extra of 2
	 * leaves 3.
	 */
	private int MAX_SPINNER_COUNT = 5;

	private RelativeLayout titleleft;
	private RelativeLayout titleright;
	private TextView tvRight;
	private TextView titlecontext;
	private com.ixvivik.qihua.view.RecordView recordView;
	private EditText remind_description;
	private CheckBox checkbox1;
	private CheckBox checkbox2;
	private TextView fsfw_person_count;
	private RelativeLayout setTxfw1;
	private TextView txfwName1;
	private RelativeLayout setTxfw2;

		private ImageView record_image_img;

	private LinearLayout answerParent;
	private TextView answerTv;
	private TextView answerTime;
	private LinearLayout record_image;
	private LinearLayout luyin_content;

	private TextView tvContent;
	private TextView recordDuration;
	/**
	 * Audio file to attach, set by a finished recording or by useDefaultAudio; empty until either
	 * happens.
	 */
	private String localpath;

	private RelativeLayout record_ll;
	private TextView remindDefault;
	private TextView remindReRecord;

	private Button addRemind;
	private QihuaSpinner qihuaSpinner;

	private int recordTime;

	private Sendremind sendRemind;
	/**
	 * Both stay empty for types 1, 2 and 5; stopTime is sent as the reminder's StopTime, and for
	 * types 3 and 4 these fill the default subject.
	 */
	private String startTime = "";
	private String stopTime = "";


	//录音管理类
	private RemindManager remindManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remind);
		setSwipeBackEnable(false);
		checkNotice(false);
		sethideInputOnTouchOutside(true);
		remindManager = new RemindManager(this);
		// Copies the default audio up front, before useDefaultAudio can read its duration or path.
		remindManager.copyDefaultAudio();
		// initView must run before initData, because the config methods write into the views it
		// looks up.
		initView();
		initData();
	}

	private void initView() {
		titleleft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		tvRight = (TextView) findViewById(R.id.tvRight);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titleright.setVisibility(View.VISIBLE);
		titlecontext.setText("新建提醒");
		tvRight.setText("发送");
		tvRight.setTextSize(16);

		remind_description = (EditText) findViewById(R.id.remind_description);

		fsfw_person_count = (TextView) findViewById(R.id.fsfw_person_count);
		setTxfw1 = (RelativeLayout) findViewById(R.id.set_txfw);
		txfwName1 = (TextView) findViewById(R.id.fsfw_name);
		setTxfw2 = (RelativeLayout) findViewById(R.id.set_txfw2);
		checkbox1 = (CheckBox) findViewById(R.id.txfw_check1);
		checkbox2 = (CheckBox) findViewById(R.id.txfw_check2);

		answerParent = (LinearLayout) findViewById(R.id.answer_parent);
		answerTv = (TextView) findViewById(R.id.answer_tv);
		answerTime = (TextView) findViewById(R.id.answer_time);

		luyin_content = (LinearLayout) findViewById(R.id.luyin_content);
		luyin_content.setVisibility(View.GONE);
		record_ll = (RelativeLayout) findViewById(R.id.record_ll);
		record_image = (LinearLayout) findViewById(R.id.record_image);
		record_image_img = (ImageView) findViewById(R.id.record_image_img);

		tvContent = (TextView) findViewById(R.id.tv_content);
		recordDuration = (TextView) findViewById(R.id.tv_time);
		remindDefault = (TextView) findViewById(R.id.remind_default);
		remindDefault.setVisibility(View.GONE);
		remindReRecord = (TextView) findViewById(R.id.remind_re_record);
		record_image_img.setOnClickListener(this);
		remindDefault.setOnClickListener(this);
		remindReRecord.setOnClickListener(this);

		recordView = (RecordView) findViewById(R.id.recordView);
		recordView.setVisibility(View.GONE);
		// Caps recordings at 120; the callback below shows lengths in seconds.
		recordView.SetRecordTime_MAX(120);
		recordView.setActivity(this);
		// A finished recording becomes the attached audio, and the option to switch back to the
		// default audio appears.
		recordView.setRecordOkCallback(new RecordView.RecordOkCallback() {
			@Override
			public void callback(String _localpath, int _recordTime) {
				tvContent.setText("录音");
				recordDuration.setText(_recordTime + "秒");
				localpath = _localpath;
				recordTime = _recordTime;
				remindDefault.setVisibility(View.VISIBLE);
			}
		});
		setTxfw1.setOnClickListener(this);
		setTxfw2.setOnClickListener(this);
		titleleft.setOnClickListener(this);
		titleright.setOnClickListener(this);
		answerParent.setOnClickListener(this);

		addRemind = (Button) findViewById(R.id.btn_addremind);
		qihuaSpinner = (QihuaSpinner) findViewById(R.id.qihua_spinner);
		qihuaSpinner.setOnSpinnerSelectedListener(this);
		addRemind.setOnClickListener(this);
	}

	private void initData(){
		// An absent "spinner" extra subtracts 0, keeping the limit at 5.
		MAX_SPINNER_COUNT -= getIntent().getIntExtra("spinner",0);
		noticeId = getIntent().getIntExtra("noticeId", 10101);
		remindType = getIntent().getIntExtra("type", 11100);
		telnoticeid = getIntent().getIntExtra("telnoticeid", 0);
		// The fallback values 10101 and 11100 match no case, so without a "type" extra no setup
		// runs and only the spinner data are set.
		switch (remindType) {
			case 1:
				configSelfDefinView();
				break;
			case 2:
				configCommonNotifyView();
				break;
			case 3:
				configConfNotifyView();
				break;
			case 4:
				configActivityNotifyView();
				break;
			case 5:
				configTelNotifyView();
				break;
			default:
				break;
		}
		data2.add("弹窗提醒");
		qihuaSpinner.setData(data1, data2);
	}
	//设置自定义提醒
	private void configSelfDefinView(){
		initNormalSpinnerData();
		setTxfw1.setVisibility(View.VISIBLE);
		setTxfw2.setVisibility(View.GONE);
		answerParent.setVisibility(View.GONE);
		setReceivedUser();//给自定义提醒 设置自己为接收人
	}

	//通知提醒
	private void configCommonNotifyView(){
		Notice notice=dbSevice.getNoticeById(noticeId);
		servID = notice.ServID;
		initNormalSpinnerData();
		answerParent.setVisibility(View.GONE);
		setTxfw1.setVisibility(View.GONE);
		setTxfw2.setVisibility(View.VISIBLE);
		checkbox1.setText("接收方");
		isSelfNotice = mQihuaJni.GetUserAccount().equals(notice.sendUser);
		if (!isSelfNotice) {
			checkbox1.setVisibility(View.GONE);//非自己的通知不能接收提醒，所以给他隐藏
		}
		titlecontext.setText("通知提醒");
	}

	//设置会议提醒
	private void configConfNotifyView(){
		Notice notice=dbSevice.getNoticeById(noticeId);
		servID = notice.ServID;
		tempTime = notice.startTime;
		initNotNormalSpinnerData();
		setTxfw1.setVisibility(View.GONE);
		setTxfw2.setVisibility(View.VISIBLE);
		isSelfNotice = mQihuaJni.GetUserAccount().equals(notice.sendUser);
		if (!isSelfNotice) {
			checkbox1.setVisibility(View.GONE);//非自己的通知不能接收提醒，所以给他隐藏
		}
		startTime = notice.startTime;
		String centerMessage = "提醒描述：会议将于"+ startTime+"开始。会议开始后，不再发提醒。";
		remind_description.setHint(centerMessage);
		titlecontext.setText("会议提醒");
		answerTv.setText("会议开始时间：");//设置时间
		answerTime.setText(notice.startTime);//设置时间

		// Meetings stop sending at their start time, matching the hint above.
		stopTime = notice.startTime;
	}

	//设置活动提醒
	private void configActivityNotifyView(){
		Notice notice = dbSevice.getNoticeById(noticeId);
		servID = notice.ServID;
		tempTime = notice.startTime;
		initNotNormalSpinnerData();
		setTxfw1.setVisibility(View.GONE);
		setTxfw2.setVisibility(View.VISIBLE);
		isSelfNotice =  mQihuaJni.GetUserAccount().equals(notice.sendUser);
		if (!isSelfNotice) {
			checkbox1.setVisibility(View.GONE);//非自己的通知不能接收提醒，所以给他隐藏
		}
		startTime = notice.startTime;
		String centerMessage = "提醒描述：报名将于"+ notice.answerTime+"截止。截止时间到，不再发提醒。";
		remind_description.setHint(centerMessage);
		titlecontext.setText("活动提醒");
		answerTv.setText("报名截止时间：");//设置时间
		answerTime.setText(notice.answerTime);//设置时间

		// For activities the stop time is the registration deadline, the one the hint names.
		stopTime = notice.answerTime;
	}

	//电话提醒
	private void configTelNotifyView(){
		TelNotice telNotice = dbSevice.getTelNoticeById(telnoticeid);
		tempTime = telNotice.StopTime;
		servID = telNotice.ServID;
		// Each init method clears data1 first, so the list set here is replaced below; NeedAnswer
		// decides the final options.
		initNotNormalSpinnerData();//电话提醒特殊处理
		//需要回执才有提醒时间
		if (telNotice.NeedAnswer == 0) {
			initNormalSpinnerData();
			answerParent.setVisibility(View.GONE);//不需要回执，不显示结束时间
		}else {
			initNotNormalSpinnerData();
			// With a receipt required, the deadline row shows only when a stop time exists.
			if (TextUtils.isEmpty(telNotice.StopTime)) {
				answerParent.setVisibility(View.GONE);
			}else{
				answerParent.setVisibility(View.VISIBLE);
			}
			answerTime.setText(""+telNotice.StopTime);
		}
		isSelfNotice = mQihuaJni.GetUserAccount().equals(telNotice.SendUser);
		if (!isSelfNotice) {
			checkbox1.setVisibility(View.GONE);//非自己的通知不能接收提醒，所以给他隐藏
		}
		setTxfw1.setVisibility(View.GONE);
		setTxfw2.setVisibility(View.VISIBLE);
		titlecontext.setText("电话通知提醒");
	}

	/**
	 * Two options, for reminders without an event time.
	 */
	private void initNormalSpinnerData(){
		data1.clear();
		data1.add("立即发送");
		data1.add("自定义");
	}

	/**
	 * Nine options, for reminders tied to an event time held in tempTime.
	 */
	private void initNotNormalSpinnerData(){
		data1.clear();
		data1.add("立即发送");
		data1.add("提前15分钟");
		data1.add("提前30分钟");
		data1.add("提前2小时");
		data1.add("提前4小时");
		data1.add("提前1天");
		data1.add("提前2天");
		data1.add("事件发生时");
		data1.add("自定义");
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record_image_img:
				// Plays whatever localpath currently holds, recorded or default.
				recordView.playRecord(record_image_img, localpath);
				break;
			case R.id.set_txfw:
				// Ignores rapid repeat taps so the chooser is not opened twice.
				if(!FastClickUtil.isFastClick())
					show_message_choose_active();
				break;
			case R.id.btn_addremind:
				addSpinner();
				break;
			case R.id.remind_default:
				useDefaultAudio();
				break;
			case R.id.remind_re_record:
				// Shows the recorder for a new take; its callback replaces localpath and
				// recordTime.
				recordView.setVisibility(View.VISIBLE);
				break;
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.title_layout_rightRel:
				showSendRemindDialog();
				break;
			default:
				break;
		}
	}

	private void addSpinner(){
		// With a limit of 3, a fourth tap only shows the toast.
		if (qihuaSpinner.GetCount() >= MAX_SPINNER_COUNT) {
			showToast("最多创建" + MAX_SPINNER_COUNT + "条提醒");
		}else {
			qihuaSpinner.addItem();
		}
	}

	//发送提醒
	private void showSendRemindDialog() {
		// Filled first so the checks below read the current input.
		setSendRemindData();//先设置提醒数据

		// Self-defined reminders need a subject and at least one recipient; other types need a
		// checkbox choice instead.
		if (remindType == 1 && TextUtils.isEmpty(sendRemind.Subject)) {
			showToast("请输入内容");
		}else if (remindType == 1 && worksArray.size() < 1) {
			showToast("请选择发送范围");
		}else {
			if (remindType != 1) {
				// NotifyWho is 1 for checkbox1 only, 2 for checkbox2 only, 3 for both and 0 for
				// none; when the user did not send the notice, checkbox1 is hidden and ignored, so
				// only 2 or 0 can result.
				if (isSelfNotice) {
					if (checkbox1.isChecked()) {
						sendRemind.NotifyWho = 1;
					}else if(checkbox2.isChecked()) {
						sendRemind.NotifyWho = 2;
					}else {
						sendRemind.NotifyWho = 0;
					}
					if (checkbox1.isChecked() && checkbox2.isChecked()) {
						sendRemind.NotifyWho = 3;
					}
				}else {
					if (checkbox2.isChecked()) {
						sendRemind.NotifyWho = 2;
					}else {
						sendRemind.NotifyWho = 0;
					}
				}
				// 0 means nobody would be notified, so sending is refused.
				if (sendRemind.NotifyWho == 0) {
					showToast("请选择发送范围");
					return;
				}
			}
			// Nothing is sent until the right-hand button is confirmed.
			new UIAlertView().show("提示", "您确认要发送吗？", "取消", "确定",
					new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean isRight) {
							if (isRight) {
								sendRemind();
							}
						}
					}, AddRemindActivity.this);
		}
	}


	private void sendRemind(){
		// The loading dialog stays until HanderRecvMsg gets message 200621.
		showLoadingDialog("发送中...");
		// Returns the ID that every later native call uses for this reminder.
		int id = mQihuaJni.CreateRemind(
				sendRemind.Subject,
				sendRemind.StopTime,
				sendRemind.RemindType,
				sendRemind.NotifyId,
				sendRemind.NotifyWho);
		// Recipients are set only when some were chosen, as for self-defined reminders.
		if (!TextUtils.isEmpty(sendRemind.RecvUsers)) {
			mQihuaJni.SetRecvUsers(id, sendRemind.RecvUsers);
		}
		List<QihuaSpinner.SpinnerData> datas = qihuaSpinner.getSpinnerData();
		// Each spinner item becomes item i, its time turned into a send time relative to tempTime.
		for (int i = 0; i < qihuaSpinner.GetCount(); i++) {
        	String time = remindManager.fortmatRemindTime(datas.get(i).getTime(),tempTime);
        	mQihuaJni.SetRemindItem(id, i, time, datas.get(i).type);
        	if (!isHasTelRemind) {
				isHasTelRemind = datas.get(i).getType() == 2;
			}
		}
		// Audio handling and the final send run off the UI thread; the file is attached before
		// SendRemind so the send includes it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				//是否有电话提醒，有录音上传最后执行发送
				String defaultPath = RemindManager.getDefaultAudioPath();
				// Stays 0 when the file does not exist, and that size is what gets reported.
				int filesize = 0;
				if (isHasTelRemind) {
					remindManager.copyDefaultAudio();

					if(TextUtils.isEmpty(localpath) && defaultPath.equals(localpath))
						localpath = "";

					File file = new File(localpath);
					if (file.exists()) {
						filesize = (int)file.length();
					}
					mQihuaJni.SetRecordFile(id, localpath, filesize, sendRemind.audioduration);
				}
				// Runs whether or not audio was attached; the result comes back through
				// HanderRecvMsg.
				mQihuaJni.SendRemind(id);
			}
		}).start();
	}

	private void setSendRemindData(){
		// Stops any playback before the audio path is read.
		recordView.stopPlayback();

		// One Sendremind is reused across attempts and overwritten field by field.
		if (sendRemind == null) {
			sendRemind = new Sendremind();
		}

		String subject = remind_description.getText().toString();
		// Empty input gets a default subject only for meetings (built from startTime) and
		// activities (built from stopTime); other types keep it empty.
		if (TextUtils.isEmpty(subject)) {
			if (remindType == 3) {
				subject = "会议将于" + startTime + "开始。";
			}else if (remindType == 4) {
				subject = "报名将于" + stopTime + "截止。";
			}
		}

		sendRemind.Subject = subject;
		sendRemind.RecvUsers = getRecvUsers();
		sendRemind.NotifyId = servID;
		sendRemind.audiofile = localpath;
		sendRemind.audioduration = recordTime;
		sendRemind.RemindType = remindType;
		sendRemind.StopTime = stopTime;
	}

	private String getRecvUsers(){
		String works = "";
		// Each account is prefixed with a comma and the first comma is cut, so accounts a and b
		// give "a,b"; no users give "".
		if (worksArray != null && worksArray.size() > 0) {
			for (int i = 0; i < worksArray.size(); i++) {
				UserInfor user = worksArray.get(i);
				works += ","+user.Account ;
			}
			works = works.substring(1);
		}
		return works;
	}

	public void useDefaultAudio() {
		recordView.stopPlayback();
		tvContent.setText("默认录音");
		// A duration of 0 or less leaves the length text blank.
		recordTime = remindManager.getAudioDuration(this);
		if (recordTime > 0) {
			recordDuration.setText(recordTime + "秒");
		}else{
			recordDuration.setText("");
		}
		localpath = RemindManager.getDefaultAudioPath();
		// The default-audio button hides, since the default is now in use.
		remindDefault.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 12 is the request code used by show_message_choose_active.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			// Copies the shared selection so clearing it in onDestroy does not empty this list.
			worksArray = (ArrayList<UserInfor>) ChooseHelper.allSelectedUser.clone();
			setDeptLabelText();
		}
	}

	private void setDeptLabelText() {
		// One user shows the name alone; two or more show the first two names and the count, so
		// five users give "A、B..." and "5人".
		if (worksArray != null && worksArray.size() > 0) {
			if (worksArray.size() == 1) {
				UserInfor model = worksArray.get(0);
				txfwName1.setText(" " + model.Name);
				fsfw_person_count.setText("");
			} else {
				txfwName1.setText(worksArray.get(0).Name + "、" + worksArray.get(1).Name + "..." );
				fsfw_person_count.setText(worksArray.size() + "人");
			}
		} else {
			txfwName1.setText("");
			fsfw_person_count.setText("");
		}
	}

	private void show_message_choose_active() {
		showLoadingDialog("请稍后...");
		new Thread() {
			@Override
			public void run() {
				// Only recipients whose isInCompany is 0 are passed as preselected, by their
				// UserID as text.
				ArrayList<String> mem_all = new ArrayList<String>();
				for (UserInfor memberUserInfor : worksArray) {
					if (memberUserInfor.isInCompany == 0){
						mem_all.add(""+ memberUserInfor.UserID);
					}
				}
				final ArrayList<String> memberIdArray = mem_all;
				// The chooser is launched on the UI thread after the loading dialog closes.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog();
						Intent i = new Intent(AddRemindActivity.this,
								Message_Choose.class);
						i.putStringArrayListExtra(
								"organize_allReadyChoosed_users", memberIdArray);
						i.putExtra("fromType", "remind");
						startActivityForResult(i, 12);
					}
				});
			}
		}.start();

	}

	//给自定义提醒设置自己为接收人
	private void setReceivedUser(){
		// Adds the current account's record so self-defined reminders pass the recipient check.
		worksArray.add(dbSevice.getUserInfor(mQihuaJni.GetUserAccount()));
		setDeptLabelText();
	}

	@Override
	public void selectItem(int dialogId, int pos) {
		// The recording section follows qihuaSpinner.isHastTelRemind on every selection.
		if (qihuaSpinner.isHastTelRemind()) {
			luyin_content.setVisibility(View.VISIBLE);
		}else {
			luyin_content.setVisibility(View.GONE);
		}
		// Choosing position 1 in list 1 before any recording falls back to the default audio, so a
		// file is set.
		if (dialogId == 1) {
			if (pos == 1) {
				if (TextUtils.isEmpty(localpath)) {
					useDefaultAudio();//尚未录音时使用默认录音
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordView.stopPlayback();
		// Clears the shared chooser selection so a later chooser starts empty.
		com.ixvivik.qihua.choose.manager.ChooseHelper.clearAllSelectedUser();
	}

	@Override
	public void HanderRecvMsg(int msgID,int state,int dialogid,String arg1,String arg2,String arg3){
		MLog.i("aaa", "methodid "+ msgID +" status "+ state +"   dialogid " +
				dialogid + " arg1"+ arg1 + " arg2 "+ arg2 + " arg3 "+ arg3);

		switch (msgID) {
			//发送提醒的结果
			case 200621:
				// Either outcome closes the loading dialog, shows a toast and returns to
				// RemindActivity with fromValue 100.
				dismissDialog();
				if (state == 0) {
					showToast("发送成功");
				}else {
					showToast("发送失败");
				}

				Intent i = new Intent(this,RemindActivity.class);
				i.putExtra("fromValue", 100);
				startActivity(i);
				finish();
				break;
			default:
				break;
		}
		// Every message, handled here or not, is passed on to the base class.
		super.HanderRecvMsg(msgID, state, dialogid, arg1, arg2, arg3);
	}

}
