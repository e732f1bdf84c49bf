// Stand-in for com.stfalcon.chatkit.messages.MessagesListAdapter (ChatKit; not on Maven Central):
// keeps the messages newest first and shows each as its text and author, own messages on the
// right.
package com.stfalcon.chatkit.messages;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A single plain row type in this stub shows each message as an avatar beside one TextView holding
 * the sender's name, the text and a short time. There are no date headers between days and no
 * separate incoming and outgoing bubble layouts, unlike ChatKit, whose adapter inserts date header
 * items and uses its own message layouts.
 */
public class MessagesListAdapter<MESSAGE extends IMessage>
        extends RecyclerView.Adapter<MessagesListAdapter.MessageViewHolder> {

    private final String senderId;
    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView list;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
    }

    void attach(RecyclerView list) {
        this.list = list;
    }

    /** Adds the newest message; scroll brings it into view. */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && list != null) list.scrollToPosition(0);
    }

    /** Adds older messages; reverse tells that the list runs oldest first. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) java.util.Collections.reverse(older);
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<MESSAGE> getMessages() {
        return new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        ImageView avatar = new ImageView(parent.getContext());
        avatar.setLayoutParams(new LinearLayout.LayoutParams(pad * 4, pad * 4));
        TextView text = new TextView(parent.getContext());
        text.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(avatar);
        row.addView(text);
        return new MessageViewHolder(row, avatar, text);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        boolean own = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        ((LinearLayout) holder.itemView).setGravity(own ? Gravity.END : Gravity.START);
        holder.avatar.setVisibility(own || message.getUser() == null ? android.view.View.GONE
                : android.view.View.VISIBLE);
        if (!own && message.getUser() != null && imageLoader != null) {
            imageLoader.loadImage(holder.avatar, message.getUser().getAvatar());
        }
        StringBuilder text = new StringBuilder();
        if (!own && message.getUser() != null && message.getUser().getName() != null) {
            text.append(message.getUser().getName()).append('\n');
        }
        text.append(message.getText() == null ? "" : message.getText());
        if (message.getCreatedAt() != null) {
            text.append('\n').append(DateFormat.getTimeInstance(DateFormat.SHORT).format(message.getCreatedAt()));
        }
        holder.text.setText(text);
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView text;

        MessageViewHolder(LinearLayout row, ImageView avatar, TextView text) {
            super(row);
            this.avatar = avatar;
            this.text = text;
        }
    }
}
