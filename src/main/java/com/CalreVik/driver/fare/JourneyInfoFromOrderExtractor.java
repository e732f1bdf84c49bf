/*
 * Builds a JourneyInfo from an order's approximate fare data. getJourneyInfo first maps the
 * driver's cab type from login preferences to a price type the order allows. It then picks that
 * type's fare entry, chooses day or night rates by the pickup time, and adds the fee, day per-km
 * rate, surge rate and surcharges. The cabType field is set at the start of each getJourneyInfo
 * call and read later by setCostOfFare, so it must be set before that step and is shared by all
 * calls on one instance.
 */
package com.CalreVik.driver.fare;

import android.util.Log;

import com.CalreVik.driver.entity.CabType;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.preferences.LoginPreferences;
import com.google.inject.Inject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class JourneyInfoFromOrderExtractor {
	@Inject
	private LoginPreferences loginPreferences;
	@Inject
	private IsItDayOrNight isItDayOrNight;

	/**
	 * Null when the one-argument getJourneyInfo is used, which makes IsItDayOrNight fall back to
	 * its 23-to-5 night window.
	 */
	CabType cabType;

	private String getAllowedPriceType(Order order) {
		// The preferred type is whatever cab type the login preferences hold.
		return getAllowedPriceType(order, loginPreferences.getCabType());
	}

	private List<Surcharges> getAllowedSurchargesType(Order order) {
		return getAllowedSurchargesType(order, loginPreferences.getCabType());
	}

	private String getAllowedSurgePriceType(Order order) {
		return getAllowedSurgePriceType(order, loginPreferences.getCabType());
	}

	private BigDecimal getDayPerKmCost(Order order, String priceType,
			boolean use10X) {
		ApproximatedFareForType approxFaresForType = order
				.getApproximatedFareInfo().getFareInfoForType(priceType);
		// Example: a day rate of 12 becomes 120 when getIs100MFare() is 1 or use10X is true.
		return order.getIs100MFare() == 1 || use10X ? approxFaresForType
				.getPerKmCostDay().multiply(BigDecimal.TEN)
				: approxFaresForType.getPerKmCostDay();
	}

	private BigDecimal getFee(Order order, String priceType) {
		ApproximatedFareForType approxFaresForType = order
				.getApproximatedFareInfo().getFareInfoForType(priceType);
		return approxFaresForType.getFee();
	}

	private boolean setCostOfFare(JourneyInfo journeyInfo, Order order,
			String priceType) {

		ApproximatedFareInfo approxFaresInfo = order.getApproximatedFareInfo();
		ApproximatedFareForType approxFaresForType = null;
		if (approxFaresInfo != null)
			approxFaresForType = approxFaresInfo.getFareInfoForType(priceType);

		// With no fare info, or no entry for this price type, nothing is set and getJourneyInfo
		// returns null.
		if (approxFaresForType == null) {
			return false;
		}

		Date dateCalculate;
		if (order.getRequestedPickupTime() == null) {
			dateCalculate = order.getDate();
			Log.d("getCost: rqstd pkp t: ", "Pick up time not found");
		} else {
			Log.d("getCost: rqstd pkp t: ", order.getRequestedPickupTime()
					.toString());
			// The requested pickup time is in seconds, so it is scaled to milliseconds. Without
			// one, the order's date is used instead.
			dateCalculate = new Date(order.getRequestedPickupTime() * 1000L);
		}
		Log.d("getCost:dateCalculate: ", dateCalculate.toString());
		Log.d("getCost: isitDayorNight",
				isItDayOrNight.isItDay(dateCalculate, cabType) + "");
		// All three values come from the same period, so cost, initial fee and per-km rate stay
		// consistent with each other.
		if (isItDayOrNight.isItDay(dateCalculate, cabType)) {
			journeyInfo.setCost(approxFaresForType.getApproxCostDay());
			journeyInfo.setInitialFare(approxFaresForType.getInitialFeeDay());
			journeyInfo.setPerKMFare(approxFaresForType.getPerKmCostDay());
		} else {
			journeyInfo.setCost(approxFaresForType.getApproxCostNight());
			journeyInfo.setInitialFare(approxFaresForType.getInitialFeeNight());
			journeyInfo.setPerKMFare(approxFaresForType.getPerKmCostNight());
		}

		// Minimum distance and the day hire-time fare are taken regardless of day or night.
		journeyInfo.setMinimum(approxFaresForType.getMinimumDistance());
		journeyInfo.setHireTimeFareDay(approxFaresForType.getHireTimeFareDay());
		return true;
	}

	public JourneyInfo getJourneyInfo(Order order) {
		return getJourneyInfo(order, false, null);
	}

	public boolean isNumeric(String s) {
		// The whole string must be one or more digits, so an empty string gives false.
		return Pattern.matches("\\d+", s);
	}

	public JourneyInfo getJourneyInfo(Order order, boolean use10X,
			CabType cabType) {
		this.cabType = cabType;
		JourneyInfo journeyInfo = new JourneyInfo();
		// Resolved once and reused for cost, fee, day rate, surge rate and surcharges.
		String priceType = getAllowedPriceType(order);

		journeyInfo.setPickup(order.getStartLocation());
		journeyInfo.setDestination(order.getEndLocation());
		journeyInfo.setDistanceInMeters(order.getDistanceEstimated());
		journeyInfo.setDurationInSeconds(order.getDurationEstimated());
		journeyInfo.setRequestedPickupTime(order.getRequestedPickupTime());

		// Runs after the plain fields are copied but before fee and surge, so a missing fare entry
		// discards the partly filled object.
		if (!setCostOfFare(journeyInfo, order, priceType)) {
			return null;
		}
		journeyInfo.setFee(getFee(order, priceType));
		journeyInfo.setDayPerKmFare(getDayPerKmCost(order, priceType, use10X));
		journeyInfo.setPackageType(order.getPackageType());
		journeyInfo.setBookingType(order.getBookingType());
		journeyInfo.setDays(order.getDays());
		journeyInfo.setHideFee(order.getHideFee());
		journeyInfo.setAssignmentType(order.getAssignmentType());
		journeyInfo.setRateSurgeFares(getAllowedSurgePriceType(order, priceType));
		journeyInfo.setSurchargesList(getAllowedSurchargesType(order, priceType));
		journeyInfo.setCabDesc(order.getCabDesc());

		return journeyInfo;
	}

	/**
	 * Falls back to the nearest lower tier the order allows, in the order regular_plus, regular,
	 * economy_plus, economy. Economy is the last resort and is returned without checking the list.
	 * Example: premium with allowed [regular, economy] skips regular_plus and returns regular, and
	 * regular with allowed [economy] returns economy. A null allowed list returns the preference
	 * unchanged.
	 */
	public static String getAllowedPriceType(Order order, String priceType) {
		ArrayList<String> typesAllowed = order.getCabTypes();
		if (typesAllowed == null)
			return priceType;

		if (typesAllowed.contains(priceType))
			return priceType;

		if (priceType == null)
			return priceType;
		if (priceType.equals("economy") || priceType.equals("economy_plus")) {
			return "economy";
		}

		if (priceType.equals("regular")) {
			if (typesAllowed.contains("economy_plus"))
				return "economy_plus";
			return "economy";
		}

		if (priceType.equals("regular_plus")) {
			if (typesAllowed.contains("regular"))
				return "regular";
			else if (typesAllowed.contains("economy_plus"))
				return "economy_plus";
			return "economy";
		}

		if (priceType.equals("premium")) {
			if (typesAllowed.contains("regular_plus"))
				return "regular_plus";
			if (typesAllowed.contains("regular"))
				return "regular";
			if (typesAllowed.contains("economy_plus"))
				return "economy_plus";
			return "economy";
		}

		// These types have no lower tier and are returned as given, even when not allowed.
		if (priceType.equals("auto"))
			return "auto";

		if (priceType.equals("street_ride"))
			return "street_ride";

		if (priceType.equals("bike"))
			return "bike";

		if (priceType.equals("premium_plus"))
			return "premium_plus";

		return priceType;
	}

	public static List<Surcharges> getAllowedSurchargesType(Order order,
			String priceType) {
		List<Surcharges> surchargeTypes = new ArrayList<Surcharges>();
		// When several entries match, the last one wins. Entries without surge fares are ignored
		// even if their type matches.
		for (int i = 0; i < order.getApproximatedFareInfo().getTypes().size(); i++) {
			if (order.getApproximatedFareInfo().getTypes().get(i)
					.getSurgeFares() != null
					&& priceType.equals(order.getApproximatedFareInfo()
							.getTypes().get(i).getType()))
				surchargeTypes = order.getApproximatedFareInfo().getTypes()
						.get(i).getSurchargesList();
		}

		return surchargeTypes;
	}

	public static String getAllowedSurgePriceType(Order order, String priceType) {
		// Stays empty when no entry of this type has surge fares.
		String rateSurgeFaresValue = "";
		for (int i = 0; i < order.getApproximatedFareInfo().getTypes().size(); i++) {
			if (order.getApproximatedFareInfo().getTypes().get(i)
					.getSurgeFares() != null
					&& priceType.equals(order.getApproximatedFareInfo()
							.getTypes().get(i).getType()))
				rateSurgeFaresValue = order.getApproximatedFareInfo().getTypes()
						.get(i).getSurgeFares().getRate();
		}

		return rateSurgeFaresValue;
	}
}
