/*
 * Draws a sticky header over a RecyclerView, but only when its adapter is a BaseRvNoTypeAdapter.
 * On every draw pass it finds the nearest pinned item at or above the first visible child, then
 * creates and binds a fresh view holder for that item. It lays the holder out and paints it at the
 * top, over the list. When the next pinned child scrolls into the header's area, the header is
 * shifted up by the overlap so it looks pushed away. The position and the area drawn are stored in
 * fields.
 */
package com.zalsaro.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.common.BaseRvNoTypeAdapter;

public class PinedItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Adapter position of the header drawn last, or -1 when there is none.
     */
    private int pinnedPosition = -1;
    /**
     * Area the drawn header covers in parent coordinates; null when no header is drawn.
     */
    private Rect headerRect = null;
    private BaseViewHolder headerHolder;

    /**
     * Walks back from pos toward 0 and returns the first pinned position. It returns -1 if none is
     * found or if pos starts negative, as with NO_POSITION.
     */
    private int findPinnedPosition(int pos, BaseRvNoTypeAdapter adapter) {
        int pinPos = -1;
        while (pos >= 0) {
            if (adapter.isPinned(pos)) {
                pinPos = pos;
                break;
            }
            --pos;
        }
        return pinPos;
    }

    private void layoutHeader(View headerV, RecyclerView parent) {
        // Measures only when the view has a layout request pending; otherwise it keeps its earlier
        // size.
        if (headerV.isLayoutRequested()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) headerV.getLayoutParams();
            if (layoutParams == null) {
                throw new NullPointerException("PinnedHeaderItemDecoration");
            }
            // Width is fixed to the parent's measured width minus the horizontal margins. Height
            // is exact only for a positive pixel value; MATCH_PARENT and WRAP_CONTENT are
            // negative, so both fall to UNSPECIFIED and the header takes its content height.
            int widthSpec = View.MeasureSpec
                    .makeMeasureSpec(parent.getMeasuredWidth() - layoutParams.leftMargin - layoutParams.rightMargin, View.MeasureSpec.EXACTLY);
            int heightSpec;
            if (layoutParams.height > 0) {
                heightSpec = View.MeasureSpec.makeMeasureSpec(layoutParams.height, View.MeasureSpec.EXACTLY);
            } else {
                heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            }
            headerV.measure(widthSpec, heightSpec);
            // Laid out at the origin; the canvas translation in onDrawOver does the positioning.
            headerV.layout(0, 0, headerV.getMeasuredWidth(), headerV.getMeasuredHeight());
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (!(parent.getAdapter() instanceof BaseRvNoTypeAdapter)) {
            return;
        }

        if (parent.getChildCount() <= 0) {
            return;
        }
        BaseRvNoTypeAdapter adapter = (BaseRvNoTypeAdapter) parent.getAdapter();
        // Only the first child's position is used. If it is NO_POSITION, the search returns -1 and
        // no header is drawn.
        int firstVisiblePos = parent.getChildAdapterPosition(parent.getChildAt(0));
        int realPos = findPinnedPosition(firstVisiblePos, adapter);
        pinnedPosition = realPos;
        if (realPos != -1) {
            // A new holder is created and bound on every draw, so the header follows the current
            // data but is inflated again each frame.
            headerHolder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(realPos));
            adapter.onBindViewHolder(headerHolder, realPos);

            View target = headerHolder.itemView;
            layoutHeader(target, parent);

            int pinnedDelta = 0;
            // 头部的下一个header上移(pinned下一个type的效果)
            for (int i = 0; i < parent.getChildCount(); ++i) {
                int childPos = parent.getChildAdapterPosition(parent.getChildAt(i));
                if (adapter.isPinned(childPos)) {
                    int pinnedBottom = target.getHeight();
                    int childTop = parent.getChildAt(i).getTop();
                    if (childTop < pinnedBottom && childTop > 0) {
                        pinnedDelta = childTop - pinnedBottom;
                    }
                }
            }

            int save = c.save();
            c.translate(0, pinnedDelta);
            // 对view做剪切(测量范围)
            c.clipRect(0, 0, parent.getWidth(), target.getMeasuredHeight());
            target.draw(c);
            c.restoreToCount(save);

            if (headerRect == null) {
                headerRect = new Rect();
            }
            // Height is the header height plus the negative delta, which is the part still on
            // screen: 48 + (-18) = 30.
            headerRect.set(0, 0, parent.getWidth(), pinnedDelta + target.getMeasuredHeight());
        } else {
            headerRect = null;
            headerHolder = null;
        }
    }
}
