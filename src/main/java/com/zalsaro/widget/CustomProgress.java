/*
 * Builds a loading dialog from the widget_custom_progress layout in the CustomDialog theme; the
 * Builder holds only the context.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;

import com.zalsaro.R;

/**
 * A small loading dialog with a spinner.
 */
public class CustomProgress extends Dialog {

    public CustomProgress(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomProgress create() {
            CustomProgress progress = new CustomProgress(context);
            progress.setContentView(R.layout.widget_custom_progress);
            // A tap outside does not close it, while the back key still cancels because a Dialog
            // is cancelable by default.
            progress.setCanceledOnTouchOutside(false);
            return progress;
        }
    }
}
