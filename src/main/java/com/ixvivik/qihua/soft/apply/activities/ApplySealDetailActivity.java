/*
 * Shows the details of one seal-use request, its seal type and copy count, and offers the actions
 * allowed for the viewer's role and the flow state. It follows the same pattern as the car request
 * screen. The config*Bar methods pick menu labels, onMenuClick routes the two seal-specific
 * labels, and onActivityResult separates the cancel result from the confirm-handling result by
 * request code. Both results are sent through mQihuaJni.
 */
package com.ixvivik.qihua.soft.apply.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.FlowType;
import com.ixvivik.qihua.enty.YqflowInfo;
import com.ixvivik.qihua.soft.apply.FlowUtils;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplySealDetailActivity extends AbsApplyDetailActivity {
	/*用章申请头部*/
	private TextView			tv_chapter_type;//类型
	private TextView 			edit_person_count;//份数

	private List<FlowType> flowTypes = new ArrayList<FlowType>();
	/**
	 * onActivityResult separates the two InputCommentsActivity results by these codes.
	 */
	private final int CANCEL_FLOW_REQUEST_CODE = 200;
	private final int HANDLE_FLOW_REQUEST_CODE = 201;
	@Override
	protected void initFlowInfoView() {

		tv_chapter_type = (TextView) findViewById(R.id.tv_chapter_type);
		edit_person_count = (TextView) findViewById(R.id.edit_person_count);
		setFlowInfo();
	}

	private void setFlowInfo(){

		// The subtype name comes from the flow type plus sealType, and the result is dereferenced
		// without a null check.
		tv_chapter_type.setText(""+dbSevice.getFlowSubtypeByTypeID(yqflowInfo.flowtype,yqflowInfo.sealType).name);
		edit_person_count.setText(""+yqflowInfo.sealCount);

	}

	@Override
	protected int getFlowInfoRes() {
		return R.layout.apply_seal_info;
	}

	@Override
	protected String getFlowType() {
		return "用章申请";
	}

	@Override
	protected String getRightMenu() {
		return null;
	}

	@Override
	protected void configMyApplyBar() {
		// Same scheme as the car screen, except that only handlestate 1 offers cancellation;
		// revoke 1 shows only 修改 and no message entry.
		if (yqflowInfo.revoke==1){
			addMenu("修改");
		}else{
			switch (yqflowInfo.handlestate){
				case 0:
					addMenu("撤回");
					break;
				case 1:
					addMenu("取消用章");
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
		// Only approval state 0 for the current user offers approve, reject and send back; the
		// message entry is always added.
		int state = dbSevice.getflowapprovalState(flowId, mQihuaJni.GetUserID()).state;
		switch (state) {
			case 0:
				addMenu("同意");
				addMenu("不同意");
				addMenu("驳回");
				break;
		}
		addMenu("留言"+getLeaveMsgCount());
	}

	@Override
	protected void configInformBar() {
		// Only handlestate 1 lets the notified handler confirm or decline.
		switch (yqflowInfo.handlestate) {
			case 1:
				addMenu("确认办理");
				addMenu("无法办理");
				break;
		}
		addMenu("留言" + getLeaveMsgCount());
	}

	@Override
	public void onMenuClick(String menu) {
		super.onMenuClick(menu);
		// The parent handles every label first; only the confirm and cancel labels are routed
		// here.
		if (menu.equals("确认办理")){
			sureType();
		}else if (menu.equals("取消用章")){
			cancelFlow(menu);
		}
	}

	private void cancelFlow(String menu) {
		Intent	intent	=	new Intent(this, InputCommentsActivity.class);
		String hint	=	"填写取消原因（非必填，最多200字）";
		intent.putExtra("title", menu);
		intent.putExtra("hint", hint);
		startActivityForResult(intent, CANCEL_FLOW_REQUEST_CODE);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel needs RESULT_OK, and FlowCancel is called only when data is present. A confirm
		// with RESULT_OK calls FlowFinish with 1 and the reason, using "" when none was given.
		if (requestCode == CANCEL_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
			showLoadingDialog();
			if (data != null) {
				showLoadingDialog();
				String	reason	=	data.getStringExtra("reason");
				if (TextUtils.isEmpty(reason))
					reason = "";
				mQihuaJni.FlowCancel(yqflowInfo.ID,reason);
			}
		}else
		if (requestCode == HANDLE_FLOW_REQUEST_CODE && resultCode == RESULT_OK) {
			showLoadingDialog();
			String	reason	=	data.getStringExtra("reason");
			if (TextUtils.isEmpty(reason)) {
				reason	=	"";
			}
			mQihuaJni.FlowFinish(yqflowInfo.ID, 1, reason);
		}
	}

	private void sureType() {
		// The flow is reloaded by flowId so a cancellation (state 6) made after the screen opened
		// blocks the action. A non-empty handler name means the step was already done.
		YqflowInfo yq	=	dbSevice.getFlowInfoByID(flowId);
		if(yq.handlestate==6){
			Toast.makeText(this, "申请人已取消用章",Toast.LENGTH_SHORT).show();
		}else {
			/*查询数据库，是否此申请流程已被处理*/
			String handleName	=	FlowUtils.getFlowHandledName(dbSevice, yqflowInfo.ID, "确认办理");
			if (!TextUtils.isEmpty(handleName)) {
				Toast.makeText(this, "该申请已被"+handleName+"处理", Toast.LENGTH_SHORT).show();
			} else {
				handleFlow();
			}
		}
	}


	public void handleFlow() {
			// Along with the title and hint, a notice is sent saying the whole flow ends on
			// submit; the reason comes back under HANDLE_FLOW_REQUEST_CODE.
			Intent	intent	=	new Intent(this, InputCommentsActivity.class);
			String menu	=	"确认办理";
			String	hint	=	"填写原因（非必填，最多200字）";
			String notice	=	"提交后申请流程全部结束";
			intent.putExtra("title", menu);
			intent.putExtra("notice", notice);
			intent.putExtra("hint", hint);
			startActivityForResult(intent, HANDLE_FLOW_REQUEST_CODE);
	}
}
