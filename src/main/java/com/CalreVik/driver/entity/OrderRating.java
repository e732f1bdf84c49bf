/*
 * Pairs an order id with a float rating, which Gson maps to order_id and rating. Both are set only
 * by the constructor, since there are no setters, and equals and hashCode cover both fields.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public class OrderRating {

    public OrderRating(long orderId, float rating) {
        this.orderId = orderId;
        this.rating = rating;
    }

    @SerializedName("order_id")
    private long orderId;
    @SerializedName("rating")
    private float rating;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || OrderRating.class != o.getClass()) return false;
        final OrderRating that = (OrderRating) o;
        if (orderId != that.orderId) return false;
        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f.
        return Float.compare(that.rating, rating) == 0;

    }

    @Override
    public int hashCode() {
        int result = (int) (orderId ^ (orderId >>> 32));
        // Both 0.0f and -0.0f add 0 here, because -0.0f != +0.0f is false. A rating of 4.5f adds
        // its bit pattern, 0x40900000.
        result = 31 * result + (rating != +0.0f ? Float.floatToIntBits(rating) : 0);
        return result;
    }

    public long getOrderId() {
        return orderId;
    }

    public float getRating() {
        return rating;
    }

}
