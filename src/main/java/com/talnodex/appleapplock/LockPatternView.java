/*
 * Turns touches on a 3x3 grid into an ordered list of distinct cells and draws that list.
 * onTouchEvent drives the state: ACTION_DOWN empties the list and starts a stroke, each move
 * appends any new cell whose hit circle the finger reaches (batched points included), and
 * ACTION_UP hands a copy of the list to the listener, while a cancel clears it. The pattern list,
 * the drawing flag and the last finger position are shared with onDraw, which repaints the joined
 * path and the dots after each handled event. Display mode and stealth mode change only how the
 * pattern is painted, not what is recorded.
 */
package com.talnodex.appleapplock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// 3x3 pattern lock: the user joins dots with one stroke and the listener gets the chosen cells
public class LockPatternView extends View {

    /**
     * Wrong paints the path and chosen dots red and Correct paints them white; resetPattern puts
     * it back to Correct at each new stroke and on clearPattern.
     */
    public enum DisplayMode { Correct, Wrong }

    /**
     * The lists passed to these callbacks are fresh copies of the pattern, so keeping one is not
     * affected by later strokes.
     */
    public interface OnPatternListener {
        void onPatternStart();
        void onPatternCleared();
        /**
         * Called once for each newly added cell, with the whole pattern so far and the event being
         * handled; for a batched point that is the batch's event.
         */
        void onPatternCellAdded(List<PatternCell> pattern, MotionEvent event);
        void onPatternDetected(List<PatternCell> pattern);
    }

    // one of the nine dots; instances are shared so equal cells are the same object
    public static class PatternCell {
        /**
         * Filled once in the static block so that of() returns the same object for a given row and
         * column, which lets pattern.contains work by identity, since PatternCell does not
         * override equals.
         */
        private static final PatternCell[][] CELLS = new PatternCell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new PatternCell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Row and column must each be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PatternCell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    private static final int COLOR_DOT = Color.rgb(200, 200, 200);
    private static final int COLOR_CORRECT = Color.WHITE;
    private static final int COLOR_WRONG = Color.RED;

    /**
     * Holds cells in the order they were joined, each at most once, and is emptied at every
     * ACTION_DOWN.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean tactileFeedbackEnabled = true;
    /**
     * When true, the pattern is still recorded and reported, but neither the path nor any
     * highlighted dot is drawn.
     */
    private boolean inStealthMode = false;
    /**
     * True from ACTION_DOWN until ACTION_UP or a cancel; moves and ups that arrive while it is
     * false are ignored, and onDraw stretches the path to the finger only while it is set.
     */
    private boolean drawing = false;
    /**
     * Last handled event position, used as the loose end of the path while a stroke is in
     * progress.
     */
    private float fingerX;
    private float fingerY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void clearPattern() {
        resetPattern();
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        drawing = false;
    }

    /**
     * Each cell is a third of the padded width; for example, width 300 with padding 15 on both
     * sides gives (300 - 30) / 3 = 90.
     */
    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * Center of a column is the left padding plus the given number of half-cells; with 90-wide
     * cells and left padding 15, column 2 is at 15 + 90 * 2.5 = 240.
     */
    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    // the cell whose hit circle contains (x, y), or null
    private PatternCell cellAt(float x, float y) {
        // The hit radius is a third of the smaller cell side, so circles never touch and the gaps
        // between dots hit nothing; 90x90 cells give radius 30, leaving 30 pixels between
        // neighbouring circles.
        float radius = Math.min(cellWidth(), cellHeight()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                // Comparing squared distances avoids a square root, and a point exactly on the rim
                // counts as a hit.
                if (dx * dx + dy * dy <= radius * radius) {
                    return PatternCell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y, MotionEvent event) {
        PatternCell cell = cellAt(x, y);
        // A point outside every circle, or over a cell already joined, adds nothing, so the stroke
        // can pass back over a dot without repeating it.
        if (cell == null || pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern), event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, so the touch is not consumed and no stroke starts.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every stroke starts from an empty pattern in Correct mode, even if the last one
                // was being shown as Wrong.
                resetPattern();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                addCellAt(event.getX(), event.getY(), event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                // Points the system batched since the previous move are checked in order before
                // the current one, so a fast swipe does not skip cells that lie between samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i), event);
                }
                addCellAt(event.getX(), event.getY(), event);
                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) {
                    return true;
                }
                drawing = false;
                // A stroke that touched no cell ends without onPatternDetected; otherwise the
                // finished pattern stays on screen until the next down or clearPattern.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // clearPattern also redraws and calls onPatternCleared; a cancel with no stroke in
                // progress changes nothing.
                if (drawing) {
                    clearPattern();
                }
                return true;
            default:
                return true;
        }
        // Only down, move and up reach this point; they store the finger position for the path's
        // loose end and request a redraw.
        fingerX = event.getX();
        fingerY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(cellWidth(), cellHeight());
        // Before layout, or when padding takes up the whole view, the size is zero or negative and
        // nothing is drawn.
        if (size <= 0) {
            return;
        }
        int color = displayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        boolean showPattern = !inStealthMode;

        if (showPattern && !pattern.isEmpty()) {
            // rewind empties the path but keeps its storage for reuse on each frame.
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                PatternCell cell = pattern.get(i);
                float x = centerX(cell.getColumn());
                float y = centerY(cell.getRow());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (drawing) {
                path.lineTo(fingerX, fingerY);
            }
            pathPaint.setColor(color);
            // Alpha is set after the color because setColor also replaces alpha; 160 of 255 makes
            // the line translucent over the dots.
            pathPaint.setAlpha(160);
            // Line width and dot radii scale with cell size: for 90-pixel cells the line is 7.5
            // wide, chosen dots have radius 90 / 7 ≈ 12.9 and plain dots radius 9.
            pathPaint.setStrokeWidth(size / 12f);
            canvas.drawPath(path, pathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean highlight = showPattern && pattern.contains(PatternCell.of(row, column));
                dotPaint.setColor(highlight ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), highlight ? size / 7f : size / 10f, dotPaint);
            }
        }
    }
}
