/*
 * Holds the drawn pattern as an ordered list of shared Cell instances. A touch-down clears the
 * list and starts drawing. Each down or move adds the dot under the finger if it is new, and
 * reports a copy of the list so far. Up or cancel hands a copy to onPatternDetected. onDraw paints
 * the nine dots, larger and coloured for those in the pattern. It then draws lines between
 * consecutive cells and, while drawing, from the last cell to the finger.
 */
package com.ixvivik.qihua.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 dot grid a gesture password is drawn on. The finger links dots; lifting it hands the
 * linked cells, in drawing order, to the listener. A pattern's text form is
 * Arrays.toString(cells), which is how gestures are stored and compared.
 */
public class LockPatternView extends View {

    /** One dot of the grid; there is a single instance per dot. */
    public static class Cell {
        /**
         * Filled once in the static block, so Cell.of returns the same instance for a position and
         * List.contains works by reference.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            // A row or column outside 0 to 2 throws; hit checks the range before calling this.
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            // With this form, Arrays.toString of a pattern reads like [(0,0), (1,1)].
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private final List<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean showPath = true;
    private boolean drawing;
    private float touchX, touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    /** With false the linked dots and lines are not drawn (nobody can read the gesture). */
    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        // Clearing also returns to Correct, so the next drawing is not shown red.
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: the height is set to the given width, whatever the height spec says.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    private float cellSize() {
        // A third of the shorter side, so the grid still fits if the view is laid out non-square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(Cell cell) {
        return cellSize() * (cell.column + 0.5f);
    }

    private float centerY(Cell cell) {
        return cellSize() * (cell.row + 0.5f);
    }

    /** The dot under the point (within 40% of a cell from its centre), or null. */
    private Cell hit(float x, float y) {
        float size = cellSize();
        // A 300 px view has 100 px cells. A touch at (150, 160) falls in cell (1,1), 10 px from
        // its centre and inside the 40 px limit, so it counts.
        int column = (int) (x / size), row = (int) (y / size);
        if (row < 0 || row > 2 || column < 0 || column > 2) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        return Math.hypot(x - centerX(cell), y - centerY(cell)) < size * 0.4f ? cell : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the gesture is not consumed here and the pattern stays
        // as it was.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                displayMode = DisplayMode.Correct;
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A touch that never reached a dot reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    // A copy, so the listener keeps it after the next touch clears the list.
                    listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hit(x, y);
        // Each dot joins only once, and a dot the finger skipped over between two linked ones is
        // not added.
        if (cell != null && !pattern.contains(cell)) {
            pattern.add(cell);
            if (listener != null) {
                listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.parseColor("#1E88E5");
        // Wrong mode shows the marked dots even when the path is hidden, though the lines below
        // still need showPath.
        boolean visible = showPath || displayMode == DisplayMode.Wrong;
        paint.setStyle(Paint.Style.FILL);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Cell cell = Cell.of(r, c);
                boolean selected = visible && pattern.contains(cell);
                paint.setColor(selected ? color : Color.LTGRAY);
                canvas.drawCircle(centerX(cell), centerY(cell), size * (selected ? 0.15f : 0.1f), paint);
            }
        }
        if (!showPath || pattern.isEmpty()) {
            return;
        }
        paint.setColor(color);
        // Lines are 5% of a cell wide and use the round cap set in the constructor.
        paint.setStrokeWidth(size * 0.05f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1), b = pattern.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (drawing) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
