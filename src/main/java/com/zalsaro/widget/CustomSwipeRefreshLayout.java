/*
 * Decides for each gesture whether the refresh layout may intercept. It records where a touch
 * started; once a move exceeds the touch slop and is more sideways than vertical, it stops
 * intercepting until the next gesture, so horizontally scrolling children keep the drag.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves mostly sideways drags to its children (pagers and tabs).
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean sideways;

    public CustomSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the gesture is marked sideways, none of its remaining moves are
                // intercepted.
                if (sideways) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // For example, dx 30 and dy 10 with a slop of 16 counts as sideways; when dy is
                // larger than dx, the decision stays with SwipeRefreshLayout.
                if (dx > touchSlop && dx > dy) {
                    sideways = true;
                    return false;
                }
                break;
            default:
                sideways = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
