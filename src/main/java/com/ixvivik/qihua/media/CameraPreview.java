/*
 * Shows a camera's live preview on this surface view. A caller passes an open camera and a preview
 * size to setCamera, which registers this view for surface callbacks and tries to start the
 * preview at once. surfaceCreated and surfaceChanged start the preview again against the current
 * holder. startPreview applies 30 frames per second, the given size and a 90-degree display turn.
 * finalize stops and releases the camera and clears the field, so a second call does nothing.
 */
package com.ixvivik.qihua.media;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "CameraPreview";
	private Camera camera = null;
	private SurfaceHolder mHolder = null;
	private int previewWidth;
	private int previewHeight;

	public CameraPreview(Activity context) {
		super(context);
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCamera(Camera camera, int previewWidth, int previewHeight) {
		this.camera = camera;
		this.previewWidth = previewWidth;
		this.previewHeight = previewHeight;
		mHolder = this.getHolder();
		mHolder.addCallback(this);
		// This surface type is needed for camera preview on older Android versions; newer ones set
		// it on their own.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// The surface may not exist yet here; startPreview then catches and logs the failure, and
		// surfaceCreated starts the preview later.
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2,
			int arg3) {

		// There is nothing to restart until the surface exists.
		if (this.mHolder.getSurface() == null) {
			return;
		}
		mHolder = arg0;
		try {
			// The preview is stopped first so startPreview can apply the size and orientation
			// again; failures in either step are ignored.
			camera.stopPreview();
		} catch (Exception e) {
		}

		try {
			startPreview();
		} catch (Exception e) {
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		mHolder = arg0;
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
	}

	public void finalize() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {

		try {
			camera.setPreviewDisplay(this.mHolder);
			Camera.Parameters parame = camera.getParameters();
			parame.setPreviewFrameRate(30);// 每秒需要显示的帧数.
			parame.setPreviewSize(previewWidth,
					previewHeight);
			// This turns only the on-screen image; recorded frames keep the sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setParameters(parame);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
