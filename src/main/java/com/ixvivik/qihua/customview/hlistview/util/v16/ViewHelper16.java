package com.ixvivik.qihua.customview.hlistview.util.v16;

import android.annotation.TargetApi;
import android.view.View;

import com.ixvivik.qihua.customview.hlistview.util.v14.ViewHelper14;

/**
 * Adds support for SDK 16 functions
 */
public class ViewHelper16 extends ViewHelper14 {

    public ViewHelper16(View view) {
        super(view);
    }

    /**
     * Post a runnable on animation
     *
     * @param action Runnable to run
     */
    @Override
    @TargetApi(16)
    public void postOnAnimation(Runnable action) {
        // View.postOnAnimation exists only from API 16, so this helper requires at least that
        // level.
        view.postOnAnimation(action);
    }
}
