package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Screen root that tells when the soft keyboard comes up or goes: the window shrinks the root when
 * the keyboard shows (-3) and gives the height back when it hides (-2).
 */
public class KeyboardLayout extends RelativeLayout {

    private static final int KEYBOARD_STATE_SHOW = -3;
    private static final int KEYBOARD_STATE_HIDE = -2;

    private onKybdsChangeListener listener;

    public interface onKybdsChangeListener {
        void onKeyBoardStateChange(int state);
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnkbdStateListener(onKybdsChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and width changes from rotation are not keyboard changes.
        if (listener != null && oldh != 0 && w == oldw && h != oldh) {
            listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
        }
    }
}
