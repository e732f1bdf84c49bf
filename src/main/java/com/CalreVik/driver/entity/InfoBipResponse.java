/*
 * Serializable result of a PIN request. pin_id and resend_counter come from JSON, while error is a
 * plain field that can also be filled through setError.
 */
package com.CalreVik.driver.entity;

import java.io.Serializable;

public class InfoBipResponse implements Serializable {

    @com.google.gson.annotations.SerializedName("pin_id")
    private String pinId;

    /**
     * The JSON key resend_counter is stored as resendTimer; this class does not fix its unit.
     */
    @com.google.gson.annotations.SerializedName("resend_counter")
    private int resendTimer;

    private String error;

    public String getError() {
        return error;
    }

    public String getPinId() {
        return pinId;
    }

    public int getResendTimer() {
        return resendTimer;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public void setResendTimer(int resendTimer) {
        this.resendTimer = resendTimer;
    }
}
