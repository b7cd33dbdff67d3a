package com.zalsaro.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Base of the app's full-screen pop-ups. The constructor builds the content (createView(), by
 * default title, content and footer one under the other) and the PopupWindow, so subclasses
 * have their views once super() returns. Any way of closing ends in onDismiss().
 */
public class BasePop implements ViewCreate {
    protected Activity activity;
    protected Context context;
    protected PopupWindow popupWindow;
    private boolean dismissing;

    public BasePop(Activity activity) {
        this.activity = activity;
        this.context = activity;
        popupWindow = new PopupWindow(createView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closed by the system (back key): the subclass still hears about it.
                if (!dismissing) {
                    BasePop.this.onDismiss();
                }
            }
        });
    }

    @Override
    public View createView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addPart(root, createTitleView(), false);
        addPart(root, createContentView(), true);
        addPart(root, createFooter(), false);
        return root;
    }

    private void addPart(LinearLayout root, View part, boolean fill) {
        if (part != null) {
            root.addView(part, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fill ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, fill ? 1 : 0));
        }
    }

    public View createTitleView() {
        return null;
    }

    public View createContentView() {
        return null;
    }

    @Override
    public View createFooter() {
        return null;
    }

    /** The animation the content enters with; none by default. */
    public Animation createAnimation() {
        return null;
    }

    /** Shows the pop-up over the activity's window. */
    public void show() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        Animation animation = createAnimation();
        if (animation != null) {
            popupWindow.getContentView().startAnimation(animation);
        }
    }

    /** Closes the pop-up; subclasses add what happens on closing. */
    public void onDismiss() {
        dismiss();
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            dismissing = true;
            popupWindow.dismiss();
            dismissing = false;
        }
    }
}
