/*
 * Wraps a MediaRecorder that records from a given camera, and passes each setting and lifecycle
 * call through unchanged. The constructor creates the recorder and attaches the camera, so the
 * caller must already have unlocked that camera. Callers must keep MediaRecorder's order: sources,
 * then output format, then encoders, size, bitrate and file, then prepare, start, stop, reset and
 * release. prepare prints and swallows its own failures, so a failed prepare shows up only when
 * start throws.
 */
package com.ixvivik.qihua.media;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class MediaRecImpl {
	private MediaRecorder mMediaRec = null;
	private Camera mCamera = null;
	private static final String TAG = "MediaRecImpl";

	public MediaRecImpl(Camera camera) {
		mCamera = camera;
		mMediaRec = new MediaRecorder();
		if (mMediaRec == null) {
			Log.e(TAG, "Error, can't create mMediaRec");
		}

		// 设置从camera采集数据
		mMediaRec.setCamera(mCamera);
	}

	public void setOrientationHint(int degrees) {
		mMediaRec.setOrientationHint(degrees);
	}

	public void setAudioSource(int audio_source) {
		mMediaRec.setAudioSource(audio_source);
	}

	public void setVideoSource(int video_source) {
		mMediaRec.setVideoSource(video_source);
	}

	public void setOutputFormat(int output_format) {
		mMediaRec.setOutputFormat(output_format);
	}

	public void setAudioEncoder(int audio_encoder) {
		mMediaRec.setAudioEncoder(audio_encoder);
	}

	public void setVideoEncoder(int video_encoder) {
		mMediaRec.setVideoEncoder(video_encoder);
	}

	public void setOutputFile(String path) {
		mMediaRec.setOutputFile(path);
	}

	public void setVideoSize(int width, int heihgt) {
		mMediaRec.setVideoSize(width, heihgt);
	}

	public void setBitRate(int bitrate) {
		// Sets only the video bitrate; audio keeps its encoder's default.
		mMediaRec.setVideoEncodingBitRate(bitrate);
	}

	public void prepare() {
		try {
			mMediaRec.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void start() {
		mMediaRec.start();
	}

	public void stop() {
		mMediaRec.stop();
	}

	public void reset() {
		mMediaRec.reset();
	}

	public void release() {
		mMediaRec.release();
	}
}
