/*
 * Keeps four image URL strings, given together to the constructor and read back one size at a
 * time.
 */
package com.CalreVik.driver.entity;

/**
 * The passenger photo URLs in four sizes (order JSON "image").
 */
public class ProfileImage {

    private String thumb;
    private String small;
    private String medium;
    private String large;

    /**
     * The order is thumb, small, medium, large; all four are plain strings, so a swapped argument
     * compiles and only shows the wrong image size.
     */
    public ProfileImage(String thumb, String small, String medium, String large) {
        this.thumb = thumb;
        this.small = small;
        this.medium = medium;
        this.large = large;
    }

    public String getLarge() {
        return large;
    }

    public String getMedium() {
        return medium;
    }

    public String getSmall() {
        return small;
    }

    public String getThumb() {
        return thumb;
    }
}
