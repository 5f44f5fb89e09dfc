/*
 * Lets the user pick a file either by browsing a storage root or by document category, then hands
 * the pick back to its caller. initData finds phone storage and card roots from the readable
 * storage volumes, with a fallback to the Environment paths, and fillView hides the card entry
 * when no card root was found. Each click launches FileChooserActivity or FileListActivity for a
 * result; the "type" extra "attachment" turns on the native file size limit or the list filter.
 * onActivityResult passes a returned Intent straight back and closes this screen.
 */
package com.ixvivik.qihua.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.View;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ixvivik.qihua.BaseNewActivity;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.utils.MLog;

import java.io.File;
import java.util.ArrayList;

public class FileChooserManageActivity extends BaseNewActivity implements View.OnClickListener{

	private View view_sdcard;
	private View view_self;
	private String path_sdcard;
	private String path_self;
	/**
	 * One request code for every launch; onActivityResult does not check it.
	 */
	private final int REQUEST_CODE_FLIE=1;
	
	/**
	 * Read from the caller's "type" extra; only the value "attachment" changes behaviour.
	 */
	private String type=null;
	
	@Override
	public void initViewFromXML() {
		setContentView(R.layout.activity_docomentselec);
		view_sdcard = findViewById(R.id.view_sdcard);
		view_self = findViewById(R.id.view_self);
	}

	@Override
	public void initData() {
		type=this.getIntent().getStringExtra("type");
		
		boolean isOk=false;
	    try {
	        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
	        // getVolumePaths is looked up and called by reflection; any exception here, or finding
	        // no readable volume, falls back to the Environment paths below.
	        String[] paths= (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm,new Object[]{});
	        ArrayList<String> tempList=new ArrayList<String>();
	        for (int i = 0; i < paths.length; i++) {
	        	File file=new File(paths[i]);
	        	// Only readable volumes are kept. The first becomes phone storage and the second
	        	// the card, so paths [a, b, c] with b unreadable give self a and card c; further
	        	// volumes are ignored.
	        	if(file.canRead()){
	        		tempList.add(paths[i]);
	        	}
	        	
			}
	        if(tempList.size()>0){
	        	isOk=true;
	        	path_self = tempList.get(0);
	        	if(tempList.size()>1){
	        		path_sdcard = tempList.get(1);
	        	}
	        }
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	        isOk=false;
	    }
	    
	    
	    // In the fallback the card path is set only when external storage is mounted, and phone
	    // storage becomes the system root directory.
	    if(!isOk){
	    	String path_ss = Environment.getExternalStorageState();
	    	if (path_ss.equals(Environment.MEDIA_MOUNTED))
	    	{
	    		path_sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile().toString();
	    	}
	    	
	    	path_self = Environment.getRootDirectory().getAbsoluteFile().toString();
	    }
	}

	@Override
	public void fillView() {
		// Depends on initData having run; the entry stays INVISIBLE, keeping its space, when there
		// is no card path.
		if(path_sdcard!=null){
			view_sdcard.setVisibility(View.VISIBLE);
		}else{
			view_sdcard.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void initListener() {
		findViewById(R.id.tv_cancle).setOnClickListener(this);
		findViewById(R.id.view_self).setOnClickListener(this);
		findViewById(R.id.view_sdcard).setOnClickListener(this);
		findViewById(R.id.view_doc).setOnClickListener(this);
		findViewById(R.id.view_ppt).setOnClickListener(this);
		findViewById(R.id.view_xls).setOnClickListener(this);
		findViewById(R.id.view_pdf).setOnClickListener(this);
		findViewById(R.id.view_txt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.view_self:
			Intent intent=new Intent(this, FileChooserActivity.class);
			intent.putExtra("path", path_self);
			// Attachments are capped at the native GetMaxFileSize value; other uses pass maxSize
			// 0.
			if(type!=null&&type.equals("attachment")){
				intent.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
			}else{
				intent.putExtra("maxSize", 0);
			}
			intent.putExtra("titleName", "手机存储");
			startActivityForResult(intent,REQUEST_CODE_FLIE);
			break;
		case R.id.view_sdcard:
			Intent intent_1=new Intent(this, FileChooserActivity.class);
			intent_1.putExtra("path", path_sdcard);
			if(type!=null&&type.equals("attachment")){
				intent_1.putExtra("maxSize", mQihuaJni.GetMaxFileSize());
			}else{
				intent_1.putExtra("maxSize", 0);
			}
			intent_1.putExtra("titleName", "存储卡");
			startActivityForResult(intent_1,REQUEST_CODE_FLIE);
			break;
		case R.id.view_doc:
			Intent docIntent=new Intent(this,FileListActivity.class);
			docIntent.putExtra("titleName", "DOC");
			// FileListActivity gets a category code from 1 to 5 (DOC, PPT, XLS, PDF, TXT);
			// needFilter is true only for attachments.
			docIntent.putExtra("type", 1);
			docIntent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
			startActivityForResult(docIntent,REQUEST_CODE_FLIE);
			break;
		case R.id.view_ppt:
			Intent pptIntent=new Intent(this,FileListActivity.class);
			pptIntent.putExtra("titleName", "PPT");
			pptIntent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
			pptIntent.putExtra("type", 2);
			startActivityForResult(pptIntent,REQUEST_CODE_FLIE);
			break;
		case R.id.view_xls:
			Intent xlsIntent=new Intent(this,FileListActivity.class);
			xlsIntent.putExtra("titleName", "XLS");
			xlsIntent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
			xlsIntent.putExtra("type", 3);
			startActivityForResult(xlsIntent,REQUEST_CODE_FLIE);
			break;
		case R.id.view_pdf:
			Intent pdfIntent=new Intent(this,FileListActivity.class);
			pdfIntent.putExtra("titleName", "PDF");
			pdfIntent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
			pdfIntent.putExtra("type", 4);
			startActivityForResult(pdfIntent,REQUEST_CODE_FLIE);
			break;
		case R.id.view_txt:
			Intent txtIntent=new Intent(this,FileListActivity.class);
			txtIntent.putExtra("titleName", "TXT");
			txtIntent.putExtra("needFilter", type!=null&&type.equals("attachment")?true:false);
			txtIntent.putExtra("type", 5);
			startActivityForResult(txtIntent,REQUEST_CODE_FLIE);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		MLog.i("aaa", "age0="+requestCode);
		MLog.i("aaa", "age1="+resultCode);
		MLog.i("aaa", "age2="+data);
		// Only RESULT_OK or 10010 with non-null data is forwarded unchanged, with the same result
		// code, before closing; any other outcome keeps this screen open.
		if(RESULT_OK== resultCode){
			if(data!=null){
				MLog.i("aaa", "age2="+data);
				this.setResult(RESULT_OK,data);
				finish();
			}
		} else if(10010== resultCode){
			if(data!=null){
				MLog.i("aaa", "age2="+data);
				this.setResult(10010,data);
				finish();
			}
		}
	}

}
