/*
 * Holds one message with a name, long and short text, a URL, a date kept as an unparsed string,
 * and an inappMessage flag. It implements Serializable and has no transient fields, so all six
 * values are included when it is serialised.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

public class MessageModel implements Serializable {

    private String messageName;
    private String messageLong;
    private String messageShort;
    private String messageUrl;
    private String messageDate;
    /**
     * Read through getInappMessage rather than isInappMessage. It is false until setInappMessage
     * is called.
     */
    private boolean inappMessage;

    public boolean getInappMessage() {
        return inappMessage;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public String getMessageLong() {
        return messageLong;
    }

    public String getMessageName() {
        return messageName;
    }

    public String getMessageShort() {
        return messageShort;
    }

    public String getMessageUrl() {
        return messageUrl;
    }

    public void setInappMessage(boolean inappMessage) {
        this.inappMessage = inappMessage;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageLong(String messageLong) {
        this.messageLong = messageLong;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    public void setMessageShort(String messageShort) {
        this.messageShort = messageShort;
    }

    public void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }
}
