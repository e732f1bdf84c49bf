package com.CalreVik.driver.bus;

/**
 * Bus event telling which screen the chat was opened from or returned to (e.g. "fromJourney").
 */
public class ChatScreenEvent {

    public ChatScreenEvent(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    private String status;
}
