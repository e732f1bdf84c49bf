/*
 * Wraps a response made of a status code, a message and a list of SuggestionMessage hints, with
 * getters and setters only.
 */
package com.CalreVik.driver.entity;

import java.util.ArrayList;

public class SuggestionResponse {

    String message;
    /**
     * Stays null until set, so callers that iterate the hints need a null check.
     */
    ArrayList<SuggestionMessage> message_hints;
    int status;

    public String getMessage() {
        return message;
    }

    public ArrayList<SuggestionMessage> getMessage_hints() {
        return message_hints;
    }

    public int getStatus() {
        return status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessage_hints(ArrayList<SuggestionMessage> message_hints) {
        this.message_hints = message_hints;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
