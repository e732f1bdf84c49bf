/*
 * Holds one order as read from a JSON reply through Gson, with flat fields for the order's text
 * and numbers and nested objects for the start point, end point, the "cab" entry and a list of
 * fare estimates. Every method is a plain getter or setter with no checks, conversions or derived
 * values, so a caller reads exactly what was parsed or last set. The nested types follow the same
 * pattern, and all of them implement Serializable so an order can go through Java serialization
 * along with its parts. The non-static nested types are tied to an enclosing OrderResponse
 * instance.
 */
package com.CalreVik.driver.entity;

import com.CalreVik.driver.fare.ApproximatedFareInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderResponse implements Serializable{

    /**
     * Numeric ids and times are float here, so a JSON integer such as 7 is read in as 7.0f, and an
     * absent key gives 0.
     */
    private float id;
    private String name;
    private String city;
    private String phone;
    private String email;
    private String booking_type;
    private String country;
    private String order_mark;
    private float cab_id;
    private float accepted_at;
    private float act_day_dist;
    /**
     * The explicit null is the same as the default for a reference field; when the reply lacks the
     * key it stays null, so readers of getPickup_time must handle null.
     */
    private String pickup_time = null;
    private float act_night_dist;
    private String act_str_tot_time;
    private String act_str_tot_wait_time;
    private float act_total_fare;
    /**
     * Camel case, unlike its snake_case neighbours, so only a key spelled approximatedFareInfo
     * fills it.
     */
    private ApproximatedFareInfo approximatedFareInfo;
    private float api_version;
    private float arrival_time;
    private float created_at;
    private String customer;
    private String days;
    private String distance;
    private String estimated_arrival_time = null;
    private String estimated_pickup_time;
    private String estimated_distance;
    private String estimated_duration;
    /**
     * Read by both isIs_fixed_fare and getIs_fixed_fare; an absent key gives false.
     */
    private boolean is_fixed_fare;
    private float trip_type_button_enable;
    private String taxipixi_message = null;
    private float passenger_trip_ack_status;
    private String local_pickup_time;
    private String note_for_driver = null;
    private String payment_mode;
    private String requested_pickup_time;
    private String status;
    private String sub_status;
    private String package_type;
    private String order_type;


    /**
     * The Java names differ from the JSON keys, so these annotations alone bind "start_location"
     * and "end_location"; each field has two getter and two setter names that reach the same
     * value.
     */
    @SerializedName("start_location") StartLocation Start_locationObject;
    @SerializedName("end_location") EndLocation End_locationObject ;
    /**
     * The "cab" object is parsed into the Driver type, not into the nested Cab class below. Like
     * the two fields above it has package access, so code in the same package can read or replace
     * it without the accessors.
     */
    @SerializedName("cab") Driver driver ;

    /**
     * Getters from here to getIs_fixed_fare return the stored field as it is, with no copy and no
     * default substituted for null.
     */
    public float getAccepted_at() {
        return accepted_at;
    }

    public float getAct_day_dist() {
        return act_day_dist;
    }

    public float getAct_night_dist() {
        return act_night_dist;
    }

    public String getAct_str_tot_time() {
        return act_str_tot_time;
    }

    public String getAct_str_tot_wait_time() {
        return act_str_tot_wait_time;
    }

    public float getAct_total_fare() {
        return act_total_fare;
    }

    public float getApi_version() {
        return api_version;
    }

    public ApproximatedFareInfo getApproximatedFareInfo() {
        return approximatedFareInfo;
    }

    public float getArrival_time() {
        return arrival_time;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public float getCab_id() {
        return cab_id;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public float getCreated_at() {
        return created_at;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDays() {
        return days;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Null when the reply has no "cab" object and setDriver was never called.
     */
    public Driver getDriver() {
        return driver;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Reads the same field as getEnd_locationObject.
     */
    public EndLocation getEnd_location() {
        return End_locationObject;
    }

    public String getEstimated_arrival_time() {
        return estimated_arrival_time;
    }

    /**
     * Returns the list object held by this order, not a copy, so adding to or clearing the result
     * changes this order's estimates.
     */
    public ArrayList<EstimatedCost> getEstimated_cost() {
        return estimated_cost;
    }

    public String getEstimated_distance() {
        return estimated_distance;
    }

    public String getEstimated_duration() {
        return estimated_duration;
    }

    public String getEstimated_pickup_time() {
        return estimated_pickup_time;
    }

    public float getId() {
        return id;
    }

    /**
     * Returns the same field as getIs_fixed_fare; if the field is renamed both accessors need the
     * change.
     */
    public boolean isIs_fixed_fare() {
        return is_fixed_fare;
    }

    public String getLocal_pickup_time() {
        return local_pickup_time;
    }

    public String getName() {
        return name;
    }

    public String getNote_for_driver() {
        return note_for_driver;
    }

    public String getOrder_mark() {
        return order_mark;
    }

    public String getOrder_type() {
        return order_type;
    }

    public String getPackage_type() {
        return package_type;
    }

    public float getPassenger_trip_ack_status() {
        return passenger_trip_ack_status;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public String getPhone() {
        return phone;
    }

    public String getPickup_time() {
        return pickup_time;
    }

    /**
     * Live list, as with getEstimated_cost.
     */
    public ArrayList<String> getRequested_cab_desc() {
        return requested_cab_desc;
    }

    public ArrayList<String> getRequested_cab_types() {
        return requested_cab_types;
    }

    public String getRequested_pickup_time() {
        return requested_pickup_time;
    }

    /**
     * Reads the same field as getStart_locationObject.
     */
    public StartLocation getStart_location() {
        return Start_locationObject;
    }

    public String getStatus() {
        return status;
    }

    public String getSub_status() {
        return sub_status;
    }

    public String getTaxipixi_message() {
        return taxipixi_message;
    }

    public float getTrip_type_button_enable() {
        return trip_type_button_enable;
    }



    public boolean getIs_fixed_fare() {
        return is_fixed_fare;
    }

    /**
     * Gson builds OrderResponse through its implicit no-arg constructor, so these three lists
     * start empty and stay empty when the reply omits their keys; an explicit JSON null for a key
     * replaces the list with null.
     */
    ArrayList<EstimatedCost> estimated_cost = new ArrayList<>();
    /**
     * requested_cab_types and requested_cab_desc are separate lists; nothing here keeps their
     * sizes or order matched.
     */
    ArrayList<String> requested_cab_types = new ArrayList<>();
    ArrayList<String> requested_cab_desc = new ArrayList<>();


    /**
     * Non-static, so each instance holds a hidden reference to an OrderResponse, and Java
     * serialization of it writes that enclosing order as well.
     */
    public class EndLocation implements Serializable{
        private float id;
        private String address;
        private float latitude;
        /**
         * Coordinates are float, so a parsed value keeps about seven significant digits;
         * 12.3456789 is held as roughly 12.345679.
         */
        private float longitude;

        public float getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }

        public float getLatitude() {
            return latitude;
        }

        public float getLongitude() {
            return longitude;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

        public void setId(float id) {
            this.id = id;
        }

        public void setAddress(String address) {
            this.address = address;
        }


    }

    /**
     * Same four fields and accessors as EndLocation but a separate type, so a StartLocation cannot
     * be passed where an EndLocation is expected.
     */
    public class StartLocation implements Serializable{
        private float id;
        private String address;
        private float latitude;
        private float longitude;

        public float getId() {
            return id;
        }

        public String getAddress() {
            return address;
        }

        public float getLatitude() {
            return latitude;
        }

        public float getLongitude() {
            return longitude;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

        public void setId(float id) {
            this.id = id;
        }

        public void setAddress(String address) {
            this.address = address;
        }


    }

    /**
     * Setters from here to setTrip_type_button_enable store the argument as given, null included,
     * with no validation or side effects.
     */
    public void setAccepted_at(float accepted_at) {
        this.accepted_at = accepted_at;
    }

    public void setAct_day_dist(float act_day_dist) {
        this.act_day_dist = act_day_dist;
    }

    public void setAct_night_dist(float act_night_dist) {
        this.act_night_dist = act_night_dist;
    }

    public void setAct_str_tot_time(String act_str_tot_time) {
        this.act_str_tot_time = act_str_tot_time;
    }

    public void setAct_str_tot_wait_time(String act_str_tot_wait_time) {
        this.act_str_tot_wait_time = act_str_tot_wait_time;
    }

    public void setAct_total_fare(float act_total_fare) {
        this.act_total_fare = act_total_fare;
    }

    public void setApi_version(float api_version) {
        this.api_version = api_version;
    }

    public void setApproximatedFareInfo(ApproximatedFareInfo approximatedFareInfo) {
        this.approximatedFareInfo = approximatedFareInfo;
    }

    public void setArrival_time(float arrival_time) {
        this.arrival_time = arrival_time;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public void setCab_id(float cab_id) {
        this.cab_id = cab_id;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreated_at(float created_at) {
        this.created_at = created_at;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Replaces the parsed "cab" object; passing null makes getDriver return null.
     */
    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes the same field as setEnd_locationObject.
     */
    public void setEnd_location(EndLocation end_location) {
        this.End_locationObject = end_location;
    }

    public void setEstimated_arrival_time(String estimated_arrival_time) {
        this.estimated_arrival_time = estimated_arrival_time;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up in this
     * order; passing null makes getEstimated_cost return null instead of an empty list.
     */
    public void setEstimated_cost(ArrayList<EstimatedCost> estimated_cost) {
        this.estimated_cost = estimated_cost;
    }

    public void setEstimated_distance(String estimated_distance) {
        this.estimated_distance = estimated_distance;
    }

    public void setEstimated_duration(String estimated_duration) {
        this.estimated_duration = estimated_duration;
    }

    public void setEstimated_pickup_time(String estimated_pickup_time) {
        this.estimated_pickup_time = estimated_pickup_time;
    }

    public void setId(float id) {
        this.id = id;
    }

    public void setIs_fixed_fare(boolean is_fixed_fare) {
        this.is_fixed_fare = is_fixed_fare;
    }

    public void setLocal_pickup_time(String local_pickup_time) {
        this.local_pickup_time = local_pickup_time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote_for_driver(String note_for_driver) {
        this.note_for_driver = note_for_driver;
    }

    public void setOrder_mark(String order_mark) {
        this.order_mark = order_mark;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public void setPackage_type(String package_type) {
        this.package_type = package_type;
    }

    public void setPassenger_trip_ack_status(float passenger_trip_ack_status) {
        this.passenger_trip_ack_status = passenger_trip_ack_status;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPickup_time(String pickup_time) {
        this.pickup_time = pickup_time;
    }

    /**
     * Stores the caller's list object, as setEstimated_cost does.
     */
    public void setRequested_cab_desc(ArrayList<String> requested_cab_desc) {
        this.requested_cab_desc = requested_cab_desc;
    }

    public void setRequested_cab_types(ArrayList<String> requested_cab_types) {
        this.requested_cab_types = requested_cab_types;
    }

    public void setRequested_pickup_time(String requested_pickup_time) {
        this.requested_pickup_time = requested_pickup_time;
    }

    /**
     * Writes the same field as setStart_locationObject.
     */
    public void setStart_location(StartLocation start_location) {
        this.Start_locationObject = start_location;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSub_status(String sub_status) {
        this.sub_status = sub_status;
    }

    public void setTaxipixi_message(String taxipixi_message) {
        this.taxipixi_message = taxipixi_message;
    }

    public void setTrip_type_button_enable(float trip_type_button_enable) {
        this.trip_type_button_enable = trip_type_button_enable;
    }

    /**
     * This getter and setter pair duplicates getEnd_location and setEnd_location on the same
     * field.
     */
    public EndLocation getEnd_locationObject() {
        return End_locationObject;
    }

    public void setEnd_locationObject(EndLocation end_locationObject) {
        End_locationObject = end_locationObject;
    }

    /**
     * Duplicates getStart_location and setStart_location on the same field.
     */
    public StartLocation getStart_locationObject() {
        return Start_locationObject;
    }

    public void setStart_locationObject(StartLocation start_locationObject) {
        Start_locationObject = start_locationObject;
    }

    public class Cab implements Serializable {


        private String cab_type;
        private float avg_driver_rating;
        private float id;
        private float sms_based;
        private String name;
        private String phone;
        private String car;
        private String registration_number;
        private float bearing;
        private String driver_img_link;
        private String company_name;

        /**
         * The Java name differs from the "cab_category_type" key, so the annotation is what binds
         * it; getCab_category_type and setCab_category_type reach it.
         */
        @SerializedName("cab_category_type") CabCategoryType cabCategoryType ;
        /**
         * The key equals the Java name, so the annotation only keeps the key fixed if the field is
         * ever renamed.
         */
        @SerializedName("currentLocation") CurrentLocation currentLocation ;

        /**
         * Getters return fields as stored and setters store arguments as given; an absent key
         * leaves the float fields at 0 and the strings and objects null.
         */
        public float getAvg_driver_rating() {
            return avg_driver_rating;
        }

        public float getBearing() {
            return bearing;
        }

        public CabCategoryType getCab_category_type() {
            return cabCategoryType;
        }

        public String getCab_type() {
            return cab_type;
        }

        public String getCar() {
            return car;
        }

        public String getCompany_name() {
            return company_name;
        }

        public CurrentLocation getCurrentLocation() {
            return currentLocation;
        }

        public String getDriver_img_link() {
            return driver_img_link;
        }

        public float getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getRegistration_number() {
            return registration_number;
        }


        public float getSms_based() {
            return sms_based;
        }

        public void setAvg_driver_rating(float avg_driver_rating) {
            this.avg_driver_rating = avg_driver_rating;
        }

        public void setBearing(float bearing) {
            this.bearing = bearing;
        }

        public void setCab_category_type(CabCategoryType cabCategoryType) {
            this.cabCategoryType = cabCategoryType;
        }

        public void setCab_type(String cab_type) {
            this.cab_type = cab_type;
        }

        public void setCar(String car) {
            this.car = car;
        }

        public void setCompany_name(String company_name) {
            this.company_name = company_name;
        }

        public void setCurrentLocation(CurrentLocation currentLocation) {
            this.currentLocation = currentLocation;
        }

        public void setDriver_img_link(String driver_img_link) {
            this.driver_img_link = driver_img_link;
        }

        public void setId(float id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setRegistration_number(String registration_number) {
            this.registration_number = registration_number;
        }

        public void setSms_based(float sms_based) {
            this.sms_based = sms_based;
        }

    }
    /**
     * The two start hours are floats stored as given, so 6 or 18.5 are both kept unchanged; no
     * range check is made against 0 to 24 and no order between them is enforced.
     */
    public class CabCategoryType implements Serializable{
        private String country_phone_code;
        private String currency;
        private String display_category_name;
        private float start_night_hr;
        private float start_day_hr;

        public String getCountry_phone_code() {
            return country_phone_code;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDisplay_category_name() {
            return display_category_name;
        }

        public float getStart_day_hr() {
            return start_day_hr;
        }

        public float getStart_night_hr() {
            return start_night_hr;
        }
        public void setStart_day_hr(float start_day_hr) {
            this.start_day_hr = start_day_hr;
        }
        public void setStart_night_hr(float start_night_hr) {
            this.start_night_hr = start_night_hr;
        }
        public void setDisplay_category_name(String display_category_name) {
            this.display_category_name = display_category_name;
        }

        public void setCountry_phone_code(String country_phone_code) {
            this.country_phone_code = country_phone_code;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }
    }
    /**
     * Holds only two float coordinates, with no id or address unlike the start and end types.
     */
    public class CurrentLocation implements Serializable{
        private float latitude;
        private float longitude;

        public float getLatitude() {
            return latitude;
        }

        public float getLongitude() {
            return longitude;
        }
        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }

    }

    /**
     * Private and static: it holds no reference to an OrderResponse, and code outside
     * OrderResponse cannot name the type even though getEstimated_cost returns a list of it. Gson
     * still fills it by reflecting on its fields whatever their access.
     */
    private static class EstimatedCost implements Serializable {
        /**
         * category, day, night, fee and minimum have no annotation and match keys of exactly these
         * names.
         */
        private String category;
        private double day;
        private double night;
        private double fee;
        private double minimum;
        /**
         * Each annotation maps a camelCase field to the snake_case key in the reply, so the
         * annotation string, not the field name, must match the JSON letter for letter, as with
         * wt_inital_duration.
         */
        @SerializedName("distance_unit")
        private String distanceUnit;
        /**
         * The hour fields are int here while CabCategoryType holds its hours as float; a
         * fractional JSON value such as 18.5 for these keys makes Gson fail to parse the reply.
         */
        @SerializedName("start_night_hr")
        private int startNightHr;
        @SerializedName("start_day_hr")
        private int startDayHr;
        @SerializedName("hire_time_fare_night")
        private double hireTimeFareNight;
        @SerializedName("hire_time_fare_day")
        private double hireTimeFareDay;
        @SerializedName("wait_time_fare")
        private double waitTimeFare;
        @SerializedName("wt_inital_duration")
        private double waitInitialDuration;
        @SerializedName("wt_inital_fare")
        private double waitInitialFare;
        @SerializedName("per_km")
        private double perKM;
        @SerializedName("per_km_night")
        private double perKMNight;
        @SerializedName("minimum_fare_day")
        private double minimumFareDay;
        @SerializedName("minimum_fare_night")
        private double minimumFareNight;
        @SerializedName("initial_fee_day")
        private double initialFeeDay;
        @SerializedName("initial_fee_night")
        private double initialFeeNight;
        /**
         * The key is is_fixed_fare, the same key the top-level is_fixed_fare field reads; the
         * accessors are named isFixedFare and setFixedFare.
         */
        @SerializedName("is_fixed_fare")
        private boolean isFixedFare;

        /**
         * Gson calls this no-arg constructor, so each field starts at its Java default of 0, false
         * or null and keeps it for any key the reply lacks.
         */
        public EstimatedCost() {

        }

        /**
         * Getters return fields as stored; setters from setCategory onward store arguments as
         * given with no checks.
         */
        public String getCategory() {
            return category;
        }

        public double getDay() {
            return day;
        }

        public String getDistanceUnit() {
            return distanceUnit;
        }

        public double getFee() {
            return fee;
        }

        public double getHireTimeFareDay() {
            return hireTimeFareDay;
        }

        public double getHireTimeFareNight() {
            return hireTimeFareNight;
        }

        public double getInitialFeeDay() {
            return initialFeeDay;
        }

        public double getInitialFeeNight() {
            return initialFeeNight;
        }

        public double getMinimum() {
            return minimum;
        }

        public double getMinimumFareDay() {
            return minimumFareDay;
        }

        public double getMinimumFareNight() {
            return minimumFareNight;
        }

        public double getNight() {
            return night;
        }

        public double getPerKM() {
            return perKM;
        }

        public double getPerKMNight() {
            return perKMNight;
        }

        public int getStartDayHr() {
            return startDayHr;
        }

        public int getStartNightHr() {
            return startNightHr;
        }

        public double getWaitInitialDuration() {
            return waitInitialDuration;
        }

        public double getWaitInitialFare() {
            return waitInitialFare;
        }

        public double getWaitTimeFare() {
            return waitTimeFare;
        }

        public boolean isFixedFare() {
            return isFixedFare;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDay(double day) {
            this.day = day;
        }

        public void setDistanceUnit(String distanceUnit) {
            this.distanceUnit = distanceUnit;
        }

        public void setFee(double fee) {
            this.fee = fee;
        }

        public void setFixedFare(boolean fixedFare) {
            isFixedFare = fixedFare;
        }

        public void setHireTimeFareDay(double hireTimeFareDay) {
            this.hireTimeFareDay = hireTimeFareDay;
        }

        public void setHireTimeFareNight(double hireTimeFareNight) {
            this.hireTimeFareNight = hireTimeFareNight;
        }

        public void setInitialFeeDay(double initialFeeDay) {
            this.initialFeeDay = initialFeeDay;
        }

        public void setInitialFeeNight(double initialFeeNight) {
            this.initialFeeNight = initialFeeNight;
        }

        public void setMinimum(double minimum) {
            this.minimum = minimum;
        }

        public void setMinimumFareDay(double minimumFareDay) {
            this.minimumFareDay = minimumFareDay;
        }

        public void setMinimumFareNight(double minimumFareNight) {
            this.minimumFareNight = minimumFareNight;
        }

        public void setNight(double night) {
            this.night = night;
        }

        public void setPerKM(double perKM) {
            this.perKM = perKM;
        }

        public void setPerKMNight(double perKMNight) {
            this.perKMNight = perKMNight;
        }

        public void setStartDayHr(int startDayHr) {
            this.startDayHr = startDayHr;
        }

        public void setStartNightHr(int startNightHr) {
            this.startNightHr = startNightHr;
        }

        public void setWaitInitialDuration(double waitInitialDuration) {
            this.waitInitialDuration = waitInitialDuration;
        }

        public void setWaitInitialFare(double waitInitialFare) {
            this.waitInitialFare = waitInitialFare;
        }

        public void setWaitTimeFare(double waitTimeFare) {
            this.waitTimeFare = waitTimeFare;
        }
    }


}
