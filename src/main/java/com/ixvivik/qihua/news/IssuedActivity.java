/*
 * Lists the user's sent news items and drafts from the local news database, lets the user open,
 * edit, resend or delete them, and filters them with a search box. The list field mlist is handed
 * to IssuedActivityAdapter, whose popup menu calls back into EditNews, ReSendNews, ShowLiyou and
 * DelNews here. Resends go through the inherited mQihuaJni, and their outcome arrives later in
 * HanderRecvMsg, which reloads the list from the database. Search queries run on worker threads
 * and post their results back to the list view before the shared list is changed.
 */
package com.ixvivik.qihua.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.MLog;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.view.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已发文章
 */
public class IssuedActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout title_btnBack;
	private ListView lv_issued;
	private IssuedActivityAdapter adapter;
	private Context context;
	private DBServiceNews dbnews;
	private ClearEditText search_news;
	private ImageView empty_view;
	private List<NewsVo> mlist;
	/**
	 * Dialog id returned by the last resend call, so that a failure toast is shown only for that
	 * request.
	 */
	int resendId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issued);
		QIhuaAPP.destoryActivity("news");
		this.context = this;
		// The database must be opened before initView, which reads the sent news from it straight
		// away.
		dbnews = new DBServiceNews(context, Save.getDBName(getApplicationContext()),mQihuaJni);

		initView();

		initEdit();
	}

	private void initView() {
		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		title_btnBack.setOnClickListener(this);
		lv_issued = (ListView) findViewById(R.id.lv_issued);
		search_news = (ClearEditText) findViewById(R.id.search_news);
		empty_view = (ImageView) findViewById(R.id.empty_view);
		mlist = new ArrayList<>();
		mlist= dbnews.getSendNews();
		adapter = new IssuedActivityAdapter(mlist,context,this,mQihuaJni);
		lv_issued.setAdapter(adapter);
		lv_issued.setEmptyView(empty_view);
		lv_issued.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Repeated rapid taps are dropped so that only one screen is opened.
				if(!FastClickUtil.isFastClick())
				{
					NewsVo newsVo = mlist.get(position);
					// Drafts open the editor, and every other item opens its URL in a web view,
					// with the item itself passed along as "data".
					if (newsVo.draftflag != null && newsVo.draftflag == 1) {
						EditNews(newsVo);
					} else {
						startActivity(new Intent(IssuedActivity.this, WebViewActivity.class)
								.putExtra("key_intowebviewpage", mlist.get(position).URL)
								.putExtra("key_webviewpagetitle", mlist.get(position).Subject)
								.putExtra("data", (Serializable) mlist.get(position))
								.putExtra("key_compytitle", mlist.get(position).Type + ""));
					}
				}
			}
		});
		lv_issued.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final NewsVo newsVo = mlist.get(arg2);
				// Deletion is offered only for drafts, unsent items, or items rejected and not
				// revoked, which are the states whose popup menu also lists delete. Returning true
				// consumes the long press, and false leaves other items unaffected.
				if(newsVo!=null&&(newsVo.draftflag != null &&newsVo.draftflag==1||newsVo!=null&&newsVo.SendStatus==1||(newsVo.Revoke!=1&&newsVo.ApproveFlag==2))){
					new UIAlertView().show("删除信息", "是否要删除此条", "取消", "确定",
							new UIAlertView.AlertCallBack() {
								@Override
								public void onCallBack(boolean flag) {
									if (flag) {
										DelNews(newsVo);
									}
								}
							}, IssuedActivity.this);
					return true;

				}
				return false;
			}

		});
	}
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_btnBack:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		updateList();
	}

	/**
	 * The row is removed from the database by ID and then from the shown list, so the screen
	 * matches without a reload.
	 */
	public void DelNews(NewsVo news){
		dbnews.DelNews(news.ID);
		if(mlist.contains(news)){
			mlist.remove(news);
			adapter.setList(mlist);
			adapter.notifyDataSetChanged();
		}
	}
	public void EditNews(NewsVo news){
		Intent voice = new Intent(context, AddNewsActivity.class);
		voice.putExtra("news", news);
		// A result code of 100 from the editor triggers a refresh in onActivityResult.
		startActivityForResult(voice, 100);
	}
	public void ShowLiyou(NewsVo news){
		Intent intent = new Intent(context, BeRejectedReasonActivity.class);
		intent.putExtra("news", news);
		startActivity(intent);
	}
	public void ReSendNews(NewsVo news){
		// With no connection, nothing is sent and resendId keeps its old value.
		if (!ConUtil.isConn(this)) {
			showToast("网络连接失败");
			return;
		}
		showLoadingDialog("正在发送...");
		resendId = mQihuaJni.RepeatSendMsgNews(news.ID);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen that returns 100 refreshes the
		// list, whatever the request code.
		if(resultCode==100)
		{
			updateList();
		}

	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		MLog.i("aaa", "status" + status + "  methodid" + methodid + " dialogid" + dialogid + " arg1" + arg1 + " arg2" + arg2);
		switch (methodid){
			case 200021://图文消息
				dismissDialog();
				// Success reloads the list whatever the dialog id, while a failure toast appears
				// only when the id matches the stored resendId.
				if(status==0){
					updateList();
				}else {
					if(resendId == dialogid){
						showToast("发送失败");
					}
				}
				break;

			default:
				break;
		}

	}

	private void updateList() {
		// A fresh list from the database replaces mlist, and the adapter is pointed at the new
		// list before it redraws.
		mlist= dbnews.getSendNews();
		adapter.setList(mlist);
		adapter.notifyDataSetChanged();
	}

	private void initEdit() {
		search_news.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				// A non-empty trimmed query searches in the background, for example "  abc "
				// searches "abc".
				if(search_news.getText().toString().trim()!=null&&search_news.getText().toString().trim().length()>0){
					final String keyword = search_news.getText().toString().trim();
					new Thread(new Runnable() {
						public void run() {
							final List<NewsVo> result = dbnews.searchNews(keyword,100);
							// The result is applied on the UI thread, because the adapter's list
							// must not change while the list view reads it.
							lv_issued.post(new Runnable() {
								@Override
								public void run() {
									mlist.clear();
									mlist.addAll(result);
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
				}else{
					// The list is emptied at once, then refilled with all sent news in the
					// background, and the keyboard is hidden because the query was cleared.
					mlist.clear();
					adapter.notifyDataSetChanged();
					new Thread(new Runnable() {
						public void run() {
							final List<NewsVo> result = dbnews.getSendNews();
							lv_issued.post(new Runnable() {
								@Override
								public void run() {
									mlist.clear();
									mlist.addAll(result);
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	/**
	 * 点击屏幕空白区域隐藏软键盘
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch down, the keyboard is hidden when the touch lands outside the focused text
		// field, and the event is then dispatched normally.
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
		// Touches the window does not consume fall through to onTouchEvent, which hides the
		// keyboard.
		return onTouchEvent(ev);
	}
	/**
	 * Returns true only when v is an EditText and the touch is strictly outside its window bounds.
	 * For a field at left 20, top 100, width 300 and height 40, a touch at (50, 120) returns false
	 * and one at (50, 200) returns true. A touch exactly on an edge counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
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
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden from the search field on every touch that reaches this point.
		imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
}
