/*
 * Paged topic list for one tab URL. Load-more requests carry the current sort and the last item's
 * uid as last_id, and setSort switches the sort and reloads. Responses with code 5 are treated as
 * a redirect to a post: they open TopicPostActivity instead of filling the list.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.topic.TopicPostActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicListFragment extends BaseListFragment<BaseController> {
    public static TopicListFragment newInstance(String url) {
        TopicListFragment topicListFragment = new TopicListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        topicListFragment.setArguments(bundle);
        return topicListFragment;
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);
        JsonObject post_info = data.getJsonObject("post_info");
    }

    @Override
    public void onSuccess(JsonObject data, int code) {
        if (code == 5) {
            Intent intent = new Intent(getActivity(), TopicPostActivity.class);
            intent.putExtra("url", data.get("post_url"));
            startActivity(intent);
        } else
            super.onSuccess(data, code);
    }

    @Override
    protected void fillLoadMoreParams(Map<String, String> params, JsonObject data) {
        super.fillLoadMoreParams(params, data);
        if (urlHelper != null && urlHelper.getParams().containsKey("sort")) {
            params.put("sort", urlHelper.getParams().get("sort"));
        }
        params.put("last_id", data.get("uid"));
    }

    @Override
    public boolean onFinish(int code) {
        if (code == 5) {
            hideLoading();
            return true;
        }
        return super.onFinish(code);
    }

    /**
     * Puts sort on the stored URL helper and forces a reload, so that load and later paging use
     * the new order.
     */
    public void setSort(String sort) {
        urlHelper.addParam("sort", sort);
        loadData(true);
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        mRvContentList.scrollToPosition(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refresList(CommenEvent event) {
        if (event.getCode() == 18) {
            loadData(true);
        }
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    public void onPause() {
        super.onPause();
        // 统计相关
        MobclickAgent.onPageEnd("TopicListFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计相关
        MobclickAgent.onPageStart("TopicListFragment");
    }
}
