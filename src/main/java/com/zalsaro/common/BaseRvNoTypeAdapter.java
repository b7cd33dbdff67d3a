package com.zalsaro.common;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.zalsaro.R;
import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.UIResolveItem;
import com.zalsaro.util.UIShowType;

import java.util.List;

/**
 * Adapter of item rows (not server sections) that UIResolveItem.bindByTypeAdapter binds. The row
 * type comes from setItemType when set, else from the item (ItemType.getShowType, or a JsonObject's
 * show_type), through UIShowType.getViewType; each type has its layout here. Sibling of
 * BaseRvMultiAdapter, and draggable. Expandable title rows are pinned (PinedItemDecoration).
 */
public class BaseRvNoTypeAdapter<T> extends BaseItemDraggableAdapter<T, BaseViewHolder> {
    private String itemType;
    private boolean emptyEnabled = true;
    private String emptyType = "none";
    private boolean multiSelect;
    private OnSwipeListener onSwipeListener;

    /** Told when a row is swiped away for deletion. */
    public interface OnSwipeListener {
        void onDelete(String word, int position);
    }

    public BaseRvNoTypeAdapter(List<T> data) {
        super(data);
    }

    /** The show type of every row, instead of the items' own. */
    public void setItemType(String showType) {
        itemType = showType;
    }

    /**
     * Whether the adapter shows its own empty page when it gets no rows; the list bases switch
     * it off and manage the loading / empty / failed pages themselves.
     */
    public void setEmptyEnabled(boolean enabled) {
        emptyEnabled = enabled;
    }

    /** The kind of empty page: "none" shows none. */
    public void setEmptyType(String type) {
        emptyType = type;
    }

    /** Whether several rows may be selected together. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /** Shows a title row above the rows. */
    public void setTitle(String title) {
        if (getRecyclerView() == null || TextUtils.isEmpty(title)) {
            return;
        }
        View titleView = LayoutInflater.from(getRecyclerView().getContext())
                .inflate(R.layout.common_adapter_title, getRecyclerView(), false);
        ((TextView) titleView.findViewById(R.id.tv_common_adapter_title)).setText(title);
        setHeaderView(titleView);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    public OnSwipeListener getOnSwipeListener() {
        return onSwipeListener;
    }

    /** Expandable title rows stay pinned at the top while their children scroll. */
    public boolean isPinned(int position) {
        return position >= 0 && position < getData().size() && getData().get(position) instanceof IExpandable;
    }

    @Override
    public void setNewData(List<T> data) {
        super.setNewData(data);
        if (emptyEnabled && !"none".equals(emptyType) && getRecyclerView() != null
                && (data == null || data.isEmpty())) {
            setEmptyView(R.layout.view_empty_page);
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getData().get(position);
        String showType = itemType;
        if (showType == null) {
            if (item instanceof ItemType) {
                showType = ((ItemType) item).getShowType();
            } else if (item instanceof JsonObject) {
                showType = ((JsonObject) item).get("show_type");
            }
        }
        return UIShowType.getViewType(showType);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, getLayoutId(viewType));
    }

    /** The row layout of a type code. */
    private static int getLayoutId(int viewType) {
        switch (viewType) {
            case 21:
            case 22:
                return R.layout.show_type_course;
            case 24:
                return R.layout.show_type_attach;
            case 4101:
                return R.layout.common_item_correct_score;
            case 4102:
                return R.layout.common_item_chapter_word_title;
            case 4103:
                return R.layout.common_item_word_chapter;
            case 4104:
                return R.layout.common_item_word_error;
            case 4105:
            case 4136:
            case 4148:
                return R.layout.item_expand_title;
            case 4128:
                return R.layout.common_item_answer_tag;
            case 4129:
                return R.layout.common_item_answer_card;
            case 4130:
                return R.layout.common_item_text_single;
            case 4131:
                return R.layout.common_item_exam_index;
            case 4132:
                return R.layout.common_item_exam_record;
            case 4133:
                return R.layout.common_item_exam_type;
            case 4134:
                return R.layout.common_item_correct_paper;
            case 4135:
                return R.layout.common_item_paper_type;
            case 4137:
                return R.layout.common_item_question_image;
            case 4144:
                return R.layout.common_item_chapter_question;
            case 4146:
                return R.layout.common_item_my_reply;
            case 4147:
                return R.layout.item_topic_item_reply;
            case 4149:
                return R.layout.common_item_qq_group;
            case 4150:
                return R.layout.common_item_notice;
            case 4151:
                return R.layout.common_item_folder;
            case 4152:
                return R.layout.common_item_title_flow;
            case 4153:
                return R.layout.common_item_draw_value_state;
            case 4160:
                return R.layout.common_item_draw;
            case 4161:
                return R.layout.common_item_friend;
            case 4162:
                return R.layout.common_item_goods_order;
            case 4163:
                return R.layout.common_item_record;
            default:
                return R.layout.item_none_view;
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        new UIResolveItem().bindByTypeAdapter(mContext, this, helper.getItemViewType(), helper, item);
    }
}
