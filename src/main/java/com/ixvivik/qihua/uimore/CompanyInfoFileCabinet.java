/*
 * Lists the company files of one class, read from the local database, and downloads a tapped file
 * into a folder on external storage. The caller passes the folder title as the "name" extra and
 * the class as "fileclass". initView wires up the list and its tap handling, then initData creates
 * the folder, builds the LoadFileUtil and fills the list. Each tap goes through a network check
 * and a 500 ms guard before LoadFileUtil.loadFile gets the entry and its target path, and
 * onDestroy releases that helper.
 */
package com.ixvivik.qihua.uimore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvivik.qihua.BaseActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.enty.Companyfile;
import com.ixvivik.qihua.tools.UIAlertView;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.LoadFileUtil;
import com.ixvivik.qihua.utils.Utility;

import java.util.ArrayList;

/*
 * company 文件夹
 *
 * */

public class CompanyInfoFileCabinet extends BaseActivity implements View.OnClickListener{
	private ListView listView;
	private CompanyInfoFileCabinetAdapter adapter;
	/**
	 * Starts empty, so the adapter attached in initView shows nothing until initData replaces it
	 * with the database result; the adapter always reads this field, so reassigning it is enough.
	 */
	private ArrayList<Companyfile> list = new ArrayList<>();
	private ImageView emptyView;
	private String name;
	/**
	 * Download folder ending in "/", built in initData; each file's target path is this plus its
	 * filename.
	 */
	private String fileDir;
	/**
	 * Time in ms of the last accepted tap, shared by both download paths; it changes only when a
	 * tap passes the guard.
	 */
	long lastTime = 0;
	private TextView title;
	/**
	 * Defaults to 0 when the extra is missing.
	 */
	private Integer fileclass;
	private LoadFileUtil loadFileUtil;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_info_cabinet);
		initView();
		initData();
	}
	private void initView() {
		title =(TextView) findViewById(R.id.title_layout_title);
		emptyView = (ImageView) findViewById(R.id.empty_view);
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		fileclass = intent.getIntExtra("fileclass", 0);
		if(name != null){
			title.setText(""+name);
		}
		findViewById(R.id.title_layout_leftRel).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.my_cabinet_info_list);
		listView.setEmptyView(emptyView);
		adapter = new CompanyInfoFileCabinetAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A result of 0 shows a toast, 1 downloads at once, and any other value asks for
				// confirmation first.
				int isWifi = Utility.isNetworkAvailable(CompanyInfoFileCabinet.this);
				if(isWifi == 0){//全部不可用 提示网络连接异常
					CompanyInfoFileCabinet.this.showToast("网络无法连接");
				} else if(isWifi == 1) {//wifi
					long time = System.currentTimeMillis();
					// Taps within 500 ms of the last accepted one are dropped: with a tap accepted
					// at 1000, a tap at 1300 gives 300 and is ignored, while one at 1600 gives 600
					// and passes.
					if(time - lastTime > 500){//防止死点
						// Bounds check keeps a position past the end of the current list from
						// reaching list.get.
						if(list != null && list.size()>position){
							loadFileUtil.loadFile(list.get(position),fileDir+list.get(position).filename);
						}
						lastTime = time;
					}
				} else {
					// The position is final so that this callback, which runs later when the user
					// answers, still refers to the tapped row; the time guard is checked again
					// because the time is taken when the user confirms.
					new UIAlertView().show("", "您正在使用非wifi网络,继续下载吗?", "取消", "确认", new UIAlertView.AlertCallBack() {
						@Override
						public void onCallBack(boolean result) {
							if(result){
								long time = System.currentTimeMillis();
								if(time - lastTime > 500) {//防止死点
									if(list != null && list.size()>position){
										loadFileUtil.loadFile(list.get(position),fileDir+list.get(position).filename);
									}
									lastTime = time;
								}
							}
						}
					}, CompanyInfoFileCabinet.this);
				}
			}
		});
	}
	/**
	 * Must run after initView, since it notifies the adapter created there.
	 */
	private void initData() {
		fileDir = Utility.CreatSdcard()+"/"+name+"/";//存储下载的所有文件
		FileHelper.creatDir(fileDir);
		loadFileUtil = new LoadFileUtil(this, mQihuaJni, dbSevice, mHandler, 0);
		list = dbSevice.getCompanyfileByClass(fileclass);
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_layout_leftRel:
				finish();
				break;
			default:
				break;
		}
	}
	@Override
	protected void onDestroy() {
		// Released before super.onDestroy; loadFileUtil is created in onCreate through initData.
		loadFileUtil.release();
		super.onDestroy();
	}
	class CompanyInfoFileCabinetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 if the database gave back null.
			return list  == null? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its views are cached in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CompanyInfoFileCabinet.this).inflate(R.layout.activity_company_info_item_cabinet, null);
				holder.file_icon = (ImageView) convertView
						.findViewById(R.id.file_icon);
				holder.file_name = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.file_user = (TextView) convertView
						.findViewById(R.id.file_user);
				holder.file_create_time = (TextView) convertView
						.findViewById(R.id.file_create_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Companyfile companyfile = list.get(position);
			String fileName = "";
			// 设置图片
			if (companyfile.filename.contains(".")) {
				// The extension is the text after the last dot, so "plan.v2.XLSX" gives "XLSX" and
				// picks the xlsx icon; a name ending in a dot gives an empty string and falls to
				// the default icon.
				fileName = companyfile.filename.substring(companyfile.filename
						.lastIndexOf(".") + 1);
				// All extensions, "txt" included, are matched ignoring case.
				if (fileName.equalsIgnoreCase("txt")) {

					holder.file_icon.setImageResource(R.drawable.geshi04);
				} else if (fileName.equalsIgnoreCase("doc")) {
					holder.file_icon.setImageResource(R.drawable.geshi03);
				} else if (fileName.equalsIgnoreCase("gif")) {
					holder.file_icon.setImageResource(R.drawable.geshi02);
				} else if (fileName.equalsIgnoreCase("psd")) {
					holder.file_icon.setImageResource(R.drawable.geshi01);
				} else if (fileName.equalsIgnoreCase("jpg")) {
					holder.file_icon.setImageResource(R.drawable.geshi06);
				} else if (fileName.equalsIgnoreCase("png")) {
					holder.file_icon.setImageResource(R.drawable.geshi07);
				} else if (fileName.equalsIgnoreCase("zip")) {
					holder.file_icon.setImageResource(R.drawable.geshi09);
				} else if (fileName.equalsIgnoreCase("xlsx")) {
					holder.file_icon.setImageResource(R.drawable.geshi08);
				} else {
					holder.file_icon.setImageResource(R.drawable.geshi05);
				}
			} else {
				holder.file_icon.setImageResource(R.drawable.geshi05);// 默认图片
			}
			holder.file_name.setText(companyfile.filename);
			holder.file_user.setText(companyfile.sendname);
			holder.file_create_time.setText(companyfile.createtime);
			return convertView;
		}

		/**
		 * Holds one row's views and is stored as that row's tag.
		 */
		class ViewHolder {
			ImageView file_icon;
			TextView file_name;
			TextView file_user;
			TextView file_create_time;
		}
	}
}
