/*
 * Mutable holder for login request values: username, OS and device details, OAuth type, id and
 * token, push registration id, a PIN with its pin_id, and an upgradedAt time. It has only the
 * implicit no-argument constructor. Each value therefore starts as null, or 0 for upgradedAt,
 * until its setter is called.
 */
package com.CalreVik.driver.entity;

public class LoginData {
    private String username;
    private String os;
    private String osVersion;
    private String phoneModel;
    private String oauthType;
    private String oauthID;
    private String oauthToken;
    private String gcm_registration_id;
    /**
     * pin_id and pin are separate fields; nothing here checks that a pin belongs to the pin_id set
     * alongside it.
     */
    private String pin_id;
    /**
     * The only non-string field; it stays 0 if setUpgradedAt is never called.
     */
    private long upgradedAt;
    private String pin;

    public String getGcm_registration_id() {
        return gcm_registration_id;
    }

    public String getOauthID() {
        return oauthID;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public String getOauthType() {
        return oauthType;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPin() {
        return pin;
    }

    public String getPin_id() {
        return pin_id;
    }

    public long getUpgradedAt() {
        return upgradedAt;
    }

    public String getUsername() {
        return username;
    }

    public void setGcm_registration_id(String gcm_registration_id) {
        this.gcm_registration_id = gcm_registration_id;
    }

    public void setOauthID(String oauthID) {
        this.oauthID = oauthID;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public void setOauthType(String oauthType) {
        this.oauthType = oauthType;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPin_id(String pin_id) {
        this.pin_id = pin_id;
    }

    public void setUpgradedAt(long upgradedAt) {
        this.upgradedAt = upgradedAt;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
