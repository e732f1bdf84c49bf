package com.CalreVik.driver.ui.chat;

import android.util.Log;

import com.CalreVik.driver.entity.ChatMessage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * The Firebase side of one driver–passenger conversation, shared by both chat screens. Ids follow
 * the journey screen: "D" plus the driver's login id and "P" plus the customer id; the messages
 * live under messages/D…-P… and the driver's flags under users/D….
 */
class ChatConversation {
    private static final String TAG = ChatConversation.class.getSimpleName();

    /**
     * Message typed by the driver.
     */
    static final int TYPE_TYPED = 0;
    /**
     * Message picked from the suggestions; it carries the English and the Myanmar text.
     */
    static final int TYPE_SUGGESTION = 1;

    interface Listener {
        void onMessageAdded(ChatMessage message);

        void onMessageChanged(ChatMessage message);

        void onMessageRemoved(ChatMessage message);
    }

    private final String driverId;
    private final String passengerId;
    private final DatabaseReference messagesDB;
    private final DatabaseReference driverDB;
    private ChildEventListener messagesListener;
    private boolean stopped;

    ChatConversation(long driverLoginId, long customerId) {
        driverId = "D" + driverLoginId;
        passengerId = "P" + customerId;
        messagesDB = FirebaseDatabase.getInstance().getReference("messages").child(driverId + "-" + passengerId);
        driverDB = FirebaseDatabase.getInstance().getReference("users").child(driverId);
    }

    String getDriverId() {
        return driverId;
    }

    String getPassengerId() {
        return passengerId;
    }

    /**
     * Signs in first when no user is signed in yet (a chat opened from a notification may come
     * before the journey screen did it), then reports every stored and every new message.
     */
    void start(final Listener listener) {
        stopped = false;
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() != null) {
            listen(listener);
            return;
        }
        auth.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The screen may have stopped while the sign-in ran.
                    if (!stopped) listen(listener);
                } else {
                    Log.e(TAG, "chat sign in failed", task.getException());
                }
            }
        });
    }

    private void listen(final Listener listener) {
        messagesListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                listener.onMessageAdded(read(snapshot));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                listener.onMessageChanged(read(snapshot));
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
                listener.onMessageRemoved(read(snapshot));
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d(TAG, "messages: " + databaseError.getMessage());
            }
        };
        messagesDB.addChildEventListener(messagesListener);
    }

    void stop() {
        stopped = true;
        if (messagesListener != null) {
            messagesDB.removeEventListener(messagesListener);
            messagesListener = null;
        }
    }

    /**
     * Reads the fields one by one, so a message written by the passenger's app with only some of
     * them still shows; a missing text or id reads as "".
     */
    private ChatMessage read(DataSnapshot snapshot) {
        ChatMessage message = new ChatMessage(
                (int) numberOf(snapshot.child("messageType").getValue()),
                Boolean.TRUE.equals(snapshot.child("read").getValue()),
                textOf(snapshot.child("text").getValue()),
                textOf(snapshot.child("mmText").getValue()),
                numberOf(snapshot.child("timeStamp").getValue()),
                textOf(snapshot.child("receiverId").getValue()),
                textOf(snapshot.child("senderId").getValue()));
        message.setKey(snapshot.getKey());
        return message;
    }

    private static String textOf(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long numberOf(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /**
     * Writes a new message from the driver to the passenger, unread, stamped now. mmText may be
     * null.
     */
    void send(int messageType, String text, String mmText) {
        ChatMessage message = new ChatMessage(messageType, false, text, mmText, System.currentTimeMillis(),
                passengerId, driverId);
        messagesDB.push().setValue(message);
    }

    /**
     * A message from the passenger counts as read once the driver has it on screen; the journey
     * screen's badge counts only unread ones.
     */
    void markRead(ChatMessage message) {
        if (message.getKey() != null && !message.getRead() && driverId.equals(message.getReceiverId())) {
            messagesDB.child(message.getKey()).child("read").setValue(Boolean.valueOf(true));
        }
    }

    /**
     * The driver's online flag, as the journey screen keeps it.
     */
    void setOnline(boolean online) {
        driverDB.child("status").setValue(Boolean.valueOf(online));
    }

    void setTyping(boolean typing) {
        driverDB.child("conversations_list").child(passengerId).child("typing").setValue(Boolean.valueOf(typing));
    }
}
