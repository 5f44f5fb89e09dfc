/*
 * Draws the rows around the selected index, shifted by the drag offset and shrinking and fading
 * away from the middle. Each move adds to offset. Whenever offset passes half a row, the selection
 * steps by one and offset wraps back, so offset stays within half a row. On release offset returns
 * to zero. The listener gets the text only if the index differs from the one at touch-down.
 * setData and setSelected change the state without telling the listener.
 */
package com.ixvivik.qihua.view.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of texts, five rows tall, with the selected text large in the middle. Dragging moves the
 * wheel a row per row height dragged; letting go settles on the middle row and, if it changed,
 * reports its text to the OnSelectListener.
 */
public class PickerView extends View {

    private static final int VISIBLE_ROWS = 5;

    private List<String> data = new ArrayList<String>();
    private int selected = 0;
    private int downSelected;
    /** Pixels the wheel is dragged off the selected row, within half a row. */
    private float offset = 0;
    private float lastY;
    private int width = 0;
    /**
     * 36 dp per row; the view asks for five rows, so 180 dp at density 1.
     */
    private final int itemHeight;
    private final float textSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        textSize = 20 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xff333333);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setData(List<String> data) {
        this.data = data;
        invalidate();
    }

    /**
     * The index is not checked against the data; onDraw skips any row outside the list.
     */
    public void setSelected(int index) {
        selected = index;
        offset = 0;
        invalidate();
    }

    public int getSelection() {
        return selected;
    }

    public void setWidth(int width) {
        this.width = width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width given through setWidth takes priority; otherwise the view asks for two rows'
        // height as its width.
        setMeasuredDimension(width > 0 ? width : resolveSize(itemHeight * 2, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        // i runs from -3 to 3, the five visible rows plus one beyond each edge, so a row sliding
        // in during a drag is already drawn.
        for (int i = -VISIBLE_ROWS / 2 - 1; i <= VISIBLE_ROWS / 2 + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = middle + offset + i * itemHeight;
            // Rows shrink and fade towards the edges of the wheel.
            float far = Math.min(1f, Math.abs(y - middle) / (itemHeight * VISIBLE_ROWS / 2f));
            // far is 0 at the middle and 1 at two and a half rows away. A row one row off (far
            // 0.4) is drawn at 80% size and 68% alpha.
            paint.setTextSize(textSize * (1 - far / 2));
            paint.setAlpha((int) (255 * (1 - far * 0.8f)));
            // Shifting by half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downSelected = selected;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                // Dragging down makes offset positive and moves to earlier rows. With 72 px rows,
                // an offset of 40 becomes selected minus one with an offset of -32.
                while (offset > itemHeight / 2f && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2f && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // At either end the wheel goes no further than half a row.
                offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                if (selected != downSelected && onSelectListener != null) {
                    onSelectListener.onSelect(data.get(selected));
                }
                break;
        }
        // lastY is stored after every event, so the first move is measured from the touch-down
        // point.
        lastY = event.getY();
        return true;
    }
}
