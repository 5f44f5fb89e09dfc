/*
 * Callback for single-tap, double-tap and long-press gestures.
 */
package com.ixvivik.qihua.view;

public interface OnGestureTapListener {

	public void onSingleTap();
	
	public void onDoubleTap();
	
	public void onLongPress();
}
