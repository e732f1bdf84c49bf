/*
 * Mutable Serializable bean carrying availability as raw strings, with getters and setters only.
 * availabilityStatus maps to the JSON key availability_status, while availability has no
 * annotation and so uses its field name as the key.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvaliablityObj implements Serializable {

    @SerializedName("availability_status")
    private String availabilityStatus;
    /**
     * Unannotated, so a Gson mapping reads and writes it under the key "availability".
     */
    private String availability;

    /**
     * @return The availabilityStatus
     */
    public String getAvailabilityStatus() {
        return availabilityStatus;
    }

    /**
     * @param availabilityStatus The availability_status
     */
    public void setAvailabilityStatus(String availabilityStatus) {
        this.availabilityStatus = availabilityStatus;
    }

    /**
     * @return The availability
     */
    public String getAvailability() {
        return availability;
    }

    /**
     * @param availability The availability
     */
    public void setAvailability(String availability) {
        this.availability = availability;
    }

}
