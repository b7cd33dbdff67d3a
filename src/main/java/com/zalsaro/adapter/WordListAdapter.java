/*
 * Binds each dictionary word to a row that shows its word and meaning, with two check boxes set
 * from its killed and marked flags. Clicks on the boxes are passed on to the one listener set
 * through setOnWordItemClickListener. The adapter reads only its own copy of the list it was
 * given, so callers change the rows through setData or updateItem.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.database.HS_dict_word;

import java.util.ArrayList;
import java.util.List;

/**
 * Words with their meaning and two check boxes, "killed" (known) and "marked"; ticking one tells
 * the listener the word, the new state and the position.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.Holder> {
    private final Context context;
    private List<HS_dict_word> words;
    private OnWordItemClickListener listener;

    public WordListAdapter(Context context, List<HS_dict_word> words) {
        this.context = context;
        // A null list becomes an empty one and any other list is copied, so later changes to the
        // caller's list don't reach the rows until it is handed in again.
        this.words = words == null ? new ArrayList<HS_dict_word>() : new ArrayList<>(words);
    }

    public void setData(List<HS_dict_word> words) {
        this.words = words == null ? new ArrayList<HS_dict_word>() : new ArrayList<>(words);
        notifyDataSetChanged();
    }

    /** Takes the list again and redraws the row at position. */
    public void updateItem(int position, List<HS_dict_word> words) {
        this.words = words == null ? new ArrayList<HS_dict_word>() : new ArrayList<>(words);
        // The whole list is replaced but only the row at position is redrawn; added or removed
        // words, or changes to other rows, stay unseen until those rows bind again.
        notifyItemChanged(position);
    }

    public void setOnWordItemClickListener(OnWordItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_word_list_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final HS_dict_word word = words.get(position);
        holder.word.setText(word.getWord());
        holder.mean.setText(word.getMean());
        holder.kill.setOnClickListener(null);
        holder.mark.setOnClickListener(null);
        // A box shows checked only when its flag equals 1; any other value, such as 0 or 2, shows
        // it unchecked.
        holder.kill.setChecked(word.getKilled() == 1);
        holder.mark.setChecked(word.getMarked() == 1);
        holder.kill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The box has already toggled when onClick runs, so isChecked gives the new
                    // state. The position is read at click time rather than taken from the bind,
                    // so it follows rows that have moved since; it is RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    listener.onKillClick(word, holder.kill.isChecked(), holder.getAdapterPosition());
                }
            }
        });
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMarkClick(word, holder.mark.isChecked(), holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView word;
        final TextView mean;
        final CheckBox kill;
        final CheckBox mark;

        Holder(View view) {
            super(view);
            word = (TextView) view.findViewById(R.id.tv_word_list_word);
            mean = (TextView) view.findViewById(R.id.tv_word_list_mean);
            kill = (CheckBox) view.findViewById(R.id.cb_word_list_kill);
            mark = (CheckBox) view.findViewById(R.id.cb_word_list_mark);
        }
    }

    public interface OnWordItemClickListener {
        void onKillClick(HS_dict_word word, boolean checked, int position);

        void onMarkClick(HS_dict_word word, boolean checked, int position);
    }
}
