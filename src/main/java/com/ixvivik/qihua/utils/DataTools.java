package com.ixvivik.qihua.utils;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DataTools {

    /**
     * Adds 0.5 before truncating to round: 3dp at density 1.5 is 4.5 + 0.5 = 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
