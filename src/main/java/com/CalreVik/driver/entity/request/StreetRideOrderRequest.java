/*
 * Models an outgoing street-ride order as nested Gson-mapped objects. The outer request wraps a
 * single order under the JSON key "order". That order holds rider details, the requested cab types
 * and a start location. Fields marked with @SerializedName are written under those snake_case
 * keys, while unannotated fields such as email, name, os, phone, address, latitude and longitude
 * keep their Java names. The objects are plain mutable holders that callers fill through setters
 * before serialization, and nothing here checks the values or gives them defaults.
 */
package com.CalreVik.driver.entity.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class StreetRideOrderRequest implements Serializable {

    /**
     * Gson nests the whole order under this key, so the payload takes the shape {"order": {...}}
     * and the order fields do not appear at the top level.
     */
    @SerializedName("order")
    private OrderStreetRide orderStreetRide;

    public OrderStreetRide getOrderStreetRide() {
        return orderStreetRide;
    }

    public void setOrderStreetRide(OrderStreetRide orderStreetRide) {
        this.orderStreetRide = orderStreetRide;
    }

    /**
     * The flat set of order fields. StartLocation is a separate nested class, so the two objects
     * are built independently and then linked with setStartLocation.
     */
    public static class OrderStreetRide implements Serializable {

        @SerializedName("appversion")
        private String appVersion;
        @SerializedName("booking_type")
        private String bookingType;
        /**
         * Written as a JSON array of strings under requested_cab_types. The setter stores the
         * caller's list by reference, so later changes the caller makes to that list show up in
         * what gets serialized.
         */
        @SerializedName("requested_cab_types")
        private List<String> cabTypes;
        private String email;
        @SerializedName("is_fixed_fare")
        private boolean fixedFare;
        private String name;
        @SerializedName("order_mark")
        private String orderMark;
        @SerializedName("order_type")
        private String orderType;
        private String os;
        private String phone;
        @SerializedName("requested_pickup_time")
        private long pickupTime;
        @SerializedName("promotion_code")
        private String promoCode;
        @SerializedName("start_location")
        private StartLocation startLocation;

        public String getAppVersion() {
            return appVersion;
        }

        public String getBookingType() {
            return bookingType;
        }

        public List<String> getCabTypes() {
            return cabTypes;
        }

        public String getEmail() {
            return email;
        }

        public String getName() {
            return name;
        }

        public String getOrderMark() {
            return orderMark;
        }

        public String getOrderType() {
            return orderType;
        }

        public String getOs() {
            return os;
        }

        public String getPhone() {
            return phone;
        }

        public long getPickupTime() {
            return pickupTime;
        }

        public String getPromoCode() {
            return promoCode;
        }

        public StartLocation getStartLocation() {
            return startLocation;
        }

        public boolean isFixedFare() {
            return fixedFare;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setBookingType(String bookingType) {
            this.bookingType = bookingType;
        }

        public void setCabTypes(List<String> cabTypes) {
            this.cabTypes = cabTypes;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setFixedFare(boolean fixedFare) {
            this.fixedFare = fixedFare;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOrderMark(String orderMark) {
            this.orderMark = orderMark;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPickupTime(long pickupTime) {
            this.pickupTime = pickupTime;
        }

        public void setPromoCode(String promoCode) {
            this.promoCode = promoCode;
        }

        public void setStartLocation(StartLocation startLocation) {
            this.startLocation = startLocation;
        }
    }
    /**
     * The coordinates are primitive doubles, so a location whose setters were never called
     * serializes as 0.0, 0.0 and is not left out.
     */
    public static class StartLocation implements Serializable {

        private String address;
        private double latitude;
        private double longitude;

        public String getAddress() {
            return address;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }
}
