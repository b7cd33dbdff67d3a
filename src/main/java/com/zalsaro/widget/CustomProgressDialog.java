/*
 * Drives an update-download dialog. The Builder sets the message, cancelability and the two button
 * listeners; create() binds the views and records the new dialog in a static weak reference.
 * Download code then reports progress through the static setProgress without holding the dialog,
 * and each update goes to the dialog created last. The buttons get the listeners exactly as given,
 * so closing the dialog is left to them.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * The download dialog of an app update: a message, a progress bar with its percent, and the
 * buttons "exit" and "download in the browser", whose listeners close it themselves.
 */
public class CustomProgressDialog extends Dialog {
    /** The dialog last created; setProgress updates it. */
    private static WeakReference<CustomProgressDialog> current = new WeakReference<>(null);
    /**
     * Set by the Builder in create(); a dialog made with the constructor alone leaves these views
     * null.
     */
    private ProgressBar progressBar;
    private TextView percentView;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    /** Shows percent (0 to 100) on the current dialog. */
    public static void setProgress(int percent) {
        // Does nothing once the dialog has been garbage-collected; the weak reference keeps this
        // static field from holding the dialog and its context alive.
        CustomProgressDialog dialog = current.get();
        if (dialog != null) {
            dialog.progressBar.setProgress(percent);
            // The same percent goes to both views; for example, 42 shows as "42%".
            dialog.percentView.setText(String.format(Locale.CHINA, "%d%%", percent));
        }
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private String message;
        private View.OnClickListener cancelListener;
        private View.OnClickListener browserListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** The "exit" button. */
        public Builder setCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
            return this;
        }

        /** The "download in the browser" button. */
        public Builder setBrowserListener(View.OnClickListener listener) {
            browserListener = listener;
            return this;
        }

        public CustomProgressDialog create() {
            CustomProgressDialog dialog = new CustomProgressDialog(context);
            dialog.setContentView(R.layout.widget_custom_progress_dialog);
            dialog.setCancelable(cancelable);
            ((TextView) dialog.findViewById(R.id.tv_progress_dialog_message)).setText(message);
            dialog.progressBar = (ProgressBar) dialog.findViewById(R.id.pb_progress_dialog);
            dialog.percentView = (TextView) dialog.findViewById(R.id.tv_progress_dialog_percent);
            // A null listener leaves the button doing nothing, and neither button dismisses the
            // dialog on its own.
            dialog.findViewById(R.id.btn_progress_dialog_cancel).setOnClickListener(cancelListener);
            dialog.findViewById(R.id.btn_progress_dialog_browser).setOnClickListener(browserListener);
            // The dialog is recorded only after its views are bound, so setProgress never reaches
            // a dialog whose views are null.
            current = new WeakReference<>(dialog);
            return dialog;
        }
    }
}
