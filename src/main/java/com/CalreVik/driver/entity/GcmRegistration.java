/*
 * Wraps a single registration id string, set at construction and only read afterwards.
 */
package com.CalreVik.driver.entity;

public class GcmRegistration {
    private String registrationId;

    public GcmRegistration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
