/*
 * Shows chat messages in a RecyclerView, using one row layout for every message. Binding a row
 * sets its text and a time label. The row is then styled as outgoing (right side, blue, with a
 * delivery tick) when the sender id equals driverId, or as incoming (left side, gray, no tick)
 * otherwise. add, changeItem and remove edit the list in place and tell the RecyclerView what
 * changed; changeItem and remove locate a message by its key.
 */
package com.CalreVik.driver.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, not copied, so add, changeItem and remove modify the caller's list itself.
     */
    private List<ChatMessage> mMessages;
    private Context mContext;
    /**
     * Compared with each message's sender id to decide which side a row is drawn on.
     */
    private String driverId;

    public ChatAdapter(Context context, List<ChatMessage> messages, String driverId) {
        mContext = context;
        mMessages = messages;
        this.driverId = driverId;
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder chatListViewHolder,  int position) {
        // The cast holds because onCreateViewHolder only ever creates ChatListViewHolder.
        ChatListViewHolder holder = (ChatListViewHolder) chatListViewHolder;
        if (mMessages.size() > 0) {
            holder.txtMessage.setText(mMessages.get(position).getText());
            holder.txtTime.setText(formatTime(mMessages.get(position).getTimeStamp()));
            if (mMessages.get(position).getSenderId().equals(driverId)) {
                chatUIProperties(holder, 1);
                // Only outgoing rows show a delivery mark: a double tick when the message is
                // marked read, a single tick otherwise.
                if (mMessages.get(position).getRead()) {
                    holder.imageStatus.setImageResource(R.drawable.msg_double_tick);
                }
                else {
                    holder.imageStatus.setImageResource(R.drawable.msg_tick);
                }
            }
            else {
                chatUIProperties(holder, 2);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat_details, parent, false);
        return new ChatListViewHolder(v);
    }

    /**
     * senderId is a side flag, not an id: 1 styles an outgoing row and any other value an incoming
     * one. Both branches set every property because recycled holders keep whatever the previous
     * row left on them.
     */
    private void chatUIProperties(ChatListViewHolder holder, int senderId) {
        if (senderId == 1) { // if user is sending a message
            holder.imageStatus.setVisibility(View.VISIBLE); // making message's delivery status visible
            holder.txtMessage.setTextColor(mContext.getResources().getColor(R.color.white));  // to set right side message text color to white
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.white));  // to set right side message's time color to white
            holder.txtMessageStatus.setVisibility(View.GONE); // remove the txt_msgStatus for right side message's
            holder.lytParent.setPadding(100, 10, 15, 10); // to set padding for right side message's.
            holder.lytParent.setGravity(Gravity.RIGHT); // changing gravity for right side message's
            holder.messageBody.setBackgroundResource(R.drawable.rounded_rectangle_blue); // changing background for right side message's.
            holder.txtMessage.setLinkTextColor(mContext.getResources().getColor(R.color.white)); // changing link text color for right side message's.

        }
        // if user is receiving a message
        else {
            holder.imageStatus.setVisibility(View.GONE); // making message's delivery status GONE
            holder.txtMessage.setTextColor(mContext.getResources().getColor(R.color.black)); // to set left side message text color to black
            holder.txtTime.setTextColor(mContext.getResources().getColor(R.color.gray)); // to set left side message's time color to gray
            holder.txtMessageStatus.setVisibility(View.GONE); // remove the txt_msgStatus for left side message's
            holder.lytParent.setPadding(15, 10, 100, 10); // to set padding for left side message's.
            holder.lytParent.setGravity(Gravity.LEFT); // changing gravity for left side message's
            holder.messageBody.setBackgroundResource(R.drawable.rounded_rectangle_gray); // changing background for left side message's.
            holder.txtMessage.setLinkTextColor(mContext.getResources().getColor(R.color.blue)); // changing link text color for left side message's.

        }
    }

    public void add(ChatMessage message) {
        mMessages.add(message);
        // The new message is appended, so its index is the last position, size minus one.
        notifyItemInserted(mMessages.size() - 1);
    }

    public void changeItem(ChatMessage message) {
        int position = checkItemIndexWithKey(mMessages, message);
        // A message whose key is not in the list is ignored.
        if (position == -1) {
            return;
        }
        mMessages.set(position, message);
        notifyItemChanged(position);
        notifyDataSetChanged();
    }

    public void remove(ChatMessage message) {
        int position = checkItemIndexWithKey(mMessages, message);
        if (position == -1) {
            return;
        }
        mMessages.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * A linear scan that returns the index of the first message whose key matches, or -1;
     * TextUtils.equals treats two null keys as equal.
     */
    private int checkItemIndexWithKey(List<ChatMessage> arrayList, ChatMessage item) {
        int i = 0;
        for (ChatMessage message: arrayList) {
            if (TextUtils.equals(message.getKey(), item.getKey())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Picks a pattern by how close the message is to now. The same day and year gives a clock
     * time, so a message sent at 15:05 today shows as 3:05 PM. The same year but another day gives
     * month and day, and another year gives month and year.
     */
    private String formatTime(long milliseconds) {
        Calendar messageCalender = Calendar.getInstance();
        messageCalender.setTimeInMillis(milliseconds);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat formatter;
        // Day of year is compared only after the years match, since the same day number in
        // different years is a different day. Locale.US keeps month names and the AM/PM marker in
        // English whatever the device language.
        if (messageCalender.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (messageCalender.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
                formatter = new SimpleDateFormat("h:mm a", Locale.US);
            }
            else {
                formatter = new SimpleDateFormat("MMM d", Locale.US);
            }
        }
        else {
            formatter = new SimpleDateFormat("MMM yyyy", Locale.US);
        }
        return formatter.format(milliseconds);
    }

    class ChatListViewHolder extends RecyclerView.ViewHolder {

        private TextView txtTime;
        private TextView txtMessage;
        private TextView txtMessageStatus;
        private LinearLayout messageBody;
        private LinearLayout lytParent;
        private ImageView imageStatus;

        public ChatListViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once when the row is created, so each later bind reuses them.
            txtTime =  itemView.findViewById(R.id.text_time);
            txtMessage =  itemView.findViewById(R.id.text_content);
            txtMessageStatus =  itemView.findViewById(R.id.text_content_status);
            messageBody =  itemView.findViewById(R.id.lyt_thread);
            lytParent =  itemView.findViewById(R.id.lyt_parent);
            imageStatus =  itemView.findViewById(R.id.image_status);

        }
    }
}
