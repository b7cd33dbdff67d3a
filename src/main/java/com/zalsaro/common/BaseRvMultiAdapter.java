/*
 * Picks each row's layout from the item's show_type field and binds the row through UIResolveItem.
 * The multi-type delegate parses show_type with UIShowType.parse and looks the code up in the
 * table registered in the constructor. convert then hands the holder, the item and that same view
 * type to UIResolveItem.bindByType. Items must be JsonObject instances, since both the delegate
 * and convert cast to that type.
 */
package com.zalsaro.common;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.UIResolveItem;
import com.zalsaro.util.UIShowType;

import java.util.List;

/**
 * 按show_type选择布局的多类型BaseQuickAdapter
 */

public class BaseRvMultiAdapter extends BaseQuickAdapter {

  public BaseRvMultiAdapter(List data) {
    super(data);
    setMultiTypeDelegate(new MultiTypeDelegate() {
      @Override
      protected int getItemType(Object o) {
        // The view type is the parsed show_type code itself, looked up in the registration table
        // below.
        return getShowType((JsonObject) o);
      }

      protected int getShowType(JsonObject jsonObject) {
        return UIShowType.parse(jsonObject.get("show_type"));
      }
    });

    // Several codes share one layout: 6, 8, 9, 16, 18 and 34 use show_type_common; 2, 21, 22 and
    // 23 use show_type_course; 5 and 53 use show_type_scroll_item. Code -1 maps to item_none_view.
    getMultiTypeDelegate().
        registerItemType(-1, R.layout.item_none_view).
        registerItemType(35, R.layout.show_type_search).
        registerItemType(37, R.layout.show_type_ad_round).
        registerItemType(2, R.layout.show_type_course).
        registerItemType(3, R.layout.show_type_banner).
        registerItemType(4, R.layout.show_type_topic_item).
        registerItemType(52, R.layout.item_history_review).

        registerItemType(5, R.layout.show_type_scroll_item).
        registerItemType(6, R.layout.show_type_common).
        registerItemType(7, R.layout.show_type_list_discover).
        registerItemType(8, R.layout.show_type_common).
        registerItemType(9, R.layout.show_type_common).

        registerItemType(16, R.layout.show_type_common).
        registerItemType(17, R.layout.show_type_texts).
        registerItemType(18, R.layout.show_type_common).
        registerItemType(19, R.layout.show_type_marquee).
        registerItemType(20, R.layout.show_type_across).
        registerItemType(22, R.layout.show_type_course).
        registerItemType(23, R.layout.show_type_course).
        registerItemType(24, R.layout.show_type_attach).
        registerItemType(25, R.layout.show_type_material).
        registerItemType(32, R.layout.show_type_news_item).
        registerItemType(33, R.layout.show_type_manage).
        registerItemType(34, R.layout.show_type_common).
        registerItemType(36, R.layout.show_type_list_teacher).
        registerItemType(37, R.layout.show_type_ad_round).
        registerItemType(38, R.layout.show_type_ad_square).
        registerItemType(39, R.layout.show_type_video).
        registerItemType(40, R.layout.show_type_order_list).
        registerItemType(41, R.layout.show_type_ad_corner).
        registerItemType(48, R.layout.show_type_word).
        registerItemType(49, R.layout.show_type_item_chart).
        registerItemType(21, R.layout.show_type_course).
        registerItemType(51, R.layout.item_topic_pic_content).
        registerItemType(53, R.layout.show_type_scroll_item).
        registerItemType(54, R.layout.show_type_topic_sort).
        registerItemType(55, R.layout.show_type_my_material).
        registerItemType(50, R.layout.show_type_account).
        registerItemType(56, R.layout.show_type_topic_ad_item);

  }


  @Override
  protected void convert(BaseViewHolder helper, Object item) {
    convertItem(helper, (JsonObject) item);
  }

  protected void convertItem(BaseViewHolder helper, JsonObject jsonObject) {
    // A new UIResolveItem binds each row, reading the view type at the holder's adapter position
    // so that binding follows the layout the delegate chose.
    new UIResolveItem().bindByType(mContext, getItemViewType(helper.getAdapterPosition()), helper, jsonObject);
  }


}
