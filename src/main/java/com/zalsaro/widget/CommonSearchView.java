/*
 * Inflates a search layout and wires its three parts: the text field, the clear icon and the
 * cancel text. Each text change toggles the clear icon and goes to the text listener; the
 * keyboard's search action reports the trimmed keyword; clear empties the field and tells the
 * delete listener; cancel tells the search listener. setClickMode() turns the whole view into a
 * button instead. The listeners are optional and can be set at any time, because each is read only
 * when its event happens.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * A search box with a clear button and a cancel button. In click mode it cannot be typed in and
 * a tap calls the given listener instead (it opens the search screen).
 */
public class CommonSearchView extends LinearLayout {
    private final EditText input;
    private final View clearView;
    private final View cancelView;
    private OnSearchListener onSearchListener;
    private OnDeleteListener onDeleteListener;
    private OnTextChangeListener onTextChangeListener;

    public CommonSearchView(Context context) {
        this(context, null);
    }

    public CommonSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_common_search_view, this, true);
        input = (EditText) findViewById(R.id.et_common_search);
        clearView = findViewById(R.id.iv_common_search_clear);
        cancelView = findViewById(R.id.tv_common_search_cancel);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also runs when the clear icon calls setText(""), so clearing hides the icon and
                // sends "" to the text listener.
                clearView.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(s.toString());
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-blank keyword is searched; otherwise false is returned and the action
                // is left to the default handling, so blank or space-only input does nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && onSearchListener != null && !TextUtils.isEmpty(getKeyword())) {
                    onSearchListener.onSearch(getKeyword());
                    return true;
                }
                return false;
            }
        });
        clearView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through setText so the watcher above runs before the delete
                // listener is told.
                input.setText("");
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete();
                }
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSearchListener != null) {
                    onSearchListener.onCancel();
                }
            }
        });
    }

    public void setHint(String hint) {
        input.setHint(hint);
    }

    public void setHint(int hintRes) {
        input.setHint(hintRes);
    }

    /** Makes the box a button: no typing, no cancel, and a tap anywhere calls listener. */
    public void setClickMode(OnClickListener listener) {
        // Both focus flags are cleared so the field cannot take focus by keyboard or by touch, and
        // so it cannot be typed in.
        input.setFocusable(false);
        input.setFocusableInTouchMode(false);
        input.setCursorVisible(false);
        cancelView.setVisibility(GONE);
        // The field handles its own taps, so it needs the listener as well as the layout, which
        // gets the taps on the rest of the box.
        input.setOnClickListener(listener);
        setOnClickListener(listener);
    }

    /** The text typed in, trimmed. */
    public String getKeyword() {
        // Trimmed, so "  abc " gives "abc" and spaces alone give "".
        return input.getText().toString().trim();
    }

    public void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        onDeleteListener = listener;
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    public interface OnSearchListener {
        void onCancel();

        void onSearch(String keyword);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }
}
