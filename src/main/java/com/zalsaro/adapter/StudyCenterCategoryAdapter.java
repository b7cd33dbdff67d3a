/*
 * Renders category JsonObjects (the title and image keys) through BaseQuickAdapter and highlights
 * one of them through the row view's selected state.
 */
package com.zalsaro.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;

/**
 * The task categories of the study centre (icon and title); the selected one is highlighted.
 */
public class StudyCenterCategoryAdapter extends BaseQuickAdapter<JsonObject, BaseViewHolder> {
    /**
     * Counts data items only, not headers, and starts at 0.
     */
    private int selectedPosition;

    public StudyCenterCategoryAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonObject item) {
        helper.setText(R.id.tv_category_title, item.get("title"));
        AppImageLoader.loadImageWithPlaceholder(mContext, helper.getView(R.id.iv_category_icon), item.get("image"), R.drawable.default_image);
        // Subtracting the header count turns the adapter position into a data index: with one
        // header, adapter position 3 is item 2.
        helper.itemView.setSelected(helper.getAdapterPosition() - getHeaderLayoutCount() == selectedPosition);
    }
}
