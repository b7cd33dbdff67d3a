/*
 * Binds one row of the user's group-buy course list from a JsonObject: image, price, name,
 * subtitle and lower-left price, plus an optional course-detail link and an optional action
 * button. The running label and the button are then styled by gbuying_status. Whether the detail
 * and button objects exist decides which optional parts show, and each branch sets visibility so
 * recycled rows stay consistent. The button's share action makes an asynchronous request whose
 * listener opens the share dialog; other actions and the detail link go through Utils.startAction.
 */
package com.zalsaro.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.PriceView;

/**
 * 文件名：MineCourseGroupAdapter
 * 功能描述：我的课程的拼团课程adapter
 * bindCourseGroup--绑定联系的item View
 */

public class MineCourseGroupAdapter extends BaseQuickAdapter {

    public MineCourseGroupAdapter(int layoutResId) {
        super(layoutResId);
    }

    protected void bindCourseGroup(final BaseViewHolder holder, final JsonObject data) {
        ImageView iv_setting_avatar = (ImageView) holder.getView(R.id.iv_setting_avatar);
        PriceView pv_origin_price = (PriceView) holder.getView(R.id.pv_origin_price);//原价和价格
        String image = data.get("image");//图url
        AppImageLoader.loadImage(mContext, iv_setting_avatar, image);



        pv_origin_price.setText(data
                .getHtml("price").toString());
        // status is read here but used only in the last block, which runs after the button is
        // configured, so it sets the button's text colour and background after its text and
        // listener.
        final int status = data.getInt("gbuying_status");//拼团状态
        holder.setText(R.id.tv_course_content, data
                .get("name"))// 名称
                .setText(R.id.tv_course_count, data
                        .get("contain"))//副标题
                .setText(R.id.tv_course_discount, data
                        .get("sub_price_title"))//左下标题
                .setText(R.id.tv_course_price, data
                        .getHtml("sub_price_value"));//左下价格

        final JsonObject detail = data.getJsonObject("detail");

        // The link is shown with setVisible when detail exists and removed with setGone(false)
        // otherwise. Both branches run so a recycled holder does not keep a stale link.
        if (detail != null) {
            holder.setVisible(R.id.tv_group_course_detail, true);
            holder.setText(R.id.tv_group_course_detail, detail.get("title"));
            holder.setOnClickListener(R.id.tv_group_course_detail, new View.OnClickListener() {//右上课程详情
                @Override
                public void onClick(View v) {
                    Utils.startAction(mContext, detail.get
                            ("action"), detail.get("action_url"));
                }
            });
        } else {
            holder.setGone(R.id.tv_group_course_detail, false);
        }


        // Final so the share request and the dialog, which run after binding, still use this row's
        // gbuying_id.
        final String gbuyingId = data.get("gbuying_id");

        final JsonObject button = data.getJsonObject("button");
        if (button != null) {
            holder.setVisible(R.id.tv_group_buy_feature, true);
            holder.setText(R.id.tv_group_buy_feature, button.get("title"));
            holder.setOnClickListener(R.id.tv_group_buy_feature, new View.OnClickListener() {//右下课邀请拼团
                @Override
                public void onClick(View v) {
                    String action = button.get("action");
                    // The "share" action first fetches share info for this gbuying_id, then opens
                    // the share panel anchored at the row. Any other action goes straight to
                    // Utils.startAction.
                    if ("share".equals(action)) {//分享，异步

                        //分享课程接口
                        UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                        urlHelper.addParam("gbuying_id", gbuyingId);
                        // The id 7 given here is passed back to the listener callbacks, and
                        // onSuccess acts only when it receives that same id.
                        HttpHelper httpHelper = new HttpHelper(7, mContext);
                        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
                            @Override
                            public void onSuccess(JsonObject result, int id) {
                                if (id == 7) {
                                    // The share dialog is anchored at this row's view and receives
                                    // the response, this listener, the string app and the row's
                                    // gbuying_id.
                                    Utils.showShareDialog(mContext, holder.itemView,
                                            result, this, "app", gbuyingId);
                                }
                            }

                            @Override
                            public boolean onError(JsonObject result, int id, boolean netError) {
                                // Both remaining callbacks return false without further work; what
                                // false means is decided by HttpHelper.
                                return false;
                            }

                            @Override
                            public boolean onFinish(int id) {
                                return false;
                            }
                        });

                    } else {
                        Utils.startAction(mContext, action, button.get("action_url"));
                    }
                }
            });
        } else {
            holder.setGone(R.id.tv_group_buy_feature, false);
        }

        // 正在拼团
        if (status == 0) {
            holder.setText(R.id.tv_course_running, "正在拼团").setTextColor(R.id.tv_group_buy_feature, mContext.getResources().getColor(R
                    .color.white)).
                    setBackgroundRes(R.id.tv_group_buy_feature, R.drawable.shape_red_bg_ffa7a3);
            // 拼团成功
        } else if (status == 1) {
            holder.setText(R.id.tv_course_running, "完成拼团").setTextColor(R.id.tv_group_buy_feature, mContext.getResources().getColor(R
                    .color.color_acacac)).
                    setBackgroundRes(R.id.tv_group_buy_feature, R.drawable.shape_bg_gray_stroke);
            // 拼团失败
        } else if (status == -1) {
            holder.setText(R.id.tv_course_running, "拼团失败").setTextColor(R.id.tv_group_buy_feature, mContext.getResources().getColor(R
                    .color.color_fa6211)).
                    setBackgroundRes(R.id.tv_group_buy_feature, R.drawable.shape_bg_orange_stroke);
        }
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The cast requires every list element to be a JsonObject.
        bindCourseGroup(helper, (JsonObject) item);
    }
}
