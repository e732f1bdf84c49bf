/*
 * Carries one chat message with read state, sender and receiver ids, and a timestamp. The two
 * constructors fill different sets of fields. The first sets the names and photos of both sides
 * but leaves messageType at 0 and mmText null. The second sets messageType and mmText but leaves
 * the names and photos null. Neither sets key, which is filled only through setKey.
 */
package com.CalreVik.driver.entity;

public class ChatMessage {
    private String key;
    private boolean read;
    private String text;
    private int messageType;
    private String mmText;
    private long timeStamp;
    private String receiverId;
    private String friendName;
    private String friendPhoto;
    private String senderId;
    private String senderName;
    private String senderPhoto;

    /**
     * Leaves every field at its Java default: null strings, false for read, and 0 for messageType
     * and timeStamp.
     */
    public ChatMessage() {
    }

    public ChatMessage(boolean read, String text, long timeStamp, String receiverId, String friendName, String friendPhoto, String senderId, String senderName, String senderPhoto) {
        this.read = read;
        this.text = text;
        this.timeStamp = timeStamp;
        this.receiverId = receiverId;
        this.friendName = friendName;
        this.friendPhoto = friendPhoto;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderPhoto = senderPhoto;
    }

    public ChatMessage(int messageType, boolean read, String text, String mmText, long timeStamp, String receiverId, String senderId) {
        this.messageType = messageType;
        this.read = read;
        this.text = text;
        this.mmText = mmText;
        this.timeStamp = timeStamp;
        this.receiverId = receiverId;
        this.senderId = senderId;
    }

    public String getKey() {
        return key;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getMmText() {
        return mmText;
    }

    public boolean getRead() {
        return read;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getText() {
        return text;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Only read, text and key have setters; every other field keeps whatever value a constructor
     * gave it.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public void setText(String text) {
        this.text = text;
    }

}
