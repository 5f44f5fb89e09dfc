// Stand-in for the WaterDrop library's DropCover (com.dk.view.drop): draws a dragged drop over the whole window; holds the drag-complete callback.
package com.dk.view.drop;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

public class DropCover {

    public interface OnDragCompeteListener {
        void onDrag();
    }

    private final View drop;
    private final ViewOverlay overlay;
    private final Drawable circle;
    private final int[] origin = new int[2];

    /** Lifts the drop off its place: it is hidden there and drawn over the window instead. */
    DropCover(View drop) {
        this.drop = drop;
        overlay = drop.getRootView().getOverlay();
        circle = drop.getBackground().getConstantState().newDrawable();
        drop.getLocationInWindow(origin);
        moveBy(0, 0);
        overlay.add(circle);
        drop.setVisibility(View.INVISIBLE);
    }

    void moveBy(float dx, float dy) {
        int x = origin[0] + (int) dx;
        int y = origin[1] + (int) dy;
        circle.setBounds(x, y, x + drop.getWidth(), y + drop.getHeight());
        drop.getRootView().invalidate();
    }

    /** Puts the drop back in its place. */
    void remove() {
        overlay.remove(circle);
        drop.setVisibility(View.VISIBLE);
    }
}
