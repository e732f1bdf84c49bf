/*
 * Holds a driver's availability status as read from JSON under the key availability_status, where
 * the enum maps the wire values "0" and "1" to Free and Busy. No constructor or setter assigns the
 * field, so its value comes from deserialization and is read through getAvailability.
 * AvailabilityChange wraps one Availability under the key availability, and both classes define
 * equality and hashing by the single wrapped value. The listener interface reports availability as
 * a plain String, not as the enum.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public final class Availability {

    public enum Status {
        /**
         * The JSON value must be the exact string "0" to map to Free; a value matching neither
         * name leaves no constant to map to.
         */
        @SerializedName("0")
        Free,
        @SerializedName("1")
        Busy
    }

    public interface AvailabilityListener {
        /**
         * Receives availability as text, so callers convert from or to Status themselves.
         */
        void onChangedAvailability(String availability);
    }

    // Objects
    //============================================================================================================
    // Data Holders
    @SerializedName("availability_status")
    private Status availability;

    // Methods
    //============================================================================================================
    // Overrides
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison, not instanceof, so only exact Availability instances can be equal.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        final Availability that = (Availability) o;

        // Expects the status to be set: a null field here throws NullPointerException. Enum
        // equality is identity, so two holders are equal exactly when they carry the same
        // constant.
        return availability.equals(that.availability);

    }

    @Override
    public int hashCode() {
        // Consistent with equals because equal holders share the same enum constant and so the
        // same hash.
        return availability.hashCode();
    }

    // Delegates
    //============================================================================================================

    public Status getAvailability() {
        return availability;
    }

    // Objects
    //============================================================================================================

    public static final class AvailabilityChange {
        // Objects
        //========================================================================================================
        // Data Holders
        @SerializedName("availability")
        private Availability availability;

        // Constructors
        //========================================================================================================

        public AvailabilityChange(final Availability availability) {
            // Keeps the given reference as is; a null argument makes equals and hashCode throw
            // later.
            this.availability = availability;
        }

        // Methods
        //========================================================================================================

        // Overrides
        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            final AvailabilityChange that = (AvailabilityChange) o;

            // Delegates to Availability.equals, so equality reduces to comparing the two Status
            // constants.
            return availability.equals(that.availability);

        }

        @Override
        public int hashCode() {
            return availability.hashCode();
        }

        // Delegates
        //========================================================================================================

        public Availability getAvailability() {
            return availability;
        }
    }
}
