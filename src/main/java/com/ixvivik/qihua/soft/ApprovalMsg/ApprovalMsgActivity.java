/*
 * Shows the approval messages stored in the local database, lets the user narrow them by service
 * type and by a pending/handled tab, and acts on one of them. initData reads rows for the current
 * filter and tab, drops revoked items and hands the rest to ApprovalMsgAdapter. Tapping a row
 * opens a detail screen chosen by servtype, and the adapter's row popup calls back into
 * handleFlow. handleFlow either sends an approval at once through mQihuaJni or opens a comment
 * screen, and onActivityResult sends the approval from that screen's result. The reply arrives in
 * HanderRecvMsg, which closes the loading dialog and reloads the list; the fields State,
 * approveMsg and newsVo carry context between these steps.
 */
package com.ixvivik.qihua.soft.ApprovalMsg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.adapter.AppMessageFilterAdapter;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.ApproveMsg;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.enty.Notice;
import com.ixvivik.qihua.news.ReasonforRefusalActivity;
import com.ixvivik.qihua.soft.apply.NewApply.InputCommentsActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplyCarDetailActivity;
import com.ixvivik.qihua.soft.apply.activities.ApplySealDetailActivity;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ApprovalMsgActivity extends BaseActivity implements View.OnClickListener,
 ApprovalMsgAdapter.ApprovalMSGListener{


	private RelativeLayout title_btnBack;
	private ImageView iv_filter;
	private TextView tv_do_no,tv_do_ok;
	private DragListView lv_msg;
	private ApprovalMsgAdapter adapter;

	private RelativeLayout app_filter;
	private ListView filter_list;
	private AppMessageFilterAdapter filterAdapter;
	/**
	 * Labels shown in the filter overlay; the index selected in filterAdapter is mapped back to a
	 * type code by getCurrentFilter.
	 */
	private ArrayList<String> filters = new ArrayList<>();

	/**
	 * Shared with the adapter at construction; initData clears and refills it in place so the row
	 * click handler indexes the same items the list shows.
	 */
	private List<ApproveMsg> approvalmsg = new ArrayList<>();
	private DBServiceNews dbnews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_approval);

		// News lookups go through this helper, while notice, flow and message queries use the
		// inherited dbSevice.
		dbnews = new DBServiceNews(this, Save.getDBName(getApplicationContext()), mQihuaJni);

		// initView must run before initData, because initData calls adapter.notifyDataSetChanged
		// and initFilter fills filters.
		initView();
		initData(0, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here with the current filter and tab makes the list show updated states after
		// returning from a detail or comment screen.
		initData(getCurrentFilter(), State);
	}

	private void initView() {
		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		iv_filter = (ImageView) findViewById(R.id.iv_filter);
		title_btnBack.setOnClickListener(this);
		iv_filter.setOnClickListener(this);

		tv_do_no = (TextView) findViewById(R.id.tv_do_no);
		tv_do_ok = (TextView) findViewById(R.id.tv_do_ok);

		tv_do_no.setOnClickListener(this);
		tv_do_ok.setOnClickListener(this);

		// The initial colours mark the first tab active, matching State = 0.
		tv_do_no.setTextColor(getResources().getColor(R.color.qihua_blue_style));
		tv_do_ok.setTextColor(getResources().getColor(R.color.black)); 

		lv_msg = (DragListView) findViewById(R.id.lv_msg);
		adapter = new ApprovalMsgAdapter(this, approvalmsg, this);
		lv_msg.setAdapter(adapter);

		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DragListView positions count header views, so they are subtracted; with one
				// header, position 1 maps to item 0.
				int i = position  - lv_msg.getHeaderViewsCount();
				ApproveMsg amg = approvalmsg.get(i);
				// Only servtype 1, 2 and 3 open a screen; any other value does nothing.
				if(amg.servtype ==1){
					intentNews(amg);  //新闻审批
				}else if (amg.servtype ==2){
					intentConf(amg);  //会议请假
				}else if (amg.servtype ==3){
					intentflow(amg);  //办事申请
				}

			}
		});

		initFilter();		
	}

	//打开新闻审批
	private void intentNews(ApproveMsg amg){
		// Overwrites the newsVo field; if no local news row matches ServID, nothing opens.
		newsVo = dbnews.getNewsByServID(amg.ServID);
		if(newsVo != null){
			mQihuaJni.SetSeeInfo(4,newsVo.ID);
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", newsVo.URL)
					.putExtra("key_webviewpagetitle", newsVo.Subject)
					.putExtra("data",newsVo)
					.putExtra("key_compytitle",""+newsVo.Type));
		}
	}
	//打开会议通知中请假审批
	private void intentConf(ApproveMsg approveMsg){

		String dataStr = approveMsg.ExtData;
		// ExtData is parsed as URL query parameters and only "noticeid" is used; without it the
		// tap does nothing, and a non-numeric value makes parseInt throw.
		Map<String, String> map_params = ConUtil.getUrlParams(dataStr);

		String noticeId = map_params.get("noticeid");
		if (noticeId != null) {
			int noticeID = Integer.parseInt(noticeId.trim());
			Notice notice = dbSevice.getNoticeByServId(noticeID);

			if (notice == null) {
				showToast("通知不存在");
			} else {
				mQihuaJni.SetSeeInfo(8, notice.ID);

				Intent intent = new Intent(this, WebViewActivity.class);
				// ExtData itself is loaded as the page address.
				intent.putExtra("key_intowebviewpage", approveMsg.ExtData);
				intent.putExtra("key_webviewpagetitle", "请假记录");
				intent.putExtra("data", notice);
				intent.putExtra("urlJump", "urlJump");
				intent.putExtra("titleType", "APPROVE_TYPE_CONFLEAVE");
				startActivity(intent);
				mQihuaJni.SetSeeInfo(7, notice.ID);
			}
		}
	}
	//办事程序，分为用车和用章两种
	private void intentflow(ApproveMsg amg){
		// flowtype 1 opens the car detail screen and every other flowtype opens the seal detail
		// screen; both mark the flow seen and pass its ID.
		if(amg.yqflowInfo != null){
			if(amg.yqflowInfo.flowtype ==1){
				mQihuaJni.SetSeeInfo(10, amg.yqflowInfo.ID);
				Intent intent = new Intent(this, ApplyCarDetailActivity.class);
				intent.putExtra("flowId",amg.yqflowInfo.ID);
				intent.putExtra("from", "approval");
				startActivity(intent);
			}else {
				mQihuaJni.SetSeeInfo(10, amg.yqflowInfo.ID);
				Intent intent = new Intent(this, ApplySealDetailActivity.class);
				intent.putExtra("flowId",amg.yqflowInfo.ID);
				intent.putExtra("from", "approval");
				startActivity(intent);
			}
		}

	}


	private void initFilter(){
		app_filter = (RelativeLayout) findViewById(R.id.app_filter);
		app_filter.setOnClickListener(this);
		filter_list = (ListView) findViewById(R.id.filter_list);
		// A type is offered only when the JNI side reports 1 for it; "全部" is prepended only when
		// two or more types exist, e.g. [全部, 办事申请, 会议请假].
		if(mQihuaJni.SupportService(11)==1){
			filters.add("办事申请");
		}
		if(mQihuaJni.GetApproveAuth()==1){
			filters.add("新闻审核");
		}
		if(mQihuaJni.SupportService(13)==1){
			filters.add("会议请假");
		}
		if(filters.size()>1){
			filters.add(0, "全部");
		}
		filterAdapter = new AppMessageFilterAdapter(this, filters);
		filter_list.setAdapter(filterAdapter);
		filter_list.setOnItemClickListener(filterItemClickListener);
	}

	/**
	 * filter is a type code from getCurrentFilter (0 for none) and tvNoOk the tab value from
	 * State.
	 */
	private void initData(int filter, int tvNoOk) {
		List<ApproveMsg> a = dbSevice.getApprovalMsgAll(filter,tvNoOk);
		approvalmsg.clear();
		for (Iterator<ApproveMsg> it = a.iterator(); it.hasNext();) {
			ApproveMsg appr = it.next();
			//过滤掉已经撤回的办事申请消息
			if(appr.yqflowInfo != null && appr.yqflowInfo.revoke == 1){
				it.remove();
				continue;
			}
			//过滤掉已经撤回的会议通知消息
			if(appr.notice != null && appr.notice.Revoke.equals("1")){
				it.remove();
				continue;
			}
			//过滤掉已经撤回的新闻消息
			if(appr.newsVo != null && appr.newsVo.Revoke == 1){
				it.remove();
				continue;
			}
		}
		// approvalmsg receives the filtered items while the adapter is pointed at a itself; both
		// then hold the same elements in the same order.
		approvalmsg.addAll(a);
		adapter.setList(a);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Tab state: 0 when tv_do_no is active, 1 when tv_do_ok is; every reload passes it on.
	 */
	private int State = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			// Back first closes an open filter overlay and finishes only when the overlay is
			// hidden.
			if(app_filter.getVisibility() == View.VISIBLE){
				app_filter.setVisibility(View.GONE);
			}else {
				finish();
			}
			break;
		case R.id.iv_filter:
		// Tapping the filter icon or the overlay background toggles the overlay.
		case R.id.app_filter:
			showOrHideFilter();
			break;
		case R.id.tv_do_no:
			tv_do_no.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			tv_do_ok.setTextColor(getResources().getColor(R.color.black)); 
			State = 0;
			initData(getCurrentFilter(), State);
			break;
		case R.id.tv_do_ok:
			tv_do_no.setTextColor(getResources().getColor(R.color.black));
			tv_do_ok.setTextColor(getResources().getColor(R.color.qihua_blue_style));
			State = 1;
			initData(getCurrentFilter(), State);
			break;

		default:
			break;
		}
	}

	private void showOrHideFilter(){
		if(app_filter.getVisibility() == View.VISIBLE){
			app_filter.setVisibility(View.GONE);
		}else {
			app_filter.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取当前筛选类型
	 */
	private int getCurrentFilter() {
		// Returns 0 when there are no filters or "全部" is selected; otherwise the label maps to the
		// servtype code used by the row click handler, e.g. filters [全部, 新闻审核] with index 1
		// selected gives 1.
		int filter = 0;
		if (filters.isEmpty()) {
			return filter;
		}
		String type = filters.get(filterAdapter.getSelected());
		if (type.equals("办事申请")) {
			filter = 3;
		} else if (type.equals("新闻审核")) {
			filter = 1;
		} else if (type.equals("会议请假")) {
			filter = 2;
		}
		return filter;
	}

	private AdapterView.OnItemClickListener filterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {			
			// Marks the choice, closes the overlay, then reloads with the new type code and the
			// current tab.
			filterAdapter.setSelected(position);
			showOrHideFilter();				
			// 刷新
			initData(getCurrentFilter(), State);
		}
	};

	@Override
	public void handleFlow(int state, ApproveMsg approveMsg) {
		if(approveMsg.servtype ==1){
			//处理新闻审批消息变为已读
			mQihuaJni.SetSeeInfo(4, approveMsg.LocalID);
			checkNews(state, approveMsg);   //新闻
		}else if (approveMsg.servtype == 2){
			checkConf(state, approveMsg);   //会议请假
		}else if (approveMsg.servtype == 3){
			//处理办事申请消息变为已读
			mQihuaJni.SetSeeInfo(10, approveMsg.LocalID);
			checkApprovalCarOrSeal(state, approveMsg);  //办事程序
		}
	}

	private void checkConf(int state,ApproveMsg approveMsg) {
		// Kept so that the 7758 result in onActivityResult can send ApproveConfLeave with this
		// message's ID.
		this.approveMsg = approveMsg;
		String dataStr = approveMsg.ExtData;
		Map<String, String> map_params = ConUtil.getUrlParams(dataStr);
		String noticeId = map_params.get("noticeid");
		// Unlike intentConf, an empty noticeid is rejected here as well as a missing one.
		if (TextUtils.isEmpty(noticeId)) {
			showToast("过去的老数据，不在支持操作");
			return;
		}
		int noticeID = Integer.parseInt(noticeId);
		Notice notice = dbSevice.getNoticeByServId(noticeID);
		if (notice == null) {
			Toast.makeText(this, "会议通知不存在", Toast.LENGTH_SHORT).show();
			return;
		} else {
			mQihuaJni.SetSeeInfo(8, notice.ID);
			Intent intent;
			// State 1 sends ApproveConfLeave at once with 0 and an empty reason; state 2 first
			// collects a reason in InputCommentsActivity and sends it with 1 when the result
			// arrives.
			switch (state) {
				case 1:
					showLoadingDialog("请稍后...");
					mQihuaJni.ApproveConfLeave(approveMsg.ID,0,"");
					break;
				case 2:
					intent = new Intent(this, InputCommentsActivity.class);
					intent.putExtra("state", state);
					intent.putExtra("title", "审批意见-不同意");
					intent.putExtra("notice", notice.Subject);
					startActivityForResult(intent, 7758);
					break;
			}
		}
	}

	private int handleState=0;
	private  static final int HANDLE_MSG_REQUEST_CODE=678,HANDLE_MEWS_REQUEST_CODE=679;
	private ApproveMsg approveMsg = new ApproveMsg();
	private NewsVo  newsVo = new NewsVo();
	private void checkNews(int state,ApproveMsg approveMsg) {
		// With no local news row for ServID nothing happens; state 1 needs a network connection
		// before ApproveMsgNews is sent, and state 2 hands the news to ReasonforRefusalActivity.
		newsVo = dbnews.getNewsByServID(approveMsg.ServID);
		if(newsVo != null){
			handleState = state;
			Intent intent;
			switch (state) {
				case 1:
					//同意
					if (!ConUtil.isConn(this)) {
						showToast("网络连接失败");
						return;
					}
					showLoadingDialog("请稍后...");
					mQihuaJni.ApproveMsgNews(newsVo.ID,0,"");
					break;
				case 2:
					//驳回
					intent = new Intent(ApprovalMsgActivity.this,
							ReasonforRefusalActivity.class);
					intent.putExtra("news",newsVo);
					startActivityForResult(intent, HANDLE_MEWS_REQUEST_CODE);
					break;
				default:
					break;
			}
		}

	}
	private void checkApprovalCarOrSeal(int state,ApproveMsg approveMsg) {
		// Refreshes the stored approveMsg's flow info by servID, because onActivityResult later
		// reads yqflowInfo.ID from this field.
		this.approveMsg.yqflowInfo = dbSevice.getFlowInfoBySerID(approveMsg.yqflowInfo.servID);
		if(this.approveMsg.yqflowInfo.revoke ==1){
			showToast("申请已撤回");
		}else {
			handleState = state;
			String notice="";
			String menu = "";
			Intent intent = new Intent(this, InputCommentsActivity.class);
			// Each state gets its own title and notice text for InputCommentsActivity, which
			// returns the state and a reason.
			switch (state) {
				case 1:
					menu="同意";
					notice="您确认后将跳转到下一级审批";
					break;
				case 2:
					menu="不同意";
					notice="申请将退回给申请人";

					break;
				case 3:
					menu="驳回";
					notice="申请将返回给申请人";
					break;
			}
			intent.putExtra("state", state);
			intent.putExtra("title", menu);
			intent.putExtra("notice", notice);
			startActivityForResult(intent, HANDLE_MSG_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the presence of result data is checked, not resultCode; the state defaults to 0 and
		// a null or empty reason is sent as "".
		if(requestCode == HANDLE_MSG_REQUEST_CODE && data != null ){
			showLoadingDialog();
			int state = data .getIntExtra("state", 0);
			String reason = data.getStringExtra("reason");
			if(TextUtils.isEmpty(reason)){
				reason = "";
			}
			mQihuaJni.ApproveFlow(approveMsg.yqflowInfo.ID,state,reason);


		}
		if(requestCode ==7758 && data !=null ){
			showLoadingDialog("请稍后...");
			String reason = data.getStringExtra("reason");
			if(TextUtils.isEmpty(reason)){
				reason = "";
			}
			mQihuaJni.ApproveConfLeave(approveMsg.ID,1,reason);
		}
		// For news refusals this screen only reloads on RESULT_OK.
		if(requestCode == HANDLE_MEWS_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				initData(getCurrentFilter(), State);
			}
		}

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
							  String data1, String data2, String data3) {
		// The base handler runs first; each case below closes its loading dialog where one was
		// shown and reloads the list on status 0.
		super.HanderRecvMsg(methodid, status, dialogid, data1, data2, data3);
		switch(methodid){
			case 200023:
				dismissDialog();
				if (status == 0) {
					showToast("操作成功");
					initData(getCurrentFilter(), State);
				} else if(status==17){
					showToast("操作失败，新闻已被审批");
				}else{
					showToast("操作失败");
				}
				break;
			case 200031:
				// This reply only triggers a reload, with no dialog or toast.
				initData(getCurrentFilter(), State);
				break;
			case 200042:
				MLog.i("aaa", "status == "+status);
				dismissDialog();
				if (status == 0) { //审批成功，刷新列表
					initData(getCurrentFilter(), State);
				} else {
					showToast("审批失败");
				}

				break;
			case 200703:
				dismissDialog();
				if(status ==0){
					initData(getCurrentFilter(), State);
				}else {
					Toast.makeText(this,"操作失败",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
