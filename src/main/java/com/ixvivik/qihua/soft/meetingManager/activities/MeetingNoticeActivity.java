/*
 * Shows meeting notices on a two-page ViewPager: page 0 holds layoutLeft (received) and page 1
 * holds layoutRight (written). The woshoudaode and wofachude text views act as tabs that switch
 * pages, and setSelect restyles them to match. The search box feeds the current page's fragment:
 * non-blank text calls searchData, and blank text calls initData. onCreate builds everything
 * through initView, and the first onResume picks the starting page from the launch intent. Two
 * WaterDrop badges mark rows read through the app's db service and then send a refresh broadcast.
 */
package com.ixvivik.qihua.soft.meetingManager.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dk.view.drop.DropCover;
import com.dk.view.drop.WaterDrop;
import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.adapter.MyFragmentAdapter;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeReceiveFragment;
import com.ixvivik.qihua.soft.meetingManager.fragments.MeetingNoticeWriteFragment;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

/**
 * 通知主界面
 * 
 */
public class MeetingNoticeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The length of this array sets the page count in FragmentAdapter, and its entries are that
	 * adapter's page titles.
	 */
	private static final String[] CONTEN = new String[] { "我接收的","我编写的"};
	ViewPager pager;
	
    private RelativeLayout iv_back;
    private ImageView iv_add;
	private ClearEditText search_news;

	TextView woshoudaode,wofachude;
	
	/**
	 * Both fragments are held directly so the activity can call initData and searchData on them;
	 * their order in fragments matches the page indexes.
	 */
	MeetingNoticeReceiveFragment layoutLeft = new MeetingNoticeReceiveFragment();
	MeetingNoticeWriteFragment layoutRight = new MeetingNoticeWriteFragment();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Set true in onCreate and cleared in the first onResume, so the launch intent picks the page
	 * only once and not on every return to the activity.
	 */
	private boolean isFirstLoad=false;
	private WaterDrop txtNewCom,txtNewMes;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QIhuaAPP.destoryActivity("send");
		setContentView(R.layout.activity_meeting_notice);
		isFirstLoad=true;
		initView();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(search_news.getWindowToken() ,0);	
	}
	/**
	 * 重写resume
	 */
	public void onResume(){
		super.onResume();
		if(isFirstLoad){
			isFirstLoad=false;
			// A missing extra defaults to 0, so only 100 opens page 1. The tab styles are set here
			// as well because ViewPager reports no onPageSelected when the requested page is
			// already current, as page 0 is at start.
			if(getIntent().getIntExtra("fromValue", 0)==100){
				pager.setCurrentItem(1,false); 
				
				wofachude.setBackgroundResource(R.drawable.corners_bgright);
				wofachude.setTextColor(getResources().getColor(R.color.white));
				
				woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
				woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			}else{
				pager.setCurrentItem(0,false); 
				
				woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
				woshoudaode.setTextColor(getResources().getColor(R.color.white));
				
				wofachude.setBackgroundResource(R.drawable.corners_bgright1);
				wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			}
		}
	}
	protected void onNewIntent(Intent data){
		super.onNewIntent(data);
		// Only fromValue 100 acts here. If page 1 is already showing, switching would fire no page
		// change, so the fragment is reloaded directly; otherwise the switch reaches setSelect(1),
		// which reloads it.
		if(data.getIntExtra("fromValue", 0)==100){
			if(pager.getCurrentItem()==1 && layoutRight != null && layoutRight.isAdded() ){
				layoutRight.initData();
			}else{
				pager.setCurrentItem(1,false); 
			}
		}
	}

	private void initView(){
		// Clearing first keeps the list at exactly two fragments, left then right.
		fragments.clear();
		fragments.add(layoutLeft);
		fragments.add(layoutRight);
		
		woshoudaode = (TextView) findViewById(R.id.woshoudaode);
		woshoudaode.setOnClickListener(this);
		wofachude = (TextView) findViewById(R.id.wofachude);
		wofachude.setOnClickListener(this);
		txtNewCom=(WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
		txtNewMes=(WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);
		
		iv_add = (ImageView) findViewById(R.id.iv_add);
		search_news = (ClearEditText) findViewById(R.id.search_news);
		iv_add.setOnClickListener(this);
		// The add button is shown only when AuthServiceCreate(13) returns nonzero.
		if(mQihuaJni.AuthServiceCreate(13) == 0){
			iv_add.setVisibility(View.GONE);
		} else {
			iv_add.setVisibility(View.VISIBLE);
		}
        iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
        iv_back.setOnClickListener(this);
		
		FragmentViewPagerAdapter  adapter =  new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 exceeds the two pages, so neither fragment is destroyed when the user
		// switches between them.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		// This call comes after pager is assigned because the watcher reads pager.
		initEdit();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setSelect(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Dragging the left badge marks all company notices read, then sends a local broadcast so
		// receivers in this process can refresh the message list.
		txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			@Override
			public void onDrag() {
				QIhuaAPP.getInstance().dbSevice().updateAllCompanynotice();
				
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
				LocalBroadcastManager.getInstance(MeetingNoticeActivity.this).sendBroadcast(intent);
			}
		});
		txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			@Override
			public void onDrag() {
				QIhuaAPP.getInstance().dbSevice().updateAllMessageListSeeFlagRead();
				
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
				LocalBroadcastManager.getInstance(MeetingNoticeActivity.this).sendBroadcast(intent);
			}
		});
	}
	/**
	 * Applies the tab styles for page i, then refreshes that page. If the search box has non-blank
	 * text it is cleared, and the watcher's blank branch does the reload. Example: with "abc"
	 * typed on page 0, a swipe to page 1 clears the box, onTextChanged sees empty text with the
	 * pager already on 1, and layoutRight.initData() runs.
	 */
	@SuppressLint("NewApi")
	private void setSelect(int i){
		// 设置背景 字体颜色
		switch (i) {
		case 0:
			
			woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
			woshoudaode.setTextColor(getResources().getColor(R.color.white));
			
			wofachude.setBackgroundResource(R.drawable.corners_bgright1);
			wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			
			if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
				//搜索状态，清空搜索框，由输入监听刷新列表
				search_news.setText("");
			}else{
				if(layoutLeft != null && layoutLeft.isAdded() ){
					layoutLeft.initData();
				}
			}
			
			break;
		case 1:
			
			woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
			woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			wofachude.setBackgroundResource(R.drawable.corners_bgright);
			wofachude.setTextColor(getResources().getColor(R.color.white));
			if (search_news.getText().toString().trim() != null && search_news.getText().toString().trim().length() > 0) {
				//搜索状态，清空搜索框，由输入监听刷新列表
				search_news.setText("");
			}else{
				if(layoutRight != null && layoutRight.isAdded() ){
					layoutRight.initData();
				}
			}
			
			break;

		}
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_btnBack://返回按钮
			finish();
			break;
		case R.id.iv_add://+号
            // Opens the add screen with preset labels and noticeType 300, and it is not started
            // for a result.
            Intent intents = new Intent(this,AddMeetingNoticeActivity.class);
            intents.putExtra("titleStr", "通知标题");
            intents.putExtra("contentStr", "通知内容");
            intents.putExtra("title", "通知");
            intents.putExtra("noticeType", 300);
            startActivity(intents);
			break;
		case R.id.woshoudaode:
			// Tapping a tab only moves the pager; styling and reloading come from onPageSelected,
			// so tapping the tab already shown does nothing.
			pager.setCurrentItem(0,false);
			break;
		case R.id.wofachude:
			pager.setCurrentItem(1,false);
			break;
		default:
			break;
		}

	}
	/**
	 * On ACTION_DOWN, hides the keyboard when the focused view is an EditText and the touch lands
	 * outside it, then dispatches normally. Other actions go to the window first and fall back to
	 * onTouchEvent.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        if (imm != null) {  
		                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
		        }  
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the event coordinates with the view's window location, and the strict comparisons
	 * count a touch exactly on an edge as outside. Example: a box at left 20, top 100, sized
	 * 300x60 gives false for (50,130) and true for (50,200). A null view or a non-EditText gives
	 * false.
	 */
	public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After any returning activity, non-blank search text is cleared so the watcher reloads;
		// otherwise the current page's fragment is reloaded directly if it is attached.
		if (!TextUtils.isEmpty(search_news.getText().toString().trim())) {
			search_news.setText("");
		}else{
			if(pager.getCurrentItem()==0){
				if(layoutLeft != null && layoutLeft.isAdded() ){
					layoutLeft.initData();
				}
			}else if(pager.getCurrentItem()==1 && layoutRight != null && layoutRight.isAdded() ){
				layoutRight.initData();
			}
		}
	}
	/** 设置编辑框改变监听 */
	private void initEdit() {
		// For non-blank text, the trimmed text goes to searchData of whichever page is current
		// when the new thread runs. Blank text reloads the current page through initData, but only
		// if its fragment is attached, and hides the keyboard.
		search_news.addTextChangedListener(new TextWatcher() {
			// 编辑框内容改变时的监听
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (search_news.getText().toString().trim() != null&& search_news.getText().toString().trim().length() > 0) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(pager.getCurrentItem()==0){
								layoutLeft.searchData(search_news.getText().toString().trim());
							}else if(pager.getCurrentItem()==1){
								layoutRight.searchData(search_news.getText().toString().trim());
							}
						}
					}).start();
				}else{
					if(pager.getCurrentItem()==0){
						if(layoutLeft != null && layoutLeft.isAdded() ){
							layoutLeft.initData();
						}
					}else if(pager.getCurrentItem()==1 && layoutRight != null && layoutRight.isAdded() ){
						layoutRight.initData();
					}
					//隐藏键盘
					InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm!=null){
					imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);  //隐藏
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
	        @Override
	        public void afterTextChanged(Editable arg0) {
	        }
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps position 0 to layoutLeft, 1 to layoutRight and any other to layoutLeft. Returning
	 * POSITION_NONE makes ViewPager treat every item as changed on notifyDataSetChanged.
	 */
	class FragmentAdapter extends MyFragmentAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
			return position == 0 ? layoutLeft : position == 1 ? layoutRight : layoutLeft;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the array for any non-negative position.
			return CONTEN[position % CONTEN.length].toUpperCase();
		}
		@Override
		public int getCount() {
			return CONTEN.length;
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
