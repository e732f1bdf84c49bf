/*
 * Groups one cab's live position, an estimated arrival and an order, each under its own JSON key.
 * The nested classes expose read-only getters; the only mutator is Order.setFixedFare. Both Cab
 * and Order build a fresh LatLng from their stored coordinates on every getLocation call. Equality
 * and hashing compare every field except that Order.hashCode leaves out fixedFare. cab and order,
 * plus the text fields of Eta, Cab.lastUpdateLocation and Order.status, must be non-null for
 * equals and hashCode to work; only eta may be absent.
 */
package com.CalreVik.driver.entity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

public class CabEta {

    @SerializedName("cab")
    private Cab cab;
    @SerializedName("eta")
    private Eta eta;
    @SerializedName("order")
    private Order order;

    /**
     * @return The cab
     */
    public Cab getCab() {
        return cab;
    }

    /**
     * @return The eta
     */
    public Eta getEta() {
        return eta;
    }

    /**
     * @return The order
     */
    public Order getOrder() {
        return order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        // The nested equals methods also use getClass, so only exact instances of each class
        // compare equal.
        CabEta cabEta = (CabEta) o;

        // No null check: cab and order must both be deserialized, or equals throws
        // NullPointerException.
        if (!cab.equals(cabEta.cab)) {
            return false;
        }
        if (!order.equals(cabEta.order)) {
            return false;
        }
        //noinspection SimplifiableIfStatement
        if (eta != null ? !eta.equals(cabEta.eta) : cabEta.eta != null) {
            return false;
        }

        return true;

    }

    @Override
    public int hashCode() {
        // Combines fields as result = 31 * result + h in the same cab, order, eta order used by
        // equals; a null eta adds 0.
        int result = cab.hashCode();
        result = 31 * result + order.hashCode();
        result = 31 * result + (eta != null ? eta.hashCode() : 0);
        return result;
    }

    /**
     * Carries distance and duration both as numbers and as ready-made text; the shown code gives
     * no unit for either.
     */
    public static class Eta {

        @SerializedName("distance")
        private double distance;
        @SerializedName("distance_text")
        private String distanceText;
        @SerializedName("duration")
        private double duration;
        @SerializedName("duration_text")
        private String durationText;

        /**
         * @return The distance
         */
        public double getDistance() {
            return distance;
        }

        /**
         * @return The distanceText
         */
        public String getDistanceText() {
            return distanceText;
        }

        /**
         * @return The duration
         */
        public double getDuration() {
            return duration;
        }

        /**
         * @return The durationText
         */
        public String getDurationText() {
            return durationText;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            Eta eta = (Eta) o;

            // Double.compare treats NaN as equal to itself and 0.0 as unequal to -0.0, keeping
            // equals in step with the doubleToLongBits hash.
            if (Double.compare(eta.distance, distance) != 0) {
                return false;
            }
            if (Double.compare(eta.duration, duration) != 0) {
                return false;
            }
            // distanceText and durationText must be non-null here and in hashCode.
            if (!distanceText.equals(eta.distanceText)) {
                return false;
            }
            if (!durationText.equals(eta.durationText)) {
                return false;
            }

            return true;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            temp = Double.doubleToLongBits(distance);
            // Each double contributes its 64 bits folded to 32 by XOR of high and low halves
            // before mixing with the factor 31.
            result = (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(duration);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + distanceText.hashCode();
            result = 31 * result + durationText.hashCode();
            return result;
        }
    }

    /**
     * Position plus three vector values and a bearing; equals and hashCode cover all eight fields,
     * and lastUpdateLocation is compared as plain text.
     */
    public static class Cab {

        @SerializedName("id")
        private int id;
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;
        @SerializedName("vector1")
        private double vector1;
        @SerializedName("vector2")
        private double vector2;
        @SerializedName("vector3")
        private double vector3;
        @SerializedName("bearing")
        private double bearing;
        @SerializedName("last_update_location")
        private String lastUpdateLocation;

        /**
         * @return The id
         */
        public int getId() {
            return id;
        }

        /**
         * @return The vector1
         */
        public double getVector1() {
            return vector1;
        }

        /**
         * @return The vector2
         */
        public double getVector2() {
            return vector2;
        }

        /**
         * @return The vector3
         */
        public double getVector3() {
            return vector3;
        }

        /**
         * @return The lastUpdateLocation
         */
        public String getLastUpdateLocation() {
            return lastUpdateLocation;
        }

        /**
         * @return The bearing
         */
        public double getBearing() {
            return bearing;
        }

        /***
         *
         * @return New LatLng Object of the cab's position
         */
        public LatLng getLocation() {
            // Latitude and longitude have no separate getters; this is the only way to read them,
            // and each call returns a new object.
            return new LatLng(latitude, longitude);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            Cab cab = (Cab) o;

            // int id is compared first with !=; the doubles use Double.compare for the reason
            // given on Eta.
            if (id != cab.id) {
                return false;
            }
            if (Double.compare(cab.latitude, latitude) != 0) {
                return false;
            }
            if (Double.compare(cab.longitude, longitude) != 0) {
                return false;
            }
            if (Double.compare(cab.vector1, vector1) != 0) {
                return false;
            }
            if (Double.compare(cab.vector2, vector2) != 0) {
                return false;
            }
            if (Double.compare(cab.vector3, vector3) != 0) {
                return false;
            }
            if (Double.compare(cab.bearing, bearing) != 0) {
                return false;
            }
            if (!lastUpdateLocation.equals(cab.lastUpdateLocation)) {
                return false;
            }

            return true;

        }

        @Override
        public int hashCode() {
            int result;
            long temp;
            // Starts from id and mixes each later field with 31; a null lastUpdateLocation would
            // throw at the last step.
            result = id;
            temp = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(vector1);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(vector2);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(vector3);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(bearing);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + lastUpdateLocation.hashCode();
            return result;
        }
    }

    /**
     * Order identity, status text, fixed-fare flag and pickup coordinates.
     */
    public static class Order {

        @SerializedName("id")
        private int id;
        @SerializedName("status")
        private String status;
        @SerializedName("is_fixed_fare")
        private boolean fixedFare;
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;

        /**
         * @return The id
         */
        public int getId() {
            return id;
        }

        /**
         * @return The status
         */
        public String getStatus() {
            return status;
        }

        /**
         * @return The fixedFare
         */
        public boolean isFixedFare() {
            return fixedFare;
        }

        /**
         * The only setter in this file, so fixedFare is the only value changed after
         * deserialization.
         */
        public void setFixedFare(boolean fixedFare) {
            this.fixedFare = fixedFare;
        }

        /***
         *
         * @return New LatLng Object of the order's position
         */
        public LatLng getLocation() {
            return new LatLng(latitude, longitude);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            Order order = (Order) o;

            if (id != order.id) {
                return false;
            }
            // fixedFare takes part in equality, but hashCode below leaves it out.
            if (fixedFare != order.fixedFare) {
                return false;
            }
            if (Double.compare(order.latitude, latitude) != 0) {
                return false;
            }
            if (Double.compare(order.longitude, longitude) != 0) {
                return false;
            }
            if (!status.equals(order.status)) {
                return false;
            }

            return true;

        }

        /**
         * Omits fixedFare, which keeps the hash contract: orders equal under equals still match
         * here, and orders differing only in fixedFare share a hash. status must be non-null.
         */
        @Override
        public int hashCode() {
            int result;
            long temp;
            result = id;
            result = 31 * result + status.hashCode();
            temp = Double.doubleToLongBits(latitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(longitude);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }
    }
}
