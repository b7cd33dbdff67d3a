/*
 * Builds message dialogs. The Builder collects text, buttons, cancelability and message styling,
 * and create() inflates the custom_dialog layout and applies them all in one pass. Each button is
 * wired by bindButton: a null text hides the button, and otherwise a click dismisses the dialog
 * and then forwards the matching DialogInterface button constant. create(View) uses only the theme
 * and cancelability; the message, styling and button settings are ignored for it.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * The app's message dialog: a message and up to two buttons. A button dismisses the dialog, then
 * calls its listener; a button with no text is hidden.
 */
public class CustomDialog extends Dialog {
    /**
     * Line cap used only when setScrollable(true) is set; beyond 15 lines the message scrolls
     * inside the view instead of making the dialog taller.
     */
    private static final int MAX_SCROLL_LINES = 15;

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        /**
         * -1 means not set, so create() keeps the layout's gravity unless setGravity was called.
         */
        private int gravity = -1;
        /**
         * 0 (the default) or any negative value keeps the layout's text size, because create()
         * applies only values above zero.
         */
        private int messageTextSize;
        private boolean scrollable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the resource immediately with getText, so any styling in the string resource
         * survives as a CharSequence.
         */
        public Builder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        /** The message's text size in sp. */
        public Builder setMessageTextSize(int sp) {
            messageTextSize = sp;
            return this;
        }

        /** A long message scrolls inside the dialog instead of growing it. */
        public Builder setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textRes), listener);
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** The gravity of the message text. */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(cancelable);
            TextView messageView = (TextView) dialog.findViewById(R.id.message);
            messageView.setText(message);
            if (gravity != -1) {
                messageView.setGravity(gravity);
            }
            if (messageTextSize > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            }
            // Capping the lines alone would cut the text off; the ScrollingMovementMethod is what
            // lets the capped TextView scroll by touch.
            if (scrollable) {
                messageView.setMaxLines(MAX_SCROLL_LINES);
                messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            // Both buttons are always passed to bindButton, so a button that was never set (null
            // text) is hidden.
            bindButton(dialog, (Button) dialog.findViewById(R.id.positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (Button) dialog.findViewById(R.id.negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /** A dialog showing content (which carries its own buttons) instead of the message. */
        public CustomDialog create(View content) {
            CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            dialog.setContentView(content);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * Uses GONE for a null text, so the hidden button takes no space; an empty but non-null
         * text still shows the button.
         */
        private void bindButton(final CustomDialog dialog, Button button, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already dismissed when the listener runs. The listener is
                    // optional: with none, the button only dismisses. The which value tells it
                    // BUTTON_POSITIVE or BUTTON_NEGATIVE.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
