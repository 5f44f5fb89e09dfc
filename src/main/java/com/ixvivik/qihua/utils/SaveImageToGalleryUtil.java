/*
 * Copies image files into an app folder on external storage and broadcasts each copy to the media
 * scanner so it appears in the gallery. The constructor builds the folder path and creates the
 * folder if it is missing; saveToGallery then copies a source file into it under a given name.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class SaveImageToGalleryUtil {
	private String SCAN_PATH;
	private String GALLERY = "/qihua/gallery/林信通/";
	private Context context;

	public SaveImageToGalleryUtil(Context con) {
		this.context = con;
		// GALLERY begins and ends with "/", so appending a bare file name to SCAN_PATH yields a
		// full path.
		SCAN_PATH = Environment.getExternalStorageDirectory().toString() + GALLERY;
		File file = new File(SCAN_PATH);
		if(!file.exists())//如果不存在则创建文件夹
			file.mkdirs();
	}

	/**
	 * 保存图片到相册，按照文件名来保存
	 */
	public void saveToGallery(String sourePath, String Name){
		// Returns without copying when the source path is empty or the source file is missing.
		if (TextUtils.isEmpty(sourePath)) return;

		String descPath= SCAN_PATH+Name;
		File scrFile = new File(sourePath);
		if(!scrFile.exists()) return;
		File descFile = new File(descPath);
		// A same-named file of equal length counts as already saved. One of a different length is
		// kept, and the copy goes to "temp-<millis>-<Name>" instead.
		if(descFile.exists()){
			if(descFile.length() == scrFile.length()){
				return;
			}
			descPath = SCAN_PATH+"temp-"+System.currentTimeMillis()+"-"+Name;
		}

		try {
			FileHelper.copyFile(sourePath, descPath);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + descPath));
			context.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
