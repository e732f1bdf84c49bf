/*
 * Carries one order row as ready-made strings for display: pickup and destination address, time,
 * total time, cost, cash, credit, distance, pickup date and pickup time text, plus an isOpened
 * flag. No field is parsed or formatted here. Numbers and dates therefore arrive as text, and a
 * caller must convert them before any arithmetic.
 */
package com.CalreVik.driver.entity;

public class ModelFromDBToAdapter {

    private String pickUpAddress;
    private String destinationAddress;
    private String time;
    private String totalTime;
    private String cost;
    private String orderId;
    private String cash;
    private String credit;
    private String distance;
    /**
     * These two underscore fields are reached through camelCase accessors. pickup_date uses
     * getPickupDate and setPickupDate; pickup_time_text uses getPickUpTime and setPickUpTime.
     */
    private String pickup_date;
    private String pickup_time_text;

    /**
     * The only non-string field; it starts false and changes only through setOpened.
     */
    private boolean isOpened;

    public String getCash() {
        return cash;
    }

    public String getCost() {
        return cost;
    }

    public String getCredit() {
        return credit;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDistance() {
        return distance;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public String getPickUpTime() {
        return pickup_time_text;
    }

    public String getPickupDate() {
        return pickup_date;
    }

    public String getTime() {
        return time;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public boolean isOpened() {
        return isOpened;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setOpened(boolean opened) {
        isOpened = opened;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public void setPickUpTime(String pickup_time_text) {
        this.pickup_time_text = pickup_time_text;
    }

    public void setPickupDate(String pickup_date) {
        this.pickup_date = pickup_date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
