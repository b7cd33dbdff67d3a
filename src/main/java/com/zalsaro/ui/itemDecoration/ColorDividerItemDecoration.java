/*
 * getItemOffsets reserves a one-pixel gap above every item but the first, and onDraw fills that
 * gap with a rectangle spanning the parent's width inside its padding. The two methods share
 * dividerHeight, which layout sets before drawing reads it.
 */
package com.zalsaro.ui.itemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.util.Utils;

/**
 * Draws a 1 px line in the space reserved above each item, except where
 * parent.getChildAdapterPosition(view) is 0.
 */
public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint; //用于画分割线的画笔
    /**
     * Stays 0 until getItemOffsets runs for an item past the first.
     */
    private float dividerHeight;    //分割线的高度

    public ColorDividerItemDecoration() {
        //初始化画笔
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Utils.getColor(R.color.color_e2e2e2));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        //获取子view的数量
        final int childCount = parent.getChildCount();
        //遍历子view，判断是否需要分割
        for (int i = 0; i < childCount; i++) {
            //获取子view
            final View view = parent.getChildAt(i);
            //计算分割线的坐标，画出分割线
            if (parent.getChildAdapterPosition(view) != 0) {
                // The rectangle spans from dividerHeight above the child's top down to that top,
                // inside the reserved gap; a child at top 200 gets a line from 199 to 200.
                float dividerTop = view.getTop() - dividerHeight;
                float dividerLeft = parent.getPaddingLeft();
                float dividerBottom = view.getTop();
                float dividerRight = parent.getWidth() - parent.getPaddingRight();
                c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        //getItemOffsets 是为了空出分割线的地方，让布局在分割线
        //只有在不是第一个item的时候才需要分割
        super.getItemOffsets(outRect, view, parent, state);

        if (parent.getChildAdapterPosition(view) != 0) {
            // Setting outRect.top pushes the item down one pixel, which is the space onDraw
            // paints.
            outRect.top = 1;
            dividerHeight = 1;
        }


    }


}
