// Stand-in for the WaterDrop library's WaterDrop (com.dk.view.drop): a red dot that, dragged far enough and let go, disappears and reports the drag complete.
package com.dk.view.drop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows a red oval child view; a press lifts it into a DropCover overlay that follows the finger's
 * raw offset, and a release at least 60 dp away hides this view and calls the listener.
 */
public class WaterDrop extends FrameLayout {

    /** A drop let go at least this far (in dp) from where it was taken is gone. */
    private static final int DROP_DISTANCE = 60;

    private View drop;
    private DropCover cover;
    private DropCover.OnDragCompeteListener onDragCompeteListener;
    private float downX, downY;

    public WaterDrop(Context context) {
        this(context, null);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        drop = LayoutInflater.from(context).inflate(R.layout.view_drop, this, false);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0xfff43530);
        drop.setBackground(circle);
        addView(drop);
    }

    public void setOnDragCompeteListener(DropCover.OnDragCompeteListener onDragCompeteListener) {
        this.onDragCompeteListener = onDragCompeteListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                cover = new DropCover(drop);
                break;
            case MotionEvent.ACTION_MOVE:
                cover.moveBy(event.getRawX() - downX, event.getRawY() - downY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cover.remove();
                double distance = Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                if (event.getAction() == MotionEvent.ACTION_UP
                        && distance >= DROP_DISTANCE * getResources().getDisplayMetrics().density) {
                    setVisibility(GONE);
                    if (onDragCompeteListener != null) {
                        onDragCompeteListener.onDrag();
                    }
                }
                break;
        }
        return true;
    }
}
