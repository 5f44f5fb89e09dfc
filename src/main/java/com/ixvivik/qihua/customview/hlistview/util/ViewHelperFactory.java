package com.ixvivik.qihua.customview.hlistview.util;

import android.view.View;

/**
 * View helpers by SDK level; ViewHelperDefault uses only calls every level has, and the v14/v16
 * helpers override it with newer ones.
 */
public class ViewHelperFactory {

    public static class ViewHelperDefault {

        protected View view;

        public ViewHelperDefault(View view) {
            this.view = view;
        }

        public void setScrollX(int value) {
            view.scrollTo(value, view.getScrollY());
        }

        public boolean isHardwareAccelerated() {
            return false;
        }

        public void postOnAnimation(Runnable action) {
            view.post(action);
        }
    }
}
