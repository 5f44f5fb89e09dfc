/*
 * Lists the user's collections and lets the user open or remove them. When
 * QIhuaAPP.hasGetCollection says a fetch already happened, the list loads from the local database.
 * Otherwise mQihuaJni.GetCollection runs on a background thread, and HanderRecvMsg reloads from
 * the database when method id 200104 arrives, then sets the flag. A long press shows a reusable
 * popup whose delete button sends RemCollection, and a reply with method id 200106 and status 0
 * removes the matching row. A tap opens CollectDetailActivity for types 0–4 and WebViewActivity
 * for types 5–7.
 */
package com.ixvivik.qihua.collect;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.CollectInfo;
import com.ixvivik.qihua.ui.WebViewActivity;
import com.ixvivik.qihua.utils.FastClickUtil;
import com.ixvivik.qihua.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView emptyView;
	private ListView listView;
	private CollectAdapter adapter;
	private View contentView;
	private PopupWindow window;
	private Button delete=null;
	/**
	 * Shared with CollectAdapter, so it is edited in place and followed by notifyDataSetChanged
	 * instead of being replaced.
	 */
	private List<CollectInfo> list=new ArrayList<CollectInfo>();
	/**
	 * Screen width in pixels, read once in onCreate and used to center the popup.
	 */
	private int screenW = 0; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);	
		initScreen();
		// initView must create the adapter before getData, which may call notifyDataSetChanged on
		// it.
		initView();
		getData();
	}
	private void initView() {
		title = (TextView) findViewById(R.id.title_layout_title);
		emptyView = (ImageView)findViewById(R.id.empty_view);
		title.setText("我的收藏");
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		listView=(ListView) findViewById(R.id.collect_list);
		listView.setEmptyView(emptyView);
		adapter=new CollectAdapter(this, list,dbSevice,mQihuaJni);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				showRemoveCollectPopup(position,view);
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rapid repeat taps are ignored so the same screen is not opened twice.
				if(FastClickUtil.isFastClick()) return;
				CollectInfo info = list.get(position);
				if(info.type == 0 || info.type == 1 || info.type == 2
						|| info.type == 3 || info.type == 4){
					Intent intent = new Intent(MyCollectActivity.this, CollectDetailActivity.class);
					intent.putExtra("collect", (Serializable) list.get(position));
					startActivity(intent);
				}else if(info.type == 5){//通知
					startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", info.content)
					.putExtra("key_webviewpagetitle", info.subject)
					.putExtra("key_compytitle", ""+info.type)
					.putExtra("key_webviewpagetitle","官网")
					.putExtra("data", dbSevice.getNoticeById(info.relationid.intValue()))
					.putExtra("titleType", "tongzhi"));
				}else if(info.type == 6){//公告
					startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", info.content)
					.putExtra("key_webviewpagetitle", info.subject)
					.putExtra("key_compytitle", ""+info.type)
					.putExtra("titleType", "gonggao"));
				}else if(info.type == 7){
					startActivity(new Intent(MyCollectActivity.this, WebViewActivity.class)
					.putExtra("key_intowebviewpage", info.content)
					.putExtra("key_webviewpagetitle", info.subject)
					.putExtra("key_compytitle", ""+info.type));
				}
			}
		});		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_layout_leftRel:
			finish();
			break;
		}
	}
	private void showRemoveCollectPopup(final int position, View v) {
		// The popup and its content view are built on the first long press and reused afterwards.
		if (window == null) {
			window = new PopupWindow();
			contentView = LayoutInflater.from(this).inflate(R.layout.popup_collect_delete, null);
			delete=(Button) contentView.findViewById(R.id.delete);
			window.setContentView(contentView);
			window.setAnimationStyle(android.R.style.Animation_Dialog);	
			window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
			window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setTouchable(true);
			window.setOutsideTouchable(true);		
		}
		// The listener is set again on every call so that it captures the position of the row just
		// pressed.
		delete.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				 showLoadingDialog("请稍等");	
				 mQihuaJni.RemCollection(list.get(position).id);
				window.dismiss();
			}
		});
		int[] location1 = new int[2];
		v.getLocationOnScreen(location1);

		// x centers the popup horizontally: with screenW 1080 and a 300 px popup it is
		// (1080-300)/2 = 390; y places it 50 dp above the top of the pressed row.
		int w = getMeasureWidth(contentView);
		int x = screenW;

		x = (x-w)/2;
		int y = location1[1] - Utility.dip2px(v.getContext(), 50);
		window.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}
	public int getMeasureWidth(View view) {
		// UNSPECIFIED specs let the view report its natural size, since the popup content has not
		// been laid out yet.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		return view.getMeasuredWidth();
	}

	private void getData() {
		if(QIhuaAPP.hasGetCollection){
			getCollectFromDb();
		}else{
			showLoadingDialog("请稍等");
			// The request runs off the main thread; the reply arrives later through HanderRecvMsg,
			// which dismisses the loading dialog.
			new Thread(new Runnable() {				
				@Override
				public void run() {
					mQihuaJni.GetCollection();
				}
			}).start();
		}
	}
	private void getCollectFromDb(){
		list.clear();
		list.addAll(dbSevice.getCollectInfos());
		adapter.notifyDataSetChanged();
	}
	@Override
	public void HanderRecvMsg(int methodid, int status, int dialogid, String arg1,
			String arg2, String arg3) {
		super.HanderRecvMsg(methodid, status, dialogid, arg1, arg2, arg3);
		switch(methodid){
		case 200104:
			getCollectFromDb();    
			QIhuaAPP.hasGetCollection = true;
			dismissDialog();
			break;
		case 200106:
			dismissDialog();
			if(status == 0){
				// The reply's dialogid is matched against collection ids, and only the first
				// matching row is removed.
				removeItem(dialogid);  
			}			
			break;
		}
	}
	private void removeItem(int dialogid){
		for(int i=0;i<list.size();i++){
			if(list.get(i).id == dialogid){
				list.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	private void initScreen(){
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
