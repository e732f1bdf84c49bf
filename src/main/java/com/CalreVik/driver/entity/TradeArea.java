/*
 * Represents a trade area as an id, a city and a country, filled by Gson from JSON keys of the
 * same names. With no setters or constructor arguments, these fields get values only from that
 * mapping. equals, hashCode and toString all use all three fields.
 */
package com.CalreVik.driver.entity;

import com.google.gson.annotations.SerializedName;

public class TradeArea {
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("id")
    private int id;

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TradeArea.class != o.getClass()) {
            return false;
        }
        TradeArea tradeArea = (TradeArea) o;
        if (this.id != tradeArea.id || !this.city.equals(tradeArea.city)) {
            return false;
        }
        return this.country.equals(tradeArea.country);
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Combines the three fields with the 31 multiplier, in the order equals checks them. For
     * example, id 1, city "a" (97) and country "b" (98) give (1 * 31 + 97) * 31 + 98 = 4066.
     */
    public int hashCode() {
        return (((this.id * 31) + this.city.hashCode()) * 31) + this.country.hashCode();
    }

    public String toString() {
        return "TradeArea{id=" + this.id + ", city='" + this.city + '\'' + ", country='" + this.country + '\'' + '}';
    }
}
