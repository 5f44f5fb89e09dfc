/*
 * Shows who answered a telephone notice, one tab per status, and lets its sender call a group
 * again. The notice is read from the database by the "id" extra. Notices with NeedAnswer == 1 get
 * five tabs (not connected, joining, not joining, undecided, no reply), others get two (not
 * connected, connected). Each tab becomes a JoinStatusFragment carrying its user IDs, and
 * fragments and tabs are parallel lists in the same order. For the notice's sender, the resend
 * link appears only on the first and fifth tabs; it confirms in a dialog and then calls
 * ReCallTelNotify, and the reply arrives in HanderRecvMsg as a toast.
 */
package com.ixvivik.qihua.telNotice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.TelNotice;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.MLog;
import com.viewpagerindicator.TabPageIndicator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JoinStatusActivity extends BaseActivity implements View.OnClickListener{

	private int id;
	private TextView titlecontext;
	private RelativeLayout titleleft;
	private ViewPager pager;
	private List<Fragment> fragments = new ArrayList<>();
	private ArrayList<TelNoticeTab> tabs = new ArrayList<TelNoticeTab>();
	private TelNotice telNotice;
	private TextView resendTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNotice(false);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_join_status);
		// initData must run before initView, which reads telNotice and builds one fragment per
		// entry in tabs.
		initData();
		initView();
	}
	
	private void initData() {
		// Falls back to ID 0 when the extra is absent.
		id = getIntent().getIntExtra("id", 0);
		telNotice = dbSevice.getTelNoticeById(id);
		if(telNotice.NeedAnswer == 1){
			addTab("未接通",telNotice.NotReceive);
	        addTab("参加", telNotice.Joined);
	        addTab("不参加",telNotice.NotJoin);
	        addTab("待定", telNotice.NotDecide);
	        addTab("未答复", telNotice.Received);
		}else{
			addTab("未接通",telNotice.NotReceive);
	        addTab("已接通",telNotice.Received);
		}
	}
	
	/**
	 * Converts the accounts to IDs and builds the title with a count; for example, three IDs under
	 * 参加 give "参加(3)". Empty IDs show (0) without calling CountItem.
	 */
	private void addTab(String title,String users){
		TelNoticeTab telNoticeTab = new TelNoticeTab();
		telNoticeTab.ids = mQihuaJni.AccountToUserID(users);
		telNoticeTab.title = title + "(" +(TextUtils.isEmpty(telNoticeTab.ids) ? 0 : mQihuaJni.CountItem(telNoticeTab.ids)) + ")";
        tabs.add(telNoticeTab);
	}
	
	
	private void initView() {
		titleleft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		resendTv = (TextView)findViewById(R.id.title_right_menu);
		// The initial visibility suits page 0, which is the not-connected tab in both layouts; the
		// page listener updates it on every switch.
		if(telNotice.SendUser.equals(mQihuaJni.GetUserAccount())){
			resendTv.setVisibility(View.VISIBLE);
		}
		titlecontext.setText("查看答复情况");
		resendTv.setText("再次通知");
		titleleft.setOnClickListener(this);
		resendTv.setOnClickListener(this);
		fragments.clear();
		for(int i = 0; i < tabs.size(); i++){
			boolean isNotJoin = false;
			// Matches 不参加 only; the 参加 tab's title does not contain it, so only the not-joining
			// tab gets isNotJoin true.
			if(tabs.get(i).title.contains("不参加")){
				isNotJoin = true;
			}
			JoinStatusFragment joinStatusFragment = new JoinStatusFragment();
			Bundle bundle = new Bundle();
			bundle.putString("ids", tabs.get(i).ids);
			bundle.putInt("telNoticeID", telNotice.ID);
			bundle.putBoolean("isNotJoin", isNotJoin);
			joinStatusFragment.setArguments(bundle);
			fragments.add(joinStatusFragment);
		}
        FragmentPagerAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
 
        final TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Nudges the tab strip only in the five-tab layout, by a fifth of its width (e.g.
				// 200 px for a 1000 px indicator): right on reaching tab 3, left on tab 1, and
				// back to the start on tab 0.
				if(tabs.size() > 2){
					int w = indicator.getWidth();//TabPageIndicator的宽度
					if (position == 0) {
						indicator.scrollTo(0, 0);
					}
					if (position == 3) {
						indicator.scrollBy(w / 5, 0);
					}
					if (position == 1) {
						indicator.scrollBy(-w / 5, 0);
					}
				}
				// Pages 0 and 4 are the not-connected and no-reply tabs; in the two-tab layout
				// only page 0 qualifies.
				if(position == 0 || position == 4){//未接通和未答复要显示重新通知按钮
					if(telNotice != null){
						if(telNotice.SendUser.equals(mQihuaJni.GetUserAccount())){//只有自己发送的才能进行重发
							resendTv.setVisibility(View.VISIBLE);
						}
					}
				}else{
					resendTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_layout_leftRel:
			finish();
			break;
		case R.id.title_right_menu:
			resendTelNotice();
			break;

		default:
			break;
		}
	}
	
	private void resendTelNotice(){
		String notice = "通知将发送给“未接通”的人员，确定发送么？";
		// Page 4 exists only in the five-tab layout, so every other case keeps the not-connected
		// wording.
		if(pager.getCurrentItem() == 4){
			notice = "通知将发送给“未答复”的人员，确定发送么？";
		}
		// Expiry blocks resending only for notices that need an answer, and only when the stop
		// time has passed or EndFlag is 1.
		if(telNotice.NeedAnswer == 1 && (isEnd() || telNotice.EndFlag == 1)){
			showToast("电话通知已过期");
			return;
		}
		new UIAlertView().show("", notice, "取消", "确定", new UIAlertView.AlertCallBack() {
			@Override
			public void onCallBack(boolean flag) {
				if(flag){
					String accounts = "";
					// The page is read again when the user confirms. The no-reply tab was built
					// from telNotice.Received, so that field is resent for page 4. For other
					// pages, or an empty group, accounts stays empty and nothing is sent.
					if(pager.getCurrentItem() == 0){
						accounts = telNotice.NotReceive;
					}else if(pager.getCurrentItem() == 4){
						accounts = telNotice.Received;
					}
					if(!TextUtils.isEmpty(accounts)){
						showLoadingDialog("请稍等");
						mQihuaJni.ReCallTelNotify(accounts, id);
					}
				}
			}
		}, this);
	}
	
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		MLog.i("tag","methodid:"+methodid+" status:"+status+" dialogid:"+dialogid+" arg1:"+arg1+" arg2:"+arg2+" arg3:"+arg3);
		switch (methodid) {
		case 200604:
			dismissDialog();
			// Status 0 counts as sent and any other value as failed, after the loading dialog is
			// closed.
			if(status == 0){
				showToast("已发送");
			}else{
				showToast("发送失败");
			}
			break;

		default:
			break;
		}
	}
	//判断结束时间是否过期
	private boolean isEnd() {
		// StopTime must match yyyy-MM-dd HH:mm:ss in the device's default time zone; text that
		// fails to parse leaves the result false, treating the notice as not expired.
		boolean isEnd = false;
		Date current = new Date(System.currentTimeMillis());
		SimpleDateFormat stop = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date stopDate = stop.parse(telNotice.StopTime);
			isEnd = stopDate.before(current);	
		} catch (ParseException e) {
			e.printStackTrace();
		}   
		return isEnd;
	}
	
	/**
	 * Title with count, and the comma-separated user IDs, for one status tab.
	 */
	class TelNoticeTab{
		String title;
		String ids;
	}
	
	/**
	 * Serves the prebuilt fragments by position and takes page titles from tabs, with the modulo
	 * keeping any position within that list.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter{
    	
        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }
 
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
 
        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position % tabs.size()).title;
        }
        @Override
        public int getCount() {
            return tabs.size();
        }
    }
}
