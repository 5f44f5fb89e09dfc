/*
 * Draws a vertical index of strings and turns touches on it into selections. onDraw splits the
 * height into equal rows capped at maxH pixels, centres the rows vertically and paints a circle
 * behind the chosen entry. dispatchTouchEvent maps the touch y back to a row using startY and
 * singleHeight from the last draw. It then updates choose, notifies the listener and shows the
 * entry in an optional TextView, which is hidden again on release.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvivik.qihua.customview.waterwave_progress.WidgetUtil;

import java.util.ArrayList;

public class SideBar extends View {
    /**
     * Entries are drawn top to bottom in list order; setB replaces the whole list.
     */
    public ArrayList<String> characters = new ArrayList<>();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted entry; starting at 0 means the first entry is highlighted before
     * any touch.
     */
    private int choose = 0;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private float circleR = 0;
    /**
     * Upper bound on row height in pixels, so short lists do not stretch across the whole view.
     */
    private int maxH = 56;
    /**
     * startY and singleHeight are written by onDraw and read by dispatchTouchEvent, so touches
     * before the first draw use these initial values.
     */
    private int startY = 0;
    private int singleHeight = 56;
    private int textSize = 30;
    private float top = 0;
    private float bottom = 0;
    private float fontHeight = 0;

    public SideBar(Context context) {
        super(context);
        init();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideBar(Context context, AttributeSet attrs, int p_defStyleAttr) {
        super(context, attrs, p_defStyleAttr);
        init();
    }

    /**
     * postInvalidate allows the list to be swapped from any thread.
     */
    public void setB(ArrayList<String> p_b) {
        this.characters = p_b;
        postInvalidate();
    }

    public void setTextView(TextView textView) {
        mTextDialog = textView;
    }

    /**
     * Text size is 10sp. Font metric top is negative and bottom is positive, so fontHeight spans
     * the whole line, and the highlight radius is half of it plus 2 px.
     */
    private void init() {
        textSize = WidgetUtil.sp2px(getContext(), 10);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        top = fontMetrics.top;
        bottom = fontMetrics.bottom;
        fontHeight = Math.abs(bottom - top);
        circleR = fontHeight / 2 + 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight()-6;                                                                        // 获取对应高度
        int width = getWidth();                                                                            // 获取对应宽度
        int len = characters.size();
        if (len > 0) {
            // Example: height 600 after the 6 px reduction. With 27 entries, rows are 600/27 = 22
            // px and startY = (600 - 594) / 2 = 3. With 5 entries, 120 is capped to 56 and startY
            // = (600 - 280) / 2 = 160.
            singleHeight = height / len;
            singleHeight = singleHeight > maxH ? maxH : singleHeight;
            startY = (height - singleHeight * len) / 2;
            for (int i = 0; i < len; i++) {
                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);
                paint.setTextSize(textSize);
                float xPos = width / 2 - paint.measureText(characters.get(i)) / 2;
                // yPos is the text baseline at the bottom of row i, and xPos centres the text
                // horizontally.
                float yPos = singleHeight * i + singleHeight+startY;
                if (i == choose) {
                    paint.setColor(Color.parseColor("#37c2f5"));
                    // Baseline plus bottom is the lower edge of the text box, and subtracting half
                    // its height gives its vertical centre.
                    canvas.drawCircle(width / 2, yPos + bottom - fontHeight / 2, circleR, paint);
                    paint.setColor(Color.WHITE);
                } else {
                    paint.setColor(Color.parseColor("#797979"));
                }
                canvas.drawText(characters.get(i), xPos, yPos, paint);
                paint.measureText(characters.get(i));
                // reset clears colour, typeface and size, which is why they are set again at the
                // start of each pass.
                paint.reset();                                                                // 重置画笔
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();                                                                                // 点击y坐标
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        if(characters.size()>0) {
            int c = choose;
            // Example: startY 160 and rows 56 px. A touch at y 230 gives yy 70 and row 1. Touches
            // outside the rows keep c equal to choose, so no change is reported.
            float yy = y - startY;
            if (yy > 0 && y <= startY + singleHeight * characters.size()) {
                c = (int) (yy / singleHeight);
            }
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Release clears the background and hides the dialog text, but keeps choose,
                    // so the highlight stays.
                    setBackgroundDrawable(new ColorDrawable(0x00000000));
                    invalidate();
                    if (mTextDialog != null) {
                        mTextDialog.setVisibility(INVISIBLE);
                    }
                    break;
                default:
                    // Fires only when the row changes, so dragging inside one row does not notify
                    // again.
                    if (oldChoose != c) {
                        if (c >= 0 && c < characters.size()) {
                            if (listener != null) {
                                listener.onTouchingLetterChanged(characters.get(c));
                            }
                            if (mTextDialog != null) {
                                mTextDialog.setText(characters.get(c));
                                mTextDialog.setVisibility(VISIBLE);
                            }
                            choose = c;
                            invalidate();
                        }
                    }
                    break;
            }
        }
        // Always consumes the event, even with an empty list.
        return true;
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    /**
     * Selects the first equal entry without notifying the listener; with no match, choose is left
     * unchanged.
     */
    public void chooseCharacter(String p_character) {
        if (characters != null && characters.size() > 0) {
            int i = 0;
            for (int len = characters.size(); i < len; i++) {
                if (characters.get(i).equals(p_character)) {
                    if (choose != i) {
                        choose = i;
                        invalidate();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns null when choose lies beyond the list, for example after setB supplies a shorter
     * list.
     */
    public String getSelectedLetter() {
        if (characters == null || characters.size() <= choose) {
            return null;
        } else {
            return characters.get(choose);
        }
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String character);
    }
}
