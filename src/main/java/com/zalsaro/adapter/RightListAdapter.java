/*
 * Binds RightListEntity items to RecyclerView cells inflated from one layout with picture, title
 * and message. Whether the picture is empty decides both how a cell looks and, through
 * getSpanSize, how many grid columns it covers. Taps go to an optional OnRecyclerItemClickListener
 * with the position, action and link. setData replaces the items and redraws the list.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.LeftTabeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells on the right of a two-pane category page (picture, title, message). A cell without a
 * picture is a heading across the whole row. A tap hands the cell's action and link to the
 * listener.
 */
public class RightListAdapter extends RecyclerView.Adapter<RightListAdapter.Holder> {
    private final Context context;
    private List<LeftTabeEntity.LeftListEntity.RightListEntity> items;
    private OnRecyclerItemClickListener listener;

    public RightListAdapter(List<LeftTabeEntity.LeftListEntity.RightListEntity> items, Context context) {
        // Null becomes an empty list, so getItemCount, getSpanSize and binding can index without
        // checks.
        this.items = items == null ? new ArrayList<LeftTabeEntity.LeftListEntity.RightListEntity>() : items;
        this.context = context;
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<LeftTabeEntity.LeftListEntity.RightListEntity> items) {
        this.items = items == null ? new ArrayList<LeftTabeEntity.LeftListEntity.RightListEntity>() : items;
        notifyDataSetChanged();
    }

    /** A heading (no picture) takes the whole row, a cell one column. */
    public int getSpanSize(int position, int spanCount) {
        // Suited to a grid span-size lookup: with spanCount 3 a heading returns 3 and fills the
        // row, while a picture cell returns 1, so three picture cells share a row.
        return TextUtils.isEmpty(items.get(position).getImage()) ? spanCount : 1;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_right_list_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LeftTabeEntity.LeftListEntity.RightListEntity item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.message.setText(item.getMessage());
        // An empty message is removed from the layout, not just blanked, so it takes up no height.
        holder.message.setVisibility(TextUtils.isEmpty(item.getMessage()) ? View.GONE : View.VISIBLE);
        // Visibility is set in both branches because a recycled holder may have shown the other
        // kind of cell.
        if (TextUtils.isEmpty(item.getImage())) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            AppImageLoader.loadImageWithPlaceholder(context, holder.image, item.getImage(), R.drawable.default_image);
        }
        // The listener receives the position as it was at bind time.
        final int index = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(v, index, item.getAction(), item.getActionUrl());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the three views up once per created holder, so binding only sets values.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView message;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_right_list_image);
            title = (TextView) view.findViewById(R.id.tv_right_list_title);
            message = (TextView) view.findViewById(R.id.tv_right_list_message);
        }
    }

    public interface OnRecyclerItemClickListener {
        void onItemClick(View v, int position, String action, String link);
    }
}
