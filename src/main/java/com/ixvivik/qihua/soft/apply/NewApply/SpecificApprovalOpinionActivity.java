/*
 * Shows one person's opinion on a flow item, built from intent extras. initView reads the sender's
 * UserInfor and six display strings, v1 to v6 (state, time, opinion, car brand, driver text and
 * close time). It fills the header, colours the state and hides empty parts. setView then runs,
 * and only when an "apply" Flowapproval extra is present, it overwrites the head image, name,
 * opinion, time and state from that record and from the user looked up by its userid. Driver text
 * without 元 becomes tappable and dials the digits that getNumbers and testStringBuilder pull from
 * it.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Flowapproval;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.ImageLoaderUtils;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 审批意见
 * 
 */
public class SpecificApprovalOpinionActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout titleLeft;
	private RoundImageView headView;
	private TextView nameTV,stateTV,timeTV, approvalInfoTV,carBrandTV, driverInfoTV,car_close_time,titlecontext;
	private RelativeLayout carInfoParent;
	/**
	 * Non-null only when the caller passed an "apply" extra; it switches the title to the approval
	 * wording and makes setView overwrite the views.
	 */
	private Flowapproval flowapproval;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.specific_approval_opinion);
		this.context = this;
		initView();
		setView();
	}

	/**
	 * Collects every run of consecutive digits in order. The "" + prefix turns null into the text
	 * "null", which holds no digits, so null yields an empty list. Example: "A 12-34" gives ["12",
	 * "34"].
	 */
	private List<String> getNumbers(String content) {
		String str = "" + content;
		List<String> digitList = new ArrayList<String>();
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(str);
		while (m.find()) {
			String find = m.group(1).toString();
			digitList.add(find);
		}
		return digitList;
	}

	/**
	 * Joins the digit runs with nothing between them, so "A 12-34" becomes "1234"; text with no
	 * digits gives an empty string.
	 */
	public String testStringBuilder(String content) {
		StringBuilder sb = new StringBuilder();
		for (String v : getNumbers(content))
			sb.append(String.valueOf(v));
		return sb.toString();
	}

	private void initView() {
		Intent intent = getIntent();
		flowapproval = (Flowapproval) intent.getSerializableExtra("apply");
		String name = intent.getStringExtra("name");
		UserInfor userInfor = (UserInfor) intent.getSerializableExtra("sendUserInfo");
		String stateText = intent.getStringExtra("v1");
		String timeText = intent.getStringExtra("v2");
		String approvalText = intent.getStringExtra("v3");
		String brandText = intent.getStringExtra("v4");
		String driverText = intent.getStringExtra("v5");
		String closeTimeText = intent.getStringExtra("v6");
		
		titleLeft = (RelativeLayout)findViewById(R.id.title_layout_leftRel);
		titlecontext = (TextView)findViewById(R.id.title_layout_title);
		titleLeft.setOnClickListener(this);
		headView = (RoundImageView)findViewById(R.id.imgHead);
		nameTV = (TextView)findViewById(R.id.name);
		stateTV = (TextView)findViewById(R.id.state);
		timeTV = (TextView)findViewById(R.id.time);
		approvalInfoTV = (TextView)findViewById(R.id.approval_info);
		carBrandTV = (TextView)findViewById(R.id.car_brand);
		driverInfoTV = (TextView)findViewById(R.id.driver_info);
		car_close_time = (TextView)findViewById(R.id.car_close_time);
		carInfoParent = (RelativeLayout)findViewById(R.id.car_info_parent);
		
		// With sender info, the header is filled from the extras; without it, only the title is
		// set, using the plain "name" extra.
		if(null != userInfor) {
			/** 为标题添加用户名字 */
			if(flowapproval != null) {
				titlecontext.setText(userInfor.Name + "的审批意见");
			}else {
				titlecontext.setText(userInfor.Name + "的办理意见");
			}
			ImageLoaderUtils.getinstance(this).getRoundedCornerBitmap(headView, QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon, R.drawable.moren_icon);
			nameTV.setText("" + userInfor.Name);
			// Green for dispatched, returned and stamped; red for cannot-handle and both
			// cancellations; warning for pending or can-act-for. Any other state keeps the
			// layout's colour.
			if(stateText.equals("(已派车)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
			}else if(stateText.equals("(已收车)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
			}else if (stateText.equals("(无法办理)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
			}else if(stateText.equals("(待办理)") || stateText.equals("(可代办)")){
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_warning));
			}else if(stateText.equals("(已盖章)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_green));
			}else if(stateText.equals("(取消用车)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
			}else if(stateText.equals("(取消用章)")) {
				stateTV.setTextColor(getResources().getColor(R.color.flow_state_red));
			}
			stateTV.setText("" + stateText);
			// Time and opinion views are hidden when their text is null or empty, but setText
			// below still runs, so a null becomes the text "null" inside a hidden view.
			if(TextUtils.isEmpty(timeText)) {
				timeTV.setVisibility(View.GONE);
			}else {
				timeTV.setVisibility(View.VISIBLE);
			}
			if(TextUtils.isEmpty(approvalText)) {
				approvalInfoTV.setVisibility(View.GONE);
			}else {
				approvalInfoTV.setVisibility(View.VISIBLE);
			}
			timeTV.setText("" + timeText);
			approvalInfoTV.setText("" + approvalText);
			// The car block needs both brand and driver text; if either is empty, the whole block
			// is hidden.
			if(!TextUtils.isEmpty(brandText) && !TextUtils.isEmpty(driverText)) {
				carInfoParent.setVisibility(View.VISIBLE);
			}else {
				carInfoParent.setVisibility(View.GONE);
			}
			approvalInfoTV.setText("" + approvalText);
			carBrandTV.setText("" + brandText);
			// Forced non-null so that contains below cannot fail; a null becomes "null", which has
			// no 元 and no digits.
			driverText = "" + driverText;
			if(driverText.contains("元")) {
				driverInfoTV.setText(""+driverText);
			}else {
				driverInfoTV.setText(""+driverText);
				// setCompoundDrawables draws nothing unless the drawable already has bounds, so
				// they are set to its minimum size first.
				Drawable drawable = context.getResources().getDrawable(R.drawable.address_digit);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				driverInfoTV.setCompoundDrawables(null, null, drawable, null);
				// Only the digits are dialled, so driver text "B 138 0000" gives tel 1380000.
				final String tel = testStringBuilder(driverText);
				MLog.i("aaa", "tel=====  "+tel);
				driverInfoTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any exception while starting the call, such as a missing call permission
						// or no app to handle it, is printed instead of crashing the screen.
						try {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + tel));
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
			}
		}else {
			if(flowapproval != null) {
				titlecontext.setText(name + "的审批意见");
			}else {
				titlecontext.setText(name + "的办理意见");
			}
		}
		// Close time is shown only when given; otherwise the view keeps the visibility set in the
		// layout.
		if(!TextUtils.isEmpty(closeTimeText)) {
			car_close_time.setVisibility(View.VISIBLE);
			car_close_time.setText(closeTimeText);
		}
	}
	/**
	 * Runs after initView, so for an approval record its values replace what the extras put into
	 * the head, name, opinion and time views.
	 */
	private void setView() {
		if(flowapproval != null) {
			UserInfor userInfor = dbSevice.getUserInfor(flowapproval.userid);
			ImageLoaderUtils.getinstance(this).getRoundedCornerBitmap(headView, QIhuaAPP.getSeverUrl(userInfor.user_icon)+userInfor.user_icon, R.drawable.moren_icon);
			nameTV.setText("" + userInfor.Name);
			approvalInfoTV.setText("" + flowapproval.content);
			timeTV.setText(StringUtils.getNewsData(flowapproval.crtime));
			
			// Codes 0 to 3 map to pending, agreed, disagreed and rejected, and pending also hides
			// the opinion and time. Other codes leave the state view as initView set it.
			switch (flowapproval.state) {
			case 0:
				stateTV.setText("(待审批)");
				stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_warning));
				approvalInfoTV.setVisibility(View.GONE);
				timeTV.setVisibility(View.GONE);
				break;
			case 1:
				stateTV.setText("(已同意)");
				stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_green));
				break;
			case 2:
				stateTV.setText("(不同意)");
				stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			case 3:
				stateTV.setText("(已驳回)");
				stateTV.setTextColor(context.getResources().getColor(R.color.flow_state_red));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			case R.id.title_layout_rightRel:
				if (FastClickUtil.isFastClick())
					return;
				
				break;
		}
	}

}
