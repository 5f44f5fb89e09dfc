/*
 * Lets the user pick images from the device's media store, grouped by folder, or take a new photo.
 * getImages scans the media store on a worker thread and fills mGruopMap. It then posts SCAN_OK,
 * and mHandler builds the folder list and fills the grid on the main thread. Picking a folder in
 * the slide-in list refills the grid's shared datasList in place. The confirm button returns
 * selectList under "data". A camera capture instead returns a one-item list of the new photo's
 * path under the same key.
 */
package com.ixvivik.qihua.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.BaseNewActivity;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.Constent;
import com.ixvivik.qihua.utils.FileHelper;
import com.ixvivik.qihua.utils.MyOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageChooserActivity extends BaseNewActivity implements Animation.AnimationListener
{
	/**
	 * Request codes; only SHOW_CAMERA_RESOULT_CODE is sent and checked in this class.
	 */
	public static final int	SHOW_IMAGE_RESOULT_CODE 	= 10078;
	public static final int	SHOW_CAMERA_RESOULT_CODE 	= 10079;
	public static final int	PHOTO_MAIN_RESOULT_CODE 	= 10080;
	/**
	 * Insertion order matters: "所有图片" is put first in getImages, so it becomes the first folder
	 * row.
	 */
	private LinkedHashMap<String, List<String>>	mGruopMap		= new LinkedHashMap<String, List<String>>();	// 文件夹名 -> 图片路径
	private ArrayList<String>					allImagesList	= new ArrayList<String>();
	/**
	 * Backing list of the grid adapter; it is cleared and refilled rather than replaced, so
	 * ChildAdapter keeps seeing the same reference.
	 */
	private ArrayList<String>					datasList		= new ArrayList<String>();
	/**
	 * Shared with ChildAdapter and preloaded from the "imgpaths" extra; the count label and the
	 * confirm result both read it.
	 */
	private ArrayList<String>					selectList		= new ArrayList<String>();
	private List<ImageBean>						directorysList	= new ArrayList<ImageBean>();
	private View								backView;
	private GridView							mGridView;
	private ListView							lv_directory;
	private TextView							textView, tv_directory_name, tv_select_num;

	private ChildAdapter						adapter;
	private GroupAdapter						dirAdapter;
	private TranslateAnimation					showMenuAnimation;
	private TranslateAnimation					hideMenuAnimation;
	private Camera								cameraDevice;
	private ArrayList<String> imagePaths = null;
	private int bool;                               //启动来源标记，为99时不显示拍照入口
	private static final int SCAN_OK				= 1;
	/**
	 * Created with the default constructor during activity construction, so messages are handled
	 * on the main thread where the views and adapters live.
	 */
	private Handler	mHandler		= new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SCAN_OK:
				// 关闭进度条
				dismissDialog();
				// Appends one ImageBean per map entry to directorysList, which dirAdapter
				// displays.
				subGroupOfImage(mGruopMap);
				dirAdapter.notifyDataSetChanged();
				tv_directory_name.setText("所有图片");
				datasList.clear();
				datasList.addAll((List<String>) mGruopMap.get("所有图片"));
				// Launch flag 99 hides the camera tile; any other value, including the default 0,
				// shows it.
				if(bool == 99){
					adapter.setShowCamera(false);
				}else{
					adapter.setShowCamera(true);
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	
	/**
	 * 利用ContentProvider扫描手机中的图片
	 */
	private void getImages()
	{
		// 判断是否有SD卡
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 默认将所有的图片先加载进map集合中，执行获取资源文件related-->所有图片
		mGruopMap.put("所有图片", allImagesList);

		showLoadingDialog();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// 扫描图片
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
				ContentResolver mContentResolver = getContentResolver();

				// Sorted newest-modified first, so each folder list's first entry is its most
				// recent image and becomes the folder cover.
				Cursor mCursor = mContentResolver.query(mImageUri, null, 
						null,null, sortOrder);
				while (mCursor.moveToNext())
				{
					// 获取图片的路径
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					// Rows without a file path are skipped, but a toast is posted for each such
					// row.
					if(path == null){
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								showToast("没有图片");
							}
						});
						continue;
					}
					// 图片所在的文件夹
					File parentFile = new File(path).getParentFile();
					// 获取所在文件夹的名称
					String parentName = parentFile.getName();
						//加入所有图片
						allImagesList.add(path);
						// Groups by the bare parent folder name, so two folders with the same name
						// in different locations share one entry.
						if (!mGruopMap.containsKey(parentName))
						{
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						}
						else
						{
							mGruopMap.get(parentName).add(path);
						}
				}
				mCursor.close();

				// 通知Handler扫描图片完成
				// The handler fills directorysList and swaps the grid data on the thread that
				// created them.
				mHandler.sendEmptyMessage(SCAN_OK);

			}
		}).start();
	}
	
	@Override
	public void initViewFromXML()
	{
		setContentView(R.layout.photo_show_image_activity);
		bool = getIntent().getIntExtra("bool", 0);
		backView = findViewById(R.id.title_layout_leftRel);
		mGridView = (GridView) findViewById(R.id.child_grid);
		textView = (TextView) findViewById(R.id.txtPlus);
		tv_directory_name = (TextView) findViewById(R.id.tv_directory_name);
		lv_directory = (ListView) findViewById(R.id.lv_directory);
		tv_select_num = (TextView) findViewById(R.id.tv_select_num);
		
	}

	@Override
	public void initData()
	{
		// The scan thread's SCAN_OK is handled on the main thread, so it cannot run before this
		// method returns and the adapters below are assigned. If storage is not mounted, getImages
		// returns early and the grid stays empty.
		getImages();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		imagePaths = getIntent().getStringArrayListExtra("imgpaths");
		if (imagePaths != null)
		{
			for (int i = 0; i < imagePaths.size(); i++)
			{
				selectList.add(imagePaths.get(i));
			}
		}
		tv_select_num.setText("已选择" + selectList.size() + "张");
		adapter = new ChildAdapter(ImageChooserActivity.this, datasList, selectList, mGridView, width);
		dirAdapter = new GroupAdapter(ImageChooserActivity.this, directorysList, lv_directory);
		
		// Show slides the list up from one own-height below its place; hide does the reverse. Both
		// take 200 ms.
		showMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				1, Animation.RELATIVE_TO_SELF, 0);
		showMenuAnimation.setDuration(200);
		hideMenuAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1);
		hideMenuAnimation.setDuration(200);
		showMenuAnimation.setAnimationListener(this);
		hideMenuAnimation.setAnimationListener(this);
	}

	@Override
	public void fillView()
	{
		mGridView.setAdapter(adapter);
		lv_directory.setAdapter(dirAdapter);
	}

	@Override
	public void initListener()
	{
		textView.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Returns the current selection, possibly empty, under the same "data" key used
				// for a camera result.
				intent.putExtra("data", selectList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		backView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// 绑定监听器---获取不同文件夹里面的图片的集合
				lv_directory.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						tv_directory_name.setText(directorysList.get(position).getFolderName());
							
							// A folder missing from the map leaves the grid and panel unchanged.
							if (mGruopMap.get(directorysList.get(position).getFolderName()) != null)
							{
								datasList.clear();
								datasList.addAll(mGruopMap.get(directorysList.get(position).getFolderName()));
								if ("所有图片".equals(directorysList.get(position).getFolderName()))
								{
									// Only the all-images entry can carry the camera tile, and
									// still not when launched with flag 99.
									adapter.setShowCamera(bool != 99);
								}
								else
								{
									adapter.setShowCamera(false);
								}
								adapter.notifyDataSetChanged();
								hideDirectory();
								
							}
					}
				});

				tv_directory_name.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dirAdapter.notifyDataSetChanged();
						if (lv_directory.isShown())
						{
							hideDirectory();
						}
						else
						{
							showDirectory();
						}
					}
				});

				
				// While the folder list is showing, a touch on the backdrop closes it and is
				// consumed; otherwise the touch passes through.
				findViewById(R.id.view_directory).setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if (lv_directory.isShown())
						{
							hideDirectory();
							return true;
						}
						return false;
					}
				});

			
				adapter.setMyOnClickListener(new MyOnClickListener() {
					
					
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(View view, int section, int position, int flag) {
						// Flag 1 comes from the camera tile; flag 2 refreshes the selected-count
						// label.
						switch(flag){
						case 1:
							// 照相获取图片
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							{
								// The path is kept in the app-wide field so onActivityResult can
								// find the photo after the camera app returns.
								QIhuaAPP.picTempPath = Constent.ImagePath + System.currentTimeMillis() + ".jpg";
								// Opening and immediately releasing the camera serves only as a
								// permission probe. On failure a warning toast is shown, but the
								// capture intent is still launched.
								boolean rs = setCamera();
								if(rs && cameraDevice != null){
									try{
										cameraDevice.release();
									}catch(Exception e){
										
									}
								}else{
									showToast("摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限");
								}
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(QIhuaAPP.picTempPath)));
								startActivityForResult(cameraIntent, SHOW_CAMERA_RESOULT_CODE);
							}
							else
							{
								Toast.makeText(ImageChooserActivity.this, "请检查内存卡", 1000).show();
							}
							break;
						case 2:
							tv_select_num.setText("已选择" + selectList.size() + "张");
							break;
						}
					}
				});
				
	}
	
	
	/**
	 * Returns true only if Camera.open() returned without throwing; the opened device is left in
	 * cameraDevice for the caller to release.
	 */
	private boolean setCamera(){
		boolean rs = false;
		try{
			cameraDevice= Camera.open();
			rs = true;
		}catch(Exception e){
		}
		return rs;
	}
	/**
	 * 文件夹分组图片
	 */
	private void subGroupOfImage(HashMap<String, List<String>> mGruopMap)
	{
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// 设置每个文件夹的首张图片路径
			if (value != null && value.size() > 0)
			{
				mImageBean.setTopImagePath(value.get(0));
			}
			directorysList.add(mImageBean);
		}

	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Visibility is set here as well as before the show starts; after a hide it is set only
		// once the slide ends, so the list stays visible while it moves out. INVISIBLE keeps its
		// layout space.
		if (animation == showMenuAnimation)
		{
			lv_directory.setVisibility(View.VISIBLE);
			findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
		}
		else if (animation == hideMenuAnimation)
		{
			// Clears the backdrop tint to fully transparent once the list has slid away.
			findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#00000000"));
			lv_directory.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	private void showDirectory()
	{
		// Made visible before animating so the slide is drawn, and the backdrop is dimmed at once.
		lv_directory.setVisibility(View.VISIBLE);
		findViewById(R.id.view_directory).setBackgroundColor(Color.parseColor("#50232323"));
		lv_directory.startAnimation(showMenuAnimation);
	}

	/**
	 * Only starts the slide; onAnimationEnd hides the list and clears the tint.
	 */
	private void hideDirectory()
	{
		lv_directory.startAnimation(hideMenuAnimation);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SHOW_CAMERA_RESOULT_CODE)
		{
			if (resultCode == RESULT_OK)
			{

				// If the camera app reports success but no file exists at the temporary path, the
				// chooser stays open.
				if(FileHelper.checkFileExists(QIhuaAPP.picTempPath))
				{
					ArrayList<String> imageList = new ArrayList<>();
					imageList.add(QIhuaAPP.picTempPath);
				Intent intent = new Intent();
				intent.putExtra("data", imageList);
				setResult(RESULT_OK, intent);
				finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
