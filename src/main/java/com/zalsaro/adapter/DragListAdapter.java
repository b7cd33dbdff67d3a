package com.zalsaro.adapter;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.zalsaro.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter of a DragListView. While a row is dragged it is hidden at hiddenPosition (rows
 * show it again once hiddenItemShown), and every move puts the dragged item at the row under the
 * finger and sets changed. dragDirection (1 rows after the hidden one slide up, 0 rows before it
 * slide down, else none) and itemHeight are for subclasses that animate the rows.
 */
public abstract class DragListAdapter extends BaseAdapter {
    protected List<JsonObject> dataList;
    protected boolean changed;
    protected int hiddenPosition = -1;
    protected boolean hiddenItemShown = true;
    protected int dragDirection = -1;
    protected int itemHeight;

    public DragListAdapter(List<JsonObject> list) {
        dataList = list == null ? new ArrayList<JsonObject>() : list;
    }

    public List<JsonObject> getDataList() {
        return dataList;
    }

    /** Called with true when a drag starts and false when it ends. */
    public void onDragStateChanged(boolean isDragging) {
    }

    /** A move of a row by (toX, toY) pixels that stays where it ends. */
    protected Animation createMoveAnimation(float toX, float toY) {
        TranslateAnimation animation = new TranslateAnimation(0, toX, 0, toY);
        animation.setFillAfter(true);
        animation.setDuration(150);
        return animation;
    }

    /** DragListView: the row at position starts being dragged; rows are rowHeight pixels tall. */
    public void startDrag(int position, int rowHeight) {
        hiddenPosition = position;
        hiddenItemShown = false;
        itemHeight = rowHeight;
        onDragStateChanged(true);
        notifyDataSetChanged();
    }

    /** DragListView: the dragged item moves to position. */
    public void moveDragged(int position) {
        if (hiddenPosition < 0 || position == hiddenPosition || position < 0 || position >= dataList.size()) {
            return;
        }
        JsonObject item = dataList.remove(hiddenPosition);
        dataList.add(position, item);
        hiddenPosition = position;
        changed = true;
        notifyDataSetChanged();
    }

    /** DragListView: the dragged item is dropped where it is. */
    public void stopDrag() {
        hiddenItemShown = true;
        hiddenPosition = -1;
        dragDirection = -1;
        onDragStateChanged(false);
        notifyDataSetChanged();
    }
}
