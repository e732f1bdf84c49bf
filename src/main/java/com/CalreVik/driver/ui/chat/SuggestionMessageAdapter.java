/*
 * Shows suggested chat messages as a RecyclerView list. Each row shows one SuggestionMessage in
 * bold, using either its English or its other-language text depending on isEnglish. A tapped row's
 * position is reported to the ItemClickListener given at construction.
 */
package com.CalreVik.driver.ui.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.SuggestionMessage;

import java.util.ArrayList;

public class SuggestionMessageAdapter extends RecyclerView.Adapter<SuggestionMessageAdapter.SuggestionMessageViewHolder> {
    private ArrayList<SuggestionMessage> suggestionLists;
    private Context mContext;
    /**
     * True selects suggestedMessageEn for every row and false selects suggestedMessageMm; it stays
     * fixed for the adapter's lifetime.
     */
    private boolean isEnglish;

    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int pos);
    }

    public SuggestionMessageAdapter(Context context, ArrayList<SuggestionMessage> suggestionLists, ItemClickListener listener, boolean isEnglish) {
        this.mContext = context;
        this.suggestionLists = suggestionLists;
        this.listener = listener;
        this.isEnglish = isEnglish;
    }

    @Override
    public int getItemCount() {
        return suggestionLists.size();
    }

    @Override
    public void onBindViewHolder(SuggestionMessageViewHolder holder, final int position) {
        if (!isEnglish) {
            holder.message.setText(suggestionLists.get(position).suggestedMessageMm);
        }
        else {
            holder.message.setText(suggestionLists.get(position).suggestedMessageEn);
        }

        // Passing the current typeface keeps the row's font family and only adds bold.
        holder.message.setTypeface(holder.message.getTypeface(), Typeface.BOLD);

        // A new listener replaces the previous one each time a recycled row is bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one this row was bound with, so the listener gets that index
                // into suggestionLists.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public SuggestionMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_suggestion_msg, parent, false);
        return new SuggestionMessageViewHolder(view);
    }

    class SuggestionMessageViewHolder extends RecyclerView.ViewHolder {

        private TextView message;

        SuggestionMessageViewHolder(View itemView) {
            super(itemView);

            message =  itemView.findViewById(R.id.tv_suggestion_message);
        }
    }
}
