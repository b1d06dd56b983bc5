/*
 * Stand-in for the outside MaterialLockView pattern widget, which no package registry serves: a
 * small working 3x3 pattern view written from this app's callers (PatternLockActivity and its
 * layout), with only the members they use.
 */
package com.dradelix.lock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialLockView extends View {

    public enum DisplayMode { Correct, Wrong }

    public static class Cell {
        public final int row;
        public final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public static abstract class OnPatternListener {
        /**
         * Called when the finger lifts with at least one cell; simplePattern is the cells' numbers
         * (row * 3 + column + 1) in order, such as "1235".
         */
        public void onPatternDetected(List<Cell> pattern, String simplePattern) {
        }
    }

    private final List<Cell> mPattern = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mDrawing;
    private float mFingerX;
    private float mFingerY;

    public MaterialLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void clearPattern() {
        mPattern.clear();
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    private float centerX(int column) {
        return (column + 0.5f) * getWidth() / 3;
    }

    private float centerY(int row) {
        return (row + 0.5f) * getHeight() / 3;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mFingerX = event.getX();
        mFingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                mDrawing = true;
                addCellAtFinger();
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAtFinger();
                return true;
            case MotionEvent.ACTION_UP:
                mDrawing = false;
                invalidate();
                if (!mPattern.isEmpty() && mListener != null) {
                    StringBuilder simplePattern = new StringBuilder();
                    for (Cell cell : mPattern) {
                        simplePattern.append(cell.row * 3 + cell.column + 1);
                    }
                    mListener.onPatternDetected(new ArrayList<>(mPattern), simplePattern.toString());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Adds the cell under the finger once, when the finger is near its dot.
     */
    private void addCellAtFinger() {
        int column = (int) (mFingerX * 3 / getWidth());
        int row = (int) (mFingerY * 3 / getHeight());
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.hypot(mFingerX - centerX(column), mFingerY - centerY(row)) > radius) {
            return;
        }
        for (Cell cell : mPattern) {
            if (cell.row == row && cell.column == column) {
                return;
            }
        }
        mPattern.add(new Cell(row, column));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = Math.min(getWidth(), getHeight()) / 18f;
        mPaint.setColor(Color.GRAY);
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i % 3), centerY(i / 3), dot, mPaint);
        }

        mPaint.setColor(mDisplayMode == DisplayMode.Wrong ? Color.RED : Color.WHITE);
        for (int i = 0; i < mPattern.size(); i++) {
            Cell cell = mPattern.get(i);
            canvas.drawCircle(centerX(cell.column), centerY(cell.row), dot * 1.5f, mPaint);
            if (i > 0) {
                Cell last = mPattern.get(i - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), centerX(cell.column), centerY(cell.row), mPaint);
            }
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), mFingerX, mFingerY, mPaint);
        }
    }
}
