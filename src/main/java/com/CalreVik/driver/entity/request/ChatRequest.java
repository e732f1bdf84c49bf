package com.CalreVik.driver.entity.request;

import java.io.Serializable;

/**
 * Chat payload of a push or bus event; only the message text is read.
 */
public class ChatRequest implements Serializable {

    String message;

    public String getMessage() {
        return message;
    }
}
