/*
 * Draws a vertical step line in a left gutter of a RecyclerView, with one node per item.
 * getItemOffsets indents every item by centerX plus lineOffset. For each attached child, onDraw
 * picks the node drawing from nodeStates at the child's adapter position, then draws line segments
 * above and below it that stop a gap short of the node. The constructor fixes paints and radii
 * from the Builder once, while onDraw keeps reading icons, states, centerX, lineOffset and
 * alignMode from that same Builder, so later setter calls change those but not colours or widths.
 */
package com.zalsaro.ui.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class StepNodeItemDecoration extends RecyclerView.ItemDecoration {
    private Paint fillPaint;
    private Paint linePaint;
    private Paint circlePaint;
    private Paint strokePaint;

    /**
     * 4dp space kept between the node and each line end; the upper segment also starts this far
     * above the child's top.
     */
    private int gap;
    /**
     * Gutter width, e.g. centerX 40 plus lineOffset 20 gives 60 px.
     */
    private int leftOffset;

    private int outerRadius;
    private int innerRadius;
    private Builder builder;

    private StepNodeItemDecoration(Builder builder) {
        this.builder = builder;
        initPaints();

    }

    private void initPaints() {
        leftOffset = builder.centerX + builder.lineOffset;

        innerRadius = builder.radius;
        // The ring is drawn 2dp outside the inner circle.
        outerRadius = innerRadius + Utils.dp2px(builder.context, 2);
        gap = Utils.dp2px(builder.context, 4);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(builder.lineColor);
        linePaint.setStrokeWidth(builder.lineWidth);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(builder.fillColor);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(builder.circleColor);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Ring stroke is a fixed 5 px; circlePaint and strokePaint share circleColor, so an
        // iconless state 3, 1 or -5 node is a dot inside a ring of one colour.
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(builder.circleColor);


    }

    /**
     * Canvas state is saved here and restored after the loop.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Subtracting the margin and lineOffset from the child's left edge gives the line's x;
            // with no parent padding, centerX 40 and lineOffset 20 place the child at 60 and give
            // cx = 40.
            int cx = child.getLeft() - params.leftMargin - builder.lineOffset;
            // The upper segment starts gap above this child's top, reaching into the item above.
            int cy = child.getTop() - gap;
            int startY = child.getBottom() - params.bottomMargin;
            // By default the node sits halfway down the child, measured from the bottom edge less
            // its margin.
            int countY = child.getBottom() - params.bottomMargin - child.getHeight() / 2;
            int adjustH = innerRadius;
            // alignMode 0 places the node two thirds of the height above the bottom; with integer
            // division a 100 px child gives 100/3*2 = 66, so the node sits 34 px below the top.
            if (builder.alignMode == 0) {
                countY = startY - child.getHeight() / 3 * 2;
            }
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position get neither a node nor lines.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }

            // r: half height of the node drawn, so connecting lines stop short of it
            int r = 0;
            // nodeStates needs an entry for every adapter position drawn, and the Builder's
            // default list is empty. Without an icon, states 3, 1 and -5 draw a filled circle plus
            // a stroked ring with r = outerRadius, while 4, 5 and any other value draw a filled
            // circle in fillColor with r = innerRadius.
            if (builder.nodeStates.get(position) ==3) {
                if (builder.stateThreeIcon != null) {

                    // Icons are drawn at intrinsic size, centred horizontally on builder.centerX
                    // rather than cx and vertically on countY.
                    int left = builder.centerX - builder.stateThreeIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.stateThreeIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.stateThreeIcon.getIntrinsicWidth();
                    int bottom = top + builder.stateThreeIcon.getIntrinsicHeight();

                    builder.stateThreeIcon.setBounds(left, top, right, bottom);
                    builder.stateThreeIcon.draw(c);
                    r = builder.stateThreeIcon.getIntrinsicHeight() / 2;
                } else {
                    c.drawCircle(cx, countY, innerRadius, circlePaint);
                    c.drawCircle(cx, countY, outerRadius, strokePaint);
                    r = outerRadius;
                }
            }else if (builder.nodeStates.get(position) ==1) {
                if (builder.stateOneIcon != null) {

                    int left = builder.centerX - builder.stateOneIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.stateOneIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.stateOneIcon.getIntrinsicWidth();
                    int bottom = top + builder.stateOneIcon.getIntrinsicHeight();

                    builder.stateOneIcon.setBounds(left, top, right, bottom);
                    builder.stateOneIcon.draw(c);
                    r = builder.stateOneIcon.getIntrinsicHeight() / 2;
                } else {
                    c.drawCircle(cx, countY, innerRadius, circlePaint);
                    c.drawCircle(cx, countY, outerRadius, strokePaint);
                    r = outerRadius;
                }
            }else if (builder.nodeStates.get(position) ==-5) {
                if (builder.stateMinusFiveIcon != null) {

                    int left = builder.centerX - builder.stateMinusFiveIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.stateMinusFiveIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.stateMinusFiveIcon.getIntrinsicWidth();
                    int bottom = top + builder.stateMinusFiveIcon.getIntrinsicHeight();

                    builder.stateMinusFiveIcon.setBounds(left, top, right, bottom);
                    builder.stateMinusFiveIcon.draw(c);
                    r = builder.stateMinusFiveIcon.getIntrinsicHeight() / 2;
                } else {
                    c.drawCircle(cx, countY, innerRadius, circlePaint);
                    c.drawCircle(cx, countY, outerRadius, strokePaint);
                    r = outerRadius;
                }
            } else if (builder.nodeStates.get(position) == 4) {
                if (builder.stateFourIcon != null) {
                    r = builder.stateFourIcon.getIntrinsicHeight() / 2;
                    int left = builder.centerX - builder.stateFourIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.stateFourIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.stateFourIcon.getIntrinsicWidth();
                    int bottom = top + builder.stateFourIcon.getIntrinsicHeight();

                    builder.stateFourIcon.setBounds(left, top, right, bottom);
                    builder.stateFourIcon.draw(c);
                } else {
                    c.drawCircle(cx, countY, innerRadius, fillPaint);
                    r = innerRadius;
                }
            } else if (builder.nodeStates.get(position) == 5) {
                if (builder.stateFiveIcon != null) {
                    r = builder.stateFiveIcon.getIntrinsicHeight() / 2;
                    int left = builder.centerX - builder.stateFiveIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.stateFiveIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.stateFiveIcon.getIntrinsicWidth();
                    int bottom = top + builder.stateFiveIcon.getIntrinsicHeight();

                    builder.stateFiveIcon.setBounds(left, top, right, bottom);
                    builder.stateFiveIcon.draw(c);
                } else {
                    c.drawCircle(cx, countY, innerRadius, fillPaint);
                    r = innerRadius;
                }
            } else {
                if (builder.defaultIcon != null) {
                    r = builder.defaultIcon.getIntrinsicHeight() / 2;
                    int left = builder.centerX - builder.defaultIcon.getIntrinsicWidth() / 2;
                    int top = countY - builder.defaultIcon.getIntrinsicHeight() / 2;
                    int right = left + builder.defaultIcon.getIntrinsicWidth();
                    int bottom = top + builder.defaultIcon.getIntrinsicHeight();

                    builder.defaultIcon.setBounds(left, top, right, bottom);
                    builder.defaultIcon.draw(c);
                } else {
                    c.drawCircle(cx, countY, innerRadius, fillPaint);
                    r = innerRadius;
                }

            }


            // No line above the first item.
            if (position > 0) {
                c.drawLine(cx, cy, cx, countY - r - gap, linePaint);
            }
            // No line below the last item; the lower segment runs from gap below the node to the
            // child's bottom less its margin.
            if (position < parent.getAdapter().getItemCount() - 1) {
                c.drawLine(cx, countY + r + gap, cx, startY, linePaint);
            }


        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same left inset and no other offset.
        outRect.set(leftOffset, 0, 0, 0);
    }


    /**
     * Every setter returns the Builder for chaining; unset ints stay 0 and unset icons stay null,
     * which selects the circle drawings.
     */
    public static class Builder {
        private int centerX;
        private int alignMode;
        private int lineOffset;
        private int lineWidth;
        private int lineColor;
        private Drawable defaultIcon;
        private Drawable stateOneIcon;
        private Drawable stateThreeIcon;
        private Drawable stateFourIcon;

        private Drawable stateFiveIcon;
        private Drawable stateMinusFiveIcon;
        /**
         * Stored by reference in setNodeStates, so later changes to the caller's list show up on
         * the next draw.
         */
        private List<Integer> nodeStates;
        private int radius;
        private int fillColor;
        private int circleColor;
        private Context context;

        public Builder(Context context) {
            this.context = context;
            nodeStates = new ArrayList<>();
        }

        public Builder setCenterX(int centerX) {
            this.centerX = centerX;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setCircleColor(int color) {
            this.circleColor = color;
            return this;
        }

        public Builder setAlignMode(int alignMode) {
            this.alignMode = alignMode;
            return this;
        }

        public Builder setStateThreeIcon(Drawable icon) {
            this.stateThreeIcon = icon;
            return this;
        }

        public Builder setStateOneIcon(Drawable icon) {
            this.stateOneIcon = icon;
            return this;
        }

        public Builder setStateFourIcon(Drawable icon) {
            this.stateFourIcon = icon;
            return this;
        }
        public Builder setStateFiveIcon(Drawable icon) {
            this.stateFiveIcon = icon;
            return this;
        }
        public Builder setStateMinusFiveIcon(Drawable icon) {
            this.stateMinusFiveIcon = icon;
            return this;
        }


        public Builder setLineWidth(int width) {
            this.lineWidth = width;
            return this;
        }

        public Builder setFillColor(int color) {
            this.fillColor = color;
            return this;
        }

        public Builder setLineColor(int color) {
            this.lineColor = color;
            return this;
        }

        public Builder setNodeStates(List<Integer> states) {
            this.nodeStates = states;
            return this;
        }

        public Builder setLineOffset(int width) {
            this.lineOffset = width;
            return this;
        }

        /**
         * Decorations built from one Builder share it, so they all see later icon and state
         * changes.
         */
        public StepNodeItemDecoration build() {
            return new StepNodeItemDecoration(this);
        }
    }

}
