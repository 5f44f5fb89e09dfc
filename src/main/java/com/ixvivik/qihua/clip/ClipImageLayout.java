/*
 * Lets the user place an image under a fixed square frame and cut out what lies inside it. A
 * single Matrix holds all panning and zooming: the scale detector multiplies in pinch zoom around
 * the fingers' focus, one-finger drags add translation, and each change is pushed to the
 * ImageView. dispatchDraw paints the frame over the children. clip renders the ImageView to a
 * bitmap the size of the layout and crops the same square the frame shows.
 */
package com.ixvivik.qihua.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

/**
 * 裁剪头像：图片可拖动、双指缩放，中间正方形框内的部分由 clip() 取出。
 * 图片取自所在界面 Intent 的 "uri"。
 */
public class ClipImageLayout extends RelativeLayout {
    private ImageView mImageView;
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;
    private float mLastX, mLastY;
    private Paint mBorderPaint = new Paint();

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mImageView = new ImageView(context);
        // The MATRIX scale type makes the ImageView draw through mMatrix. That matrix starts as
        // the identity, so the image begins at its natural size in the top-left corner.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the change since the last event, so post-multiplying accumulates
                // the zoom while the point under the fingers stays fixed on screen.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                mImageView.setImageMatrix(mMatrix);
                return true;
            }
        });
        // Only an Activity context carries an intent to read the image from; any other context
        // leaves the view empty.
        if (context instanceof Activity) {
            Bundle extras = ((Activity) context).getIntent().getExtras();
            // The uri extra is optional; without it no image is set.
            Uri uri = extras == null ? null : (Uri) extras.getParcelable("uri");
            if (uri != null) {
                try {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    mImageView.setImageBitmap(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 正方形框：宽度的 80%，居中
     */
    private int[] clipRect() {
        // The frame is based on the shorter side. For example, a 1080×1920 view gives side 864,
        // left 108 and top 528.
        int side = Math.min(getWidth(), getHeight()) * 4 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new int[]{left, top, side};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so it can follow pinches. Returning true
        // below keeps this view receiving the rest of the gesture.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The image is dragged only with one finger and no pinch in progress, so zooming
                // does not also shift it.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                // The last position is updated even when no drag was applied, so the first move
                // after a pinch does not jump.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from a finger that stays: if pointer 0
                // lifts, pointer 1 is used, otherwise pointer 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the frame lies on top of the image.
        super.dispatchDraw(canvas);
        int[] r = clipRect();
        canvas.drawRect(r[0], r[1], r[0] + r[2], r[1] + r[2], mBorderPaint);
    }

    /**
     * 取出框内的图像
     */
    public Bitmap clip() {
        // Only the ImageView is rendered, at the layout's size, so the frame from dispatchDraw is
        // left out. The crop uses the same rectangle as the frame.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mImageView.draw(new Canvas(bitmap));
        int[] r = clipRect();
        return Bitmap.createBitmap(bitmap, r[0], r[1], r[2], r[2]);
    }
}
