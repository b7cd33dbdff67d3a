package com.zalsaro.ui.activity.question;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Forum board management: the boards of board/manage, or of the url given as extra "url".
 */
public class BoardManageActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return TextUtils.isEmpty(url) ? "board/manage" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_board_manage);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
