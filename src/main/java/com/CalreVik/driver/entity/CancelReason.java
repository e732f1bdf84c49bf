/*
 * Holds one cancellation choice read from JSON keys id, title and commentable, with value equality
 * over all three. A null id or title equals only another null. Two reasons with the same text but
 * a different commentable flag are distinct.
 */
package com.CalreVik.driver.entity;

public class CancelReason {

    @com.google.gson.annotations.SerializedName("id")
    private String id;

    @com.google.gson.annotations.SerializedName("title")
    private String title;

    @com.google.gson.annotations.SerializedName("commentable")
    private boolean commentable;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCommentable() {
        return commentable;
    }

    /**
     * title feeds hashCode, so changing it on an instance already stored in a HashSet, or used as
     * a HashMap key, leaves it in the wrong bucket.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CancelReason that = (CancelReason) o;

        if (commentable != that.commentable) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return title != null ? title.equals(that.title) : that.title == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (commentable ? 1 : 0);
        return result;
    }
}
