package com.CalreVik.driver.entity;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * Sender of a Chat message (driver or passenger), as the chat list shows it.
 */
public class Author implements IUser {

    private String id;
    private String name;
    private String avatar;

    public Author(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }
}
