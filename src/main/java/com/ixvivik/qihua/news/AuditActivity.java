/*
 * Lists news items that are awaiting or past approval, loads them from the local news database,
 * and lets the user open, search, approve, reject, revoke, edit or delete them. The mlist list is
 * shared by reference with AuditActivityAdapter, which calls back into the public action methods
 * from each row's popup menu. Approve and revoke go through the native interface and finish
 * asynchronously in HanderRecvMsg, which dismisses the loading dialog and reloads the list.
 * Rejection goes through a separate screen and reloads in onActivityResult. Each reload replaces
 * mlist from getAuditNews and hands the new list to the adapter before notifying it.
 */
package com.ixvivik.qihua.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.db.DBServiceNews;
import com.ixvivik.qihua.enty.NewsVo;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.ConUtil;
import com.ixvivik.qihua.utils.Save;
import com.ixvivik.qihua.utils.StringUtils;
import com.ixvivik.qihua.view.ClearEditText;
import com.ixvivik.qihua.view.DragListView;

import java.util.ArrayList;
import java.util.List;

public class AuditActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	RelativeLayout  title_btnBack;
	AuditActivityAdapter adapter;
	List<NewsVo> mlist;
	DragListView lv_audit;
	private QihuaJni jni;
	private DBServiceNews dbnews;
	private ClearEditText search_news;
	private ImageView empty_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit);
		context = this;
		// The native interface is fetched first because DBServiceNews takes it as a constructor
		// argument, and initView needs dbnews to fill the list.
		jni = QIhuaAPP.getContxtQihuajin(this);
		dbnews = new DBServiceNews(context,Save.getDBName(getApplicationContext()), jni);
		initView();
	}


	private void initView(){
		title_btnBack = (RelativeLayout) findViewById(R.id.title_btnBack);
		lv_audit = (DragListView) findViewById(R.id.lv_audit);
		// Pull-to-refresh is enabled here; the load-more callback below is left empty.
		lv_audit.setRefreshableAndLoadMoreable(true, false);
		search_news = (ClearEditText)findViewById(R.id.search_news);
		empty_view=(ImageView)findViewById(R.id.empty_view);
		title_btnBack.setOnClickListener(this);
		mlist = new ArrayList<NewsVo>();
		// The empty list built above is replaced at once by the database result. This same list
		// object is then held by the adapter, so in-place changes such as clear() show in both.
		mlist = dbnews.getAuditNews();
		adapter = new AuditActivityAdapter(mlist, context, this, jni);
		lv_audit.setAdapter(adapter);
		
		lv_audit.setEmptyView(empty_view);
		initEdit();

		lv_audit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header rows, so the header count is subtracted to index
				// mlist. For example, with one header, tapping the first news row gives position 1
				// and index 0.
				int datePosition = position - lv_audit.getHeaderViewsCount();
			
				mQihuaJni.SetSeeInfo(4, mlist.get(datePosition).ID);
			
				
				// Opens the item's URL in WebViewActivity, passing the subject as the title, the
				// whole NewsVo, and its Type converted to a string.
				startActivity(new Intent(AuditActivity.this,
						WebViewActivity.class)
						.putExtra("key_intowebviewpage",
								mlist.get(datePosition).URL)
						.putExtra("key_webviewpagetitle",
								mlist.get(datePosition).Subject)
						.putExtra("data", mlist.get(datePosition))
						.putExtra("key_compytitle", ""+mlist.get(datePosition).Type));
			}
		});

		lv_audit.setOnRefreshAndLoadMoreListener(new DragListView.onRefreshAndLoadMoreListener() {

			@Override
			public void onRefresh() {
				// Reloads from the database and stops the refresh indicator. It then sets the
				// empty image's visibility by hand, on top of setEmptyView.
				mlist=dbnews.getAuditNews();
				adapter.setList(mlist);
				adapter.notifyDataSetChanged();
				lv_audit.completeRefresh();

				if(mlist.size()>0){
					empty_view.setVisibility(View.GONE);
				}else{
					empty_view.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadMore() {

			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, so changes made on screens opened from here,
		// such as AddNewsActivity, appear.
		mlist=dbnews.getAuditNews();
		adapter.setList(mlist);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btnBack:
			ifBack();
			break;

		default:
			break;
		}
	}
	/**
	 * Finishes at once when the list is null or empty, or when no item has ApproveFlag 0.
	 * Otherwise it asks for confirmation and finishes only when the callback reports true. Both
	 * the title back button and the hardware back key route here.
	 */
	private void ifBack(){
		if(mlist!=null&&mlist.size()>0){
			boolean isHas=false;
			for(NewsVo n:mlist){
				if(n.ApproveFlag==0){
					isHas=true;
					break;
				}
			}
			if(isHas){
				new UIAlertView().show("您还有新闻待审批", "是否退出?", "取消", "确定", new UIAlertView.AlertCallBack() {
					@Override
					public void onCallBack(boolean flag) {
						if(flag){
							finish();
						}
					}
				}, context);
			}else{
				finish();
			}
		}else{
			finish();
		}
	}

	/**
	 * Checks connectivity before sending. On success the loading dialog stays up until
	 * HanderRecvMsg receives method 200022 and dismisses it.
	 */
	public void RevokNews(int newsid){
		if(!ConUtil.isConn(AuditActivity.this)){
			showToast("网络连接失败");
		}else{
			showLoadingDialog("正在撤回...");
			jni.RevokeMsgNews(newsid);
		}

	}
	/**
	 * Same pattern as RevokNews; the reply arrives in HanderRecvMsg as method 200023.
	 */
	public void ApproNews(int newsid){
		if(!ConUtil.isConn(AuditActivity.this)){
			showToast("网络连接失败");
		}else{
			showLoadingDialog("请稍后...");
			jni.ApproveMsgNews(newsid, 0, "");
		}
	}

	/**
	 * Rejection is done on ReasonforRefusalActivity. Request code 10086 is matched in
	 * onActivityResult so the list reloads when that screen returns RESULT_OK.
	 */
	public void BohuiNews(NewsVo news){
		Intent voice = new Intent(context, ReasonforRefusalActivity.class);
		voice.putExtra("news", news);
		startActivityForResult(voice, 10086);
	}

	/**
	 * Deletes from the local database only, with no network call. The adapter passes the row
	 * object taken from this same list, so contains finds it and the row is dropped without a full
	 * reload.
	 */
	public void DelNews(NewsVo news){
		dbnews.DelNews(news.ID);
		if(mlist.contains(news)){
			mlist.remove(news);
			adapter.setList(mlist);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens AddNewsActivity with the item only when AuthServiceCreate(2) returns non-zero; a zero
	 * result shows a toast instead.
	 */
	public void EditNews(NewsVo news){
		if(mQihuaJni.AuthServiceCreate(2) == 0){
			showToast("没有编辑权限");
		}else{
			Intent voice = new Intent(context, AddNewsActivity.class);
			voice.putExtra("news", news);
			startActivity(voice);
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Any other request code, or a cancelled rejection, leaves the list unchanged.
		if(arg0 == 10086 && arg1 == RESULT_OK){
			mlist=dbnews.getAuditNews();
			adapter.setList(mlist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid,
			String arg1, String arg2, String arg3) {
		// The base handling runs first; this class then handles only the two method ids below and
		// ignores every other id.
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch (methodid) {
		case 200022://撤回
			dismissDialog();
			// Status 0 means success, and the list is reloaded so the row shows its new state.
			if(status == 0){
				showToast("撤回成功");
				mlist=dbnews.getAuditNews();
				adapter.setList(mlist);
				adapter.notifyDataSetChanged();
			}else{
				showToast("撤回失败");
			}
			break;
		case 200023://审批
			dismissDialog();
			if(status == 0){
				showToast("操作成功");
				// On success the dialogid value is passed to setNewsToReadByID before the reload.
				dbnews.setNewsToReadByID(dialogid);
				mlist=dbnews.getAuditNews();
				adapter.setList(mlist);
				adapter.notifyDataSetChanged();
			}else if(status == 17){
				showToast("操作失败，新闻已被审批");
			}else{
				showToast("操作失败");
			}
			break;

		default:
			break;
		}
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm != null){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);}
			}
			ret = super.dispatchTouchEvent(ev);
			return ret;
		} else {
			ret = getWindow().superDispatchTouchEvent(ev);
			return ret || onTouchEvent(ev);
		}
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its window
	 * rectangle. For example, an EditText at left 20, top 100, width 300 and height 50 spans x
	 * 20–320; a touch at x 10 returns true. The comparisons are strict, so a touch exactly on the
	 * edge also counts as outside.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top
					+ v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			 }
		}
		return false;
	}
	private void initEdit(){
		search_news.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A blank query restores the full audit list; any other text runs a database
				// search on each change.
				if(search_news.getText().toString().trim() == null || search_news.getText().toString().trim().length() <= 0){
					// Clearing mlist also empties the adapter, because both hold the same list, so
					// the old rows vanish before the background reload finishes.
					mlist.clear();
					adapter.notifyDataSetChanged();
					// The reload runs off the UI thread. The result is assigned to mlist and the
					// adapter only inside lv_audit.post, which runs on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							final List<NewsVo> result=new ArrayList<NewsVo>();
								result.addAll(dbnews.getAuditNews());
							ArrayList<NewsVo> tempDataArray=new ArrayList<NewsVo>();
							tempDataArray.addAll(0,result);
							ArrayList<NewsVo> tempArray=new ArrayList<NewsVo>();
							if(tempDataArray.size()>0){
								for(NewsVo news : tempDataArray){
									// Pinned items are those whose toptime has 1 or 2 characters
									// and for which isShowTopImg is true, the same rule the
									// adapter uses for the badge. They are taken out of result and
									// inserted at the front of tempArray.
									if(news.toptime!=null&&news.toptime.length()>0&&news.toptime.length()<=2){
										if(StringUtils.isShowTopImg(news.endtoptime,news.istop)){
											result.remove(news);
											tempArray.add(0,news);
										}
									}
								}
							}
							// Front-inserting twice keeps the pinned items in their original
							// order. For example, with A before B, tempArray becomes [B, A];
							// adding B and then A at index 0 gives [A, B, ...].
							if(tempArray.size()>0){
								for(int i=0;i<tempArray.size();i++){
									result.add(0,tempArray.get(i));
								}

							}
							lv_audit.post(new Runnable() {
								public void run() {
									mlist=result;
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();

					// The keyboard is hidden once the field is cleared.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(search_news.getWindowToken(), 0);
					}

				}else {

					// The query is trimmed once and captured for the worker thread. Search results
					// replace mlist without the pinning step.
					final String key=search_news.getText().toString().trim();
					new Thread(new Runnable() {
						public void run() {
							final List<NewsVo> result=new ArrayList<NewsVo>();
							result.addAll(dbnews.searchNews(key, 200));
							lv_audit.post(new Runnable() {
								public void run() {
									mlist=result;
									adapter.setList(mlist);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {



			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through ifBack, so leaving while items still await
		// approval asks first.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ifBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
