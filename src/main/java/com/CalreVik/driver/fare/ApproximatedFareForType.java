/*
 * Describes the pricing and display settings for one cab category. These cover separate day and
 * night base fees, per-distance rates and minimum fares, wait-time charges, surge and surcharge
 * data, and integer flags that say whether a total or meter fare should be shown. Instances are
 * mutable holders: ApproximatedFareForTypeParser fills most fields from a JSON object, and
 * ApproximatedFareInfo keeps a list of them that it searches by type string. Many fields start
 * with non-null defaults, such as units, capacity, day and night start hours and display flags, so
 * a JSON object that omits those keys still leaves usable values.
 */
package com.CalreVik.driver.fare;

import com.CalreVik.driver.entity.Promotion;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.SurgeFares;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class ApproximatedFareForType implements Serializable{


    /**
     * Sentinel held in approxTimeInSeconds when no arrival estimate exists. isArrivalTimeAvailable
     * compares against the same value, -1.
     */
    public static final int NO_TAXI_AVAILABLE_NOW = -1;

    /**
     * Available cab types...
     */
    public static final String BIKE = "bike";
    /**
     * Category names are compared with exact, case-sensitive equals in
     * ApproximatedFareInfo.getFareInfoForType. So MINI, MINI_OWY and MINIOWY are three different
     * keys that never match one another, and "Bike" would not match BIKE.
     */
    public static final String AUTO = "auto";
    public static final String ECONOMY = "economy";
    public static final String ECONOMY_PLUS = "economy_plus";
    public static final String REGULAR = "regular";
    public static final String REGULAR_PLUS = "regular_plus";
    public static final String PREMIUM = "premium";
    public static final String PREMIUM_PLUS = "premium_plus";
    public static final String CORPORATE = "corporate";
    public static final String OFFICE = "office";
    public static final String MINI = "mini oway";
    public static final String STREET_RIDE = "street_ride";
    public static final String MINI_OWY = "minioway";
    public static final String MINIOWY = "mini_oway";
    public static final String TAXI = "taxi";
    public static final String AIRCAB = "air_cab";
    public static final String PRIME = "prime";


    /**
     * Category key. getAllAvailableCabTypes sets it to one of the constants above. The parser sets
     * it only when the JSON has a category key, so after a parse it can still be null.
     */
    private String type;
    /**
     * Each charge is kept as a day value and a night value side by side. This class never picks
     * between them; it only stores both, next to the dayStartHr and nightStartHr boundaries.
     */
    private BigDecimal initialFeeDay;
    private BigDecimal perKmCostDay;
    private BigDecimal initialFeeNight;
    private BigDecimal perKmCostNight;
    private BigDecimal minFareDay;
    private BigDecimal minFareNight;
    private BigDecimal fee;
    private BigDecimal hireTimeFareDay;
    private BigDecimal hireTimeFareNight;

    private String currency;
    /**
     * Starts at the NO_TAXI_AVAILABLE_NOW sentinel, so a new or freshly parsed instance reports no
     * arrival time until setApproxTimeInSeconds stores a real estimate. The parser never writes
     * this field.
     */
    private int approxTimeInSeconds = NO_TAXI_AVAILABLE_NOW;
    /**
     * indicates whether to show total fare or not
     */
    private int showTotalFare;
    /**
     * indicates whether to show meter fare or not
     */
    private int showMeterFare = 1;

    /**
     * Default hour boundaries are 5 and 11. The parser replaces them only when start_day_hr or
     * start_night_hr is present in the JSON.
     */
    private int dayStartHr = 5;
    private int nightStartHr = 11;
    private int minimumDistance;

    private SurgeFares surgeFares;

    /**
     * The parser does not fill these estimates, so isCostAvailable stays false until both setters
     * have been called with non-null values.
     */
    private BigDecimal approxCostDay;
    private BigDecimal approxCostNight;

    private int estimatedDistance;

    /**
     * Integer availability flag. When the key is missing, the parser stores 0 here and does not
     * keep the earlier value.
     */
    private int availability;

    private int imageID;

    private BigDecimal waitTimeFare;
    private BigDecimal driverCharges;
    private int waitTimeMinutes;
    private BigDecimal waitTimeInitialFare;
    private int waitTimeInitialMinutes;

    private String cabModel;

    /**
     * Text defaults that remain in place when the server omits car_capacity, distance_unit,
     * subsequent_dis_unit, wt_initial_unit or wait_time_unit.
     */
    private String carCapacity = "4 person";
    private String distanceUnit = "KM";
    private String subsequentDistUnit = "KM";
    private String waitTimeInitialUnit = "MINS";
    private int defaultSelected = 0;
    private String waitTimeUnit = "MINS";

    /**
     * If 1, then the initialFee is already included in the 'approxFare'.
     */
    private int feeInclInitialFee = 1;

    private Promotion promotion;
    /**
     * List of surcharges applicable.
     */
    private List<Surcharges> surchargesList;

    private String city;
    private String country;
    private String days;

    private String displayCategoryName;

    /**
     * Defaults to false. The parser changes it only when the JSON has an is_fixed_fare key.
     */
    private boolean isFixedFare = false;


    /**
     * Builds one fresh instance per name from getStringsOfAllTypes, in the same order, with only
     * the type set and every other field at its default. For example, the first entry has type
     * "bike", approxTimeInSeconds -1, isCostAvailable() false and carCapacity "4 person". Each
     * call returns a new list.
     */
    public static List<ApproximatedFareForType> getAllAvailableCabTypes() {
        List<ApproximatedFareForType> list = new ArrayList<ApproximatedFareForType>();
        for (String type : getStringsOfAllTypes()) {
            ApproximatedFareForType cabType = new ApproximatedFareForType();
            cabType.setType(type);
            list.add(cabType);
        }
        return list;
    }


    /**
     * Returns a new eight-element array that runs from bike to premium_plus only. Other constants
     * such as taxi, prime or air_cab are left out, so getAllAvailableCabTypes never produces
     * entries for them. Because each call builds a fresh array, a caller that changes it does not
     * affect later calls.
     */
    public static String[] getStringsOfAllTypes() {
        String[] array = new String[8];
        array[0] = BIKE;
        array[1] = AUTO;
        array[2] = ECONOMY;
        array[3] = ECONOMY_PLUS;
        array[4] = REGULAR;
        array[5] = REGULAR_PLUS;
        array[6] = PREMIUM;
        array[7] = PREMIUM_PLUS;

        return array;
    }

    public BigDecimal getApproxCostDay() {
        return approxCostDay;
    }

    public BigDecimal getApproxCostNight() {
        return approxCostNight;
    }

    public int getApproxTimeInSeconds() {
        return approxTimeInSeconds;
    }

    public int getAvailability() {
        return availability;
    }

    public String getCabModel() {
        return cabModel;
    }

    public String getCarCapacity() {
        return carCapacity;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        if (currency.equalsIgnoreCase("Rs") || currency.equalsIgnoreCase("Rs.")) {
            return "\u20b9";
        }

        return currency;
    }

    public int getDayStartHr() {
        return dayStartHr;
    }

    public String getDays() {
        return days;
    }

    public int getDefaultSelected() {
        return defaultSelected;
    }

    public String getDisplayCategoryName() {
        return displayCategoryName;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public BigDecimal getDriverCharges() {
        return driverCharges;
    }

    public int getEstimatedDistance() {
        return estimatedDistance;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public int getFeeInclInitialFee() {
        return feeInclInitialFee;
    }

    public BigDecimal getHireTimeFareDay() {
        return hireTimeFareDay;
    }

    public BigDecimal getHireTimeFareNight() {
        return hireTimeFareNight;
    }

    public int getImageID() {
        return imageID;
    }

    public BigDecimal getInitialFeeDay() {
        return initialFeeDay;
    }

    public BigDecimal getInitialFeeNight() {
        return initialFeeNight;
    }

    public BigDecimal getMinFareDay() {
        return minFareDay;
    }

    public BigDecimal getMinFareNight() {
        return minFareNight;
    }

    public int getMinimumDistance() {
        return minimumDistance;
    }

    public int getNightStartHr() {
        return nightStartHr;
    }

    public BigDecimal getPerKmCostDay() {
        return perKmCostDay;
    }

    public BigDecimal getPerKmCostNight() {
        return perKmCostNight;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public int getShowMeterFare() {
        return showMeterFare;
    }

    public int getShowTotalFare() {
        return showTotalFare;
    }

    public String getSubsequentDistUnit() {
        return subsequentDistUnit;
    }

    public List<Surcharges> getSurchargesList() {
        return surchargesList;
    }

    public SurgeFares getSurgeFares() {
        return surgeFares;
    }

    public String getType() {
        return type;
    }

    public BigDecimal getWaitTimeFare() {
        return waitTimeFare;
    }

    public BigDecimal getWaitTimeInitialFare() {
        return waitTimeInitialFare;
    }

    public int getWaitTimeInitialMinutes() {
        return waitTimeInitialMinutes;
    }

    public String getWaitTimeInitialUnit() {
        return waitTimeInitialUnit;
    }

    public int getWaitTimeMinutes() {
        return waitTimeMinutes;
    }

    public String getWaitTimeUnit() {
        return waitTimeUnit;
    }

    /**
     * True as soon as approxTimeInSeconds holds any value other than -1, so an estimate of 0
     * seconds also counts as available.
     */
    public boolean isArrivalTimeAvailable() {
        return approxTimeInSeconds != -1;
    }

    /**
     * Needs both the day and the night estimate to be non-null; a single one of them still gives
     * false.
     */
    public boolean isCostAvailable() {
        return approxCostDay != null && approxCostNight != null;
    }

    public boolean isFixedFare() {
        return isFixedFare;
    }

    public void setApproxCostDay(BigDecimal approxCostDay) {
        this.approxCostDay = approxCostDay;
    }

    public void setApproxCostNight(BigDecimal approxCostNight) {
        this.approxCostNight = approxCostNight;
    }

    public void setApproxTimeInSeconds(int approxTimeInSeconds) {
        this.approxTimeInSeconds = approxTimeInSeconds;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public void setCabModel(String cabModel) {
        this.cabModel = cabModel;
    }

    public void setCarCapacity(String carCapacity) {
        this.carCapacity = carCapacity;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDayStartHr(int dayStartHr) {
        this.dayStartHr = dayStartHr;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDefaultSelected(int defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public void setDisplayCategoryName(String displayCategoryName) {
        this.displayCategoryName = displayCategoryName;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setDriverCharges(BigDecimal driverCharges) {
        this.driverCharges = driverCharges;
    }

    public void setEstimatedDistance(int estimatedDistance) {
        this.estimatedDistance = estimatedDistance;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    /**
     * A value of 1 means the initial fee is already inside the approximate fare. Any other int is
     * stored as given, with no range check.
     */
    public void setFeeInclInitialFee(int feeInclInitialFee) {
        this.feeInclInitialFee = feeInclInitialFee;
    }

    /**
     * The setter name drops the "is" prefix of the field, but it writes the same flag that
     * isFixedFare() reads.
     */
    public void setFixedFare(boolean fixedFare) {
        isFixedFare = fixedFare;
    }

    public void setHireTimeFareDay(BigDecimal hireTimeFareDay) {
        this.hireTimeFareDay = hireTimeFareDay;
    }

    public void setHireTimeFareNight(BigDecimal hireTimeFareNight) {
        this.hireTimeFareNight = hireTimeFareNight;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public void setInitialFeeDay(BigDecimal initialFeeDay) {
        this.initialFeeDay = initialFeeDay;
    }

    public void setInitialFeeNight(BigDecimal initialFeeNight) {
        this.initialFeeNight = initialFeeNight;
    }

    public void setMinFareDay(BigDecimal minFareDay) {
        this.minFareDay = minFareDay;
    }

    public void setMinFareNight(BigDecimal minFareNight) {
        this.minFareNight = minFareNight;
    }

    public void setMinimumDistance(int minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    public void setNightStartHr(int nightStartHr) {
        this.nightStartHr = nightStartHr;
    }

    public void setPerKmCostDay(BigDecimal perKmCostDay) {
        this.perKmCostDay = perKmCostDay;
    }

    public void setPerKmCostNight(BigDecimal perKmCostNight) {
        this.perKmCostNight = perKmCostNight;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public void setShowMeterFare(int showMeterFare) {
        this.showMeterFare = showMeterFare;
    }

    public void setShowTotalFare(int showTotalFare) {
        this.showTotalFare = showTotalFare;
    }

    public void setSubsequentDistUnit(String subsequentDistUnit) {
        this.subsequentDistUnit = subsequentDistUnit;
    }

    public void setSurchargesList(List<Surcharges> surchargesList) {
        this.surchargesList = surchargesList;
    }

    public void setSurgeFares(SurgeFares surgeFares) {
        this.surgeFares = surgeFares;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWaitTimeFare(BigDecimal waitTimeFare) {
        this.waitTimeFare = waitTimeFare;
    }

    public void setWaitTimeInitialFare(BigDecimal waitTimeInitialFare) {
        this.waitTimeInitialFare = waitTimeInitialFare;
    }

    public void setWaitTimeInitialMinutes(int waitTimeInitialMinutes) {
        this.waitTimeInitialMinutes = waitTimeInitialMinutes;
    }

    public void setWaitTimeInitialUnit(String waitTimeInitialUnit) {
        this.waitTimeInitialUnit = waitTimeInitialUnit;
    }

    public void setWaitTimeMinutes(int waitTimeMinutes) {
        this.waitTimeMinutes = waitTimeMinutes;
    }

    public void setWaitTimeUnit(String waitTimeUnit) {
        this.waitTimeUnit = waitTimeUnit;
    }
}
