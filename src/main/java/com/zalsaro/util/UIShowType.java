/*
 * Two tables map show_type strings to integer view types: parse looks only in the section table,
 * while getViewType looks in the row table first and falls back to parse. Both give -1 for a null
 * or unknown string. Section numbers run from 2 to 56 and row numbers from 4097 up, and no number
 * appears twice, so each view type stands for exactly one show_type.
 */
package com.zalsaro.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The show_type strings of list items and the view type each is drawn with (UIResolveItem binds
 * them). Unknown strings give -1, the empty row.
 */
public class UIShowType {
    /** Section types of server lists (BaseRvMultiAdapter). */
    private static final Map<String, Integer> SECTIONS = new HashMap<>();
    /** Row types of local and expandable lists (BaseRvNoTypeAdapter, ExpandListAdapter). */
    private static final Map<String, Integer> ITEMS = new HashMap<>();

    static {
        // A new entry needs a number unused in both tables, because getViewType answers from
        // either table and the two ranges are kept apart.
        SECTIONS.put("course", 2);
        SECTIONS.put("banner", 3);
        SECTIONS.put("topic_item", 4);
        SECTIONS.put("icon_grid", 5);
        SECTIONS.put("square_grid", 6);
        SECTIONS.put("list_discover", 7);
        SECTIONS.put("collect_grid", 8);
        SECTIONS.put("image_grid", 9);
        SECTIONS.put("tag_grid", 16);
        SECTIONS.put("texts", 17);
        SECTIONS.put("block_grid", 18);
        SECTIONS.put("marquee", 19);
        SECTIONS.put("across", 20);
        SECTIONS.put("course_fourth", 21);
        SECTIONS.put("course_third", 22);
        SECTIONS.put("course_second", 23);
        SECTIONS.put("attach", 24);
        SECTIONS.put("material", 25);
        SECTIONS.put("news_item", 32);
        SECTIONS.put("manage", 33);
        SECTIONS.put("horizontal_images", 34);
        SECTIONS.put("search", 35);
        SECTIONS.put("list_teacher", 36);
        SECTIONS.put("ad_round", 37);
        SECTIONS.put("ad_square", 38);
        SECTIONS.put("video", 39);
        SECTIONS.put("order_list", 40);
        SECTIONS.put("ad_corner", 41);
        SECTIONS.put("word", 48);
        SECTIONS.put("item_chart", 49);
        SECTIONS.put("account", 50);
        SECTIONS.put("topic_pic_content", 51);
        SECTIONS.put("history_review", 52);
        SECTIONS.put("scroll_item", 53);
        SECTIONS.put("topic_sort", 54);
        SECTIONS.put("my_material", 55);
        SECTIONS.put("topic_ad_item", 56);

        // Row numbers start at 4097, well above the highest section number 56, so a row type can
        // never equal a section type.
        ITEMS.put("expand_exam_title", 4097);
        ITEMS.put("expand_exam", 4098);
        ITEMS.put("expand_meal_title", 4099);
        ITEMS.put("expand_meal_exam", 4100);
        ITEMS.put("correct_score", 4101);
        ITEMS.put("chapter_word_title", 4102);
        ITEMS.put("word_chapter_item", 4103);
        ITEMS.put("word_error", 4104);
        ITEMS.put("word_chapter_title", 4105);
        ITEMS.put("answer_tag", 4128);
        ITEMS.put("answer_card", 4129);
        ITEMS.put("text_single", 4130);
        ITEMS.put("exam_index", 4131);
        ITEMS.put("exam_record", 4132);
        ITEMS.put("exam_type", 4133);
        ITEMS.put("correct_paper", 4134);
        ITEMS.put("paper_type", 4135);
        ITEMS.put("expand_item", 4136);
        ITEMS.put("question_image", 4137);
        ITEMS.put("chapter_question", 4144);
        ITEMS.put("my_reply_list", 4146);
        ITEMS.put("simple_reply", 4147);
        ITEMS.put("expand_section", 4148);
        ITEMS.put("qq_group_item", 4149);
        ITEMS.put("notice_item", 4150);
        ITEMS.put("folder_item", 4151);
        ITEMS.put("material_filter_item", 4152);
        ITEMS.put("draw_value_state", 4153);
        ITEMS.put("draw_item", 4160);
        ITEMS.put("friend_item", 4161);
        ITEMS.put("goods_order", 4162);
        ITEMS.put("record_item", 4163);
    }

    /** The view type of a server list section, -1 when unknown. */
    public static int parse(String showType) {
        // A null show_type skips the lookup and ends as -1.
        Integer type = showType == null ? null : SECTIONS.get(showType);
        // The Integer is unboxed only after the null check, so a missing key gives -1 rather than
        // a NullPointerException.
        return type == null ? -1 : type;
    }

    /** The view type of a row: a row type, else a section type; -1 when unknown. */
    public static int getViewType(String showType) {
        // For "answer_card" the row table gives 4129; for "word" it misses and parse gives 48; for
        // "nothing" both miss and the result is -1.
        Integer type = showType == null ? null : ITEMS.get(showType);
        // The row table wins when a string is in both tables; no string here is in both, so the
        // order only matters for new entries.
        return type == null ? parse(showType) : type;
    }
}
