/*
 * Checks a file against the native GetMaxFileSize limit after converting its byte length to
 * megabytes, so a 3,145,728-byte file is 3.0 and returns true against a limit of 2. A limit of 0
 * disables the check.
 */
package com.ixvivik.qihua.utils;

import android.text.TextUtils;

import com.ixvivik.qihua.jni.QihuaJni;

import java.io.File;

public class AttachmentHelper {
	
	public static boolean isFileOutOfSize(QihuaJni mQihuaJni,String filePath)
	{
		boolean result = false;
		float fileSize = 0f;
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			fileSize = (float)file.length() / 1024 / 1024;
		}
		long maxSize = mQihuaJni.GetMaxFileSize();
		if (maxSize == 0) {
			return result;
		}
		if (fileSize > maxSize) {
			result = true;
		}
		return result;
	}
}
