/*
 * Collects the mileage, an optional amount and the return time when a car is handed back, and
 * sends them for the flow record passed as "yq". The return time starts at the current time
 * rounded up to the next five minutes and can be changed through a date picker. The confirm button
 * checks the input, shows a loading dialog and calls FlowCloseCar. The reply arrives in
 * HanderRecvMsg, which closes the dialog and then either finishes with result 0 or shows a failure
 * toast.
 */
package com.ixvivik.qihua.soft.apply.NewApply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.view.datepicker.QihuaDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 填写用车信息
 * 
 */
public class TheCarFillingInformation extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView titlecontext, tv_car_time, tvRight;
	private RelativeLayout titleLeft, titleRight, rl__car_parent_time;
	private EditText edit_kvalue, edit_money;
	/**
	 * The record being closed; if the "yq" extra is missing, it stays null and confirming sends
	 * nothing.
	 */
	private YqflowInfo yqflowInfo;
	/**
	 * Format of the shown time; its minute field starts at index 14, which setDefaultDate relies
	 * on.
	 */
	public static final String PATTERN = "yyyy-MM-dd HH:mm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.the_car_information_fill);

		this.context = this;

		yqflowInfo = (YqflowInfo) getIntent().getSerializableExtra("yq");

		initView();

	}

	private void initView() {
		titleLeft = (RelativeLayout) findViewById(R.id.title_layout_leftRel);
		titleRight = (RelativeLayout) findViewById(R.id.title_layout_rightRel);
		titleRight.setVisibility(View.VISIBLE);
		tvRight = (TextView) findViewById(R.id.tvRight);
		tvRight.setText("确定");
		tvRight.setTextSize(16);
		titlecontext = (TextView) findViewById(R.id.title_layout_title);
		titlecontext.setText("填写用车信息");
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);

		edit_kvalue = (EditText) findViewById(R.id.edit_kvalue);
		edit_money = (EditText) findViewById(R.id.edit_money);
		rl__car_parent_time = (RelativeLayout) findViewById(R.id.rl__car_parent_time);
		rl__car_parent_time.setOnClickListener(this);
		tv_car_time = (TextView) findViewById(R.id.tv_car_time);
		setDefaultDate();
	}

	private void setDefaultDate() {

		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN, Locale.getDefault());
		Date date = new Date();
		long time = date.getTime();
		// Takes the two minute digits of the formatted time. Example: at 09:37 the minutes are 37,
		// 37 % 5 is 2, delta becomes 3, and 09:40 is shown; at 09:40 delta stays 0.
		String sys_minute = sdf.format(date).substring(14);
		int delta = Integer.valueOf(sys_minute) % 5;
		if (delta > 0) {
			delta = 5 - delta;
		} else {
			delta = 0;
		}

		// At most 4 minutes are added, so the int product stays small; the format drops seconds.
		long newTime = time + delta * 60 * 1000; // 分 * 60s * 1000毫秒
		String sysDate = sdf.format(new Date(newTime));
		tv_car_time.setText(sysDate);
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
			showCarfill();
			break;
		case R.id.rl__car_parent_time:
			selectDate(tv_car_time, false);
			break;

		default:
			break;
		}
	}

	private void showCarfill() {
		String kValue = edit_kvalue.getText().toString();
		String money = edit_money.getText().toString();
		String strTime = tv_car_time.getText().toString();

		// Mileage and time are required; the amount may be empty and is then sent as an empty
		// string.
		if (TextUtils.isEmpty(kValue)) {
			Toast.makeText(this, "请填写里程数", 0).show();
			return;
		}
		if (TextUtils.isEmpty(strTime)) {
			Toast.makeText(this, "请填写还车时间", 0).show();
			return;
		}
		// Seconds are appended, so a time in PATTERN form ending 09:40 is sent ending 09:40:00.
		strTime = strTime + ":00";

		if (yqflowInfo != null) {
			// The dialog stays up until HanderRecvMsg receives the reply to this call.
			showLoadingDialog("");
			
			mQihuaJni.FlowCloseCar(yqflowInfo.ID, kValue, money , strTime);
		}

	}

	private void selectDate(final View v, boolean showClear) {

		String strTime = ((TextView) v).getText().toString();
		if (strTime == null) {
			strTime = "";
		}

		// showClear is false here. The picker starts from the current text, only a submitted
		// choice replaces it, and the clear callback does nothing.
		QihuaDatePickerDialog dialog = new QihuaDatePickerDialog(showClear);

		dialog.showPickerView(this, strTime, new QihuaDatePickerDialog.DatePickerCallBack() {
			@Override
			public void onCallBack(boolean submit, String datestr) {
				if (submit) {
					((TextView) v).setText(datestr);
				}
			}

			@Override
			public void clearCallBack() {

			}
		});

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);

		// Only reply 200707 is handled. Status 0 returns result code 0 with the original intent
		// and closes the screen; any other status keeps the form open and shows a toast.
		switch (methodid) {
		case 200707:
			dismissDialog();
			if (status == 0) {
				Intent intent = getIntent();
				setResult(0, intent);
				finish();
			} else {
				showToast("发送失败");
			}
			break;

		default:
			break;
		}

	}

}
