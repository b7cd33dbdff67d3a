/*
 * Binds a flat, expandable list of exam headers, course headers and exam rows. Each item's show
 * type goes through UIShowType.getViewType to a view-type code, and that code picks both the
 * registered layout and the branch in bindExpandItem. Header rows (4097 and 4099) expand or
 * collapse their own sub-items on tap, using the adapter's built-in expandable support. Exam rows
 * (4098 and 4100) show publish, deadline and answer times, a status-styled manage button and an
 * optional record link. convert is the adapter's entry point and forwards every item to
 * bindExpandItem, so every list element must implement ItemType.
 */
package com.zalsaro.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.ItemType;
import com.zalsaro.entity.bean.ExamTitleItem;
import com.zalsaro.entity.bean.ExpandItem;
import com.zalsaro.entity.bean.MealTitleItem;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.UIShowType;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.List;

/**
 * 试卷title 可展开列表
 */

public class ExpandListAdapter extends BaseQuickAdapter {

    public ExpandListAdapter(List data) {
        super(data);
        // The delegate and the switch in bindExpandItem both call UIShowType.getViewType on
        // getShowType, so a row's layout and its binding branch always agree. A new type needs
        // both a registerItemType entry below and a matching case in the switch.
        setMultiTypeDelegate(new MultiTypeDelegate<ItemType>() {
            @Override
            protected int getItemType(ItemType entity) {
                return resolveType(entity);
            }

            protected int resolveType(ItemType item) {
                return UIShowType.getViewType(item.getShowType());

            }
        });
        //条目有多种时 为其注册不同的layout布局 再由type加载
        getMultiTypeDelegate()
                .registerItemType(-1, R.layout.item_none_view)
                .registerItemType(4097, R.layout.item_expand_exam_title)
                .registerItemType(4099, R.layout.item_expand_title)
                .registerItemType(4098, R.layout.item_expand_exam)
                .registerItemType(4100, R.layout.item_expand_meal_exam);
    }

    /**
     * Reads the view-type code again and binds only the views of that code's layout; a code with
     * no case, such as -1 for the empty layout, binds nothing. Each case casts item to the class
     * it expects, so an item whose show type maps to the wrong code throws ClassCastException. The
     * dp values are converted to pixels for the current screen; at density 2.0, 15 dp gives 30.0,
     * and the int cast in setPadding keeps 30.
     */
    protected void bindExpandItem(BaseViewHolder helper, ItemType item) {
        View linearLayout = helper.getView(R.id.ll_expand_layout);
        float dp_15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                HSApplication.getInstance().getResources().getDisplayMetrics());
        float dp_40 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                HSApplication.getInstance().getResources().getDisplayMetrics());
        float dp_13 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
                HSApplication.getInstance().getResources().getDisplayMetrics());
        switch (UIShowType.getViewType(item.getShowType())) {
            case 4097://可展开title
                final ExamTitleItem titleItem = (ExamTitleItem) item;
                // The arrow points down while collapsed and up while expanded. It is set on every
                // bind because a recycled holder still shows the previous row's image.
                helper.setText(R.id.tv_expand_title, titleItem.data.get("appraise_name"))
                        .setImageResource(R.id.iv_arrow_up_down, !titleItem.isExpanded() ? R.drawable.ic_arrow_down : R
                                .drawable.ic_arrow_up);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind time,
                        // because expanding or collapsing another header inserts or removes rows
                        // and shifts positions after this row was bound.
                        int pos = helper.getAdapterPosition();
                        if (titleItem.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                // Level 1 gets 13 dp on the left and any other level gets 15 dp. Right padding is
                // 13 dp in both cases, so only the left indent differs.
                if (titleItem.getLevel() == 1) {//二级
                    linearLayout.setPadding((int) dp_13, 0, (int) dp_13, 0);
                } else {//一级
                    linearLayout.setPadding((int) dp_15, 0, (int) dp_13, 0);
                }
                break;
            case 4100://套餐模考条目
                final ExamTitleItem mealExamItem = (ExamTitleItem) item;
                // When pattern is true, the three time fields show fixed labels (published,
                // unlimited, after grading) instead of push_time, end_time and publish_time from
                // the data.
                boolean pattern = mealExamItem.data.getBool("pattern");
                helper.setText(R.id.tv_paper_post_time, pattern ? "已发布" : mealExamItem.data.getTime("push_time"))
                        .setText(R.id.tv_expand_title, mealExamItem.data.get("appraise_name"))
                        .setText(R.id.tv_paper_ques_post_time, pattern ? "不限" : mealExamItem.data.getTime("end_time"))
                        .setText(R.id.tv_exam_manage, mealExamItem.data.get("exam_info"))
                        .setText(R.id.tv_paper_answer_show_time, pattern ? "批改完成后" : mealExamItem.data.getTime
                                ("publish_time"));

                int exam_status1 = mealExamItem.data.getInt("exam_status");
                // Only exam_status 3 gets the black border with light-black text; every other
                // value gets the blue border and blue text.
                if (exam_status1 == 3) {
                    helper.setBackgroundRes(R.id.tv_exam_manage, R.drawable.bg_black_border_normal).setTextColor(R.id
                            .tv_exam_manage, Utils.getColor(R.color.light_black));
                } else {
                    helper.setBackgroundRes(R.id.tv_exam_manage, R.drawable.blue_border_normal).setTextColor(R.id
                            .tv_exam_manage, Utils.getColor(R.color.color_05c0fd));
                }

                //record
                final JsonObject jsonObject1 = mealExamItem.data.getJsonObject("record");
                // Both branches set the record link's visibility, so a recycled row never keeps
                // the previous item's link. With a record object, the link shows its title and
                // launches that object's own action and action_url.
                if (jsonObject1 != null) {
                    helper.setGone(R.id.tv_exam_record, true).
                            setText(R.id.tv_exam_record, jsonObject1.get("title")).
                            setOnClickListener(R.id.tv_exam_record, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.startAction(mContext, jsonObject1.get("action"), jsonObject1.get("action_url"));
                                }
                            });
                } else {
                    helper.setGone(R.id.tv_exam_record, false);
                }
                // Tapping manage launches the item's action only when both action and action_url
                // are non-empty, and TextUtils.isEmpty counts null as empty. Otherwise buy_note is
                // shown as a toast.
                helper.setOnClickListener(R.id.tv_exam_manage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(mealExamItem.data.get("action")) || TextUtils.isEmpty(mealExamItem.data
                                .get("action_url"))) {
                            CustomToast.show(mealExamItem.data.get("buy_note"));
                        } else {
                            Utils.startAction(mContext, mealExamItem.data.get("action"), mealExamItem.data.get("action_url"));
                        }
                    }
                });
                break;
            case 4098://列表题--可选

                // Binds the same fields and click rules as the 4100 branch but sets no title text,
                // and the item must be an ExpandItem rather than an ExamTitleItem.
                final ExpandItem expandItem = (ExpandItem) item;
                boolean real = expandItem.data.getBool("pattern");
                helper.setText(R.id.tv_paper_post_time, real ? "已发布" : expandItem.data.getTime("push_time"))
                        .setText(R.id.tv_paper_ques_post_time, real ? "不限" : expandItem.data.getTime("end_time"))
                        .setText(R.id.tv_paper_answer_show_time, real ? "批改完成后" : expandItem.data.getTime
                                ("publish_time"))
                        .setText(R.id.tv_exam_manage, expandItem.data.get("exam_info"));

                int exam_status = expandItem.data.getInt("exam_status");
                if (exam_status == 3) {
                    helper.setBackgroundRes(R.id.tv_exam_manage, R.drawable.bg_black_border_normal).setTextColor(R.id
                            .tv_exam_manage, Utils.getColor(R.color.light_black));
                } else {
                    helper.setBackgroundRes(R.id.tv_exam_manage, R.drawable.blue_border_normal).setTextColor(R.id
                            .tv_exam_manage, Utils.getColor(R.color.color_05c0fd));
                }

                //record
                final JsonObject jsonObject = expandItem.data.getJsonObject("record");
                if (jsonObject != null) {
                    helper.setGone(R.id.tv_exam_record, true).
                            setText(R.id.tv_exam_record, jsonObject.get("title")).
                            setOnClickListener(R.id.tv_exam_record, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.startAction(mContext, jsonObject.get("action"), jsonObject.get("action_url"));
                                }
                            });
                } else {
                    helper.setGone(R.id.tv_exam_record, false);
                }

                helper.setOnClickListener(R.id.tv_exam_manage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(expandItem.data.get("action")) || TextUtils.isEmpty(expandItem.data.get
                                ("action_url"))) {
                            CustomToast.show(expandItem.data.get("buy_note"));
                        } else {
                            Utils.startAction(mContext, expandItem.data.get("action"), expandItem.data.get("action_url"));
                        }
                    }
                });
                break;
            case 4099://模考课程title

                // Course header: shows goods_name and the label 包含模考数： followed by test_num
                // (test_num 5 gives 包含模考数：5). The image URL goes through Utils.getFullUrl, with
                // default_image as the placeholder, and a tap expands or collapses this header's
                // rows the same way as the 4097 header.
                final MealTitleItem mealTitleItem = (MealTitleItem) item;
                helper.setText(R.id.tv_expand_title, mealTitleItem.data.get("goods_name"))
                        .setText(R.id.tv_contain_exam, String.valueOf("包含模考数：" + mealTitleItem.data.get("test_num")))
                        .setImageResource(R.id.iv_arrow_up_down, !mealTitleItem.isExpanded() ? R.drawable
                                .ic_arrow_down : R.drawable.ic_arrow_up);
                AppImageLoader.loadImageWithPlaceholder(mContext, (ImageView) helper.getView(R.id.iv_exam_course_img),
                        Utils
                                .getFullUrl(mealTitleItem.data.get("image")), R.drawable.default_image);

                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = helper.getAdapterPosition();
                        if (mealTitleItem.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // BaseQuickAdapter calls convert for each row it binds, and the cast requires every list
        // element to implement ItemType.
        bindExpandItem(helper, (ItemType) item);
    }
}
