/*
 * Shows SearchWordResultBean items as title and content rows in a RecyclerView; setData swaps the
 * whole list and redraws it. A tap passes the position plus the bean's title, content, marked
 * value, HS_dict_word, action URL and action to an optional OnItemClickLitener. The listener thus
 * gets everything it needs without reading the list again.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.bean.SearchWordResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a word search (word and meaning); a tap hands the result's word, meaning, mark,
 * stored word, link and action to the listener.
 */
public class SearchWordAdapter extends RecyclerView.Adapter<SearchWordAdapter.Holder> {
    private final Context context;
    /**
     * Starts empty, so the adapter can be attached before any search returns.
     */
    private List<SearchWordResultBean> items = new ArrayList<>();
    private OnItemClickLitener listener;

    public SearchWordAdapter(Context context) {
        this.context = context;
    }

    /** The results to show; null empties the list. */
    public void setData(List<SearchWordResultBean> data) {
        items = data == null ? new ArrayList<SearchWordResultBean>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_search_word_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final SearchWordResultBean item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (listener != null) {
                    // The URL is passed before the action, the order onItemClick declares. Both
                    // are strings, so swapping them here would still compile but would mix the two
                    // values.
                    listener.onItemClick(position, item.getTitle(), item.getContent(), item.getMarked(), item.getHSDictWord(),
                            item.getActionUrl(), item.getAction());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the two text views, found once when the row is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView content;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_search_word_title);
            content = (TextView) view.findViewById(R.id.tv_search_word_content);
        }
    }

    public interface OnItemClickLitener {
        /**
         * word and mean receive the bean's title and content; marked is the bean's int mark.
         */
        void onItemClick(int position, String word, String mean, int marked, HS_dict_word wordData, String url, String action);
    }
}
