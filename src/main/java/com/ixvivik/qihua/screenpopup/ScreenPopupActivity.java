/*
 * Shows a floating popup that presents queued notices, phone notices, reminders and approvals one
 * at a time from ScreenPopupManager. configView reads the current type code and fills the shared
 * views through one config method per type. It runs on create, on a new intent, on an activity
 * result, and after close or next. An unknown type leads to exit, which either redraws while
 * unread items remain or releases the manager and pops this activity. Audio for phone notices and
 * reminders goes through a single PlayAudioUtil, which is stopped before the popup moves to
 * another item.
 */
package com.ixvivik.qihua.screenpopup;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.screenpopup.popups.ApprovalPopup;
import com.ixvivik.qihua.screenpopup.popups.RemindPopup;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ScreenManager;
import com.ixvivik.qihua.utils.StringUtils;

public class ScreenPopupActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnDetail,btnNext;
	private ImageView close,audioImage;
	private LinearLayout audioParent;
	private TextView subject,from,time,summary,title,fast;
	private TextView audioDuration;
	private ProgressBar audioProgress;
	private PlayAudioUtil playAudioUtil;
	private int type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_popup);
		// init runs before initView, and configView runs after it, because configView writes to
		// the views that initView looks up.
		init();
		initView();
		configView();
	}
	
	private void initView(){
		title = (TextView)findViewById(R.id.notice_title);
		fast = (TextView)findViewById(R.id.fast);
		subject = (TextView)findViewById(R.id.notice_subject);
		close = (ImageView)findViewById(R.id.close_popup);
		time = (TextView)findViewById(R.id.notice_time);
		summary = (TextView)findViewById(R.id.notice_summary);
		from = (TextView)findViewById(R.id.remind_from);
		btnDetail = (Button)findViewById(R.id.notice_detail_btn);
		btnNext = (Button)findViewById(R.id.remind_next);
		btnDetail.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		close.setOnClickListener(this);
		audioParent = (LinearLayout)findViewById(R.id.audio_parent);
		audioDuration = (TextView)findViewById(R.id.audio_duration);
		audioProgress = (ProgressBar)findViewById(R.id.audio_progress);
		audioImage = (ImageView)findViewById(R.id.audio_image);
		audioImage.setOnClickListener(this);
	}
	
	private void init(){
		checkNotice(false);
		setSwipeBackEnable(false);
		setFinishOnTouchOutside(false);
		setWindowSize();
		// Built with the application context rather than the activity.
		playAudioUtil = new PlayAudioUtil(QIhuaAPP.getInstance());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		configView();
	}
	
	public void configView(){
		// Type codes: 1001 and 1002 are notices, 1003 is a phone notice, 1004 is a reminder and
		// 1005 is an approval. Each case casts getViewData to the matching entity.
		type = ScreenPopupManager.getInstance().getCurrentType();
		
		switch (type) {
		case 1001:
		case 1002:
			Notice notice1 = (Notice) ScreenPopupManager.getInstance().getViewData(type);
			int count1 =  ScreenPopupManager.getInstance().getDataCount(type);
			configNoticeView(notice1, count1);
			break;
		case 1003:
			TelNotice notice3 = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
			int count3 =  ScreenPopupManager.getInstance().getDataCount(type);
			configTelNoticeView(notice3, count3);
			break;
		case 1004:
			Recvremind remind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
			int count2 =  ScreenPopupManager.getInstance().getDataCount(type);
			configRemindView(remind,count2);
			break;
		case 1005:
			ApproveMsg msg = (ApproveMsg) ScreenPopupManager.getInstance().getViewData(type);
			int count4 =  ScreenPopupManager.getInstance().getDataCount(type);
			configApprovalView(msg,count4);
			break;
		default:
			exit();
			break;
		}
	}
	/**系统通知 和/ 会议通知*/
	private void configNoticeView(Notice notice,int count1){
		subject.setVisibility(View.VISIBLE);
		audioParent.setVisibility(View.GONE);
		from.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		fast.setVisibility(View.GONE);
		btnDetail.setVisibility(View.VISIBLE);
		
		// Subtype 1 is titled as a meeting notice; any other subtype is titled as a plain notice.
		String noticetitle = notice.subtype == 1 ? "会议通知":"通知";
		
		title.setText("您有"+count1+"条新"+ noticetitle);
		subject.setText(""+notice.Subject);
		time.setText(StringUtils.getNewsData(notice.CreateTime)+" 来自 "+notice.sendname);
		summary.setText(""+notice.Summary);
	}
	/**提醒*/
	private void configRemindView(Recvremind remind,int count2){
		subject.setVisibility(View.GONE);
		from.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		close.setVisibility(View.VISIBLE);
		fast.setVisibility(View.GONE);
		btnDetail.setVisibility(View.VISIBLE);
		
		title.setText("您有"+count2+"条新提醒");
		time.setText(StringUtils.getNewsData(remind.CreateTime)+remind.SendName+"发来了一个提醒");
		summary.setText(""+remind.Subject);
		
		// NotifyMethod 1 hides the audio row; any other method shows it.
		if (remind.NotifyMethod == 1) {
			audioParent.setVisibility(View.GONE);
			//不发送音频数据
		}else {
			audioParent.setVisibility(View.VISIBLE);
		}
		// This overrides the earlier visibility call: the next button appears only when more than
		// one reminder is queued.
		if(count2 == 1){
			btnNext.setVisibility(View.GONE);
		}else {
			btnNext.setVisibility(View.VISIBLE);
		}
		audioDuration.setText((int)(remind.audioduration) + "秒");
		
		// Plain reminders (RemindType 1) hide the detail button.
		if(remind.RemindType.intValue() == 1){
			btnDetail.setVisibility(View.GONE);
		}
		
		String fromStr = "";
		
		// Types 2 to 5 look up the linked notice by NotifyId. A missing record shows empty angle
		// brackets, and any other type leaves the source line empty.
		switch (remind.RemindType) {
		case 1:
			fromStr = "来自提醒";
			break;
		case 2:
			Notice notice = dbSevice.getNoticeByServId(remind.NotifyId);
			fromStr = "来自通知  "
					+ "<" + (notice == null ? "" : notice.Subject) + ">";
			break;
		case 3:
			Notice notice2 = dbSevice
					.getNoticeByServId(remind.NotifyId);
			fromStr = "来自会议通知  "
					+ "<" + (notice2 == null ? "" : notice2.Subject)
					+ ">";
			break;
		case 4:
			Notice notice3 = dbSevice
					.getNoticeByServId(remind.NotifyId);
			fromStr = "来自活动通知  "
					+ "<" + (notice3 == null ? "" : notice3.Subject)
					+ ">";
			break;
		case 5:
			TelNotice tel_notice = dbSevice
					.getTelNoticeByServId(remind.NotifyId);
			fromStr = "来自电话通知  "
					+ "<" + (tel_notice == null ? "" : tel_notice.Subject) + ">";
			break;
		}
		from.setText(fromStr);
	}
	
	/**电话通知*/
	private void configTelNoticeView(TelNotice telNotice,int count){
		subject.setVisibility(View.VISIBLE);
		audioParent.setVisibility(View.VISIBLE);
		from.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		close.setVisibility(View.GONE);
		fast.setVisibility(View.GONE);
		btnDetail.setVisibility(View.VISIBLE);
		
		title.setText("您有"+count+"条电话通知");
		subject.setText(""+telNotice.Subject);
		time.setText(StringUtils.getNewsData(telNotice.CreateTime)+" 来自 "+telNotice.SendName);
		summary.setText(""+telNotice.Subject);
		audioDuration.setText((int)(telNotice.audioduration) + "秒");
	}

	/**审批消息*/
	private void configApprovalView(ApproveMsg msg,int count){
		subject.setVisibility(View.VISIBLE);
		audioParent.setVisibility(View.GONE);
		from.setVisibility(View.GONE);
		btnNext.setVisibility(View.GONE);
		close.setVisibility(View.VISIBLE);
		fast.setVisibility(View.VISIBLE);
		btnDetail.setVisibility(View.VISIBLE);
		
		title.setText("您有"+count+"条新审批事项");
		time.setText(StringUtils.getNewsData(msg.msgtime)+" 来自 "+msg.fromname);
		String appType = "";
		// Only servtype 3 gets a label from the flow record: flowtype 2 is a seal request and
		// flowtype 1 is a vehicle request. Otherwise the subject stays blank.
		if(msg.servtype == 3){
			YqflowInfo info = dbSevice.getFlowInfoBySerID(msg.ServID);
			if(info != null && info.flowtype == 2){
				appType = "用章申请";
			}else if(info != null && info.flowtype == 1){
				appType = "车辆申请";
			}
		}
		subject.setText(appType);
		summary.setText(msg.Reason);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_popup:
			closeWindow();
			break;
		case R.id.audio_image:
			playAudio();
			break;
		case R.id.notice_detail_btn:
			detail();
			break;
		case R.id.remind_next:
			next();
			break;
		}
	}
	
	private void detail(){
		// FastClickUtil drops rapid repeat taps so the detail screen is not opened twice.
		if(!FastClickUtil.isFastClick()){
			ScreenPopupManager.getInstance().switchToDetail(this,type);
		}
	}
	
	private void closeWindow(){
		// Stops the old item's clip and download before the view switches to another item. Only
		// reminders and approvals react here; for the other types configView hides the close icon.
		playAudioUtil.stop();
		if(type == 1004){
			RemindPopup.getInstance().close();
			configView();
		}else if(type == 1005){
			ApprovalPopup.getInstance().close();
			configView();
		}
	}
	
	private void next(){
		playAudioUtil.stop();
		if(type == 1004){
			RemindPopup.getInstance().next();
			configView();
		}
	}
	
	private void playAudio(){
		// The views are bound on every tap so the listener is registered before webSound runs.
		playAudioUtil.setView(audioImage,audioProgress,audioDuration);
		
		switch (type) {
		case 1003:
			TelNotice notice = (TelNotice) ScreenPopupManager.getInstance().getViewData(type);
			playAudioUtil.setDuration(notice.audioduration);
			// 7 and 8 act as the notify method; only 8 enables the default-sound fallback in
			// webSound.
			playAudioUtil.webSound(notice.audiofile,7);
			break;
		case 1004:
			Recvremind remind = (Recvremind) ScreenPopupManager.getInstance().getViewData(type);
			playAudioUtil.setDuration(remind.audioduration);
			playAudioUtil.webSound(remind.audiofile,8);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		configView();
	}
	
	/**关闭页面*/
	public void exit(){
		// When unread items remain, the popup redraws with the next one; otherwise the manager's
		// data is released and this activity is popped.
		if(ScreenPopupManager.getInstance().isHasUnReadMessage(true)){
			configView();
		}else {
			ScreenPopupManager.getInstance().release();
			ScreenManager.getScreenManager().popActivity(ScreenPopupActivity.class);
		}
	}
	
	private void setWindowSize() {
		WindowManager wm = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Sets the window to three quarters of the screen width, for example 1080 px gives 810 px.
		p.width = (int) (dm.widthPixels * 0.75);
		getWindow().setAttributes(p);
	}
	
	//按返回键消耗掉
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        switch (keyCode) {
        // Returning true consumes the back key, so it does not close the popup.
        case KeyEvent.KEYCODE_BACK:
        	return  true;
        default:
        	return super.onKeyDown(keyCode, event);
        }
    }


	
}
