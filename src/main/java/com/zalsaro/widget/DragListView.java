/*
 * Reorders list rows by dragging. A long press copies the row into floatBitmap and tells the
 * DragListAdapter which position is moving; while floatBitmap is set, every touch is intercepted
 * and handled here. Moves shift the copy with the finger and report the row under it through
 * moveDragged, and up or cancel clears the bitmap and calls stopDrag. dispatchDraw paints the copy
 * above the rows.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalsaro.adapter.DragListAdapter;

/**
 * A ListView whose rows can be put in another order: a long press lifts a row (a copy of it
 * follows the finger), moving puts it at the row under the finger, lifting the finger drops it.
 * Its adapter is a DragListAdapter.
 */
public class DragListView extends ListView {
    private final Paint floatPaint = new Paint();
    private Bitmap floatBitmap;
    /**
     * Top of the floating copy in list coordinates: the finger's Y minus touchOffset, so the copy
     * keeps the point where it was grabbed.
     */
    private float floatTop;
    private float touchOffset;
    /**
     * The last finger Y. It is set on every down, so startDrag, which runs from the long press
     * before any move is handled here, can compute touchOffset from the down position.
     */
    private float lastY;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 200 out of 255 lets the rows beneath show through the floating copy.
        floatPaint.setAlpha(200);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
                return startDrag(row, position);
            }
        });
    }

    private DragListAdapter dragAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DragListAdapter ? (DragListAdapter) adapter : null;
    }

    private boolean startDrag(View row, int position) {
        DragListAdapter adapter = dragAdapter();
        // No drag starts without a DragListAdapter, and a row that is not laid out yet cannot be
        // drawn, because createBitmap rejects zero sizes.
        if (adapter == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        floatTop = row.getTop();
        touchOffset = lastY - row.getTop();
        // Stops parents such as scroll views from taking over the gesture while a row is being
        // dragged.
        getParent().requestDisallowInterceptTouchEvent(true);
        adapter.startDrag(position, row.getHeight());
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        // While a drag is active, every event goes to onTouchEvent instead of to the children.
        return floatBitmap != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        DragListAdapter adapter = dragAdapter();
        if (floatBitmap == null || adapter == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                floatTop = lastY - touchOffset;
                // INVALID_POSITION means the finger is off every row, for example below the last
                // one; the dragged row then stays where it is.
                int position = pointToPosition((int) ev.getX(), (int) lastY);
                if (position != INVALID_POSITION) {
                    adapter.moveDragged(position);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the bitmap ends the drag, because both interception and the floating
                // copy depend on it.
                floatBitmap = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                adapter.stopDrag();
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}
