package com.zalsaro.ui.activity.general;

import android.os.Bundle;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;

/**
 * Feedback: callers give its "type" (31 login, 32 register, ...) and may give "refer_id".
 */
public class SuggestionActivity extends CommonActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_basic_setting;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_suggestion);
    }
}
