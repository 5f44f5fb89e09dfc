package com.ixvivik.qihua.customview.hlistview.util.v14;

import android.annotation.TargetApi;
import android.view.View;

import com.ixvivik.qihua.customview.hlistview.util.ViewHelperFactory;

/**
 * Implementation of {@link com.ixvivik.qihua.customview.hlistview.util.ViewHelperFactory.ViewHelperDefault ViewHelperDefault} for SDK >= 14
 */
public class ViewHelper14 extends ViewHelperFactory.ViewHelperDefault {

    public ViewHelper14(View view) {
        super(view);
    }

    /**
     * Set scroll of the view, horizontal
     *
     * @param value Scroll value
     */
    @Override
    @TargetApi(14)
    public void setScrollX(int value) {
        // View.setScrollX exists only from API 14. This helper must not be used on older devices.
        view.setScrollX(value);
    }

    /**
     * Is this view hardware accelerated?
     *
     * @return {@code true} if the view is hardware accelerated
     */
    @Override
    @TargetApi(11)
    public boolean isHardwareAccelerated() {
        // View.isHardwareAccelerated exists from API 11, so calling it directly is valid here.
        return view.isHardwareAccelerated();
    }
}
