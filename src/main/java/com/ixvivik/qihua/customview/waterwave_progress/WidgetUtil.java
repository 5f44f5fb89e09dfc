/*
 * Converts sp and dp to pixels using the display's scale, adding 0.5 so that the int cast rounds
 * to nearest. For example, 10 dp at density 1.5 gives 15.5, which becomes 15.
 */
package com.ixvivik.qihua.customview.waterwave_progress;

import android.content.Context;

/**
 * Unit conversions for custom views.
 */
public class WidgetUtil {

    public static int sp2px(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int Dp2Px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
