/*
 * Builds the main screen's bottom tab bar from the config/tabs answer and swaps a tab's fragment
 * into the container when that tab is tapped. onCreate starts the request. onSuccess rebuilds
 * three lists that share indexes (tabs, fragments and tabViews), adds one equal-width TextView per
 * tab, then opens the first tab. updateMessageDot uses the same indexes to find the mine tab's
 * view and put a badge on it.
 */
package com.zalsaro.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.fragment.MainListFragment;
import com.zalsaro.ui.fragment.MaterialNewFragment;
import com.zalsaro.ui.fragment.SettingFragment;
import com.zalsaro.ui.fragment.StudyFragment;
import com.zalsaro.ui.fragment.TopicFragment;
import com.zalsaro.util.Utils;

import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a bottom bar of the tabs that config/tabs lists (cached for a day), each showing
 * its fragment in the container above.
 */
public class MainActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * 24 × 60 × 60 = 86,400 seconds, one day, given to the UrlHelper of the tabs request.
     */
    private static final int TABS_CACHE_SECONDS = 24 * 60 * 60;
    private LinearLayout tabBar;
    /**
     * tabs, fragments and tabViews are index-aligned: entry i of each belongs to the i-th tab of
     * the answer.
     */
    private final List<JsonObject> tabs = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * Made on first use in updateMessageDot and made again when the mine tab's view was replaced
     * by a rebuild.
     */
    private QBadgeView messageBadge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabBar = (LinearLayout) findViewById(R.id.ll_main_tabs);
        new HttpHelper(this).request(new UrlHelper("config/tabs", TABS_CACHE_SECONDS), this);
    }

    /** The fragment a tab of this type shows; null for a type the app does not know. */
    private Fragment createFragment(JsonObject tab) {
        // An unknown type yields null; the null is still stored in fragments so indexes stay
        // aligned, and selectTab skips it.
        switch (tab.get("type")) {
            case "home":
                return MainListFragment.newInstance(tab.get("url"));
            case "study":
                return StudyFragment.newInstance(tab.get("title"));
            case "material":
                return new MaterialNewFragment();
            case "forum":
                return TopicFragment.newInstance(tab.get("title"));
            case "mine":
                return SettingFragment.newInstance();
            default:
                return null;
        }
    }

    /** Shows or hides the dot of the "mine" tab, which SettingFragment sets from its messages. */
    public void updateMessageDot(boolean hasMessage) {
        for (int i = 0; i < tabs.size(); i++) {
            if ("mine".equals(tabs.get(i).get("type"))) {
                TextView target = tabViews.get(i);
                // A new badge is made only when none exists yet or the old one is bound to a view
                // from an earlier tab list.
                if (messageBadge == null || messageBadge.getTargetView() != target) {
                    messageBadge = new QBadgeView(this);
                    messageBadge.bindTarget(target);
                }
                // With QBadgeView, -1 shows a plain dot without a number and 0 hides the badge.
                messageBadge.setBadgeNumber(hasMessage ? -1 : 0);
            }
        }
    }

    private void selectTab(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            // Every tab is recolored, so the previously chosen one loses its highlight.
            tabViews.get(i).setTextColor(Utils.getColor(i == index ? R.color.color_05c0fd : R.color.color_999999));
        }
        Fragment fragment = fragments.get(index);
        // A null fragment (unknown tab type) leaves the container showing what it had, though the
        // tab is still highlighted.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_container, fragment).commit();
        }
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        // Everything is cleared first so a repeated answer rebuilds the bar instead of appending a
        // second set of tabs.
        tabs.clear();
        fragments.clear();
        tabViews.clear();
        tabBar.removeAllViews();
        for (JsonObject tab : response.getList()) {
            // index is the list size before adding, captured per tab for its click listener; the
            // third tab gets 2.
            final int index = tabs.size();
            tabs.add(tab);
            fragments.add(createFragment(tab));
            TextView tabView = new TextView(this);
            tabView.setText(tab.get("title"));
            tabView.setGravity(Gravity.CENTER);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            tabViews.add(tabView);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tabView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // An empty list leaves the bar empty and no fragment shown.
        if (!tabs.isEmpty()) {
            selectTab(0);
        }
    }

    @Override
    public boolean onFinish(int type) {
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
