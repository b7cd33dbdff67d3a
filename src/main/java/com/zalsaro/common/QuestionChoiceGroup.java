/*
 * Builds option rows into a given container and keeps one checked flag per option, which toggle,
 * setCheckedAnswer and the result methods change. Each option is a tappable row holding a lettered
 * circle and content drawn by QuestionViewBuilder. Rows are grouped into horizontal lines of
 * `columns` options each. After every change the letters are repainted, but only a tap reports the
 * new answer to the listener.
 */
package com.zalsaro.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a question, built into a container: one row per option, a letter (A, B, C ...)
 * and the option's parsed items. A tap checks the option (several with multiChoice) and reports the
 * checked letters in order, e.g. "AC", or "" when none is checked.
 */
public class QuestionChoiceGroup {
    /**
     * Letters wrap with a modulo, so a 27th option is labelled A again and shares that letter in
     * answers.
     */
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int COLOR_NORMAL = Color.parseColor("#999999");
    private static final int COLOR_CHECKED = Color.parseColor("#05c0fd");
    private static final int COLOR_RIGHT = Color.parseColor("#4caf50");
    private static final int COLOR_WRONG = Color.parseColor("#ff6e58");

    private final Context context;
    private final boolean multiChoice;
    private final MyListener listener;
    private final List<TextView> letterViews = new ArrayList<>();
    /**
     * One flag per option, indexed like letterViews and the options list.
     */
    private final boolean[] checked;
    /**
     * toggle reads this on every tap, and setChoiceEnabled and both result methods change it.
     */
    private boolean enabled;

    /**
     * @param columns how many options share a row
     * @param enabled whether taps change the choice
     */
    public QuestionChoiceGroup(Context context, LinearLayout container, List<List<Object>> options, boolean multiChoice,
                               int textSizeSp, MyListener listener, int columns, boolean enabled) {
        this.context = context;
        this.multiChoice = multiChoice;
        this.listener = listener;
        this.enabled = enabled;
        // The array is sized once from options; an empty list builds no rows and any answer reads
        // as "".
        this.checked = new boolean[options.size()];
        int padding = dp(8);
        LinearLayout line = null;
        for (int i = 0; i < options.size(); i++) {
            // A new line starts at the first option and then every `columns` options. Math.max
            // turns 0 or negative columns into one option per line. With columns 2 and five
            // options the lines are [A,B], [C,D], [E].
            if (line == null || i % Math.max(columns, 1) == 0) {
                line = new LinearLayout(context);
                line.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Copied into a final local so the anonymous listener keeps this option's own index.
            final int index = i;
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                }
            };
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);
            // The same listener is set on the row and the letter and handed to the renderer, so
            // each of them toggles the same option.
            row.setOnClickListener(click);

            TextView letter = new TextView(context);
            letter.setText(String.valueOf(LETTERS.charAt(i % LETTERS.length())));
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
            letter.setOnClickListener(click);
            LinearLayout.LayoutParams letterParams = new LinearLayout.LayoutParams(dp(28), dp(28));
            letterParams.rightMargin = padding;
            row.addView(letter, letterParams);
            letterViews.add(letter);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 lets the content fill what the letter leaves.
            row.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            new QuestionViewBuilder(context, textSizeSp).render(content, options.get(i), click);

            // Equal weights split a line evenly, so a shorter last line gives each of its options
            // a wider share.
            line.addView(row, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            paint(i, COLOR_NORMAL, false);
        }
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * A new drawable is made on every call: a circle outlined in the colour, filled when `filled`
     * with white text, otherwise with coloured text.
     */
    private void paint(int index, int color, boolean filled) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setStroke(dp(1), color);
        circle.setColor(filled ? color : Color.TRANSPARENT);
        TextView letter = letterViews.get(index);
        letter.setBackground(circle);
        letter.setTextColor(filled ? Color.WHITE : color);
    }

    private void toggle(int index) {
        if (!enabled) {
            return;
        }
        // Read before the clearing below, so in single choice tapping the checked option unchecks
        // it and leaves none checked.
        boolean check = !checked[index];
        if (!multiChoice) {
            for (int i = 0; i < checked.length; i++) {
                checked[i] = false;
            }
        }
        checked[index] = check;
        refresh();
        if (listener != null) {
            // Letters come in option order, so checking C and then A reports "AC".
            listener.onAnswerChanged(getCheckedAnswer());
        }
    }

    private void refresh() {
        for (int i = 0; i < checked.length; i++) {
            paint(i, checked[i] ? COLOR_CHECKED : COLOR_NORMAL, checked[i]);
        }
    }

    private String getCheckedAnswer() {
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                answer.append(LETTERS.charAt(i % LETTERS.length()));
            }
        }
        return answer.toString();
    }

    private boolean contains(String answer, int index) {
        // A null answer counts as nothing checked. Matching is by letter anywhere in the string,
        // so "CA" and "AC" check the same options.
        return answer != null && answer.indexOf(LETTERS.charAt(index % LETTERS.length())) >= 0;
    }

    /** Checks the options whose letters the answer holds, without telling the listener. */
    public void setCheckedAnswer(String answer) {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = contains(answer, i);
        }
        refresh();
    }

    public void setChoiceEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Shows the result where the right answer is known: right options green (filled when chosen),
     * wrongly chosen options red.
     */
    public void showResultWithAnswer(String myAnswer, List<Object> correctResult) {
        // Locked so taps cannot alter the result on show.
        enabled = false;
        StringBuilder right = new StringBuilder();
        for (Object o : correctResult) {
            // Correct items are joined by their string form, so ["A", "C"] becomes "AC" and is
            // matched letter by letter like the user's answer.
            right.append(o);
        }
        for (int i = 0; i < checked.length; i++) {
            // checked is updated as well, so the flags agree with what is painted if choices are
            // enabled again later.
            checked[i] = contains(myAnswer, i);
            if (contains(right.toString(), i)) {
                paint(i, COLOR_RIGHT, checked[i]);
            } else {
                paint(i, checked[i] ? COLOR_WRONG : COLOR_NORMAL, checked[i]);
            }
        }
    }

    /** Shows only the user's own choice, for questions that come without an answer. */
    public void showResultWithoutAnswer(String myAnswer, List<Object> correctResult) {
        enabled = false;
        setCheckedAnswer(myAnswer);
    }

    public interface MyListener {
        void onAnswerChanged(String checkAnswer);
    }
}
