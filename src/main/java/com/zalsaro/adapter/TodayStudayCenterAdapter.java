/*
 * Renders task JsonObjects through BaseQuickAdapter, reading the image, title, message and state
 * keys. A tap passes action, action_url and the whole item to Utils.startAction.
 */
package com.zalsaro.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

/**
 * Today's tasks of a study centre category (icon, title, message, state); a tap opens the task's
 * action.
 */
public class TodayStudayCenterAdapter extends BaseQuickAdapter<JsonObject, BaseViewHolder> {

    public TodayStudayCenterAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, final JsonObject item) {
        AppImageLoader.loadImageWithPlaceholder(mContext, helper.getView(R.id.iv_task_icon), item.get("image"), R.drawable.default_image);
        // The state text is set even when it is empty; setGone is given whether the task has a
        // state.
        helper.setText(R.id.tv_task_title, item.get("title"))
                .setText(R.id.tv_task_desc, item.get("message"))
                .setText(R.id.tv_task_state, item.get("state"))
                .setGone(R.id.tv_task_state, !TextUtils.isEmpty(item.get("state")));
        // The listener is set again on each bind, so a recycled row opens the task it now shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(mContext, item.get("action"), item.get("action_url"), null, item);
            }
        });
    }
}
