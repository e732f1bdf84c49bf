/*
 * Holds the outcome of a finished journey. It keeps total and waiting time both as numbers and as
 * preformatted strings, the total fare, day and night distance, and the fare split into f_
 * components: base, distance, waiting, hire time, tolls, parking, discount, booking fees, tips and
 * package. Each value is stored exactly as set, and nothing here derives one field from another.
 * Callers must therefore keep totals, parts and string forms consistent themselves.
 */
package com.CalreVik.driver.entity;

public class EndJourney {
    /**
     * actTotTime and actTotWaitTime have string counterparts, strActTotTime and strActTotWaitTime,
     * that are set independently. Updating a number leaves its text unchanged until that text's
     * own setter runs.
     */
    private long actTotTime;
    /**
     * actualTotalFare is not recomputed from the f_ components. Likewise, the value in
     * f_discountFare is not subtracted anywhere in this class.
     */
    private double actualTotalFare;
    /**
     * Distance is split into day and night parts, and their sum is not stored.
     */
    private double actualDayDistance;
    private double actualNightDistance;
    private double f_distanceFare;
    private double f_waitTimeFare;
    private double f_hireTimeFare;
    private double f_baseFare;
    private double f_tolls;
    private double f_parking;
    /**
     * Exposed as getF_discount and setF_discount, without the Fare suffix that the other
     * components' accessors keep.
     */
    private double f_discountFare;
    private double f_bookingFeesFare;
    private double f_tips;
    private double f_packageFare;
    private long actTotWaitTime;
    private String strActTotTime;
    private String strActTotWaitTime;

    public long getActTotTime() {
        return actTotTime;
    }

    public double getActualTotalFare() {
        return actualTotalFare;
    }

    public double getActualDayDistance() {
        return actualDayDistance;
    }

    public double getActualNightDistance() {
        return actualNightDistance;
    }

    public double getF_distanceFare() {
        return f_distanceFare;
    }

    public double getF_waitTimeFare() {
        return f_waitTimeFare;
    }

    public double getF_hireTimeFare() {
        return f_hireTimeFare;
    }

    public double getF_baseFare() {
        return f_baseFare;
    }

    public double getF_tolls() {
        return f_tolls;
    }

    public double getF_parking() {
        return f_parking;
    }

    public double getF_discount() {
        return f_discountFare;
    }

    public double getF_bookingFeesFare() {
        return f_bookingFeesFare;
    }

    public double getF_tips() {
        return f_tips;
    }

    public double getF_packageFare() {
        return f_packageFare;
    }

    public long getActTotWaitTime() {
        return actTotWaitTime;
    }

    public String getStrActTotTime() {
        return strActTotTime;
    }

    public String getStrActTotWaitTime() {
        return strActTotWaitTime;
    }

    public void setActTotTime(long actTotTime) {
        this.actTotTime = actTotTime;
    }

    public void setActualTotalFare(double actualTotalFare) {
        this.actualTotalFare = actualTotalFare;
    }

    public void setActualDayDistance(double actualDayDistance) {
        this.actualDayDistance = actualDayDistance;
    }

    public void setActualNightDistance(double actualNightDistance) {
        this.actualNightDistance = actualNightDistance;
    }

    public void setF_distanceFare(double f_distanceFare) {
        this.f_distanceFare = f_distanceFare;
    }

    public void setF_waitTimeFare(double f_waitTimeFare) {
        this.f_waitTimeFare = f_waitTimeFare;
    }

    public void setF_hireTimeFare(double f_hireTimeFare) {
        this.f_hireTimeFare = f_hireTimeFare;
    }

    public void setF_baseFare(double f_baseFare) {
        this.f_baseFare = f_baseFare;
    }

    public void setF_tolls(double f_tolls) {
        this.f_tolls = f_tolls;
    }

    public void setF_parking(double f_parking) {
        this.f_parking = f_parking;
    }

    public void setF_discount(double f_discountFare) {
        this.f_discountFare = f_discountFare;
    }

    public void setF_bookingFeesFare(double f_bookingFeesFare) {
        this.f_bookingFeesFare = f_bookingFeesFare;
    }

    public void setF_tips(double f_tips) {
        this.f_tips = f_tips;
    }

    public void setF_packageFare(double f_packageFare) {
        this.f_packageFare = f_packageFare;
    }

    public void setActTotWaitTime(long actTotWaitTime) {
        this.actTotWaitTime = actTotWaitTime;
    }

    public void setStrActTotTime(String strActTotTime) {
        this.strActTotTime = strActTotTime;
    }

    public void setStrActTotWaitTime(String strActTotWaitTime) {
        this.strActTotWaitTime = strActTotWaitTime;
    }
}
