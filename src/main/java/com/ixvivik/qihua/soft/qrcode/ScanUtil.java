/*
 * Launches the QR scanner for a result and validates scanned text before opening the desktop-login
 * confirmation screen with it. The activity given to the constructor receives the scan result in
 * its onActivityResult, matched by REQUEST_CODE_SCAN. The same activity is the context for the
 * confirmation screen and the toasts.
 */
package com.ixvivik.qihua.soft.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvivik.zxing.android.CaptureActivity;

/**
 *	扫描二维码/条码工具类
 */
public class ScanUtil {
	/** 请求CODE,必须是int类型 */
    public static final int REQUEST_CODE_SCAN = 0;
    /** 扫描结果Key,通过 Intent.getStringExtra() 得到具体的值 */
    public static final String DECODED_CONTENT_KEY = "codedContent";
    /** 扫描结果图片Key */
    public static final String DECODED_BITMAP_KEY = "codedBitmap";
	
	private Activity activity;
	public ScanUtil(Activity activity){
		this.activity = activity;
	}
	
	public void startScan(){
    	Intent intent = new Intent(activity, CaptureActivity.class);
    	activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
    }
	
	public void parseScanResult(final Intent data){
		if(data != null){
            String content = data.getStringExtra(DECODED_CONTENT_KEY);
            if(isDataAvailable(content)){
                startPCLoginNotice(content);
            }else{
            	Toast.makeText(activity, "无效二维码", Toast.LENGTH_SHORT).show();
            }
        }
	}
	
	public boolean isDataAvailable(String content){
		if(!TextUtils.isEmpty(content) && content.startsWith("http://") && content.contains("/yxt/qr/setuserinfo.xml")){
			return true;
		}
		return false;
	}
	
	public void startPCLoginNotice(String content){
		Intent intent = new Intent(activity, PCLoginActivity.class);
		intent.putExtra("data", content);
		activity.startActivity(intent);
	}
}
