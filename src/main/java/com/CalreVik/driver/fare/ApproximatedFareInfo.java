/*
 * Holds a whole fare estimate. This covers trip-level text such as the country code, night
 * charges, booking fees and a disclaimer, the trip duration and distance, and a list of
 * per-category ApproximatedFareForType entries. The list is non-null from construction onward, and
 * a lookup by category name scans it in order. The values are plain strings and ints set by
 * callers.
 */
package com.CalreVik.driver.fare;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApproximatedFareInfo implements Serializable {

    private String countryCode;
    private String economyNonACFare;
    private String nightCharges;
    private String bookingFees;


    private int durationInSeconds;
    private int distanceInMeters;

    private List<ApproximatedFareForType> types;
    private String disclaimer;


    public ApproximatedFareInfo() {
        types = new ArrayList<ApproximatedFareForType>();
    }


    public String getBookingFees() {
        return bookingFees;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public int getDistanceInMeters() {
        return distanceInMeters;
    }

    public int getDurationInSeconds() {
        return durationInSeconds;
    }

    public String getEconomyNonACFare() {
        return economyNonACFare;
    }

    /**
     * Scans the list in order and returns the first entry whose type equals the argument exactly,
     * including letter case. A null argument, or no match, returns null. Every stored entry needs
     * a non-null type, because equals is called on it.
     */
    public ApproximatedFareForType getFareInfoForType(String type) {
        if (type != null) {
            for (ApproximatedFareForType info : types) {
                if (info.getType().equals(type)) {
                    return info;
                }
            }
        }
        return null;
    }

    public String getNightCharges() {
        return nightCharges;
    }

    /**
     * Returns a new list on each call, so adding or removing items in it does not change this
     * object. The entries themselves are shared, though, so calling their setters changes the
     * stored data.
     */
    public List<ApproximatedFareForType> getTypes() {
        return new ArrayList<ApproximatedFareForType>(types);
    }

    public void setBookingFees(String bookingFees) {
        this.bookingFees = bookingFees;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public void setDistanceInMeters(int distanceInMeters) {
        this.distanceInMeters = distanceInMeters;
    }

    public void setDurationInSeconds(int durationInSeconds) {
        this.durationInSeconds = durationInSeconds;
    }

    public void setEconomyNonACFare(String economyNonACFare) {
        this.economyNonACFare = economyNonACFare;
    }

    public void setNightCharges(String nightCharges) {
        this.nightCharges = nightCharges;
    }

    /**
     * A null argument becomes an empty list, so getTypes and getFareInfoForType can always
     * iterate. A non-null list is kept by reference, so later changes the caller makes to it are
     * seen here.
     */
    public void setTypes(List<ApproximatedFareForType> types) {
        if (types == null) {
            types = new ArrayList<ApproximatedFareForType>();
        }
        this.types = types;
    }
}
