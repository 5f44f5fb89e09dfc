/*
 * Checks the camera by opening and at once releasing the default camera; an exception or null
 * result counts as unavailable and shows a toast asking for camera permission.
 */
package com.ixvivik.qihua.utils;

import android.hardware.Camera;
import android.widget.Toast;

import com.ixvivik.qihua.QIhuaAPP;

public class CameraUtil {

	public static boolean isCameraEnable() {
		Camera camera = null;
		boolean isCameraEnable=true;
		try{
		 camera = Camera.open();
		}catch(Exception e){
			isCameraEnable=false;
		}
		if (camera== null) {
			isCameraEnable = false;
		} else {
			camera.setPreviewCallback(null);
			camera.release();
		}
		if (!isCameraEnable) {
			Toast.makeText(QIhuaAPP.getInstance(),
					"摄像头启动失败，请尝试在手机的应用权限管理或手机安全软件中打开摄像头权限",
					Toast.LENGTH_SHORT).show();
		}
		return isCameraEnable;
	}
}
