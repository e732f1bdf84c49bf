/*
 * Wraps one chat line of an order so ChatKit can display it through IMessage. ChatKit's id comes
 * from orderId and its timestamp from time, so getId matches getOrderId and getCreatedAt matches
 * getTime. Every message of one order therefore reports the same id.
 */
package com.CalreVik.driver.entity;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.IUser;

import java.util.Date;

public class Chat implements IMessage {

    private String orderId;
    private String text;
    private Date time;
    private Author author;

    public Chat(String orderId, String text, Date time, Author author) {
        this.orderId = orderId;
        this.text = text;
        this.time = time;
        this.author = author;
    }

    /**
     * Uses the moment of construction as the message time. The argument order differs from the
     * four-argument constructor: author comes before text here.
     */
    public Chat(String orderId, Author author, String text) {
        this(orderId, text, new Date(), author);
    }

    public Author getAuthor() {
        return author;
    }

    @Override
    public String getId() {
        return orderId;
    }

    @Override
    public Date getCreatedAt() {
        return time;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String getText() {
        return text;
    }

    public Date getTime() {
        return time;
    }

    /**
     * Returns author as IUser, which compiles only while Author is an IUser.
     */
    @Override
    public IUser getUser() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(Date time) {
        this.time = time;
    }
}
