/*
 * A list screen configured only through BaseRecyclerListActivity hooks. The items come from the
 * URL in the "url" intent extra and use a single view type. The screen has a fixed title, the
 * empty-state name "correct" and 5dp of spacing below each item, and it loads its first page
 * through loadData(false).
 */
package com.zalsaro.ui.activity.mine;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.zalsaro.HSApplication;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.umeng.analytics.MobclickAgent;

public class CorrectResultActivity extends BaseRecyclerListActivity {

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Converts 5dp to pixels for the current density; at density 2.0 this gives 10px,
                // and the int cast truncates any fraction.
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, HSApplication.getAppContext()
                        .getResources()
                        .getDisplayMetrics());
            }
        };
    }

    @Override
    protected String getEmptyTypeName() {
        return "correct";
    }

    @Override
    protected boolean isMultiType() {
        return false;
    }

    @Override
    protected String getUrl() {
        // getStringExtra returns null when the launching intent did not supply "url".
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return "批改详情";
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CorrectResultActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CorrectResultActivity");
        MobclickAgent.onResume(this);
    }
}
