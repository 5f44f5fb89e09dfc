/*
 * Debounces clicks with one shared timestamp. A call inside the interval returns true without
 * updating it; otherwise it records now and returns false. Both overloads share lastClickTime.
 */
package com.ixvivik.qihua.utils;

public class FastClickUtil {
	private static long lastClickTime;
	private static final int duration = 1000;//两次点击间隔

	/**
	 * 判断是否为快速点击
	 * @return boolean
	 */
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < duration) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	/**
	 * 按指定点击间隔判断是否为快速点击
	 * @param _duration 点击间隔
	 */
	public synchronized static boolean isFastClick(int _duration) {
		long time = System.currentTimeMillis();
		if ( time - lastClickTime < _duration) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
