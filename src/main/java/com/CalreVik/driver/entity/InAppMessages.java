package com.CalreVik.driver.entity;

import java.io.Serializable;

/**
 * One in-app message from cabs/inapp_messages: the page to show and when it was created.
 */
public class InAppMessages implements Serializable {

    private String url;
    private String created_at;

    public String getCreated_at() {
        return created_at;
    }

    public String getUrl() {
        return url;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
