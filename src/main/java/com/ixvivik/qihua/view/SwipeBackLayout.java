/*
 * attachToActivity moves the decor view's first child into this FrameLayout and puts this layout
 * into the decor view. The whole content thereby becomes the one child a ViewDragHelper can drag.
 * A drag starts only at the left edge and moves the content sideways between 0 and the width. On
 * release the helper settles the content open or closed. computeScroll drives that settling and
 * finishes the activity once the content lies fully past the right edge.
 */
package com.ixvivik.qihua.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the left edge to the right closes the
 * activity (swipe back). attachToActivity puts this layout between the window's decor view and the
 * content.
 */
public class SwipeBackLayout extends FrameLayout {

    /** Share of the width the content must be dragged past for the activity to close. */
    private static final float CLOSE_FRACTION = 0.3f;

    private Activity mActivity;
    private View mContent;
    /**
     * When false, both touch methods return false, so no drag can start.
     */
    private boolean mEnable = true;
    private final ViewDragHelper mDragHelper;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // The child has to leave the decor view before it can be added here, because a view has a
        // single parent.
        decor.removeView(decorChild);
        addView(decorChild);
        mContent = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        try {
            // If the helper throws here, the layout does not intercept and the touch goes on to
            // the content.
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // While the helper is still settling, the layout keeps asking for frames. Once it stops,
        // content at or beyond the width means the swipe closed the screen.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (mContent != null && mContent.getLeft() >= getWidth() && getWidth() > 0 && !mActivity.isFinishing()) {
            mActivity.finish();
            // No exit animation is played, because the content has already slid away.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mContent && mDragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The screen closes past 30% of the width or on any rightward fling. On a 1080 px
            // view, letting go at 400 px (past 324) settles at 1080; letting go at 200 px with no
            // rightward speed returns to 0.
            int left = releasedChild.getLeft() > getWidth() * CLOSE_FRACTION || xvel > 0 ? getWidth() : 0;
            mDragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
