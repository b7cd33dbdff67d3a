package com.zalsaro.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class InputMethodUtils {
    /**
     * While the soft keyboard covers the bottom of root, root scrolls up so that target stays above
     * it; it scrolls back once the keyboard hides. The listener is registered on root's observer.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener addLayoutListener(final View root, final View target) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int covered = root.getRootView().getHeight() - visible.bottom;
                if (covered > root.getRootView().getHeight() / 4) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    int scroll = location[1] + target.getHeight() - visible.bottom;
                    if (scroll > 0) {
                        root.scrollTo(0, root.getScrollY() + scroll);
                    }
                } else {
                    root.scrollTo(0, 0);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return listener;
    }
}
