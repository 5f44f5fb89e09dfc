/*
 * Hosts a video render surface inside a TongHuaActivity. onAttach keeps the host activity, and
 * onActivityCreated creates a SurfaceView through ViERenderer.CreateRenderer, puts it on top of
 * other window surfaces and adds it to the fragment's container layout.
 */
package com.ixvivik.qihua.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.ui.TongHuaActivity;

import org.webrtc.videoengine.ViERenderer;

public class FrontCameraPreviewFragment extends Fragment {

	SurfaceView surfaceView;
	TongHuaActivity activity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a TongHuaActivity and throws ClassCastException
		// otherwise.
		this.activity = (TongHuaActivity) activity;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_frontcamerapreview, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LinearLayout view = (LinearLayout) getView().findViewById(R.id.container_frontcarmer_fragment);
		
		surfaceView = ViERenderer.CreateRenderer(activity);
		// Without top Z order this surface could be hidden beneath another SurfaceView in the same
		// window.
		surfaceView.setZOrderOnTop(true);
		view.addView(surfaceView);
		
		
	}
	

}
