/*
 * Builds a settings popup with a day/night choice, a font-size seek bar with minus and plus
 * buttons, and an expand toggle. The expand toggle is saved at once. The font-size index is saved
 * only on confirm, and the theme only when confirm finds the choice differs from the current
 * theme. A theme change opens QuestionAnimActivity and recreates the host activity 500 ms later.
 * Each dismissal path calls onDismiss, which posts CommenEvent with code 8 on the default
 * EventBus.
 */
package com.zalsaro.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.ui.activity.question.QuestionAnimActivity;
import com.zalsaro.util.PrefHelper;

import org.greenrobot.eventbus.EventBus;

public class FontSetPop extends BasePop implements CustomSeekBar.ResponseOnTouch {

    /**
     * Five sizes, from 24 to 40 in steps of 4.
     */
    public static final int[] fontSizes = new int[]{24, 28, 32, 36, 40};
    
    public FontSetPop(Activity activity) {
        super(activity);
    }

    @Override
    public Animation createAnimation() {
        return null;
    }

    @Override
    public View createTitleView() {
        return null;
    }

    @Override
    public View createContentView() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.pop_word_set_layout, null);

        final TextView wordModeView = (TextView) view.findViewById(R.id.tv_word_mode_set);
        final TextView wordExpandView = (TextView) view.findViewById(R.id.tv_word_expand_set);
        TextView sureView = (TextView) view.findViewById(R.id.tv_sure_mode_set);

        TextView outsidePopView = (TextView) view.findViewById(R.id.tv_outside_pop);

        final TextView minusView = (TextView) view.findViewById(R.id.tv_minus_font_size);
        final TextView plusView = (TextView) view.findViewById(R.id.tv_plus_font_size);

        final ImageView checkView = (ImageView) view.findViewById(R.id.iv_pop_set_check);
        final CustomSeekBar seekBar = (CustomSeekBar) view.findViewById(R.id.seek_word_size_set);

        // Read once when the view is built; the confirm handler compares the later selection
        // against this value.
        final boolean isNight = !ThemePref.isDayTheme(activity);
        // The night theme paints the seek bar and the minus/plus labels in the color_7fdffe
        // palette, and the day theme uses color_525d63.
        if (isNight) {
            seekBar.setColors(new int[]{activity.getResources().getColor(R.color.color_7fdffe), activity
                    .getResources().getColor(R.color.color_7fdffe), activity.getResources().getColor(R.color
                    .color_05c0fd)});
            minusView.setTextColor(activity.getResources().getColor(R.color.color_7fdffe));
            plusView.setTextColor(activity.getResources().getColor(R.color.color_7fdffe));
        } else {
            seekBar.setColors(new int[]{activity.getResources().getColor(R.color.color_525d63), activity
                    .getResources().getColor(R.color.color_525d63), activity.getResources().getColor(R.color
                    .color_405a7e)});
            minusView.setTextColor(activity.getResources().getColor(R.color.color_525d63));
            plusView.setTextColor(activity.getResources().getColor(R.color.color_525d63));
        }

        // wordModeView stands for night and wordExpandView for day, so exactly one of them starts
        // selected.
        wordModeView.setSelected(isNight);
        wordExpandView.setSelected(!isNight);

        // The two choices act as a radio pair: each click selects one and clears the other.
        wordModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordExpandView.setSelected(false);
                wordModeView.setSelected(true);
            }
        });
        wordExpandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordModeView.setSelected(false);
                wordExpandView.setSelected(true);
            }
        });
        // 点击弹窗外部区域关闭
        outsidePopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
            }
        });
        // 确定（按钮）
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 保存字号大小
                PrefHelper.putInt("key_word_text_level_index", seekBar.getCurrentIndex());
                // The font index is saved before this point, and the popup is dismissed before the
                // theme check, so both happen on every confirm, even when the theme is unchanged.
                onDismiss();

                // 1.检查白天/夜晚模式是否有变化
                if ((isNight && wordModeView.isSelected()) || (!isNight && wordExpandView.isSelected())) {
                    return;
                }

                // 2.保存变化的内容

                // 设置白天/夜晚模式
                ThemePref.setThemeMode(activity, wordExpandView.isSelected() ? 1 : 0);

                // 保存文字模式
                PrefHelper.putBoolean("night_or_day", wordModeView.isSelected());

                // 3.更新界面内容
                Intent intent = new Intent(activity, QuestionAnimActivity.class);
                // Reached only when the choice changed. The mode saved above is 1 for day
                // (wordExpandView) and 0 for night, and night_or_day is true for night.
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_in, R.anim.anim_out);

                // The Handler is created on the click's thread, which is the main thread, so
                // recreate runs there 500 ms after the new activity was started.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.recreate();
                    }
                }, 500);
            }
        });
        // 是否展开状态
        checkView.setSelected(PrefHelper.getBoolean("expand_status", false));

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkView.setSelected(!checkView.isSelected());
                // Saved on every click, whether or not confirm is pressed.
                PrefHelper.putBoolean("expand_status", checkView.isSelected());
            }
        });

        // 文字大小
        seekBar.setResponseOnTouch(this);
        // Restores the saved index, defaulting to 1 when none is stored.
        seekBar.setProgress(PrefHelper.getInt("key_word_text_level_index", 1));

        minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.decrease(); // 退一格
            }
        });

        plusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                seekBar.increase();  // 进一格
            }
        });
        return view;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Posted after the base dismissal on every path that calls this method, both the outside
        // tap and confirm.
        EventBus.getDefault().post(new CommenEvent<>(8));
    }

    @Override
    public void onProgressChanged(int progress) {
        // 目前没有需要相应的内容
    }

}
