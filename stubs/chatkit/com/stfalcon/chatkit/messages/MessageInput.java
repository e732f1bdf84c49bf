// Stand-in for com.stfalcon.chatkit.messages.MessageInput (ChatKit; not on Maven Central): a text
// field and a send button that hands the typed text to an InputListener.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private final EditText input;
    private final Button sendButton;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setHint("Message");
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("Send");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        CharSequence text = input.getText();
        if (text == null || text.toString().trim().isEmpty()) return;
        // The field is cleared only when the listener accepts the message.
        if (inputListener != null && inputListener.onSubmit(text)) input.setText("");
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return input;
    }

    public Button getButton() {
        return sendButton;
    }

    public interface InputListener {
        /** Returns whether the message was taken (the field is then cleared). */
        boolean onSubmit(CharSequence input);
    }
}
