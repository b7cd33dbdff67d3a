/*
 * Sets a 7 dp right offset on every RecyclerView item, converted with the application's display
 * metrics, after the base class has set its offsets. Any right offset the base class set is
 * replaced.
 */
package com.zalsaro.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zalsaro.HSApplication;
import com.zalsaro.common.BaseItemDecoration;

public class ScrollItemDecoration extends BaseItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 7, HSApplication.getAppContext().getResources().getDisplayMetrics());
    }
}
