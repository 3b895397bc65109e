/*
 * Draws a one-pixel separator after each child row or column of a RecyclerView. The orientation
 * chosen at construction picks between a horizontal line at each child's bottom edge and a
 * vertical line at its right edge.
 */
package com.aldelia.jukebox.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel line after each row (vertical lists) or column (horizontal lists). */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Compared with LinearLayoutManager.VERTICAL in onDraw; any other value draws vertical lines,
     * as for a horizontal list.
     */
    private final int mOrientation;
    private final Paint mPaint = new Paint();

    public DividerItemDecoration(Context context, int orientation) {
        this(context, orientation, android.R.color.darker_gray);
    }

    public DividerItemDecoration(Context context, int orientation, int colorRes) {
        mOrientation = orientation;
        // The colour resource is resolved once here, so later theme changes do not reach an
        // existing decoration.
        mPaint.setColor(ContextCompat.getColor(context, colorRes));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are visited, so separators appear just for rows currently laid
        // out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Spans the list's width inside its left and right padding, from the child's
                // bottom to one pixel below it.
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1, mPaint);
            } else {
                // Spans the list's height inside its top and bottom padding, one pixel wide at the
                // child's right edge.
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + 1, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
