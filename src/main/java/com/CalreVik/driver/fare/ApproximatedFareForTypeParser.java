/*
 * Reads one fare category from a server JSON object into an ApproximatedFareForType. The
 * one-argument parse creates a fresh instance and hands it to the two-argument form, which fills
 * the given object in place. Three keys are required: day, night and currency. Every other key is
 * copied only when present, except availability, which falls back to 0. A JSONException is logged
 * and rethrown, while any other exception is logged and makes the result null.
 */
package com.CalreVik.driver.fare;

import android.util.Log;

import com.CalreVik.driver.entity.json.JsonParser;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproximatedFareForTypeParser implements JsonParser<ApproximatedFareForType> {

    /**
     * A null json never produces null here; the method returns the blank default instance
     * unchanged.
     */
    @Override
    public ApproximatedFareForType parse(JSONObject json) throws JSONException {
        return parse(json, new ApproximatedFareForType());
    }

    /**
     * With a null json, parsing is skipped and fare is returned as passed in. Fields are written
     * one by one on the given object, so if a step fails, the fields set before it stay on that
     * object even though the exception propagates or null is returned. Keys absent from json leave
     * whatever value fare already held, so parsing into a reused object can mix old and new data.
     */
    public ApproximatedFareForType parse(JSONObject json, ApproximatedFareForType fare) throws JSONException {
        if (json != null) {
            try {
                if (json.has("display_category_name")) {
                    fare.setDisplayCategoryName(json.getString("display_category_name"));
                }

                // getDouble throws JSONException when day or night is missing or not numeric,
                // which ends the parse. BigDecimal.valueOf goes through Double.toString, so a JSON
                // value of 12 becomes 12.0 and 0.1 stays exactly 0.1.
                fare.setPerKmCostDay(BigDecimal.valueOf(json.getDouble("day")));
                fare.setPerKmCostNight(BigDecimal.valueOf(json.getDouble("night")));
                // Also required. A value such as "Rs" is stored exactly as received, and only
                // getCurrency later turns it into the rupee sign.
                fare.setCurrency(json.getString("currency"));

                if (json.has("category")) {
                    fare.setType(json.getString("category"));
                }
                if (json.has("city")) {
                    fare.setCity(json.getString("city"));
                }
                if (json.has("country")) {
                    fare.setCountry(json.getString("country"));
                }

                if (json.has("show_total_fare")) {
                    fare.setShowTotalFare(json.getInt("show_total_fare"));
                }
                if (json.has("start_day_hr")) {
                    fare.setDayStartHr(json.getInt("start_day_hr"));
                }
                if (json.has("start_night_hr")) {
                    fare.setNightStartHr(json.getInt("start_night_hr"));
                }
                // Unlike the other optional keys, a missing availability is set to 0 on purpose,
                // which overwrites any earlier value on a reused object.
                if (json.has("availability")) {
                    fare.setAvailability(json.getInt("availability"));
                } else {
                    Log.d("MultiCityFareInfoJsonParser: parse", "Availability not found");
                    fare.setAvailability(0);
                }

                if (json.has("initial_fee_day")) {
                    fare.setInitialFeeDay(BigDecimal.valueOf(json.getDouble("initial_fee_day")));
                }
                if (json.has("initial_fee_night")) {
                    fare.setInitialFeeNight(BigDecimal.valueOf(json.getDouble("initial_fee_night")));
                }
                if (json.has("hire_time_fare_day")) {
                    fare.setHireTimeFareDay(BigDecimal.valueOf(json.getDouble("hire_time_fare_day")));
                }

                // Read as an int into minimumDistance, not as a money amount like the minimum_fare
                // keys below.
                if (json.has("minimum")) {
                    fare.setMinimumDistance(json.getInt("minimum"));
                }
                if (json.has("wait_time_fare")) {
                    fare.setWaitTimeFare(BigDecimal.valueOf(json.getDouble("wait_time_fare")));
                }
                if (json.has("wait_time_duration")) {
                    fare.setWaitTimeMinutes(json.getInt("wait_time_duration"));
                }

                if (json.has("wait_time_unit")) {
                    fare.setWaitTimeUnit(json.getString("wait_time_unit"));
                }
                if (json.has("cab_model")) {
                    fare.setCabModel(json.getString("cab_model"));
                }
                if (json.has("image_id")) {
                    fare.setImageID(json.getInt("image_id"));
                }
                if (json.has("driver_charges")) {
                    fare.setDriverCharges(BigDecimal.valueOf(json.getDouble("driver_charges")));
                }
                if (json.has("car_capacity")) {
                    fare.setCarCapacity(json.getString("car_capacity"));
                }
                if (json.has("distance_unit")) {
                    fare.setDistanceUnit(json.getString("distance_unit"));
                }

                if (json.has("subsequent_dis_unit")) {
                    fare.setSubsequentDistUnit(json.getString("subsequent_dis_unit"));
                }
                if (json.has("minimum_fare_day")) {
                    fare.setMinFareDay(BigDecimal.valueOf(json.getDouble("minimum_fare_day")));
                }
                if (json.has("minimum_fare_night")) {
                    fare.setMinFareNight(BigDecimal.valueOf(json.getDouble("minimum_fare_night")));
                }
                if (json.has("default_selected")) {
                    fare.setDefaultSelected(json.getInt("default_selected"));
                }

                // The initial wait-time charge, its duration and its unit are three separate keys.
                // Any subset of them may be present, and any that are absent keep their current
                // values, which for the unit defaults to MINS.
                if (json.has("wt_inital_fare")) {
                    fare.setWaitTimeInitialFare(BigDecimal.valueOf(json.getDouble("wt_inital_fare")));
                }
                if (json.has("wt_inital_duration")) {
                    fare.setWaitTimeInitialMinutes(json.getInt("wt_inital_duration"));
                }
                if (json.has("wt_initial_unit")) {
                    fare.setWaitTimeInitialUnit(json.getString("wt_initial_unit"));
                }

                if (json.has("fee_incl_initial_fee")) {
                    fare.setFeeInclInitialFee(json.getInt("fee_incl_initial_fee"));
                }
                if (json.has("fee")) {
                    fare.setFee(BigDecimal.valueOf(json.getDouble("fee")));
                }
                if (json.has("show_meter_fare")) {
                    fare.setShowMeterFare(json.getInt("show_meter_fare"));
                }

                if (json.has("hire_time_fare_day")) {
                    fare.setHireTimeFareDay(BigDecimal.valueOf(json.getDouble("hire_time_fare_day")));
                }
                if (json.has("hire_time_fare_night")) {
                    fare.setHireTimeFareNight(BigDecimal.valueOf(json.getDouble("hire_time_fare_night")));
                }
                if (json.has("is_fixed_fare"))
                    fare.setFixedFare(json.getBoolean("is_fixed_fare"));


            } catch (JSONException e) {
                // JSONException is caught before the general handler so that it can be logged and
                // then rethrown to the caller. This is the path that reports a missing required
                // key.
                Log.e("ApproximatedFareForTypeParser", e.getMessage());
                e.printStackTrace();
                throw e;
            } catch (Exception e) {
                Log.e("ApproximatedFareForTypeParser", e.getMessage());
                e.printStackTrace();
                // Any other failure is absorbed: the method returns null in place of the partly
                // filled object, so callers of both parse forms must be ready for a null result.
                fare = null;
            }
        }
        return fare;
    }
}
