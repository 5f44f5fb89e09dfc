/*
 * Shows reminders on two pager pages, received at index 0 and sent at index 1, each a
 * RemindFragment told its kind through a "type" argument. Tab taps, page swipes and an intent
 * extra fromValue of 100 all move the pager, and page changes run setSelect, which highlights the
 * matching tab and resets any added fragment's list. The activity registers itself as the chat
 * message listener on mQihuaJni in onCreate and onResume and clears it in onDestroy, forwarding
 * file progress to both fragments. The search box filters only the page currently shown.
 */
package com.ixvivik.qihua.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.FragmentViewPagerAdapter;
import com.ixvivik.qihua.enty.Recvremind;
import com.ixvivik.qihua.enty.Sendremind;
import com.ixvivik.qihua.listener.ChatMessageListener;
import com.ixvivik.qihua.view.ClearEditText;

import java.util.ArrayList;

public class RemindActivity extends BaseActivity implements View.OnClickListener, ChatMessageListener{
	private RelativeLayout back;
	private ImageView add;
	
	private ClearEditText search;
	
	private TextView received;
	private TextView sent;
	private ViewPager pager;
	/**
	 * Order here defines the page index: the text watcher casts
	 * fragments.get(pager.getCurrentItem()).
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RemindFragment sentFragment = new RemindFragment();
	private RemindFragment receivedFragment = new RemindFragment();
	
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);
        sethideInputOnTouchOutside(true);
        mQihuaJni.chatMessageListener = this;
        initView();
		// fromValue 100 opens the sent page; if the pager already shows page 1, moving to it would
		// not report a page change, so setSelect is called directly.
		if (getIntent().getIntExtra("fromValue", 0) == 100) {
			if (pager.getCurrentItem() == 1) {
				setSelect(1);
			} else {
				pager.setCurrentItem(1, false);
			}
		}
    }
    
	@Override
  	protected void onNewIntent(Intent intent) {
  		super.onNewIntent(intent);
		// Same handling when a new intent reaches an existing instance of this screen.
		if (intent.getIntExtra("fromValue", 0) == 100) {
			if (pager.getCurrentItem() == 1) {
				setSelect(1);
			} else {
				pager.setCurrentItem(1, false);
			}
		}
  	}

    
    private void initView() {
    	back = (RelativeLayout) findViewById(R.id.remind_back);
    	add = (ImageView) findViewById(R.id.remind_add);
    	
    	search = (ClearEditText) findViewById(R.id.remind_search);
    	received = (TextView) findViewById(R.id.remind_received);
    	sent = (TextView) findViewById(R.id.remind_sent);
    	pager = (ViewPager) findViewById(R.id.remind_pager);
    	back.setOnClickListener(this);
    	add.setOnClickListener(this);
    	received.setOnClickListener(this);
    	sent.setOnClickListener(this);
    	
    	setPager();
    	search.addTextChangedListener(textWatcher);
    	// A result of 0 hides the add button; any other value shows it.
    	if(mQihuaJni.AuthServiceCreate(10)==0){
    		add.setVisibility(View.GONE);
    	}
    	else{
    		add.setVisibility(View.VISIBLE);
    	}
	}
    
    private void setPager() {
    	Bundle bundle1 = new Bundle();
    	// Sent uses type 1 and received type 0, the same values deleteRevrmind and
    	// deleteSendremind check.
    	bundle1.putInt("type", 1);
    	sentFragment.setArguments(bundle1);
    	Bundle bundle2 = new Bundle();
    	bundle2.putInt("type", 0);
    	receivedFragment.setArguments(bundle2);
    	fragments.clear();// 清空
    	fragments.add(receivedFragment);
		fragments.add(sentFragment);
    	FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
		// A limit above the page count keeps both fragments alive while switching.
		pager.setOffscreenPageLimit(3);
		pager.setAdapter(adapter);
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
		// Starts with the received tab highlighted to match page 0.
		setSelect(0);
    }
    
    
    

	private void setSelect(int arg0) {
		received.setSelected(arg0 == 0);
		sent.setSelected(arg0 == 1);
		// Guards against calling into a fragment not yet attached, as when setSelect runs from
		// setPager during creation.
		if (receivedFragment.isAdded()) {
			receivedFragment.resetList();
		}
		if (sentFragment.isAdded()) {
			sentFragment.resetList();
		}
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered on resume so this screen takes the callbacks back after another one
		// replaced the listener.
		mQihuaJni.chatMessageListener = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_back:
			this.finish();
			break;
		case R.id.remind_add:
			Intent aintent = new Intent(RemindActivity.this,AddRemindActivity.class);
			aintent.putExtra("type", 1);
			startActivity(aintent);
			break;
		case R.id.remind_received:
			pager.setCurrentItem(0, false);
			break;
		case R.id.remind_sent:
			pager.setCurrentItem(1, false);
			break;
		default:
			break;
		}

	}
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// filter the list of the current page
			String content = search.getText().toString();
			// Non-empty text filters the current page; empty text restores its full list and hides
			// the keyboard.
			if (!TextUtils.isEmpty(content)) {
				RemindFragment fragment = (RemindFragment) fragments.get(pager.getCurrentItem());
				fragment.search(content);
			} else {
				RemindFragment fragment = (RemindFragment) fragments.get(pager.getCurrentItem());
				fragment.resetList();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
				}

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so callbacks stop reaching a destroyed activity.
		mQihuaJni.chatMessageListener = null;
	}

	@Override
	public void GetMessageFileProgress(int id,int progress) {
		// Progress goes to each attached fragment, which decides whether it holds the message id.
		if (receivedFragment.isAdded()) {
			receivedFragment.updateProgress(id, progress);
		}
		if (sentFragment.isAdded()) {
			sentFragment.updateProgress(id, progress);
		}
	}

	@Override
	public void sendMessageFileProgress(int id, int progress) {
		
	}

	public void deleteRevrmind(Recvremind recvmind,int type) {
		// The stored row is removed by ID in every case, but the received list is only updated
		// when type is 0.
		dbSevice.deleteRecvremind(recvmind.ID);
		if (type==0) {
			receivedFragment.deleteRecvremind(recvmind);
		}
		
	}
	public void deleteSendremind(Sendremind sendmind,int type) {
		// Same pattern as above: the sent list is only updated when type is 1.
		dbSevice.deleteSendmind(sendmind.ID);
		if(type==1){
			sentFragment.deletesendremind(sendmind);
		}
		
	}

	@Override
	public void AddMessage(int messageId) {}

	@Override
	public void SendFailStatuas(int messageId, int errCode) {}

	@Override
	public void SendAddTeam(int groupid, int creatid, int membercount, String team_number, String ownerid,
			String member) {}
}
