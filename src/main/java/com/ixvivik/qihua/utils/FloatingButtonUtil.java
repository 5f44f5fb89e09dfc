/*
 * Keeps a static table of eight anchor points for a floating button: four down the left edge and
 * four down the right, for the current screen orientation. getCurrentPosition rebuilds the table
 * when the orientation changes and returns the anchor at currentPosition. getShortPosition snaps a
 * dragged point to the nearest anchor and stores that index for later calls.
 */
package com.ixvivik.qihua.utils;

import android.graphics.PointF;

import java.util.ArrayList;

public class FloatingButtonUtil {

	public static ArrayList<PointF> positions = new ArrayList<PointF>();
	/**
	 * Index into positions, from 0 to 7; 7 is the lowest right-edge anchor.
	 */
	public static int currentPosition = 7;//默认数值
	public static int orientation = 0;

	/**
	 * 设置悬浮窗四周预设坐标
	 */
	public static void setPositionsData(int _orientation, int displayWidth, int displayHeight, int bottomWidth)
	{
		if (positions == null)
		{
			positions = new ArrayList<PointF>();
		}
		positions.clear();
		orientation = _orientation;
		// Sizes that fail these checks leave the table empty, which getCurrentPosition treats as a
		// reason to return (0,0).
		if (displayWidth > 0 && displayHeight > 0 && bottomWidth > 0
				&& displayWidth > bottomWidth &&
				displayHeight > bottomWidth)
		{
			// The free height is split into three gaps. Example: height 1000 and button 100 give
			// 300, so rows sit at 0, 300, 600 and 900, and right-edge anchors use x = width - 100.
			int leaveHeightHalf = (displayHeight - bottomWidth) / 3;
			for (int n = 0;n < 8; n ++)
			{
				if (n < 4)
				{
					PointF pf = new PointF(0,n * leaveHeightHalf);
					positions.add(pf);
				}
				else
				{
					PointF pf = new PointF(displayWidth - bottomWidth,(n - 4) * leaveHeightHalf);
					positions.add(pf);
				}
			}
		}
	}

	/**
	 *
	 * @param _orientation 屏幕方向
	 * @param displayWidth 手机屏幕宽度
	 * @param displayHeight 手机屏幕高度
	 * @param bottomWidth 子按钮的宽度
	 */
	public static PointF getCurrentPosition(int _orientation, int displayWidth, int displayHeight, int bottomWidth) {
		// The cached table is reused only when the orientation matches and all eight anchors
		// exist; otherwise it is rebuilt from the new sizes.
		if (orientation == _orientation && positions != null
				&& positions.size() == 8)
		{
			return positions.get(currentPosition);
		}
		else
		{
			setPositionsData(_orientation, displayWidth, displayHeight, bottomWidth);

			if (orientation == _orientation && positions != null
					&& positions.size() == 8)
			{
				return positions.get(currentPosition);
			}
			else
			{
				return new PointF(0, 0); 
			}
		}
	}

	/**
	 * 根据当前位置比较出最近的父节点
	 */
	public static PointF getShortPosition(PointF movePisition) {
		// Expects setPositionsData to have filled the table first. A -1 marks that no candidate
		// has been seen yet.
		float tempShort = -1;
		int position = 0;
		for (int i = 0; i < positions.size(); i++) {
			float xLength = movePisition.x - positions.get(i).x;
			float yLength = movePisition.y - positions.get(i).y;
			// Squared distance is enough for comparing; ties keep the earlier index because only a
			// strictly smaller value replaces the best.
			float temp = (float) Math.floor(xLength * xLength + yLength * yLength);
			if (tempShort == -1) {
				tempShort = temp;
				position = i;
			} else {
				if (temp < tempShort) {
					tempShort = temp;
					position = i;
				}
			}
		}
		currentPosition = position;
		return positions.get(currentPosition);
	}

}
