/*
 * Shows the details of one vehicle-use request and offers the actions the current viewer may take
 * on it. initFlowInfoView binds the header views and fills them from yqflowInfo through
 * setFlowInfo. Three methods pick the menu labels: configMyApplyBar uses revoke and handlestate,
 * configApprovalBar uses the viewer's approval state, and configInformBar uses handlestate.
 * onMenuClick matches the car-specific labels by exact text and starts a child activity under its
 * own request code. onActivityResult tells the three results apart by that code and then either
 * cancels the flow through mQihuaJni or refreshes the view.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.ArrangeVehicleActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.NewApply.TheCarFillingInformation;

public class ApplyCarDetailActivity extends AbsApplyDetailActivity {
	/*车辆申请头部*/
	private TextView			tv_vehicle_type;//用车类型
	private TextView			start_time;//开始时间
	private TextView			tv_vehicle_endTime;//结束时间
	private TextView 			edit_place_start;//起点
	private TextView 			edit_bourn;//终点
	private TextView 			edit_way_to_place;//途经地点
	private TextView 			edit_person_count;//乘车人数
	private LinearLayout        rl_car_parent_driver;
	private TextView            tv_vehicle_driver;

	/**
	 * The three request codes are the only way onActivityResult tells the child activities apart,
	 * so they must stay distinct.
	 */
	private final int CANCEL_FLOW_REQUEST_CODE = 200;
	private final int ARRANGE_CAR_REQUEST_CODE = 201;
	private final int CLOSE_CAR_REQUEST_CODE = 202;
	@Override
	protected void initFlowInfoView() {

		tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
		start_time = (TextView) findViewById(R.id.start_time);
		tv_vehicle_endTime = (TextView) findViewById(R.id.tv_vehicle_endTime);
		edit_place_start = (TextView) findViewById(R.id.edit_place_start);
		edit_bourn = (TextView) findViewById(R.id.edit_bourn);
		edit_way_to_place = (TextView) findViewById(R.id.edit_way_to_place);
		edit_person_count = (TextView) findViewById(R.id.edit_person_count);
		rl_car_parent_driver = (LinearLayout) findViewById(R.id.ll_car_parent_driver);
		tv_vehicle_driver = (TextView) findViewById(R.id.tv_vehicle_driver);
		setFlowInfo();
	}

	private void setFlowInfo(){

		tv_vehicle_type.setText(""+dbSevice.getFlowSubtypeByTypeID(yqflowInfo.flowtype,yqflowInfo.useCarType).name);
		if(!TextUtils.isEmpty(yqflowInfo.startTime)){
			// Only the first 16 characters are kept, which drops the trailing ":ss" seconds; a
			// non-empty value shorter than 16 characters would throw
			// StringIndexOutOfBoundsException.
			start_time.setText(""+yqflowInfo.startTime.substring(0,16));
		}
		String endTimeStr =
				yqflowInfo.endTime;

		if(!TextUtils.isEmpty(yqflowInfo.endTime)){
			// The all-zero timestamp marks a missing end time and is shown blank; an empty endTime
			// is displayed unchanged.
			if (yqflowInfo.endTime.equals("0000-00-00 00:00:00")){
				endTimeStr = "";
			}else{
				endTimeStr =   ""+yqflowInfo.endTime.substring(0,16);
			}
		}
		tv_vehicle_endTime.setText(""+endTimeStr);
		edit_place_start.setText(""+yqflowInfo.fromPlace);
		edit_bourn.setText(""+yqflowInfo.toPlace);
		edit_way_to_place.setText(""+yqflowInfo.passPlace);
		// The count is followed by the unit character 人.
		edit_person_count.setText(yqflowInfo.personCount+"人");


		// driverMan holds a numeric user ID as text, and Integer.valueOf throws
		// NumberFormatException on anything else. The driver row is made visible only when that
		// user is found in the local database; otherwise it keeps its layout visibility.
		if(!TextUtils.isEmpty(yqflowInfo.driverMan)){
			UserInfor userInfor = dbSevice.getUserInfor(Integer.valueOf(yqflowInfo.driverMan));
				if(userInfor!=null){
					rl_car_parent_driver.setVisibility(View.VISIBLE);
					tv_vehicle_driver.setText(userInfor.Name);
				}


		}
	}

	@Override
	protected int getFlowInfoRes() {
		return R.layout.apply_car_info;
	}

	@Override
	protected void configMyApplyBar() {
		// When revoke is 1 the only entry is 修改, with no message entry. Otherwise handlestate 0,
		// 1/7 or 2/3/5 each add one action, other states add none, and the message entry with its
		// count is always added.
		if (yqflowInfo.revoke==1){
			addMenu("修改");
		}else{
			switch (yqflowInfo.handlestate){
				case 0:
					addMenu("撤回");
					break;
				case 1:
				case 7:
					addMenu("取消用车");
					break;
				case 2:
				case 3:
				case 5:
					addMenu("修改");
					break;
			}
			addMenu("留言"+getLeaveMsgCount());
		}
	}

	@Override
	protected void configApprovalBar() {
		// The approval record is looked up for this flow and the logged-in user. Only state 0
		// offers approve, reject and send back.
		int state = dbSevice.getflowapprovalState(flowId, mQihuaJni.GetUserID()).state;
		switch (state) {
			case 0:
				addMenu("同意");
				addMenu("不同意");
				addMenu("驳回");
				break;
		}
		//留言
		addMenu("留言" + getLeaveMsgCount());
	}

	@Override
	protected void configInformBar() {
		// For a notified handler, state 1 offers arranging a car or declining, state 7 offers
		// filling in usage information, and any other state adds only the message entry.
		switch (yqflowInfo.handlestate) {
			case 1:
				addMenu("安排车辆");
				addMenu("无法办理");
				break;
			case 7:
				addMenu("填写用车信息");
				break;
		}
		//留言
		addMenu("留言" + getLeaveMsgCount());
	}

	@Override
	protected String getFlowType() {
		return "车辆申请";
	}

	@Override
	protected String getRightMenu() {
		// The dispatch-slip label appears only for flowtype 1 in handlestate 7 or 4 when sendFlag
		// or handleflag is 1; any other case returns null.
		if (yqflowInfo.flowtype==1&&(yqflowInfo.handlestate==7||yqflowInfo.handlestate==4)){
			if (yqflowInfo.sendFlag==1||yqflowInfo.handleflag==1){
				return "派车单";
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.title_layout_rightRel:
				showToast("请在pc端导出派车单");
				break;
		}
	}

	@Override
	public void onMenuClick(String menu) {
		// The parent handles every label first; this method adds only the three car-specific
		// labels, compared against the same strings passed to addMenu.
		super.onMenuClick(menu);
		if (menu.equals("取消用车")){
			cancelUseCar(menu);
		}else if (menu.equals("安排车辆")){
			arrangeCar();
		}else if (menu.equals("填写用车信息")){
			carFlowCompleteInfo();
		}
	}

	/**
	 * 填写用车信息
	 */
	private void carFlowCompleteInfo() {
		// The flow is reloaded by flowId so a cancellation (state 6) made after the screen opened
		// is caught. The local variable hides the field of the same name.
		YqflowInfo	yqflowInfo	=	dbSevice.getFlowInfoByID(flowId);
		if(yqflowInfo.handlestate==6){
			Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
		}else{
			// A non-empty handler name means someone has already done this step, so the form is
			// not opened.
			String handleName = FlowUtils.getFlowHandledName(dbSevice, yqflowInfo.ID, "填写用车信息");
			if (!TextUtils.isEmpty(handleName)) {
				Toast.makeText(this, "该申请已被"+handleName+"处理", Toast.LENGTH_SHORT).show();
			} else {
				Intent	intent	=	new Intent(this, TheCarFillingInformation.class);
				intent.putExtra("yq", yqflowInfo);
				startActivityForResult(intent, CLOSE_CAR_REQUEST_CODE);
			}
		}
	}

	/**
	 * 安排车辆
	 */
	private void arrangeCar() {
		// Same check as carFlowCompleteInfo: a fresh reload, then a guard on state 6 and on an
		// existing handler, before the arrange screen opens.
		YqflowInfo	yqflowInfo	=	dbSevice.getFlowInfoByID(flowId);
		if(yqflowInfo.handlestate==6){
			Toast.makeText(this, "申请人已取消用车", Toast.LENGTH_SHORT).show();
		}else{
			String handleName = FlowUtils.getFlowHandledName(dbSevice, yqflowInfo.ID, "安排车辆");
			if (!TextUtils.isEmpty(handleName)) {
				Toast.makeText(this, "该申请已被"+handleName+"处理", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, ArrangeVehicleActivity.class);
				intent.putExtra("yq", yqflowInfo);
				startActivityForResult(intent, ARRANGE_CAR_REQUEST_CODE);
			}
		}
	}

	/**
	 * 取消用车
	 * @param menu
	 */
	private void cancelUseCar(String menu) {
		// The child screen gets a title and hint, and it returns its text in the "reason" extra
		// under CANCEL_FLOW_REQUEST_CODE.
		Intent	intent	=	new Intent(this, InputCommentsActivity.class);
		String hint	=	"填写取消原因（非必填，最多200字）";
		intent.putExtra("title", menu);
		intent.putExtra("hint", hint);
		startActivityForResult(intent, CANCEL_FLOW_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel goes through only with RESULT_OK and non-null data. A null or empty reason is
		// sent as "".
		if (requestCode == CANCEL_FLOW_REQUEST_CODE && resultCode == RESULT_OK&&data!=null) {
			showLoadingDialog();
			String	reason	=	data.getStringExtra("reason");
			if (TextUtils.isEmpty(reason))
				reason = "";
			mQihuaJni.FlowCancel(yqflowInfo.ID,reason);
		}
		// Both the arrange result and the fill-in result refresh the view whenever data is
		// non-null, whatever the resultCode.
		if (requestCode == ARRANGE_CAR_REQUEST_CODE) {
			if (data != null) {
				//安排完成返回刷新界面
				updateFlowView();
			}
		}
		if (requestCode == CLOSE_CAR_REQUEST_CODE) {
			if (data != null) {
				//填写完成返回刷新界面
				updateFlowView();
			}
		}
	}
}
