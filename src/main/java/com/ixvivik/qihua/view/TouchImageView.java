/*
 * The first touch copies the matrix that the layout's scale type produced and switches to MATRIX.
 * From then on, a ScaleGestureDetector scales that matrix around the fingers' focus, and
 * one-finger moves translate it. scale holds the zoom relative to that first fit so that each step
 * can be clamped.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 4x of its first fit) and pans with one.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps each step so scale stays between 1 and 4; at scale 3 a factor of 2 is cut
                // to 4/3, which ends at 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 4f / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            // Starts from the fit the layout's scale type gave.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Panning waits while a pinch is in progress, so the two gestures don't both move
                // the image.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                break;
        }
        // When the first finger lifts, the finger that stays becomes index 0 after this event, so
        // its position is read from index 1 now. Without this the next move would jump.
        int index = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        return true;
    }
}
