/*
 * Converts dp to pixels using display density, rounding to nearest: 10dp at density 1.5 gives 15.
 * A null context gives 0.
 */
package com.ixvivik.qihua.utils;

import android.content.Context;

/** 
* 单位换算工具类 
*/
public class UnitConversionUtils {
	
	
	/** 
	* dip转为px
	*  
	*/  
	public static int dip2px(Context context, float dpValue) {  
		int dimenNum = 0;
		if(context != null) {
			final float scale = context.getResources().getDisplayMetrics().density;  
			dimenNum = (int) (dpValue * scale + 0.5f);
		}
		return dimenNum;  
	}
}
