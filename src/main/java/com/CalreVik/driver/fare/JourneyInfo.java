/*
 * Holds the fare and trip details for one order, filled in by JourneyInfoFromOrderExtractor and
 * read back through getters. Apart from converting the stored distance to whole kilometres, it
 * does no fare math itself.
 */
package com.CalreVik.driver.fare;

import com.CalreVik.driver.entity.Place;
import com.CalreVik.driver.entity.Surcharges;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JourneyInfo {

	private String assignmentType;
	private String bookingType;
	private ArrayList<String> cabDesc;
	/**
	 * Approximate trip cost, taken as the day or the night figure depending on when the pickup
	 * falls.
	 */
	private BigDecimal cost;
	/**
	 * Day per-km rate whatever the time of day. It is multiplied by ten when the order's
	 * getIs100MFare() is 1 or the caller passed use10X.
	 */
	private BigDecimal dayPerKmFare;
	private int days;
	private Place destination;
	/**
	 * Estimated distance copied from the order.
	 */
	private int distanceInMeters;
	private int durationInSeconds;
	private BigDecimal fee;
	private int hideFee;
	private BigDecimal hireTimeFareDay;
	/**
	 * Initial fee for the same day or night period as cost.
	 */
	private BigDecimal initialFare;
	/**
	 * Copied from the fare entry's minimum distance.
	 */
	private int minimum;
	private String packageType;
	/**
	 * Per-km rate for the same day or night period as cost, unlike dayPerKmFare.
	 */
	private BigDecimal perKMFare;
	private Place pickup;
	/**
	 * Surge rate for the allowed price type, or an empty string when no matching entry has surge
	 * fares.
	 */
	private String rateSurgeFares;
	/**
	 * Copied unchanged from the order. The extractor reads this value as seconds since the epoch
	 * when choosing day or night.
	 */
	private Long requestedPickupTime;
	/**
	 * Surcharges of the matching fare entry that has surge fares, or a new empty list when no
	 * entry matches.
	 */
	private List<Surcharges> surchargesList;

	public String getAssignmentType() {
		return assignmentType;
	}

	public String getBookingType() {
		return bookingType;
	}

	public ArrayList<String> getCabDesc() {
		return cabDesc;
	}

	public BigDecimal getCost() {
		return cost;
	}

	public BigDecimal getDayPerKmFare() {
		return dayPerKmFare;
	}

	public int getDays() {
		return days;
	}

	public Place getDestination() {
		return destination;
	}

	public long getDistanceInKM() {
		// Rounds half up: 1499 m gives 1.499 and so 1 km, 1500 m gives 2 km, and 0 m gives 0.
		return Math.round(distanceInMeters / 1000.0);
	}

	public int getDistanceInMeters() {
		return distanceInMeters;
	}

	public int getDurationInSeconds() {
		return durationInSeconds;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public int getHideFee() {
		return hideFee;
	}

	public BigDecimal getHireTimeFareDay() {
		return hireTimeFareDay;
	}

	public BigDecimal getInitialFare() {
		return initialFare;
	}

	public int getMinimum() {
		return minimum;
	}

	public String getPackageType() {
		return packageType;
	}

	public BigDecimal getPerKMFare() {
		return perKMFare;
	}

	public Place getPickup() {
		return pickup;
	}

	public String getRateSurgeFares() {
		return rateSurgeFares;
	}

	public Long getRequestedPickupTime() {
		return requestedPickupTime;
	}

	public List<Surcharges> getSurchargesList() {
		return surchargesList;
	}

	public void setAssignmentType(String assignmentType) {
		this.assignmentType = assignmentType;
	}

	public void setBookingType(String bookingType) {
		this.bookingType = bookingType;
	}

	public void setCabDesc(ArrayList<String> cabDesc) {
		this.cabDesc = cabDesc;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public void setDayPerKmFare(BigDecimal dayPerKmFare) {
		this.dayPerKmFare = dayPerKmFare;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setDestination(Place destination) {
		this.destination = destination;
	}

	public void setDistanceInMeters(int distanceInMeters) {
		this.distanceInMeters = distanceInMeters;
	}

	public void setDurationInSeconds(int durationInSeconds) {
		this.durationInSeconds = durationInSeconds;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public void setHideFee(int hideFee) {
		this.hideFee = hideFee;
	}

	public void setHireTimeFareDay(BigDecimal hireTimeFareDay) {
		this.hireTimeFareDay = hireTimeFareDay;
	}

	public void setInitialFare(BigDecimal initialFare) {
		this.initialFare = initialFare;
	}

	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public void setPerKMFare(BigDecimal perKMFare) {
		this.perKMFare = perKMFare;
	}

	public void setPickup(Place pickup) {
		this.pickup = pickup;
	}

	public void setRateSurgeFares(String rateSurgeFares) {
		this.rateSurgeFares = rateSurgeFares;
	}

	public void setRequestedPickupTime(Long requestedPickupTime) {
		this.requestedPickupTime = requestedPickupTime;
	}

	public void setSurchargesList(List<Surcharges> surchargesList) {
		this.surchargesList = surchargesList;
	}

}
