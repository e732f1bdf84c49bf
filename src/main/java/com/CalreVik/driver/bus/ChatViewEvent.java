/*
 * Tells listeners whether the chat view is showing, optionally with a message.
 */
package com.CalreVik.driver.bus;

public class ChatViewEvent {


    public ChatViewEvent(boolean isShowing,String message) {
        setShowing(isShowing);
        setMessage(message);
    }

    public ChatViewEvent(boolean isShowing) {
        setShowing(isShowing);
    }

    /**
     * Only prints the name; isShowing stays false and message stays null.
     */
    public ChatViewEvent(String className) {
        System.out.println("CLASS NAME : "+className);
    }

    public String getMessage() {
        return message;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShowing(boolean isShowing) {
        this.isShowing = isShowing;
    }

    private boolean isShowing;
    private String message;
}
