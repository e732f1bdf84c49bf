/*
 * Converts orders between Order entities and JSON. asJson builds the outgoing booking body and
 * nests places through PlaceJsonParser. parse reads a server order record and hands places, the
 * assigned cab, string arrays and fare data to PlaceJsonParser, DriverJsonParser, JsonArrayParser
 * and MultiCityFareInfoJsonParser. These helper parsers are fields, created once and reused across
 * calls. Times that arrive either as a digit string or as an ISO date-time are brought to seconds.
 */
package com.CalreVik.driver.entity.json;

import android.util.Log;

import com.CalreVik.driver.api2.ApiConstants;
import com.CalreVik.driver.entity.Order;
import com.CalreVik.driver.entity.ProfileImage;
import com.CalreVik.driver.fare.MultiCityFareInfoJsonParser;

import java.util.Date;
import java.util.regex.Pattern;

import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderJsonParser implements JsonParser<Order> {

	private static final String ARRIVAL_TIME = "arrival_time";
	private static final String PICKUP_TIME = "pickup_time";
	private static final String DISTANCE = "distance";
	private static final String CAB = "cab";
	private static final String TAXIPIXI_MESSAGE = "taxipixi_message";
	private PlaceJsonParser placeJsonParser = new PlaceJsonParser();
	private DriverJsonParser driverJsonParser = new DriverJsonParser();
	private static final String PICKUP_TIME_REQUESTED = "requested_pickup_time";
	private static final String PICKUP_TIME_ESTIMATED = "estimated_pickup_time";
	private static final String FAKE_JOB = "fake_job";
	private static final String ARRIVAL_TIME_ESTIMATED = "estimated_arrival_time";
	private static final String COST_ESTIMATED = "estimated_cost";
	private static final String DISTANCE_ESTIMATED = "estimated_distance";
	private static final String DURATION_ESTIMATED = "estimated_duration";
	private JsonArrayParser<String> jsonArrayParser = new JsonArrayParser<>();
	private static final String APP_VERSION = "app_version";
	private MultiCityFareInfoJsonParser multiCityFareInfoJsonParser = new MultiCityFareInfoJsonParser();

	/**
	 * A string of digits is taken as the value itself. Anything else goes through the ISO date parser,
	 * divided by 1000. Any failure there is logged and gives 0.
	 */
	private long getLongTime(String date){
		long time=0;
		if (isNumeric(date))
		{
			time=Long.parseLong(date);
		}
		else {
			try {
				time = ISODateTimeFormat.dateTimeParser().parseDateTime(date).getMillis() / 1000; //ISO date Time
			} catch (Exception e) {
				Log.e("OrderJParser:parsedate:", date);
				return 0;
			}
		}
		return time;
	}

	/**
	 * Builds the booking request body. The common keys are put for every order type. end_location
	 * is added only for "p2p" bookings, and package_type plus days only for "hourly", so other
	 * booking types send neither. The app version comes from ApiConstants, not from the order.
	 */
	public JSONObject asJson(Order order) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("order_type", order.getBookingType());
		jsonObject.put("phone", order.getPhone());
		jsonObject.put("email", order.getEmailId());
		jsonObject.put("name", order.getName());
		jsonObject.put("customer_id",order.getCustomer_id());
		jsonObject.put(PICKUP_TIME_REQUESTED,
				order.getRequestedPickupTime());
		jsonObject.put("start_location",
				placeJsonParser.asJson(order.getStartLocation()));
		if(order.getBookingType().equals("p2p"))
		jsonObject.put("end_location",
				placeJsonParser.asJson(order.getEndLocation()));
		if(order.getBookingType().equals("hourly")){
			jsonObject.put("package_type",
					order.getPackageType());
			jsonObject.put("days",
					order.getDays());

		}

		jsonObject.put("requested_cab_types", new JSONArray(
				order.getCabTypes()));
		jsonObject.put(APP_VERSION, ApiConstants.DRIVER_APP_VERSION);
		Log.d("OrderJsonParser:Order: ",jsonObject.toString());
		return jsonObject;
	}
	/**
	 * True only for a non-empty string of the digits 0-9; signs, decimal points and spaces fail,
	 * so "-5" or "12.5" go to the ISO branch instead.
	 */
	public boolean isNumeric(String str)
	{
		return Pattern.matches("\\d+", str);
	}


	@Override
	public Order parse(JSONObject jsonObject) throws JSONException {
		Log.d("OrderJsonParser: ",jsonObject.toString());
		Order order = new Order();
		// id, start_location with its address, and status are required. Each is read with a
		// throwing getter, so a record lacking one aborts the whole parse.
		order.setOrderId(jsonObject.getLong("id"));
		order.setStartLocation(placeJsonParser.parse(jsonObject
				.getJSONObject("start_location")));
		// The raw address text is kept separately because PlaceJsonParser returns null for the
		// start place when its coordinates are null.
		order.setStartPosition(jsonObject.getJSONObject("start_location").getString("address"));
		if (jsonObject.has("customer_id"))
			order.setCustomer_id(jsonObject.getLong("customer_id"));
		if (jsonObject.has("booking_type"))
			order.setBookingType(jsonObject.getString("booking_type"));
		if (jsonObject.has("order_type"))
			order.setOrderType(jsonObject.getString("order_type"));
		if (jsonObject.has("act_total_fare"))
			order.setActTotFare(jsonObject.getDouble("act_total_fare"));
		if (jsonObject.has("wait_time_driver_to_accept_job"))
			order.setWaitTimeToAcceptJob(jsonObject.getInt("wait_time_driver_to_accept_job"));
		// end_location is skipped when it is absent, null or not an object. The parsed place can
		// still be null when its coordinates are null.
		if (jsonObject.optJSONObject("end_location") != null) {
			JSONObject jsonEnd=jsonObject.getJSONObject("end_location");
			order.setEndLocation(placeJsonParser.parse(jsonEnd));
		}
		// Package data is read for any order_type other than a missing value, the text "null" or
		// "p2p", and then package_type is required. Days falls back to 1 when the key is missing,
		// JSON null or the text "null"; for example {"days":"null"} gives 1.
		if (order.getOrderType() != null && !order.getOrderType().equals("null") && !order.getOrderType().equals("p2p")) {
			order.setPackageType(jsonObject.getString("package_type"));
			if (!jsonObject.isNull("days") && !jsonObject.get("days").equals("null")){
				order.setDays(jsonObject.getInt("days"));
			}
			else{
				order.setDays(1);
				Log.d("OrderJSONParser: ", "Days not found");
			}
		}
		if(jsonObject.has("phone"))
			order.setPhone(jsonObject.getString("phone"));
		if(jsonObject.has("name"))
			order.setName(jsonObject.getString("name"));

		// Once a non-null image object is present, all four sizes thumb, small, medium and large
		// must be there or getString throws.
		if(jsonObject.has("image")&& !jsonObject.isNull("image")){
			JSONObject imageObject=jsonObject.getJSONObject("image");
			ProfileImage profileImage=new ProfileImage(imageObject.getString("thumb"),imageObject.getString("small"),imageObject.getString("medium"),imageObject.getString("large"));
			order.setProfileImage(profileImage);
		}
		if (jsonObject.has("is_fixed_fare"))
			order.setFixedFare(jsonObject.getBoolean("is_fixed_fare"));

		order.setStatus(jsonObject.getString("status"));
		if (jsonObject.has("sub_status"))
			order.setSubStatus(jsonObject.getString("sub_status"));

		if(jsonObject.has("assignment_type"))
            order.setAssignmentType(jsonObject.getString("assignment_type"));

		// getLongTime yields seconds, or 0 for a bad date, and the Date is built from that value
		// times 1000. A digit string "1500" becomes Date(1500000), and an unparseable value
		// becomes the epoch.
		if (jsonObject.has("created_at"))
			order.setDate(new Date(getLongTime(jsonObject.getString("created_at"))*1000));

		if (jsonObject.has("api_version"))
			order.setApi_version(jsonObject.getInt("api_version"));
		else
			order.setApi_version(0);

		// The status decides which fare data is kept. Unfinished orders get approximated fare info
		// parsed from this same top-level object. Finished ones get actual day and night distances
		// and the amount still owed.
		if(!order.getStatus().equals("finished"))
			order.setApproximatedFareInfo(multiCityFareInfoJsonParser.parse(jsonObject));

		else {
			if (jsonObject.has("act_day_dist"))
				order.setActDayDistance(jsonObject.getDouble("act_day_dist"));
			if (jsonObject.has("act_night_dist"))
				order.setActNightDistance(jsonObject.getDouble("act_night_dist"));
			// -1.0 marks a missing or null remaining payment, kept apart from a real 0 owed.
			if (jsonObject.has("remaining_payment") && !jsonObject.isNull("remaining_payment") )
				order.setCustomerPaid(jsonObject.getDouble("remaining_payment"));
			else
				order.setCustomerPaid(-1.0);

		}

		if (!jsonObject.isNull(DURATION_ESTIMATED))
			order.setDurationEstimated(jsonObject.getInt(DURATION_ESTIMATED));

		if (!jsonObject.isNull(DISTANCE_ESTIMATED))
			order.setDistanceEstimated(jsonObject.getInt(DISTANCE_ESTIMATED));

		// A digit string is read directly as a long. Unlike getLongTime, a failed ISO parse here
		// only logs and leaves the requested pickup time unset rather than storing 0.
		if (!jsonObject.isNull(PICKUP_TIME_REQUESTED)) {
			if (isNumeric(jsonObject.getString(PICKUP_TIME_REQUESTED)))
			order.setPickupTimeRequested(jsonObject.getLong(PICKUP_TIME_REQUESTED));
			else{
				try {
					String date=jsonObject.getString(PICKUP_TIME_REQUESTED);
						order.setPickupTimeRequested(ISODateTimeFormat.dateTimeParser().parseDateTime(date).getMillis() / 1000); //ISO date Time
				} catch (Exception e) {
					Log.e("OrderJsonParser:date", jsonObject.getString(PICKUP_TIME_REQUESTED));

				}
			}

		}

		// The assigned cab is parsed only when present and non-null; DriverJsonParser then
		// requires its own mandatory keys.
		if (!jsonObject.isNull(CAB))
		{
			order.setDriver(driverJsonParser.parse(jsonObject.getJSONObject(CAB)));

		}


		if (!jsonObject.isNull(TAXIPIXI_MESSAGE))
			order.setTaxipixiMessage(jsonObject
					.getString(TAXIPIXI_MESSAGE));

		// Both cab arrays must be real JSON arrays when their key exists, since getJSONArray
		// throws on any other value.
		if (jsonObject.has("requested_cab_types"))
			order.setCabTypes(jsonArrayParser
					.getParsedArray(jsonObject
							.getJSONArray("requested_cab_types")));
		if(jsonObject.has("requested_cab_desc")){
			order.setCabDesc(jsonArrayParser.getParsedArray(jsonObject.getJSONArray("requested_cab_desc")));
		}
		if (jsonObject.has("pickup_time_text"))
			order.setPickUpTime(jsonObject.getString("pickup_time_text"));
		if(jsonObject.has("credit")){
			order.setCredit(jsonObject.getString("credit"));
		}
		if(jsonObject.has("cash")){
			order.setCash(jsonObject.getString("cash"));
		}
		if (jsonObject.has("total_time_text"))
			order.setTotalTime(jsonObject.getString("total_time_text"));
		if (jsonObject.has("pickup_date_text")){
			order.setPickupDate(jsonObject.getString("pickup_date_text"));
			Log.d("pickup_date_text_1",jsonObject.getString("pickup_date_text"));

		}

		if (jsonObject.has("customer_gcm_registration_id"))
			order.setPassenger_FCM_Token(jsonObject.getString("customer_gcm_registration_id"));

		if (jsonObject.has("customer_image"))
			order.setPassenger_image(jsonObject.getString("customer_image"));

		if (jsonObject.has("notes"))
			order.setNotes(jsonObject.getString("notes"));

		return order;
	}

}
