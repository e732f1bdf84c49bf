/*
 * Fills each row of a message list from a MessageModel and sends taps on the row's view control to
 * the callback's ShowMessageDialog with that row's model. getView inflates a row once and stores a
 * ViewHolder as its tag so scrolled-in rows can be reused. applyModelToHolder then reads the
 * holder back from that tag and binds the current item's text and click listener.
 */
package com.CalreVik.driver.ui.messages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.CalreVik.driver.R;
import com.CalreVik.driver.entity.MessageModel;
import com.CalreVik.driver.ui.messages.MessageAdapterCallback;
import com.CalreVik.driver.ui.widgets.CustomTextView;
import com.CalreVik.driver.utils.SetFont;

import java.util.ArrayList;

public class MessageAdapter extends ArrayAdapter {
    private Context context;
    private MessageAdapterCallback callback;

    /**
     * The list passed here is the adapter's backing data, and getItem(position) indexes into it.
     */
    public MessageAdapter(final Context context, final ArrayList<MessageModel> modelItems, MessageAdapterCallback callback) {
        super(context, R.layout.item_message, modelItems);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater holderInflater = LayoutInflater.from(context);
            convertView = holderInflater.inflate(R.layout.item_message, null);
            holder = new ViewHolder();

            holder.messageName = (CustomTextView) convertView.findViewById(R.id.tv_message_name);
            holder.message = (CustomTextView) convertView.findViewById(R.id.tv_messaage_main);
            holder.messageDate = (CustomTextView) convertView.findViewById(R.id.tv_message_date);
            holder.messageView = (CustomTextView) convertView.findViewById(R.id.tv_message_view);

            // Only the message body gets the regular font, and only at inflate time; reused rows
            // keep it because the same view comes back.
            SetFont.setRobotoRegular(context, holder.message);
            // The tag is what later lookups rely on, so reused rows skip findViewById and
            // applyModelToHolder can find the holder.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        applyModelToHolder(position, convertView);
        return convertView;
    }

    private void applyModelToHolder(final int position, final View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        MessageModel messageModel = (MessageModel) getItem(position);
        holder.messageName.setText(messageModel.getMessageName());
        // Falls back from long text to short text to the name, taking the first that is non-empty;
        // for example, long "" and short "Late" displays "Late".
        holder.message.setText(!messageModel.getMessageLong().equals("") ? messageModel.getMessageLong() : (!messageModel.getMessageShort().equals("") ? messageModel.getMessageShort() : messageModel.getMessageName()));
        holder.messageDate.setText(messageModel.getMessageDate());
        // A new listener is attached on every bind so a reused row reports its current model, not
        // the one it was first inflated for.
        holder.messageView.setOnClickListener(new ActionMessageItem(messageModel));
    }

    private static class ViewHolder {
        public CustomTextView messageName, message, messageDate, messageView;
    }

    private class ActionMessageItem implements View.OnClickListener {
        private MessageModel mModel;

        public ActionMessageItem(MessageModel model) {
            mModel = model;
        }

        @Override
        public void onClick(View v) {
            // The switch has only a default branch, so a click from any view id opens the dialog
            // for this row's model.
            switch (v.getId()) {
                default:
                    callback.ShowMessageDialog(mModel);
                    break;
            }
        }

    }


}
