/*
 * Hosts a two-page message screen: a ViewPager holds a left and a right message fragment, and two
 * tab labels swap backgrounds and text colors to mark the selected page. A search box filters the
 * current page. Clearing the search box, selecting a page, returning from another activity, or
 * receiving a new intent with fromValue 100 each lead to the current fragment being reloaded
 * through initData. Two WaterDrop badges, when dragged away, mark notices or messages as read
 * through dbSevice and send a local refresh broadcast. A title-bar menu opens a send screen with a
 * notice type picked from the menu, and touches outside a focused EditText hide the soft keyboard.
 */
package com.ixvivik.qihua.uimore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixvivik.qihua.fragmentTab.MessageLayoutLeft;
import com.ixvivik.qihua.fragmentTab.MessageLayoutRight;
import com.ixvivik.qihua.uimore.send.NewSendMessageActivity;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.TitleBarMenu;

import java.util.ArrayList;
import java.util.List;

public class MessageofMoreActivity extends BaseActivity implements View.OnClickListener{
	private final static String[] CONTEN = new String[] { "我接收的", "我编写的" };
    private RelativeLayout iv_back;
    private WaterDrop txtNewCom, txtNewMes;
    private ImageView iv_add;
    private ClearEditText search_news;
    TextView woshoudaode;
    TextView wofachude;
	ViewPager pager;
    MessageLayoutLeft layoutLeft = new MessageLayoutLeft();
    MessageLayoutRight layoutRight = new MessageLayoutRight();
	private java.util.ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Set true in onCreate and cleared on the first onResume, so the starting page is chosen from
	 * the launching intent once; later resumes keep the page the user is on.
	 */
	private boolean isFirstLoad=false;
	private TitleBarMenu titleBarMenu;
	/**
	 * Order matters: showMenu maps index 0 to noticeType 400 and index 1 to noticeType 200.
	 */
	private List<String> menus=new ArrayList<String>();
    
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QIhuaAPP.destoryActivity("send");
		setContentView(R.layout.activity_messageof_more);
		titleBarMenu=new TitleBarMenu(this);
		menus.add("活动通知");
		menus.add("其他通知");
		isFirstLoad=true;
		initView();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);

	}
    public  void onResume() {
    	super.onResume();
    	if(isFirstLoad){
    		isFirstLoad=false;
    		// fromValue 100 opens the right page; any other value, or a missing extra (default 0),
    		// opens the left page. Tab styling is set here directly because selecting page 0,
    		// which is already current, does not fire onPageSelected.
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
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent); 
    	// Only fromValue 100 acts here. If the right page is already showing and attached, it is
    	// reloaded directly, since setting the same item would not fire onPageSelected. Otherwise,
    	// switching to page 1 fires onPageSelected, which runs setSelect(1) to restyle the tabs
    	// and reload.
    	if(intent.getIntExtra("fromValue", 0)==100){
    		if(pager.getCurrentItem() == 1&&layoutRight!=null&&layoutRight.isAdded()){
				layoutRight.initData();//刷新消息接口
			}else{
    			pager.setCurrentItem(1,false);
			}
		}
    }
	private void initView() {

		// List order fixes the page indexes: 0 is layoutLeft and 1 is layoutRight. setSelect,
		// onClick, onActivityResult and the search watcher all rely on this mapping.
		fragments.clear();
		fragments.add(layoutLeft);
		fragments.add(layoutRight);
		woshoudaode = (TextView) findViewById(R.id.woshoudaode);
		woshoudaode.setOnClickListener(this);
		wofachude = (TextView) findViewById(R.id.wofachude);
		wofachude.setOnClickListener(this);
		txtNewCom = (WaterDrop) findViewById(R.id.qihua_my_phone_list_leftRed);
		txtNewMes = (WaterDrop) findViewById(R.id.qihua_my_phone_list_rightRed);
		iv_add=(ImageView) findViewById(R.id.iv_add);
		search_news = (ClearEditText)findViewById(R.id.search_news);
		iv_add.setOnClickListener(this);
		// A return of 0 hides the add button, which leaves the send menu unreachable; any other
		// value shows it.
		if(mQihuaJni.AuthServiceCreate(3)==0){
			iv_add.setVisibility(View.GONE);
		}else{
			iv_add.setVisibility(View.VISIBLE);
		}
		iv_back = (RelativeLayout) findViewById(R.id.title_btnBack);
		iv_back.setOnClickListener(this);
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(
				getSupportFragmentManager(),fragments);
		pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 3 exceeds the two pages, so both fragments stay created while the other page
		// is shown.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
		initEdit();
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			public void onPageSelected(int arg0) {
				setSelect(arg0);
			}
		});
		// Dragging the left badge clears the company notice flags, and dragging the right one
		// clears the message-list flags; both then broadcast the same refresh action through
		// LocalBroadcastManager, which only reaches receivers in this app process.
		txtNewCom.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			@Override
			public void onDrag() {// 拖动完成,清除标记
				dbSevice.updateAllCompanynotice();// 清除公司通知标记
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
				LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
			}
		});
		txtNewMes.setOnDragCompeteListener(new DropCover.OnDragCompeteListener() {
			@Override
			public void onDrag() {// 拖动完成,清除标记
				dbSevice.updateAllMessageListSeeFlagRead();// 清除消息标记
				Intent intent = new Intent();
				intent.setAction("com.ixvivik.qihua.action.ACTION_REFRUSH_MESSAGELIST");
				LocalBroadcastManager.getInstance(MessageofMoreActivity.this).sendBroadcast(intent);
			}
		});
	}
	@SuppressLint("NewApi")
	private void setSelect(int position){
		// If the search box holds text, clearing it is enough, because setText("") fires the
		// TextWatcher, whose empty branch reloads the current page. Only when the box is already
		// empty is initData called here, so each selection reloads once.
		switch(position){
		case 0:
			woshoudaode.setBackgroundResource(R.drawable.corners_bgleft);
			woshoudaode.setTextColor(getResources().getColor(R.color.white));
			wofachude.setBackgroundResource(R.drawable.corners_bgright1);
			wofachude.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
				search_news.setText("");
			}else{
				if(layoutLeft!=null&&layoutLeft.isAdded()){
					layoutLeft.initData();//刷新消息接口
				}
			}
			break;
		case 1:
			woshoudaode.setBackgroundResource(R.drawable.corners_bgleft1);
			woshoudaode.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			wofachude.setBackgroundResource(R.drawable.corners_bgright);
			wofachude.setTextColor(getResources().getColor(R.color.white));
			if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
				search_news.setText("");
			}else{
				if(layoutRight!=null&&layoutRight.isAdded()){
					layoutRight.initData();//刷新消息接口
				}
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// The tab labels switch pages without animation; the page listener then runs setSelect for
		// styling and reload.
		switch(v.getId()){
		case R.id.title_btnBack:
			this.finish();
			break;
		case R.id.iv_add:
			showMenu();
			break;
		case R.id.woshoudaode:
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
	 * Each pick launches NewSendMessageActivity with fixed title and content labels. Index 0 adds
	 * noticeType 400 and index 1 adds 200; any other index adds no noticeType.
	 */
	private void showMenu() {
		titleBarMenu .show(iv_add, menus, new TitleBarMenu.TitleBarMenuClickListener() {
			
			@Override
			public void onClick(int index, String text) {
				Intent intent=new Intent(MessageofMoreActivity.this,NewSendMessageActivity.class);
				intent.putExtra("titleStr", "通知标题");
				intent.putExtra("contentStr", "通知内容");
                intent.putExtra("title","通知");
				if(index==0){
                    intent.putExtra("noticeType", 400);
				}else if(index==1){
                    intent.putExtra("noticeType", 200);
				}

				startActivity(intent);
			}
		});
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when focus is in an EditText and the touch lands
		// outside it, and the event is still dispatched normally. Other actions go to the window
		// first and fall back to onTouchEvent if the window does not consume them.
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
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * Compares event coordinates with the view's rectangle in the window. Example: an EditText at
     * (20,100) sized 300x40 spans x 20–320 and y 100–140. A touch at (50,120) returns false and
     * keeps the keyboard, while a touch at (50,200) returns true. The comparisons are strict, so a
     * touch on an edge counts as outside. A null or non-EditText view returns false.
     */
    public  boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code. It follows the same pattern as setSelect:
        // clearing non-empty search text lets the watcher reload, and otherwise the current page
        // is reloaded directly.
        if(!TextUtils.isEmpty(search_news.getText().toString().trim())){
        	search_news.setText("");
        }else{
			if(pager.getCurrentItem() == 0){
				if(layoutLeft!=null&&layoutLeft.isAdded()){
					layoutLeft.initData();//刷新消息接口
				}
			}else if(pager.getCurrentItem() == 1){
				if(layoutRight!=null&&layoutRight.isAdded()){
					layoutRight.initData();//刷新消息接口
				}
			}
        }
    }
	private void initEdit() {
		search_news.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The text is trimmed, so whitespace-only input takes the empty branch. Non-empty
				// text starts a new thread on each change. That thread reads the current page and
				// the text again when it runs, then calls searchData on the matching fragment.
				if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
					//如果搜索框字符大于0，那么就用filter功能
					new Thread(new Runnable(){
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
					// With empty text the current page reloads its full list and the keyboard is
					// hidden; this is also the path reached when other methods clear the box with
					// setText("").
					if(pager.getCurrentItem()==0){
						if(layoutLeft!=null&&layoutLeft.isAdded()){
        					layoutLeft.initData();
        				}
					}else if(pager.getCurrentItem()==1){
						if(layoutRight!=null&&layoutRight.isAdded()){
        					layoutRight.initData();
	    				}
					}  
				   InputMethodManager imm = (InputMethodManager) MessageofMoreActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				       if (imm != null) {
				           imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
				       }
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
	 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the menu opened by showMenu when the activity is destroyed.
		titleBarMenu.dismiss();
	}

}
