package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One language the driver can pick, from GET /languages.
 */
public class Language {

    @SerializedName("name")
    private String name;

    @SerializedName("iso_code")
    private String isoCode;

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }
}
