/*
 * Carries one chat payload between components. Each constructor sets exactly one of a Chat, a
 * message string or a ChatRequest and leaves the other two null, so a receiver must check which
 * getter returns a non-null value.
 */
package com.CalreVik.driver.bus;

import com.CalreVik.driver.entity.Chat;
import com.CalreVik.driver.entity.request.ChatRequest;

public class ChatEvent {


    public ChatEvent(Chat chat) {
        setChat(chat);
    }

    public ChatEvent(String message) {
        setMessage(message);
    }

    public ChatEvent(ChatRequest chatRequest) {
        setChatRequest(chatRequest);
    }

    private Chat chat;
    private ChatRequest chatRequest;

    public Chat getChat() {
        return chat;
    }

    public ChatRequest getChatRequest() {
        return chatRequest;
    }

    public String getMessage() {
        return message;
    }

    public void setChat(Chat chat) {
        this.chat = chat;
    }

    public void setChatRequest(ChatRequest chatRequest) {
        this.chatRequest = chatRequest;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;
}
