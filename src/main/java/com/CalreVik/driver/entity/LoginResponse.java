/*
 * Holds what a login returns: driver id, session token, cab type, availability status, a channel
 * name, a profile image link read from JSON key driver_img_link, version, language and a corporate
 * flag.
 */
package com.CalreVik.driver.entity;

public class LoginResponse {

    /**
     * STATUS_BUSY is 0 and STATUS_FREE is 1. availabilityStatus is a plain int, and nothing here
     * limits it to these two values.
     */
    public static final int STATUS_BUSY = 0;
    public static final int STATUS_FREE = 1;

    private long id;
    private String token;
    private CabType cabType;
    private int availabilityStatus;
    private String pubnub_channel;
    @com.google.gson.annotations.SerializedName("driver_img_link")
    private String profileImage;
    private String version;
    private String language;
    /**
     * Read through isCorporate and written through setCorporate; the setter drops the field's is
     * prefix.
     */
    private boolean isCorporate;

    public int getAvailabilityStatus() {
        return availabilityStatus;
    }

    public CabType getCabType() {
        return cabType;
    }

    public long getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getPubnub_channel() {
        return pubnub_channel;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public boolean isCorporate() {
        return isCorporate;
    }

    public void setAvailabilityStatus(int availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    public void setCorporate(boolean corporate) {
        isCorporate = corporate;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setPubnub_channel(String pubnub_channel) {
        this.pubnub_channel = pubnub_channel;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Sets cabType despite its name, so a search for setCabType finds nothing.
     */
    public void setType(CabType cabType) {
        this.cabType = cabType;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
