/*
 * Binds one row of the group-buy course list from a JsonObject: image, original price, name,
 * subtitle, participant count, state text and group price, with a row tap launching the row's own
 * action.
 */
package com.zalsaro.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.PriceView;

/**
 * 文件名：PinCourseAdapter
 * 功能描述：我的课程的 课程拼团adapter
 * bindPinCourse--绑定相关的item View
 */

public class PinCourseAdapter extends BaseQuickAdapter {

    public PinCourseAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * This binds one group-buy course row. Every row click is routed through Utils.startAction
     * with the row's own action and action_url.
     */
    protected void bindPinCourse(final BaseViewHolder holder, final JsonObject data) {
        ImageView iv_setting_avatar = (ImageView) holder.getView(R.id.iv_setting_avatar);
        PriceView pv_origin_price = (PriceView) holder.getView(R.id.pv_origin_price);//原价和价格
        String image = data.get("image");//图url
        AppImageLoader.loadImage(mContext, iv_setting_avatar, image);


        // requestLayout after setText makes the PriceView measure itself again for the new price
        // text.
        pv_origin_price.setText(data
                .getHtml("price_origin").toString());
        pv_origin_price.requestLayout();
        holder.setText(R.id.tv_course_content, data
                .get("name"))// 名称
                .setText(R.id.tv_course_count, data
                        .get("contain"))//副标题
                .setText(R.id.tv_course_discount, data
                        .get("gbuying_count") + "人拼团")//左下标题
                .setText(R.id.tv_course_running, data
                        .get("gstate"))
                .setText(R.id.tv_course_price, data
                        .getHtml("gbuying_price"));//左下价格

        // The listener is replaced on every bind and captures this row's data, so a recycled view
        // launches the action of the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(mContext, data
                        .get("action"), data.get
                        ("action_url"));//处理点击
            }
        });

    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast requires every list element to be a JsonObject.
        bindPinCourse(helper, (JsonObject) item);
    }
}
