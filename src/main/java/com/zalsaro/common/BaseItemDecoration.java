/*
 * Adds a 1dp gap under every list item, converted to pixels with the application's display
 * metrics.
 */
package com.zalsaro.common;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zalsaro.HSApplication;

/**
 * 列表通用分割线，需要特殊样式时，则重写该类
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {
  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
    super.getItemOffsets(outRect, view, parent, state);
    // At density 3.0 this gives 3px; the int cast truncates fractional results, so 1.5 becomes 1.
    outRect.bottom = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1, HSApplication.getInstance().getResources().getDisplayMetrics());
  }
}
