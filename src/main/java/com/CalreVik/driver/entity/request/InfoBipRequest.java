package com.CalreVik.driver.entity.request;

import java.io.Serializable;

/**
 * Body of POST /sessions/send_otp: the phone number the OTP SMS goes to.
 */
public class InfoBipRequest implements Serializable {

    String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
