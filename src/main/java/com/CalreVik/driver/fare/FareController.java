/*
 * Computes the running fare for one order from the distance, elapsed time and wait time that Track
 * records under the track key stored in prefsSmall as "selectedTrack", and builds the OrderFinish
 * breakdown when the trip ends. setFareInformation must run first: it loads the category rates and
 * the order's per-type rates, picks day or night initial fare, minimum fare and minimum distance
 * from the current hour, and keeps any promotion. updateAndGetFare sends p2p, street_ride,
 * event_ride and aircab bookings to the point-to-point calculation and every other type to the
 * hourly package calculation. Both write shared fields (fare, f_discountFare and the f_ breakdown
 * parts) that getFinishData then reads. setLocation and setPreviousLocation feed the movement
 * check that starts or stops the wait timer.
 */
package com.CalreVik.driver.fare;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.OrderFinish;
import com.CalreVik.driver.entity.OrderFinishSurcharges;
import com.CalreVik.driver.entity.Promotion;
import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.gpsodometer.Track;
import com.CalreVik.driver.gpsodometer.Ut;
import com.CalreVik.driver.utils.DecimalFormating;
import com.CalreVik.driver.utils.time.SystemTime;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FareController {
    /**
     * Per-distance charges from the latest point-to-point pass, kept in fields so the log line can
     * show them; each pass resets them before use.
     */
    double dayDistanceFare = 0;
    double nightDistanceFare = 0;
    /**
     * Promotion taken from the per-type rates in setFareInformation; when it is non-null
     * getFinishData also runs the discounted pass.
     */
    Promotion promo = null;
    private Context context;
    private IncarApp app;
    /**
     * 0 when setFareInformation ran during day hours, 1 otherwise; decides which period the free
     * minimum distance is taken from.
     */
    private int day_night_start = 0;
    private float dayDistance;
    private float nightDistance;
    private String distance;
    private BigDecimal perKmCost;
    private double minFare;
    private double minDistance;
    /**
     * Restored from prefs key trackKey + "tempDistance" in setFareInformation and written back
     * under the same kind of key by setTempDistance.
     */
    private double tempDistance = 0.0;
    private double initialFare;
    private double airportTax;
    /**
     * Multiplier for the fare in getFinishData; 0 is treated as no surge, not as a zero fare.
     */
    private double surgePrice;
    private double parking;
    private Float bearing;
    private Location previousLocation, location;

    private Order order;
    /**
     * mApproximatedFareForType holds the order's per-type rates (per-km costs, promotion, package
     * costs); mAabCategoryFareForType is the category info passed to setFareInformation (distance
     * unit, wait rates, booking fee).
     */
    private ApproximatedFareForType mApproximatedFareForType, mAabCategoryFareForType;
    private ApproximatedFareInfo mApproximatedFareInfo;
    /**
     * Result of the normal pass; getFinishData later overwrites it with surge, tips, tolls,
     * parking and airport tax added.
     */
    private double fare;
    private double tips;
    private double tolls;
    /**
     * The f_ fields are the breakdown parts copied into OrderFinish; they hold whatever the last
     * pass that touched them wrote.
     */
    private double f_discountOffered;
    private double f_bookingFeesFare;
    private double f_hireTimeFare;
    private double f_distanceFare;
    private double f_waitTimeFare;
    private double f_baseFare;
    private double f_packageFare;
    /**
     * Incremented on each wait fare calculation.
     */
    private int count = 0;
    /**
     * Result of the discounted pass, after the promotion's fixed, percent or fee discount is taken
     * off.
     */
    private double f_discountFare;
    /**
     * Promotion initial fare, charged instead of initialFare on the discount pass when the trip
     * stays within the minimum distance.
     */
    private double promoInitalFare;

    /**
     * The context's application object must be an IncarApp, or the cast throws ClassCastException.
     */
    public FareController(final Context context, final Order order) {
        this.context = context;
        this.order = order;
        app = (IncarApp) context.getApplicationContext();
    }

    public double getAirportTax() {
        return airportTax;
    }

    public void setAirportTax(double airport_commision) {
        airportTax = airport_commision;
    }

    /**
     * Refreshes mApproximatedFareForType from the order's booking type, falling back to the cab
     * category, and returns -1.0, which getP2PFare reads as no fixed fare.
     */
    private double getFixedFare() {
        double p2pfare = -1.0;
        if (order.getBookingType().equalsIgnoreCase("street_ride"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "street_ride"));
        else if (order.getBookingType().equalsIgnoreCase("event_ride"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "event_ride"));
        else if (order.getBookingType().equalsIgnoreCase("aircab"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "aircab"));
        else
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, app.getCabType().getCategory()));

        Log.d("TAG", "fixed fare===" + p2pfare);
        return p2pfare;
    }

    /**
     * Charges whole elapsed minutes at the day hire rate; integer division drops partial minutes,
     * so 150000 ms gives 2 minutes, and at a rate of 5 that is 10. No rate or no elapsed time
     * gives 0.
     */
    private double getHireTimeFare() {
        double timeFare = 0;
        String s = app.prefsSmall.getString("selectedTrack", "");
        long timeElapsedmillisec = Track.getTimeElapsedLong(app, s);
        if (timeElapsedmillisec > 0) {
            if (mApproximatedFareForType.getHireTimeFareDay() != null && mApproximatedFareForType.getHireTimeFareDay().doubleValue() > 0) {
                timeFare = (timeElapsedmillisec / 1000 / 60) * mApproximatedFareForType.getHireTimeFareDay().doubleValue();
            }
        }
        // Rounds to two decimals; the float cast can leave a tiny binary error in the returned
        // double.
        float time = (float) (Math.round(timeFare * 100.0) / 100.0);
        return time;
    }

    /**
     * Hourly package fare: the day or night package cost by pickup hour, plus per-km charges for
     * distance beyond the order estimate and overtime charges beyond the package length. Returns
     * the fare field, so it returns the previous value if no per-type rates are found.
     */
    private double getHourlyFare(boolean isDiscountDistanceCalculation) {
        double fare = 0.0;
        mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, app.getCabType().getCategory()));
        if (mApproximatedFareForType != null) {
            Calendar cal = Calendar.getInstance();
            // The pickup time is stored in seconds and is converted to milliseconds here.
            cal.setTimeInMillis(order.getRequestedPickupTime() * 1000L);
            // Multiplier applied to the per-unit cost: 1 for kilometres, 10 otherwise
            int distance_unit = 0;
            if (mAabCategoryFareForType.getSubsequentDistUnit().contains("KM"))
                distance_unit = 1;
            else
                distance_unit = 10;
            double avgDayFare = 0.0;
            double minfare = 0.0;
            // Day runs from dayStartHr up to but not including nightStartHr; e.g. with 6 and 22, a
            // 22:30 pickup uses the night package cost.
            if ((cal.get(Calendar.HOUR_OF_DAY) >= mApproximatedFareForType.getDayStartHr()) &&
                    (cal.get(Calendar.HOUR_OF_DAY) < mApproximatedFareForType.getNightStartHr())) {
                avgDayFare = mApproximatedFareForType.getApproxCostDay().doubleValue();
                minfare = avgDayFare;
            } else {
                avgDayFare = mApproximatedFareForType.getApproxCostNight().doubleValue();
                minfare = avgDayFare;
            }
            // Package cost is recorded before any extras are added to the running total.
            f_packageFare = minfare;
            String s = app.prefsSmall.getString("selectedTrack", "");
            // Mode 1 reads the day distance and mode 2 the night distance, each rounded to two
            // decimals.
            dayDistance = (float) (Math.round(Track.getLongUnitDistanceFloat(app, s, 1) * 100.0) / 100.0);
            nightDistance = (float) (Math.round(Track.getLongUnitDistanceFloat(app, s, 2) * 100.0) / 100.0);
            // Extra distance is charged only once the tracked distance exceeds the order's
            // estimated kilometres, and only for the part beyond them.
            if ((dayDistance + nightDistance) > order.getDistanceEstimatedKilometers()) {
                float freedistance = 0;
                // E.g. 12.5 km day plus 3 km night against a 10 km estimate leaves 5.5 km to
                // charge.
                freedistance = dayDistance + nightDistance - (float) (order.getDistanceEstimatedKilometers());
                double extraDistanceFare = 0.0;
                // Only the discount pass with a category promotion uses the promo rate. The day
                // per-km rate applies to the whole extra distance, night part included; e.g. 5.5
                // km at 20 with unit 1 gives 110.
                if (isDiscountDistanceCalculation && promo != null && promo.isCabCategoryPromo()) {
                    extraDistanceFare = ((freedistance * mApproximatedFareForType.getPromotion().getPromoPerKmDay())) * distance_unit;
                } else {
                    extraDistanceFare = ((freedistance * mApproximatedFareForType.getPerKmCostDay().doubleValue())) * distance_unit;
                }
                // The normal pass alone writes the breakdown's distance part, so the discounted
                // rate never shows there.
                if (!isDiscountDistanceCalculation)
                    f_distanceFare = extraDistanceFare;
                avgDayFare += extraDistanceFare;
            }
            long totalTimeInMillis = Track.getTimeElapsedLong(app, s);
            double fareExtraTime = 0.0;
            // Time included in the package before overtime is charged
            long checkMillis = 1000 * 60 * 60 * 2;
            String event_package_type = order.getPackageType();
            // Package type is matched by substring with "4" tested first, so a type containing
            // both "4" and "8" gets four hours; OUT and FULL packages allow the order's days times
            // 24 hours.
            if (event_package_type.contains("4")) {
                checkMillis = 1000 * 60 * 60 * 4;
            } else if (event_package_type.contains("8")) {
                checkMillis = 1000 * 60 * 60 * 8;
            } else if (event_package_type.contains("OUT") || event_package_type.contains("FULL")) {
                checkMillis = order.getDays() * 24 * 60 * 60 * 1000;
            }
            if (totalTimeInMillis > checkMillis) {
                totalTimeInMillis = totalTimeInMillis - checkMillis;
                // Overtime minutes times the wait rate divided by 60, i.e. the rate is treated as
                // per hour; 30 extra minutes at 120 gives 60. Both passes write f_hireTimeFare
                // here.
                fareExtraTime = ((totalTimeInMillis / 1000 / 60) * mAabCategoryFareForType.getWaitTimeFare().doubleValue()) / 60;
                f_hireTimeFare = fareExtraTime;
                avgDayFare += fareExtraTime;
            }
            fare = avgDayFare;
        }
        return fare;
    }

    /**
     * Point-to-point fare: initial fare plus per-km charges past the free minimum distance, then
     * wait fare and hire time fare, raised to the minimum fare if below it, plus the booking fee,
     * rounded to a whole unit. Returns 0 when no category info is set.
     */
    private double getP2PFare(boolean isDiscountCalculation) {

        double fare = 0.0;
        String s = app.prefsSmall.getString("selectedTrack", "");
        dayDistance = Track.getLongUnitDistanceFloat(app, s, 1);
        nightDistance = Track.getLongUnitDistanceFloat(app, s, 2);
        // Mode 0 is the total tracked distance.
        float totalDistance = Track.getLongUnitDistanceFloat(app, s, 0);
        dayDistance = (float) (Math.round(dayDistance * 100.0) / 100.0);
        nightDistance = (float) (Math.round(nightDistance * 100.0) / 100.0);
        totalDistance = (float) (Math.round(totalDistance * 100.0) / 100.0);
        Log.d("Distance", "Total Distance==" + totalDistance);
        // Day distance is rebuilt as total minus night so the two always add up to the rounded
        // total; e.g. 10.37 total and 2.1 night give 8.27 day.
        dayDistance = totalDistance - nightDistance;
        Log.d("Distance", "day Distance==" + dayDistance + " --night Distance==" + nightDistance);
        if (mAabCategoryFareForType != null) {
            fare = getFixedFare();
            // A non-negative fixed fare replaces all distance charges, but wait, hire and booking
            // fees are still added below.
            if (fare > -1d) {
                f_distanceFare = fare;
            } else {
                // Trips within the minimum distance pay only the initial fare (the promo initial
                // fare on a category-promo discount pass), and only the normal pass records it as
                // the distance part.
                if ((dayDistance + nightDistance) <= minDistance) {
                    if (isDiscountCalculation && promo != null && promo.isCabCategoryPromo())
                        fare = promoInitalFare;
                    else {
                        fare = initialFare;
                        f_distanceFare = fare;
                    }
                } else {
                    if (order.getBookingType().equalsIgnoreCase("street_ride"))
                        mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "street_ride"));
                    else if (order.getBookingType().equalsIgnoreCase("event_ride"))
                        mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "event_ride"));
                    else if (order.getBookingType().equalsIgnoreCase("aircab"))
                        mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "aircab"));
                    else
                        mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, app.getCabType().getCategory()));

                    Log.d("FARE Controller ","p2p fare type"+new Gson().toJson(mApproximatedFareForType));
                    fare = initialFare;
                    dayDistanceFare = 0.01;
                    nightDistanceFare = 0;
                    // Multiplier applied to the per-unit cost: 1 for kilometres, 10 otherwise
                    int distance_unit = 0;
                    // Unit multiplier as in the hourly calculation: 1 when the subsequent distance
                    // unit contains "KM", 10 otherwise.
                    if (mAabCategoryFareForType.getSubsequentDistUnit().contains("KM"))
                        distance_unit = 1;
                    else
                        distance_unit = 10;
                    // The free minimum distance is taken from the period in which the trip started
                    if (day_night_start == 0) {
                        // If the starting period is shorter than the minimum distance, the
                        // shortfall is taken from the other period; e.g. minimum 2, day 1.5 and
                        // night 3 charge 2.5 night km. Otherwise all other-period distance is
                        // charged in full.
                        float dayfreedistance = dayDistance - (float) (minDistance);
                        if (dayfreedistance < 0) {
                            dayfreedistance = nightDistance + dayfreedistance;
                            if (isDiscountCalculation && promo != null && promo.isCabCategoryPromo())
                                nightDistanceFare = (dayfreedistance * mApproximatedFareForType.getPromotion().getPromoPerKmNight()) * distance_unit;
                            else
                                nightDistanceFare = (dayfreedistance * mApproximatedFareForType.getPerKmCostNight().doubleValue()) * distance_unit;
                        } else {
                            if (isDiscountCalculation && promo != null && promo.isCabCategoryPromo()) {
                                dayDistanceFare = (dayfreedistance * mApproximatedFareForType.getPromotion().getPromoPerKmDay()) * distance_unit;
                                nightDistanceFare = (nightDistance * mApproximatedFareForType.getPromotion().getPromoPerKmNight()) * distance_unit;
                            } else {
                                dayDistanceFare = (dayfreedistance * mApproximatedFareForType.getPerKmCostDay().doubleValue()) * distance_unit;
                                nightDistanceFare = (nightDistance * mApproximatedFareForType.getPerKmCostNight().doubleValue()) * distance_unit;
                                Log.d("Distance fare", "Day distance fare==" + dayDistance + " --night dis fare==" + nightDistance + " --distance_unit" + distance_unit);
                            }
                        }

                    } else {
                        // Mirror of the day case: with minimum 2, night 1 and day 5, 4 day km are
                        // charged at the day rate.
                        float nightfreedistance = nightDistance - (float) (minDistance);
                        if (nightfreedistance < 0) {
                            nightfreedistance = dayDistance + nightfreedistance;
                            if (isDiscountCalculation && promo != null && promo.isCabCategoryPromo())
                                dayDistanceFare = (nightfreedistance * mApproximatedFareForType.getPromotion().getPromoPerKmDay()) * distance_unit;
                            else
                                dayDistanceFare = (nightfreedistance * mApproximatedFareForType.getPerKmCostDay().doubleValue()) * distance_unit;
                        } else {
                            if (isDiscountCalculation && promo != null && promo.isCabCategoryPromo()) {
                                nightDistanceFare = (nightfreedistance * mApproximatedFareForType.getPromotion().getPromoPerKmNight()) * distance_unit;
                                dayDistanceFare = (dayDistance * mApproximatedFareForType.getPromotion().getPromoPerKmDay()) * distance_unit;
                            } else {
                                nightDistanceFare = (nightfreedistance * mApproximatedFareForType.getPerKmCostNight().doubleValue()) * distance_unit;
                                dayDistanceFare = (dayDistance * mApproximatedFareForType.getPerKmCostDay().doubleValue()) * distance_unit;
                            }
                        }
                    }

                    // The base fare shows separately only when there is no minimum distance;
                    // otherwise the initial fare is folded into the distance part below.
                    if (minDistance == 0)
                        f_baseFare = initialFare;
                    else
                        f_baseFare = 0;

                    fare = fare + dayDistanceFare + nightDistanceFare;
                    if (!isDiscountCalculation && minDistance == 0)
                        f_distanceFare = dayDistanceFare + nightDistanceFare;
                    else if (!isDiscountCalculation)
                        f_distanceFare = initialFare + dayDistanceFare + nightDistanceFare;
                    Log.d("@meter:fare", fare + ":  DD:" + dayDistance + " ND:" + nightDistance + " Dist:" + distance + " DF:" + dayDistanceFare + " NF:" + nightDistanceFare);
                }
            }
            // Wait fare is computed on every pass, so each call also starts or stops the wait
            // timer and overwrites f_waitTimeFare.
            double waitingFare = getP2PWaitTimeFare();
            f_waitTimeFare = waitingFare;
            fare = fare + waitingFare;
            Log.d("tripFare", "trip fare+waiting time fare==" + fare + "waiting time==" + waitingFare);
            double hireFare = getHireTimeFare();
            if (!isDiscountCalculation)
                f_hireTimeFare = hireFare;
            fare += hireFare;
            // The minimum fare floor replaces the hire time part, and the distance part becomes
            // the remainder so the breakdown still adds up. Example: minFare 100 with f_baseFare
            // 30 and no wait fare gives 70.
            if (fare < minFare) {
                if (!isDiscountCalculation)
                    f_hireTimeFare = 0.0;
                Log.d("tripFare", "minFare ==" + minFare);
                if (!isDiscountCalculation)
                    f_distanceFare = minFare - f_baseFare - f_waitTimeFare;
                fare = minFare;
            }
            // The booking fee is added unless the category flag says it is already inside the
            // initial fee (flag value 1); e.g. a fee of 15 adds 15 otherwise.
            int fee_apply_times = 1;
            if (1 == mAabCategoryFareForType.getFeeInclInitialFee())
                fee_apply_times = 0;
            double booking_fee = mAabCategoryFareForType.getFee().doubleValue();
            f_bookingFeesFare = booking_fee * fee_apply_times;
            fare = fare + f_bookingFeesFare;
            // Rounded to a whole currency unit after the fee, e.g. 187.6 becomes 188.
            fare = Math.round(fare);
            Log.d("TAG", "trip fare==" + fare);
        }


        return fare;
    }

    /**
     * Starts the wait timer when the car moved 10 m or less since the previous fix and stops it
     * otherwise, then prices the total wait: a flat initial fare covering an allowance, plus a
     * per-unit rate for waiting beyond it. If previousLocation is set, location must be set too.
     */
    private double getP2PWaitTimeFare() {
        double waitingFare = 0.0;
        count++;
        String s = app.prefsSmall.getString("selectedTrack", "");
        Track.getLongUnitDistance(app, s);
        // Stays 0 when there is no previous location, so the first call always starts the wait
        // timer.
        float[] results = new float[1];
        if (previousLocation != null) {
            Location.distanceBetween(previousLocation.getLatitude(), previousLocation.getLongitude(), location.getLatitude(), location.getLongitude(), results);
            Log.e("Location", "previous location fare==" + previousLocation.getLatitude() + " ,," + previousLocation.getLongitude());
        }

        // Moving more than 10 m since the last fix stops the wait timer
        if (results[0] > 10) {
            Track.stopTimerWait(app, s);
        } else {
            Track.startTimerWait(app, s);
        }
        long waitTimeMillis = Track.getWaitTimeElapsedLong(app, s);
        Log.d("waiting", "waiting time unit==" + waitTimeMillis + " millisec to time==" + Ut.getDate(waitTimeMillis, "dd/MM/yyyy hh:mm:ss.SSS"));

        // When an initial wait fare is configured it is charged in full, even with no waiting yet,
        // and its allowance in the configured unit is taken off the waited time.
        if (mAabCategoryFareForType.getWaitTimeInitialFare() != null && mAabCategoryFareForType.getWaitTimeInitialFare().doubleValue() > 0) {

            long time = 0;
            String unit = mAabCategoryFareForType.getWaitTimeInitialUnit();
            // Units are matched by substring "SEC", "MIN" or "HOU"; any other unit leaves time at
            // 0 and the waited time not reduced.
            if (unit.contains("SEC")) {
                time = waitTimeMillis / 1000;
                waitTimeMillis = waitTimeMillis - (mAabCategoryFareForType.getWaitTimeInitialMinutes() * 1000);
            } else if (unit.contains("MIN")) {
                Log.d("waiting", "waiting time original:" + waitTimeMillis);
                time = waitTimeMillis / 1000 / 60;
                waitTimeMillis = waitTimeMillis - (mAabCategoryFareForType.getWaitTimeInitialMinutes() * 1000 * 60);
                Log.d("waiting", "waiting time min:" + waitTimeMillis + "/-----/" + time);
            } else if (unit.contains("HOU")) {
                time = waitTimeMillis / 1000 / 60 / 60;
                waitTimeMillis = waitTimeMillis - (mAabCategoryFareForType.getWaitTimeInitialMinutes() * 1000 * 60 * 60);
            }

            waitingFare = mAabCategoryFareForType.getWaitTimeInitialFare().doubleValue();
            // While the waited time is still inside the allowance, nothing beyond the initial fare
            // is charged.
            if (time < mAabCategoryFareForType.getWaitTimeInitialMinutes()) {
                waitTimeMillis = 0;
            }

        }

        // Remaining wait in whole units times the rate, divided by the units the rate covers; e.g.
        // 7 minutes at 10 per 5 minutes adds 14.
        if (waitTimeMillis > 0 && mAabCategoryFareForType.getWaitTimeFare().doubleValue() > 0) {
            long time = 0;
            String unit = mAabCategoryFareForType.getWaitTimeUnit();
            if (unit.contains("SEC")) {
                time = waitTimeMillis / 1000;
            } else if (unit.contains("MIN")) {
                time = waitTimeMillis / 1000 / 60;
            } else if (unit.contains("HOU")) {
                time = waitTimeMillis / 1000 / 60 / 60;
            }
            Log.d("waiting", "waiting time unit base==" + time + " category fare==" + mAabCategoryFareForType.getWaitTimeFare().doubleValue() + " wait min " + mAabCategoryFareForType.getWaitTimeMinutes());
            waitingFare = waitingFare + (time * mAabCategoryFareForType.getWaitTimeFare().doubleValue()) / mAabCategoryFareForType.getWaitTimeMinutes();
            Log.d("waiting", "waiting time fare per minunte:" + waitingFare);
        }

        waitingFare = (float) (Math.round(waitingFare * 100.0) / 100.0);
        Log.d("waiting", "waiting time fare:" + waitingFare);
        return waitingFare;
    }

    /**
     * Reads the formatted tracked distance and keeps it in the distance field, which the fare log
     * line prints.
     */
    public String getDistance() {
        String s = app.prefsSmall.getString("selectedTrack", "");
        distance = Track.getLongUnitDistance(app, s);
        Log.d("onChargeClick", "dayDistance " + dayDistance);
        return distance;
    }

    /**
     * Builds the finish record: normal pass, discounted pass when a promotion exists, then surge
     * and the extras added to whichever of the two is the payable fare.
     */
    public OrderFinish getFinishData(List<Surcharges> surchargesDetails) {
        List<OrderFinishSurcharges> list = new ArrayList<>();
        // Each surcharge is copied by amount and name only; their amounts are not added into the
        // total fare.
        if (surchargesDetails != null && surchargesDetails.size() > 0)
            for (Surcharges item : surchargesDetails) {
                OrderFinishSurcharges mOrderFinishSurcharges = new OrderFinishSurcharges();
                mOrderFinishSurcharges.setAmount(item.getAmount());
                mOrderFinishSurcharges.setName(item.getName());
                list.add(mOrderFinishSurcharges);
            }
        // The normal pass must run first so fare holds the undiscounted total before the discount
        // pass fills f_discountFare.
        updateAndGetFare(false);
        if (promo != null) {
            updateAndGetFare(true);
        }
        long id = order.getOrderId();
        OrderFinish finishData = new OrderFinish();
        finishData.setOrderId(id);
        finishData.setDayDistance(dayDistance);
        finishData.setNightDistance(nightDistance);
        finishData.setBaseFare(f_baseFare);
        finishData.setDistanceFare(f_distanceFare);
        finishData.setWaitTimeFare(f_waitTimeFare);
        finishData.setHireTimeFare(f_hireTimeFare);
        finishData.setBookingFee(f_bookingFeesFare);
        finishData.setTip(tips);
        finishData.setTollFare(tolls);
        finishData.setParkingFare(parking);
        finishData.setFinishTime(SystemTime.getSystemTime());
        if (promo != null) {
            // Discount amount is the normal result minus the discounted one, e.g. 250 - 200 = 50,
            // taken before surge is applied.
            finishData.setDiscountFare(fare - f_discountFare);
            finishData.setNormalFare(f_discountFare);
            Log.d("TAG", "f_discountFare " + f_discountFare + " fare===" + fare + " surgeprice==" + surgePrice);

            // A surge of 0 means no surge. Otherwise the multiplier applies to the discounted
            // fare, e.g. 200 * 1.5 = 300.
            f_discountFare = (surgePrice != 0) ? f_discountFare * surgePrice : f_discountFare;
            finishData.setPeakFare(f_discountFare);

            Log.d("TAG", "f_discountFare " + f_discountFare);
            // Tips, tolls, parking and airport tax are added after surge, so they are never
            // multiplied; e.g. 300 + 20 tip + 10 tax gives 330.
            f_discountFare = f_discountFare + tips + tolls + parking;
            f_discountFare = f_discountFare + airportTax;
            // Total surcharges is set to the airport tax alone.
            finishData.setTotalSurcharges(airportTax);
            Log.d("TAG", "f_discountFare " + f_discountFare);
            finishData.setSurchargesList(list);
            finishData.setTotalFare(f_discountFare);
        } else {
            finishData.setDiscountFare(0.0);
            finishData.setNormalFare(fare);
            Log.d("TAG", "fare " + fare + " surgeprice==" + surgePrice);
            // Without a promotion the same surge and extras are applied to the normal fare, e.g.
            // 200 at 1.5 plus 20 in tips gives 320.
            fare = (surgePrice != 0) ? fare * surgePrice : fare;
            finishData.setPeakFare(fare);
            Log.d("TAG", "fare " + fare);
            fare = fare + tips + tolls + parking;
            fare = fare + airportTax;
            finishData.setTotalSurcharges(airportTax);
            Log.d("TAG", "fare " + fare);
            finishData.setSurchargesList(list);
            finishData.setTotalFare(fare);
        }
        // Package fare is only written by the hourly calculation, so it stays 0 for point-to-point
        // trips unless an hourly pass ran before.
        finishData.setPackageFare(f_packageFare);
        String s = app.prefsSmall.getString("selectedTrack", "");
        finishData.setTotalTimeFormatted(Track.getTimeElapsedStr(app, s));
        finishData.setTotalTime(Track.getTimeElapsedLong(app, s));

        finishData.setTotalWaitTimeFormatted(Track.getWaitTimeElapsedStr(app, s));
        finishData.setTotalWaitTime(Track.getWaitTimeElapsedLong(app, s));
        Log.e("Order", "order finish==" + new Gson().toJson(finishData));
        return finishData;
    }

    public double getParking() {
        return parking;
    }

    public void setParking(double x) {
        parking = x;
    }

    public double getSurgePrice() {
        return surgePrice;
    }

    public void setSurgePrice(double surgePrice) {
        this.surgePrice = surgePrice;
    }

    public String getTimer() {
        String s = app.prefsSmall.getString("selectedTrack", "");
        return Track.getTimeElapsedStr(app, s);
    }

    public double getTips() {
        return tips;
    }

    public void setTips(double tips) {
        this.tips = tips;
    }

    public double getTolls() {
        return tolls;
    }

    public void setTolls(double tolls) {
        this.tolls = tolls;
    }

    /**
     * Must run before any fare call: sets both rate sets, the promotion, day or night initial
     * fare, minimum fare and per-km cost, and the minimum distance.
     */
    public void setFareInformation(ApproximatedFareForType aabCategoryFareInfo) {
        String s = app.prefsSmall.getString("selectedTrack", "");
        tempDistance = Double.parseDouble(app.prefsSmall.getString(s + "tempDistance", "0"));

        mAabCategoryFareForType = aabCategoryFareInfo;
        mApproximatedFareInfo = order.getApproximatedFareInfo();
        // Booking types are compared case-sensitively here, unlike the other methods, so e.g.
        // "Street_Ride" falls through to the cab category lookup.
        if (order.getBookingType().equals("street_ride"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "street_ride"));
        else if (order.getBookingType().equals("event_ride"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "event_ride"));
        else if (order.getBookingType().equals("aircab"))
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, "aircab"));
        else
            mApproximatedFareForType = mApproximatedFareInfo.getFareInfoForType(JourneyInfoFromOrderExtractor.getAllowedPriceType(order, app.getCabType().getCategory()));

        // Day or night is chosen from the device time when this method runs, not from the pickup
        // time, and stays fixed until it is called again.
        long time = SystemTime.getSystemTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        if (mApproximatedFareForType != null && mApproximatedFareForType.getPromotion() != null) {
            promo = mApproximatedFareForType.getPromotion();
        }

        if ((cal.get(Calendar.HOUR_OF_DAY) >= aabCategoryFareInfo.getDayStartHr()) &&
                (cal.get(Calendar.HOUR_OF_DAY) < aabCategoryFareInfo.getNightStartHr())) {
            initialFare = aabCategoryFareInfo.getInitialFeeDay().doubleValue();
            minFare = aabCategoryFareInfo.getMinFareDay().doubleValue();
            perKmCost = mApproximatedFareForType.getPerKmCostDay();
            // A promotion overrides the per-km cost and sets the promo initial fare only when its
            // per-km rate for the period is positive; otherwise promoInitalFare keeps its earlier
            // value, 0 at first.
            if (promo != null && promo.getPromoPerKmDay() > 0) {
                perKmCost = new BigDecimal(promo.getPromoPerKmDay());
                promoInitalFare = promo.getPromoInitialDay();
            }
            day_night_start = 0;
        } else {
            initialFare = aabCategoryFareInfo.getInitialFeeNight().doubleValue();
            minFare = aabCategoryFareInfo.getMinFareNight().doubleValue();
            perKmCost = mApproximatedFareForType.getPerKmCostNight();
            if (promo != null && promo.getPromoPerKmNight() > 0) {
                perKmCost = new BigDecimal(promo.getPromoPerKmNight());
                promoInitalFare = promo.getPromoInitialNight();
            }
            day_night_start = 1;
        }
        minDistance = aabCategoryFareInfo.getMinimumDistance();
    }

    /**
     * Persists the current tempDistance under the given key prefix plus "tempDistance".
     */
    public void setTempDistance(String s) {
        Log.e("Set Temp Distance", ">>>" + tempDistance);
        app.prefsSmall.edit().putString(s + "tempDistance", String.valueOf(tempDistance)).apply();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The bearing is stored alongside the previous fix.
     */
    public void setPreviousLocation(Location prevLocation, Float bearingdevice) {
        this.previousLocation = prevLocation;
        this.bearing = bearingdevice;
    }

    /**
     * Runs one pass and stores the result in fare (normal) or f_discountFare (discount). Returns
     * the currency and formatted fare for a normal pass, and "-" for a discount pass or when no
     * category info is set.
     */
    public String updateAndGetFare(boolean isDiscountCalculation) {
        if (mAabCategoryFareForType != null) {
            Log.d("FareController","update And get fare order booking type==="+order.getBookingType());
            // Booking types are compared ignoring case; any type other than these four uses the
            // hourly package calculation.
            if (order.getBookingType().equalsIgnoreCase("p2p") || order.getBookingType().equalsIgnoreCase("street_ride") || order.getBookingType().equalsIgnoreCase("event_ride") || order.getBookingType().equalsIgnoreCase("aircab"))
                if (!isDiscountCalculation)
                    fare = getP2PFare(isDiscountCalculation);
                else
                    f_discountFare = getP2PFare(isDiscountCalculation);
            else if (!isDiscountCalculation)
                fare = getHourlyFare(isDiscountCalculation);
            else
                f_discountFare = getHourlyFare(isDiscountCalculation);
            // Only the first matching promotion kind is applied, checked as fixed, percent, then
            // fee; e.g. 200 with 10% off gives 180. A negative result is clamped to 0, otherwise
            // the result is rounded to two decimals.
            if (f_discountFare > 0 && isDiscountCalculation) {
                if (promo != null && promo.isFixedDiscountPromo())
                    f_discountFare = f_discountFare - promo.getFixedDiscount();
                else if (promo != null && promo.isPercentDiscountPromo())
                    f_discountFare = f_discountFare - (f_discountFare * (promo.getPercentDiscount() / 100f));
                else if (promo != null && promo.isFeeDiscountPromo())
                    f_discountFare = f_discountFare - promo.getFeeDiscount();
                if (f_discountFare < 0)
                    f_discountFare = 0;
                else
                    f_discountFare = (float) (Math.round(f_discountFare * 100.0) / 100.0);
            }
            if (!isDiscountCalculation)
                return mAabCategoryFareForType.getCurrency() + " " + DecimalFormating.getStringFormatted(fare);
        }
        return "-";
    }
}
