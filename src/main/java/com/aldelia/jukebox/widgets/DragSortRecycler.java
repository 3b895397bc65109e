/*
 * Lets the user reorder RecyclerView rows by dragging a handle view inside a row. The touch
 * listener claims a gesture only when ACTION_DOWN lands within the handle's bounds, then moves
 * that row by translation while the finger moves. On release it finds the row under the dragged
 * row's centre and reports both positions to the listener. Because it is also an item decoration,
 * it draws a highlight over the dragged row. The scroll listener from getScrollListener must be
 * added to the same list so the drag offset follows scrolling.
 */
package com.aldelia.jukebox.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag a row of a RecyclerView by its handle view and drop it at another place: the row follows
 * the finger, and on release the listener is told from which position to which it moved.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    /**
     * The id searched for inside the touched row; with no call to setViewHandleId, the -1 default
     * is what the lookup uses.
     */
    private int viewHandleId = -1;
    private OnItemMovedListener moveInterface;
    /**
     * The row being dragged, or null between drags; every touch and draw method checks it to know
     * whether a drag is under way.
     */
    private View dragged;
    /**
     * Adapter position of the dragged row when the drag began; the source position reported in
     * onItemMoved.
     */
    private int from = RecyclerView.NO_POSITION;
    /**
     * Finger y at the down event, shifted by each scroll, so the row's translation is always
     * current y minus this value.
     */
    private float startY;
    private final Paint highlight = new Paint();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // the list moved under the finger: keep the dragged row where the finger is
            startY -= dy;
        }
    };

    public DragSortRecycler() {
        highlight.setColor(0x33FFFFFF);
    }

    public void setViewHandleId(int id) {
        viewHandleId = id;
    }

    public void setOnItemMovedListener(OnItemMovedListener listener) {
        moveInterface = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The highlight rectangle uses the same translation as the row, so it stays over the row
        // while it moves.
        if (dragged != null) {
            float dy = dragged.getTranslationY();
            c.drawRect(dragged.getLeft(), dragged.getTop() + dy, dragged.getRight(), dragged.getBottom() + dy, highlight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // After the down event, later events are claimed only while a drag is active, which routes
        // the moves and the release to onTouchEvent.
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) return dragged != null;
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = child == null ? null : child.findViewById(viewHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) return false;
        // Adds the offsets of the handle and each parent up to the row, plus the row's own offset,
        // to get the handle's top-left corner in list coordinates.
        int left = child.getLeft(), top = child.getTop();
        for (View v = handle; v != child; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
        }
        // A down event anywhere else in the row, even inside the row's bounds, does not start a
        // drag.
        if (e.getX() < left || e.getX() > left + handle.getWidth() || e.getY() < top || e.getY() > top + handle.getHeight()) return false;
        dragged = child;
        from = rv.getChildAdapterPosition(child);
        startY = e.getY();
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragged == null) return;
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Example: down at y=50 and move to y=170 with no scrolling gives a translation of
            // 120, so the row is drawn 120 px lower.
            dragged.setTranslationY(e.getY() - startY);
            rv.invalidate();
            return;
        }
        if (e.getActionMasked() != MotionEvent.ACTION_UP && e.getActionMasked() != MotionEvent.ACTION_CANCEL) return;
        // Read before the translation is cleared. Example: top 0, translation 120, height 50 gives
        // a middle of 145.
        float middle = dragged.getTop() + dragged.getTranslationY() + dragged.getHeight() / 2f;
        dragged.setTranslationY(0);
        dragged = null;
        // Looks at the list's horizontal centre, so the drop row is found by vertical position
        // alone.
        View target = rv.findChildViewUnder(rv.getWidth() / 2f, middle);
        // With no row under the middle, a point above the list drops at 0; any other point drops
        // at the last adapter item.
        int to = target != null ? rv.getChildAdapterPosition(target) : middle < 0 ? 0 : rv.getAdapter().getItemCount() - 1;
        rv.invalidate();
        // A cancel or a drop back onto the start row resets the row without reporting, as does a
        // target row with no adapter position.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && to != from && to != RecyclerView.NO_POSITION && moveInterface != null) {
            moveInterface.onItemMoved(from, to);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
