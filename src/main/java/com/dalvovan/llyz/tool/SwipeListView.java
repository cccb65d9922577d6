/*
 * Lets each list row slide left by a fixed 90dp to reveal its right-hand part.
 * onInterceptTouchEvent records where a touch starts, finds the touched row and closes any other
 * open row. Once a move is mostly sideways it takes over the gesture, and onTouchEvent then
 * scrolls the row with the finger and, on release, snaps it fully open or shut. openRow keeps the
 * single open row between gestures.
 */
package com.dalvovan.llyz.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows slide left by getRightViewWidth() to show their right part (the row's
 * left part matches the list's width); a row dragged back, or another row touched, closes.
 */
public class SwipeListView extends ListView {

    /**
     * 90dp converted to pixels, for example 270 on a screen of density 3.
     */
    private final int rightViewWidth;
    /**
     * Start point of the current gesture; swiping turns true once the finger has moved sideways
     * enough.
     */
    private float downX, downY;
    private boolean swiping = false;
    private View touchedRow;
    private View openRow;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rightViewWidth = (int) (90 * context.getResources().getDisplayMetrics().density);
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // pointToPosition gives an adapter position, and subtracting the first visible
            // position turns it into a child index among the rows on screen.
            touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // A touch on another row, or on no row at all, closes the open row, so at most one row
            // stays open.
            if (openRow != null && openRow != touchedRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontal(ev)) {
            swiping = true;
            // Returning true takes the rest of the gesture away from the row's children and sends
            // it to onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A move counts as sideways only on a row, more than 10 pixels across and farther across
        // than down.
        return touchedRow != null && dx > 10 && dx > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchedRow != null) {
            // Dragging an open row starts from its open offset. With a width of 270, moving the
            // finger 100 pixels right on an open row gives 270 - 100 = 170; the result is clamped
            // to 0..270.
            int start = touchedRow == openRow ? rightViewWidth : 0;
            int x = Math.max(0, Math.min(rightViewWidth, start + (int) (downX - ev.getX())));
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (swiping || isHorizontal(ev)) {
                        swiping = true;
                        touchedRow.scrollTo(x, 0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (swiping) {
                        // The row snaps open past half the width, so x = 170 stays open (170 >
                        // 135) and x = 100 closes.
                        boolean open = x > rightViewWidth / 2;
                        touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
                        openRow = open ? touchedRow : null;
                        swiping = false;
                        return true;
                    }
                    break;
            }
        }
        // Taps and vertical moves fall through to ListView, so clicks and scrolling keep working.
        return super.onTouchEvent(ev);
    }
}
