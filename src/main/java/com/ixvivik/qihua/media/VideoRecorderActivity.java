/*
 * Records a video from the device camera and returns the file to the activity that started it.
 * onCreate puts the "name" extra in the title, wires the buttons and opens the current camera into
 * the CameraPreview. The start button toggles isRecording and builds a MediaRecImpl around the
 * unlocked camera. The switch button moves between the back and front camera, each with its own
 * size, and the play button opens the last file in a viewer. videoPath is set only after a
 * recording starts, and it becomes the result data on confirm or back. onPause stops any recording
 * and frees the camera, and onResume opens it again.
 */
package com.ixvivik.qihua.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.dialog.PermissionSetDialog;

import java.io.File;

public class VideoRecorderActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MediaRecSample";

	private CameraPreview mPreview = null;

	private Camera mCamera = null;

	private MediaRecImpl mMediaRec = null;

	private Button mStartButton = null;

	private Button mPlayButton = null;

	private Button switc_button = null;

	private boolean isRecording;

	private String videoPath;
	/**
	 * This starts at 0, the same value as CAMERA_FACING_BACK, so the back camera opens first.
	 */
	private int curCameraId;
	/**
	 * This size is used for both the preview and the recorded video; switching cameras sets
	 * 320x240 for the front camera and 640x480 for the back one.
	 */
	private int previewWidth = 640;
	private int previewHeight = 480;
	private int screenWidth;
	private int screenHeight;
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bits per second of video.
	 */
	private int bitrate = 2*1024*1024;
	private PermissionSetDialog dialog;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_media_rec_layout);
		name=getIntent().getStringExtra("name");
		TextView title=(TextView)findViewById(R.id.activity_media_rec_layout_title);
		title.setText(name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.imgCom).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirm returns a result only once a recording has started; otherwise it asks
				// the user to record.
				if (videoPath != null) {
					Intent ret = new Intent();
					ret.setData(Uri.fromFile(new File(videoPath)));
					setResult(Activity.RESULT_OK, ret);
					finish();
				}else{
					Toast.makeText(getApplicationContext(), "请录制视频", Toast.LENGTH_LONG).show();;
				}
			}
		});
		
		switc_button = (Button) findViewById(R.id.switc_button);
		mStartButton = (Button) findViewById(R.id.start_button);
		mPlayButton = (Button) findViewById(R.id.play_button);
		switc_button.setOnClickListener(this);
		mStartButton.setOnClickListener(this);
		mPlayButton.setOnClickListener(this);
		mPreview = (CameraPreview) findViewById(R.id.surfaceView);
		initScreenParam();
		startPreview(curCameraId, previewWidth, previewHeight);
	}
	@Override
	public void onBackPressed() {
		// Back returns the file when there is one; otherwise no result is set before finishing.
		if (videoPath != null) {
			Intent ret = new Intent();
			ret.setData(Uri.fromFile(new File(videoPath)));
			setResult(Activity.RESULT_OK, ret);
		}
		finish();
	}
	private void startPreview(int cameraId, int width, int height) {
		try {
			// The camera held so far is freed first, because a camera can be opened by only one
			// client at a time.
			releaseCamera();
			mCamera = this.getCameraInstance(cameraId);
			mPreview.setCamera(mCamera, width, height);
			// This runs after setCamera, so it uses the preview size just chosen.
			setProperSurfaceViewSize(mPreview);

		} catch (Exception ex) {

		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}



	/**
	 * @Description: 获取屏幕参数
	 */
	public void initScreenParam() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）
	}

	private void setProperSurfaceViewSize(CameraPreview surfaceView) {
		ViewGroup.LayoutParams param = surfaceView.getLayoutParams();
		// The width and height swap because the preview is shown turned by 90 degrees.
		param.width = screenWidth;
		// Keeps the preview's aspect ratio across the screen width; the preview is shown turned by
		// 90 degrees, e.g. 1080 * 640 / 480 = 1440. Multiplying before dividing avoids integer truncation to 0.
		param.height = screenWidth * previewWidth / previewHeight;
		surfaceView.setLayoutParams(param);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping through the click path keeps isRecording and the button image in step.
		if (isRecording) {
			onClick(mStartButton);
		}
		if (mPreview != null) {
			// The preview stops and releases the camera it shows, which is mCamera.
			mPreview.finalize();
			mCamera = null;
		}
		// This does nothing after the branch above, and frees the camera only when there is no
		// preview view.
		releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened again only after onPause dropped it. Right after onCreate it is
		// still held, so it is not opened twice.
		if (mCamera == null) {
			startPreview(curCameraId, previewWidth, previewHeight);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v == mPlayButton) {
			if (videoPath != null) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW);
					Uri mUri = Uri.parse("file://" + videoPath);
					it.setDataAndType(mUri, "video/3gp");
					startActivity(it);
				} catch (Exception e) {
					Log.e(TAG, "play failed", e);
					Toast.makeText(getApplicationContext(), "无法播放视频", Toast.LENGTH_LONG).show();
				}
			}
		} else if (v == mStartButton) {
			// Each press flips the state, so the same button starts and stops recording.
			isRecording = !isRecording;
			if (isRecording) {
				mStartButton.setBackgroundResource(R.drawable.video_stop);// 设置背景图片
				startRecord();
			} else {
				mStartButton.setBackgroundResource(R.drawable.video_play);// 设置背景图片
				stopRecord();
			}
		} else if (v == switc_button) {
			// Any recording is stopped before the switch, because the recorder is bound to the
			// current camera.
			if (isRecording) {
				isRecording = false;
				mStartButton.setBackgroundResource(R.drawable.video_play);// 设置背景图片
				stopRecord();
			}
			if (curCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// The front camera is used only when the device has more than one camera;
				// otherwise the press does nothing.
				if (Camera.getNumberOfCameras() > 1) {
					curCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
					previewWidth = 320;
					previewHeight = 240;
					startPreview(curCameraId, previewWidth, previewHeight);
				}
			} else {
				curCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				previewWidth = 640;
				previewHeight = 480;
				startPreview(curCameraId, previewWidth, previewHeight);
			}

		}
	}

	private void stopRecord() {
		try {
			// After stop, the recorder is reset and released, and lock() gives the camera back to
			// this app.
			if ((mMediaRec != null) && (mCamera != null)) {
				try {
					mMediaRec.stop();
				} catch (RuntimeException ex) {
					// stop throws when no valid data was recorded, so the file is not usable.
					Log.e(TAG, "stop failed", ex);
					videoPath = null;
				}
				mMediaRec.reset();
				mMediaRec.release();
				mCamera.lock();
			}
		} catch (Exception ex) {

		}
	}

	private void startRecord() {
		try {

			// The preview stops and unlock() lets MediaRecorder take the camera; this must happen
			// before the MediaRecImpl constructor calls setCamera.
			mCamera.stopPreview();

			mCamera.lock();
			mCamera.unlock();
			mMediaRec = new MediaRecImpl(mCamera);

			// This rotation is stored in the file for players to apply: 90 degrees for the back
			// camera and 270 for the front.
			if (curCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				mMediaRec.setOrientationHint(90);
			} else {
				mMediaRec.setOrientationHint(270);
			}

			if (mMediaRec == null) {
				Log.e(TAG, "Error, can't allocate memory");
			} else {
				// MediaRecorder needs sources before the output format, and the format before
				// encoders, size and file.
				mMediaRec.setAudioSource(MediaRecorder.AudioSource.CAMCORDER); // 设置音频源的类型

				mMediaRec
						.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 设置视频源的类型
				mMediaRec
						.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP); // 设置输出格式

				mMediaRec
						.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);// 设置音频编码
				mMediaRec
						.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 设置视频编码器
				mMediaRec.setVideoSize(previewWidth, previewHeight);
				mMediaRec.setBitRate(bitrate);
				// The path is kept only once recording has started, so it is what the result
				// and play button use.
				String path = MediaManager.getOutputMediaFile(2).toString();// 创建文件
				mMediaRec.setOutputFile(path);
				mMediaRec.prepare();
				mMediaRec.start();
				videoPath = path;
			}
		} catch (Exception ex) {
			// The failure path releases the recorder, locks the camera again, restores the button
			// and state, and reopens the preview so the user can retry.
			Log.e(TAG, "startRecord failed", ex);
			if (mMediaRec != null) {
				mMediaRec.reset();
				mMediaRec.release();
				mMediaRec = null;
			}
			if (mCamera != null) {
				mCamera.lock();
			}
			isRecording = false;
			mStartButton.setBackgroundResource(R.drawable.video_play);// 设置背景图片
			Toast.makeText(getApplicationContext(), "录制失败", Toast.LENGTH_LONG).show();
			startPreview(curCameraId, previewWidth, previewHeight);
		}
	}

	@SuppressLint("NewApi")
	private Camera getCameraInstance(int cameraId) {
		Camera c = null;
		try {
			c = Camera.open(cameraId);

		} catch (Exception e) {
			showPermissionSetDialog(this,"相机和视频");

		}

		return c;
	}
	public void showPermissionSetDialog(Context context,String permissionName) {

		// Any earlier dialog is dismissed so only one is kept in the field.
		dismissPermissionSetDialog();
		dialog = new PermissionSetDialog(context, permissionName);
		dialog.show(); // 显示
	}
	public void dismissPermissionSetDialog() {

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
	}


	
}
