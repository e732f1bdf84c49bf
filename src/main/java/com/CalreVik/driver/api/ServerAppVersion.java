/*
 * Holds the server's app-version reply for Gson. Its fields are mapped from snake_case JSON keys
 * through SerializedName, and plain getters and setters expose them. Fields the reply lacks keep
 * Java defaults: false, 0 or null.
 */
package com.CalreVik.driver.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ServerAppVersion {

    /**
     * Maps to "is_clear_cache"; because the setter is named setClearCached, this field keeps the
     * is prefix.
     */
    @SerializedName("is_clear_cache")
    public boolean isClearCached;
    @SerializedName("android_app_direct_download_link")
    public String downloadLink;
    @SerializedName("upgrade_message")
    public String upgradeMessage;
    @SerializedName("driver_app_version")
    public String driverAppVersion;
    /**
     * A primitive long, so a reply without "app_size" gives 0, not null.
     */
    @SerializedName("app_size")
    public long appSize;
    /**
     * Has no SerializedName, so Gson matches it by the field name "deprecated"; it stays null if
     * the key is absent.
     */
    public ArrayList<Integer> deprecated;

    public long getAppSize() {
        return appSize;
    }

    public ArrayList<Integer> getDeprecated() {
        return deprecated;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public String getDriverAppVersion() {
        return driverAppVersion;
    }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }

    public boolean isClearCached() {
        return isClearCached;
    }

    public void setAppSize(long appSize) {
        this.appSize = appSize;
    }

    public void setClearCached(boolean clearCached) {
        isClearCached = clearCached;
    }

    public void setDeprecated(ArrayList<Integer> deprecated) {
        this.deprecated = deprecated;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public void setDriverAppVersion(String driverAppVersion) {
        this.driverAppVersion = driverAppVersion;
    }

    public void setUpgradeMessage(String upgradeMessage) {
        this.upgradeMessage = upgradeMessage;
    }
}
