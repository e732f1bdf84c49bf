/*
 * Gson model of one earlier chat entry: a sender, a time and a nested Message, each bound to its
 * JSON key by @SerializedName rather than by field name.
 */
package com.CalreVik.driver.entity.json;

import com.google.gson.annotations.SerializedName;

public class ChatPrevious {

    @SerializedName("sender")
    private String sender;

    @SerializedName("time")
    private String time;

    @SerializedName("message")
    private Message message;

    public Message getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getTime() {
        return time;
    }


    /**
     * Nested message body. Its JSON "time" key lands in the field named date, so getDate returns
     * that raw time string.
     */
    public class Message {
        @SerializedName("time")
        private String date;

        @SerializedName("sender_type")
        private String senderType;

        @SerializedName("sender_id")
        private String senderId;

        @SerializedName("message")
        private String message;

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public String getSenderId() {
            return senderId;
        }

        public String getSenderType() {
            return senderType;
        }
    }
}
