package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.pref.ThemePref;
import com.zalsaro.service.QuestionService;

/**
 * Question bank settings: day or night theme (the chapter screen recreates itself when it
 * changes). restoreAnswers is the chapter screen's "restore" answer to its restore question.
 */
public class ChapterSettingActivity extends CommonActivity {

    /** Starts QuestionService without asking again; its RestoreEvent then closes the question. */
    public static void restoreAnswers(Activity activity) {
        QuestionService.start(activity, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chapter_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_chapter_setting);
        Switch nightSwitch = (Switch) findViewById(R.id.sw_night_mode);
        nightSwitch.setChecked(!ThemePref.isDayTheme(this));
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 1 is the day theme, 0 the night theme.
                ThemePref.setThemeMode(ChapterSettingActivity.this, isChecked ? 0 : 1);
            }
        });
    }
}
