/*
 * Shows the details of a call contact: a header with name, department text and avatar, and a
 * two-page ViewPager holding a record page and an info page. onCreate reads the "calluser" and
 * "user" intent extras first, then init wires the views and pager, then initData fills the header
 * from those extras, so that order must be kept. Tapping either tab label moves the pager, and
 * onPageSelected keeps each label's underline and text colour in step with the page shown.
 */
package com.ixvivik.qihua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.CallPhoneDetailsAdapter;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragment.InforFragment;
import com.ixvivik.qihua.fragment.RecordFragment;
import com.ixvivik.qihua.utils.ImageLoaderUtils;

public class CallPhoneDetailsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private RecordFragment mRecordFragment;
	private InforFragment mInforFragment;
	private ViewPager pager;
	private Fragment[] mFragments;
	
	private TextView recordText;
	private TextView infoText;
	private TextView recordTextLine;
	private TextView infoTextLine;
	
	private TextView nameText;
	private TextView vocationText;
	public String calluser;
	public UserInfor userInfor;
	private ImageView user_head;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.callphonedetails_layout);
		mRecordFragment=new RecordFragment();
		mInforFragment=new InforFragment();
		// The array order fixes the page indexes: 0 is the record page and 1 the info page, and
		// onClick and onPageSelected both rely on this.
		mFragments= new Fragment[]{mRecordFragment,mInforFragment};
		calluser=getIntent().getStringExtra("calluser");
		// Null when the caller sends only a "calluser" string; initData then falls back to showing
		// that string.
		userInfor=(UserInfor)getIntent().getSerializableExtra("user");
		init();
		initData();
	}
	
	private void init(){
		findViewById(R.id.ip_xq_title_back).setOnClickListener(this);
		nameText=(TextView) this.findViewById(R.id.callphoneDetails_layout_nameText);
		vocationText=(TextView) this.findViewById(R.id.callphoneDetails_layout_vocationText);
		recordText=(TextView) this.findViewById(R.id.callphoneDetails_layout_recordText);
		recordText.setOnClickListener(this);
		recordTextLine=(TextView) this.findViewById(R.id.callphoneDetails_layout_recordText_bottomLine);
		infoText=(TextView) this.findViewById(R.id.callphoneDetails_layout_infoText);
		infoText.setOnClickListener(this);
		infoTextLine=(TextView) this.findViewById(R.id.callphoneDetails_layout_infoText_bottomLine);
		pager=(ViewPager) this.findViewById(R.id.callphoneDetails_layout_viewPage);
		CallPhoneDetailsAdapter testAdapte=new CallPhoneDetailsAdapter(getSupportFragmentManager(), this.mFragments);
		pager.setAdapter(testAdapte);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(0);
		user_head=(ImageView) findViewById(R.id.user_head);
	}
	private void initData(){
		if (userInfor!=null) {
			nameText.setText(userInfor.Name);
			// The avatar URL is a server prefix picked from the icon name, followed by the icon
			// name itself; moren_icon is the image used as the placeholder.
			ImageLoaderUtils.getinstance(QIhuaAPP.getInstance()).getRoundedCornerBitmap(user_head, QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon,R.drawable.moren_icon);
			vocationText.setText(dbSevice.getUserDeptStrAll(userInfor.UserID));
			// The avatar becomes clickable only when SeeFlag is 1; any other value leaves it
			// inert.
			if (userInfor.SeeFlag==1) {
				user_head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Own profile opens the editable page, anyone else the read-only one
						if (QIhuaAPP.getUserInfor(QIhuaAPP.getInstance())!=null && userInfor.Account.equals(QIhuaAPP.getUserInfor(QIhuaAPP.getInstance()).Account)) {
							Intent intent=new Intent(CallPhoneDetailsActivity.this,PersonalInfoActivity.class);
							intent.putExtra("User", userInfor);
							startActivity(intent);
						}else{
						Intent gr_Intent=new Intent(CallPhoneDetailsActivity.this,UserInforAcitvity.class);
						gr_Intent.putExtra("User", userInfor);
						startActivity(gr_Intent);
						}
					}
				});
			}
		}else{
			// Without a user object, the header shows the raw calluser string and an empty
			// department line.
			nameText.setText(calluser);
			vocationText.setText("");
		}
		// These are the same colours onPageSelected uses for page 0, the page the pager starts on.
		recordText.setTextColor(0xff00c7d4);
		infoText.setTextColor(0xff4c5a57);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip_xq_title_back:
			finish();
			break;
		case R.id.callphoneDetails_layout_recordText:
			// Page 0 is the record page; the animated change then reaches onPageSelected, which
			// restyles the tabs.
			pager.setCurrentItem(0, true);
			break;
		case R.id.callphoneDetails_layout_infoText:
			pager.setCurrentItem(1, true);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Only page selection affects the tab styling, so both scroll callbacks are left empty.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// arg0 is the newly selected page index; any index other than 0 or 1 leaves the tab
		// styling unchanged.
		switch (arg0) {
		case 0:
			recordTextLine.setVisibility(View.VISIBLE);
			infoTextLine.setVisibility(View.GONE);
			recordText.setTextColor(0xff00c7d4);
			infoText.setTextColor(0xff4c5a57);
			break;
		case 1:
			recordTextLine.setVisibility(View.GONE);
			infoTextLine.setVisibility(View.VISIBLE);
			recordText.setTextColor(0xff4c5a57);
			infoText.setTextColor(0xff00c7d4);
			break;

		default:
			break;
		}
		
	}
}
