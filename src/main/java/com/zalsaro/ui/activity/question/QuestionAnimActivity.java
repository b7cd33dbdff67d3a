package com.zalsaro.ui.activity.question;

import android.os.Bundle;
import android.os.Handler;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;

/**
 * A plain cover shown while the screen below recreates itself in the new day or night theme; it
 * fades out by itself.
 */
public class QuestionAnimActivity extends CommonActivity {
    /** Longer than the 500 ms after which the screen below recreates itself. */
    private static final long COVER_MILLIS = 800;

    @Override
    public int getLayoutId() {
        return R.layout.activity_question_anim;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        }, COVER_MILLIS);
    }
}
