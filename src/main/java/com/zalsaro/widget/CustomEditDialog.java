/*
 * Builds a one-field edit dialog. The Builder holds the starting text and an optional listener.
 * create() inflates the layout, fills the field with the cursor at its end, wires cancel to a
 * plain dismiss, and wires OK to dismiss and then call onConfirm with the trimmed text.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.R;

/**
 * A dialog with one text field, filled with a starting text; confirm hands the text (even empty)
 * to the listener.
 */
public class CustomEditDialog extends Dialog {

    public CustomEditDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private final String text;
        private EditDialogListener listener;

        public Builder(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        public Builder setListener(EditDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomEditDialog create() {
            final CustomEditDialog dialog = new CustomEditDialog(context);
            dialog.setContentView(R.layout.widget_custom_edit_dialog);
            final EditText input = (EditText) dialog.findViewById(R.id.et_custom_edit_dialog);
            input.setText(text);
            // setSelection(length) puts the cursor after the starting text; it is skipped for
            // null, which has no length to read.
            if (text != null) {
                input.setSelection(text.length());
            }
            dialog.findViewById(R.id.btn_custom_edit_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel closes the dialog without calling the listener.
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_custom_edit_dialog_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        // Surrounding whitespace is trimmed first, so input made only of spaces
                        // arrives as an empty string; the listener must cope with empty text.
                        listener.onConfirm(input.getText().toString().trim());
                    }
                }
            });
            return dialog;
        }

        public interface EditDialogListener {
            void onConfirm(String text);
        }
    }
}
