/*
 * Builds a dark, padded vertical layout with a label above a horizontal progress bar whose maximum
 * is 100, and wraps it in a centred short Toast. show fills the bar and the label and then shows
 * the toast.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short on-screen overlay showing the call volume as a bar and a percentage.
 */
public class VolumnController {

    private final Toast toast;
    private final ProgressBar bar;
    private final TextView text;

    public VolumnController(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xcc000000);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        text = new TextView(context);
        text.setTextColor(0xffffffff);
        layout.addView(text);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        // The bar is 128 dp wide, eight times the 16 dp padding.
        layout.addView(bar, new LinearLayout.LayoutParams(padding * 8, LinearLayout.LayoutParams.WRAP_CONTENT));
        toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    /** percent: 0 to 100. */
    public void show(int percent) {
        // ProgressBar clamps the bar to 0 to 100, but the label shows the value exactly as given.
        bar.setProgress(percent);
        text.setText("音量 " + percent + "%");
        toast.show();
    }
}
