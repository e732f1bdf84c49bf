/*
 * A Gson-mapped holder for one string carried under the JSON key enc_booking, which can be read
 * and replaced through its getter and setter.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public class OrderFinishEncode {

    @SerializedName("enc_booking")
    private String encBooking;

    public String getEncBooking() {
        return encBooking;
    }

    public void setEncBooking(String encBooking) {
        this.encBooking = encBooking;
    }
}
