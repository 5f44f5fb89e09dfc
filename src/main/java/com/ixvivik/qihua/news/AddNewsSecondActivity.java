/*
 * Lets the user set the channel, reply and like switches and pin duration of a news item, then
 * send it. The NewsVo comes in as the "sendnews" extra, and the channel list comes from dbSevice.
 * Switches and popups write straight into sendnews: Type holds the channel id, isHuifu and isZan
 * hold 1 or 0, and toptime holds a day count as text. Sending goes through a confirm dialog and
 * NewsManager.sendNews. The reply arrives in HanderRecvMsg under method id 200021; on success the
 * activity opens IssuedActivity and closes.
 */
package com.ixvivik.qihua.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Companynewsbar;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.view.ListPopup;
import com.ixvivik.qihua.view.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AddNewsSecondActivity extends BaseActivity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	RelativeLayout set_fsgw;
	RelativeLayout set_zd;
	TextView selectcomtact_layout_hlist, tvRight, titlecontext;
	RelativeLayout titleleft;// 返回键
	RelativeLayout titleright;
	private ArrayList<Companynewsbar> name;
	private NewsVo sendnews;
	SwitchButton set_layout_yxhfBtn;
	SwitchButton set_layout_szzdBtn;
	SwitchButton set_layout_yxdzBtn;
	private Context context;
	private TextView zd_time;
	private NewsManager newsManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sencond_add_news);
		context = this;
		Intent intent = this.getIntent();
		// Both the label lookup and the channel popup index into this list.
		name= dbSevice.getNewsTitle();
		sendnews = (NewsVo) intent.getSerializableExtra("sendnews");
		newsManager=new NewsManager(this,mQihuaJni);
		initView();
	}

	private void initView() {
		selectcomtact_layout_hlist = (TextView) this
				.findViewById(R.id.alltv);
		titleleft = (RelativeLayout) this
				.findViewById(R.id.title_layout_leftRel);
		titleright = (RelativeLayout) this
				.findViewById(R.id.title_layout_rightRel);
		tvRight = (TextView) findViewById(R.id.tvRight);
		titleright.setVisibility(View.VISIBLE);
		titleleft.setOnClickListener(this);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("确认");
		// The labelled break leaves both the if and the loop at the first channel whose NewsBarID
		// equals sendnews.Type. If none matches, the label stays empty.
		a: if(name!=null&&name.size()>0){
			for (Companynewsbar bean : name) {
				if (bean.NewsBarID == sendnews.Type) {
					selectcomtact_layout_hlist.setText(bean.NewsBarName);
					break a;
				}
			}
		}
		tvRight.setText("发送");
		tvRight.setTextSize(16);
		set_fsgw = (RelativeLayout) findViewById(R.id.set_fsgw);
		set_zd = (RelativeLayout) findViewById(R.id.set_zd);
		set_layout_yxhfBtn = (SwitchButton) findViewById(R.id.set_layout_yxhfBtn);
		set_layout_yxdzBtn = (SwitchButton) findViewById(R.id.set_layout_yxdzBtn);
		set_layout_szzdBtn = (SwitchButton) findViewById(R.id.set_layout_szzdBtn);
		
		// A value of 1 means on; any other value shows the switch off.
		if(sendnews.isHuifu==1){
			set_layout_yxhfBtn.setChecked(true);
		}else{
			set_layout_yxhfBtn.setChecked(false);
		}
		if(sendnews.isZan==1){
			set_layout_yxdzBtn.setChecked(true);
		}else{
			set_layout_yxdzBtn.setChecked(false);
		}
		zd_time = (TextView) findViewById(R.id.zd_time);
		if (sendnews != null) {
			for (Companynewsbar newsbar : name) {
				if (newsbar.NewsBarID == sendnews.Type) {
					selectcomtact_layout_hlist.setText(newsbar.NewsBarName);
					break;
				}
			}
			// If toptime is not a number, total stays 0 and matches no case, so the pin switch
			// stays off and its label empty. For example, "7" becomes 7, which shows 一周 and turns
			// the switch on.
			int total = 0;
			try {
				total = Integer.parseInt(sendnews.toptime);
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			switch (total) {
			case 1:
				zd_time.setText("1天");
				set_layout_szzdBtn.setChecked(true);
				break;
			case 3:
				zd_time.setText("3天");
				set_layout_szzdBtn.setChecked(true);
				break;
			case 5:
				zd_time.setText("5天");
				set_layout_szzdBtn.setChecked(true);
				break;
			case 7:
				zd_time.setText("一周");
				set_layout_szzdBtn.setChecked(true);
				break;
			case 14:
				zd_time.setText("两周");
				set_layout_szzdBtn.setChecked(true);
				break;
			case 30:
				zd_time.setText("一个月");
				set_layout_szzdBtn.setChecked(true);
				break;

			default:
				break;
			}
		}
		// Listeners are attached only after the setChecked calls above, so restoring saved state
		// neither opens the pin popup nor rewrites sendnews.
		titleright.setOnClickListener(AddNewsSecondActivity.this);
		set_fsgw.setOnClickListener(this);
		set_layout_szzdBtn.setOnCheckedChangeListener(this);
		set_layout_yxhfBtn.setOnCheckedChangeListener(this);
		set_layout_yxdzBtn.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.set_fsgw:
			ListPopup listPopup = new ListPopup(context);
			List<String> list = new ArrayList<String>();
			// The names are listed in the same order as name, so a popup position maps straight
			// back into it in listener2.
			for (int i = 0; i < name.size(); i++) {
				String id = name.get(i).NewsBarName;
				list.add(id);
			}

			listPopup.show(findViewById(R.id.set_fsgw), list, listener2);
			break;
		case R.id.title_layout_leftRel:

			finish();
			break;
		case R.id.title_layout_rightRel:
			String aa = selectcomtact_layout_hlist.getText().toString().trim();
			// Sending needs a channel label; an empty one means no channel was matched or picked.
			if (aa.equals("") || aa.length() <= 0) {
				showToast("请选择发送频道");
			} else {
				showSendData();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.set_layout_yxhfBtn:
			if(isChecked){
				sendnews.isHuifu=1;
			}else{
				sendnews.isHuifu=0;
			}
			
			break;
		case R.id.set_layout_yxdzBtn:
			if(isChecked){
				sendnews.isZan=1;
			}else{
				sendnews.isZan=0;
			}
			break;
		case R.id.set_layout_szzdBtn:
			// Turning the switch on only opens the duration popup; the label and toptime change
			// only when an item is picked. Turning it off clears toptime to "".
			if(isChecked){
				ListPopup listPopup = new ListPopup(context);
				List<String> list2 = new ArrayList<String>();
				list2.add("1天");
				list2.add("3天");
				list2.add("5天");
				list2.add("一周");
				list2.add("两周");
				list2.add("一个月");
				listPopup.show(findViewById(R.id.set_layout_szzdBtn), list2, listener);
			}else{
				zd_time.setText("");
				sendnews.toptime="";
			}
			break;

		default:
			break;
		}
		
	}
	private ListPopup.ClickItemListener listener2 = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			selectcomtact_layout_hlist.setText(name.get(position).NewsBarName);
			sendnews.Type=name.get(position).NewsBarID;
		}
	};
	/**
	 * Positions map to day counts 0→1, 1→3, 2→5, 3→7, 4→14 and 5→30, the same values the onCreate
	 * switch reads back.
	 */
	private ListPopup.ClickItemListener listener = new ListPopup.ClickItemListener() {
		@Override
		public void onClick(int position) {
			switch (position) {
			case 0:
				zd_time.setText("1天");
				sendnews.toptime="1";
				break;
			case 1:
				zd_time.setText("3天");
				sendnews.toptime="3";
				break;
			case 2:
				zd_time.setText("5天");
				sendnews.toptime="5";
				break;
			case 3:
				zd_time.setText("一周");
				sendnews.toptime="7";
				break;
			case 4:
				zd_time.setText("两周");
				sendnews.toptime="14";
				break;
			case 5:
				zd_time.setText("一个月");
				sendnews.toptime="30";
				break;

			default:
				break;
			}
		}
	};
	public void showSendData() {
		final AlertDialog alertDialog = new AlertDialog.Builder(context)
				.create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.qihua_alertdialog_lauyout);
        TextView okButton = (TextView) window.findViewById(R.id.alertDialog_ok);
        TextView cancelButton = (TextView) window.findViewById(R.id.alertDialog_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The loading dialog appears only if sendNews returns true, but the confirm dialog
                // closes either way. The outcome arrives later in HanderRecvMsg.
                if (newsManager.sendNews(sendnews)) {
        			showLoadingDialog("发送中，请稍后");
        		}
        		alertDialog.dismiss();
            }
        });
	}
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,
			String arg2, String arg3) {
		// The base class handles the message first; only method id 200021 is handled here.
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2,
				arg3);
		switch (methodid) {
		case 200021: // news send result
			if (status == 0) {
				// On success the stored entry with this ID is deleted, except when the ID is
				// 10086.
				if (sendnews.ID != 10086) {
				dbSevice.delNewsById(sendnews.ID);
			}
				showToast("发送成功");
			   dismissDialog();
				Intent issued=new Intent(this,IssuedActivity.class);
				startActivity(issued);
				finish();
			} else {
				dismissDialog();
				showToast("发送失败");
			}
			break;
		default:
			break;
		}

	}
}
