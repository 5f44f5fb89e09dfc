/*
 * Caps a ListView's height so it wraps its rows up to 160 dp and scrolls beyond that.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ixvivik.qihua.utils.UnitConversionUtils;

public class MyHeightListView extends ListView {

	/**
	 * Converted from dp to pixels once per instance using the view's context.
	 */
	private int listViewHeight = UnitConversionUtils.dip2px(getContext(),160);
	
	public MyHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHeightListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST replaces the parent's spec yet lets a short list stay below the cap.
		heightMeasureSpec = listViewHeight > -1 ? MeasureSpec.makeMeasureSpec(
				listViewHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
