/*
 * Turns a booking-summary JSON object into an ApproximatedFareInfo with trip-wide values and one
 * ApproximatedFareForType per vehicle category. Top-level distance, duration and text fields are
 * copied first. Then the "estimated_cost" and "fares" arrays are walked in parallel by index. Each
 * entry is filled from "estimated_cost" first and then from "fares", so any field that both set
 * ends up with the "fares" value. The PromotionJsonParser held by the instance is reused for every
 * entry that carries a promotion.
 */
package com.CalreVik.driver.fare;

import android.util.Log;

import com.CalreVik.driver.entity.Surcharges;
import com.CalreVik.driver.entity.SurgeFares;
import com.CalreVik.driver.entity.json.JsonParser;
import com.CalreVik.driver.entity.json.PromotionJsonParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiCityFareInfoJsonParser implements JsonParser<ApproximatedFareInfo> {

	@SuppressWarnings("unused")
	@Override
	public ApproximatedFareInfo parse(JSONObject json) throws JSONException {
		ApproximatedFareInfo result = new ApproximatedFareInfo();
		Log.i("Booking Summary JSON", json.toString());
		// Both checks are needed because getInt throws on an explicit JSON null, so a null
		// distance simply leaves the field unset.
		if (json.has(ESTIMATED_DISTANCE) && !json.isNull(ESTIMATED_DISTANCE))
			result.setDistanceInMeters(json.getInt(ESTIMATED_DISTANCE));
		if (json.has(ESTIMATED_DURATION) && !json.isNull(ESTIMATED_DURATION))
			result.setDurationInSeconds(json.getInt(ESTIMATED_DURATION));
		// These amounts are copied as strings, unlike the per-category fares, which become
		// BigDecimal.
		if (json.has("economy_non_ac_cost"))
			result.setEconomyNonACFare(json.getString("economy_non_ac_cost"));
		if (json.has("booking_fees"))
			result.setBookingFees(json.getString("booking_fees"));

		if (json.has("disclaimer"))
			result.setDisclaimer(json.getString("disclaimer"));
		if (json.has("night_charges"))
			result.setNightCharges(json.getString("night_charges"));

		JSONArray fares = null;
		JSONArray fares2 = null;

		if (json.has(ESTIMATED_COST))
			fares = json.getJSONArray(ESTIMATED_COST);
		if (json.has("fares")) {
			fares2 = json.getJSONArray("fares");
			// The country code is taken only from the first fares entry; an empty array leaves it
			// unset.
			if (fares2.length() > 0) {
				JSONObject jsonObject = (JSONObject) fares2.get(0);
				result.setCountryCode(jsonObject.getString("country_phone_code"));
			}
		}

		// "fares" decides the count whenever it is present. With 3 fares and 5 estimated_cost
		// entries, 3 types are built; with only 4 estimated_cost entries, 4 are built; with
		// neither array the list is empty. When both are present, estimated_cost needs at least as
		// many entries as fares, or fares.get(i) throws JSONException.
		int count = 0;
		if (fares2 != null)
			count = fares2.length();
		else if (fares != null)
			count = fares.length();

		List<ApproximatedFareForType> types = new ArrayList<ApproximatedFareForType>();
		for (int i = 0; i < count; ++i) {
			ApproximatedFareForType aft = new ApproximatedFareForType();
			// Stays null when there is no estimated_cost array, so the type is then built from the
			// fares entry alone.
			JSONObject currentJson = null;
			if (fares != null)
				currentJson = (JSONObject) fares.get(i);
			if (currentJson != null) {

				// Every surcharge item must have name, location_name, annotation, amount and
				// currency. Only annotation_image is optional: it is detected with optJSONObject,
				// so a missing or non-object value skips the four image sizes.
				if (currentJson.has("surcharges")) {
					Log.d("Booking Summary JSON", "surcharges " + currentJson.getJSONArray("surcharges").toString());
					List<Surcharges> surchargesList = new ArrayList<Surcharges>();
					JSONArray jArrayObj = currentJson.getJSONArray("surcharges");
					if (jArrayObj != null) {

						if (jArrayObj.length() > 0) {

							for (int j = 0; j < jArrayObj.length(); j++) {
								Surcharges surcharges = new Surcharges();
								surcharges.setName(jArrayObj.getJSONObject(j).getString("name"));
								surcharges.setLocation_name(jArrayObj.getJSONObject(j).getString("location_name"));
								surcharges.setAnnotation(jArrayObj.getJSONObject(j).getString("annotation"));
								surcharges.setAmount(jArrayObj.getJSONObject(j).getInt("amount"));
								surcharges.setCurrency(jArrayObj.getJSONObject(j).getString("currency"));
								if (jArrayObj.getJSONObject(j).optJSONObject("annotation_image") != null) {
									surcharges.setLarge(jArrayObj.getJSONObject(j).getJSONObject("annotation_image").getString("large"));
									surcharges.setMedium(jArrayObj.getJSONObject(j).getJSONObject("annotation_image").getString("medium"));
									surcharges.setSmall(jArrayObj.getJSONObject(j).getJSONObject("annotation_image").getString("small"));
									surcharges.setThumb(jArrayObj.getJSONObject(j).getJSONObject("annotation_image").getString("thumb"));
								}

								surchargesList.add(surcharges);

							}
						}
					}
					// Set whenever the key exists, so an empty surcharges array yields an empty
					// list rather than none.
					aft.setSurchargesList(surchargesList);

				}

				if (currentJson.has("surge_fare")) {
					Log.d("Booking Summary JSON", "surge fares " + currentJson.getJSONObject("surge_fare").toString());
					JSONObject jsonObject = currentJson.getJSONObject("surge_fare");
					SurgeFares surgeFares = new SurgeFares();
					surgeFares.setRate(jsonObject.getString("rate"));
					surgeFares.setStart_time(jsonObject.getString("start_time"));
					surgeFares.setEnd_time(jsonObject.getString("end_time"));
					surgeFares.setStart_time_text(jsonObject.getString("start_time_text"));
					surgeFares.setEnd_time_text(jsonObject.getString("end_time_text"));
					aft.setSurgeFares(surgeFares);
				}

				aft.setType(currentJson.getString("category"));
				aft.setApproxCostDay(BigDecimal.valueOf(currentJson.getDouble("day")));
				aft.setApproxCostNight(BigDecimal.valueOf(currentJson.getDouble("night")));
				// -1 marks an entry without a fee, keeping it apart from a real fee of 0.
				if (currentJson.has("fee"))
					aft.setFee(BigDecimal.valueOf(currentJson.getDouble("fee")));
				else
					aft.setFee(BigDecimal.valueOf(-1));
				if (currentJson.has("per_km"))
					aft.setPerKmCostDay(BigDecimal.valueOf(currentJson.getDouble("per_km")));
				if (currentJson.has("per_km_night"))
					aft.setPerKmCostNight(BigDecimal.valueOf(currentJson.getDouble("per_km_night")));
				if (currentJson.has("duration") && !currentJson.isNull("duration"))
					aft.setApproxTimeInSeconds(currentJson.getInt("duration"));
				if (currentJson.has("initial_fee_day"))
					aft.setInitialFeeDay(BigDecimal.valueOf(currentJson.getDouble("initial_fee_day")));
				if (currentJson.has("initial_fee_night"))
					aft.setInitialFeeNight(BigDecimal.valueOf(currentJson.getDouble("initial_fee_night")));
				if (currentJson.has("hire_time_fare_day"))
					aft.setHireTimeFareDay(BigDecimal.valueOf(currentJson.getDouble("hire_time_fare_day")));
				if (currentJson.has("minimum"))
					aft.setMinimumDistance(currentJson.getInt("minimum"));
				// A promotion object without an id is ignored and leaves the promotion unset.
				if (currentJson.has("promotion")) {
					JSONObject jsonObject = currentJson.getJSONObject("promotion");
					if (jsonObject.has("id")) {
						aft.setPromotion(promotionJsonParser.parse(jsonObject));
					}
				}
				if (currentJson.has("is_fixed_fare")) {
					aft.setFixedFare(currentJson.getBoolean("is_fixed_fare"));
				}
			}
			// values from "fares" override those taken from "estimated_cost"
			if (fares2 != null) {
				currentJson = (JSONObject) fares2.get(i);
				if (currentJson != null) {
					aft.setType(currentJson.getString("category"));
					aft.setDisplayCategoryName(currentJson.getString("display_category_name"));
					// Here "day" and "night" become per-km costs, whereas in estimated_cost the
					// same keys hold the approximate trip cost.
					aft.setPerKmCostDay(BigDecimal.valueOf(currentJson.getDouble("day")));
					aft.setPerKmCostNight(BigDecimal.valueOf(currentJson.getDouble("night")));
					aft.setCurrency(currentJson.getString("currency"));
					// These keys are required in every fares entry; getInt and getString throw
					// JSONException when one is missing.
					aft.setShowTotalFare(currentJson.getInt("show_total_fare"));
					aft.setDayStartHr(currentJson.getInt("start_day_hr"));
					aft.setNightStartHr(currentJson.getInt("start_night_hr"));
					// A missing availability is stored as 0.
					if (currentJson.has("availability")) {
						aft.setAvailability(currentJson.getInt("availability"));
					} else {
						aft.setAvailability(0);
					}

					// When both arrays supply initial fees or a minimum, these later reads replace
					// the estimated_cost values.
					if (currentJson.has("initial_fee_day"))
						aft.setInitialFeeDay(BigDecimal.valueOf(currentJson.getDouble("initial_fee_day")));
					if (currentJson.has("initial_fee_night"))
						aft.setInitialFeeNight(BigDecimal.valueOf(currentJson.getDouble("initial_fee_night")));
					if (currentJson.has("minimum"))
						aft.setMinimumDistance(currentJson.getInt("minimum"));
					if (currentJson.has("wait_time_fare"))
						aft.setWaitTimeFare(BigDecimal.valueOf(currentJson.getDouble("wait_time_fare")));
					if (currentJson.has("wait_time_duration"))
						aft.setWaitTimeMinutes(currentJson.getInt("wait_time_duration"));
					if (currentJson.has("cab_model"))
						aft.setCabModel(currentJson.getString("cab_model"));
					if (currentJson.has("image_id"))
						aft.setImageID(currentJson.getInt("image_id"));
				}
			}
			types.add(aft);
		}
		result.setTypes(types);
		return result;
	}

	public static final String CURRENCY = "currency";
	public static final String ESTIMATED_COST = "estimated_cost";
	public static final String ESTIMATED_DISTANCE = "estimated_distance";
	public static final String ESTIMATED_DURATION = "estimated_duration";
	public static final String TIME_FROM_ME_TAG = "duration";
	private PromotionJsonParser promotionJsonParser = new PromotionJsonParser();
}
