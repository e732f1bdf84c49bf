/*
 * Holds one ride order as the driver app sees it: locations, customer contact, estimates, actual
 * fare figures, status and the assigned driver. It is filled field by field through setters or by
 * Gson from JSON, where three fields take JSON keys that differ from their names. As a Parcelable
 * it can pass between Android components. writeToParcel and the private Parcel constructor must
 * handle the same fields in the same order, with -1 marking a null date or pickup time. Status
 * strings map to string resource ids through a static table built once when the class loads, and a
 * few getters derive kilometres, minutes, a HH:mm time, a one-day floor and an optional profile
 * image.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.CalreVik.driver.R;
import com.CalreVik.driver.fare.ApproximatedFareInfo;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Order implements Parcelable {
    public static final String STATUS_PENDING = "pending";
    public static final String STATUS_ACCEPTED = "accepted";
    public static final String STATUS_STARTED = "started";
    public static final String STATUS_FINISHED = "finished";
    public static final String STATUS_CANCELED = "canceled";
    /**
     * Holds the same text as STATUS_NO_SERVICE. Equal keys collide in status_description, so both
     * resolve to whichever resource id was put last.
     */
    public static final String STATUS_ELAPSED = "Not Accepted";
    public static final String STATUS_SUB_NOTIFIED = "notified";
    public static final String STATUS_SUB_METERED = "metered";

    /**
     * Kept as the text "FALSE" rather than a boolean, and carried through the parcel as a string
     * in the last slot.
     */
    private String fakeJob = "FALSE";
    public static final String STATUS_NO_SERVICE = "Not Accepted";

    /**
     * Description of status for order
     */
    private static Map<String, Integer> status_description = new HashMap<>();

    private int isEnglish = 0;

    private String bookingType = "p2p";

    private int is100MFare = 0;

    /**
     * Not written to the parcel, so an Order rebuilt from a Parcel always holds the default true
     * here, whatever the source object held.
     */
    private boolean showP2PTotal = true;

    private int hideFee = 0;
    /**
     * Gson reads this flag from the JSON key is_fixed_fare; the parcel carries it as an int, 1 for
     * true and 0 for false.
     */
    @SerializedName("is_fixed_fare")
    private boolean fixedFare;


    private float new_total_fare;

    static {
        // Runs once at class load. Only these seven puts exist, so getStatusDescription knows no
        // other status strings; the sub-status constants have no entry.
        status_description.put(STATUS_PENDING, R.string.order_status_pending);
        status_description.put(STATUS_ACCEPTED, R.string.order_status_accepted);
        status_description.put(STATUS_STARTED, R.string.order_status_started);
        status_description.put(STATUS_FINISHED, R.string.order_status_finished);
        status_description.put(STATUS_CANCELED, R.string.order_status_canceled);
        status_description.put(STATUS_ELAPSED, R.string.order_status_elapsed);
        // STATUS_NO_SERVICE equals STATUS_ELAPSED, so this put replaces the one above, and "Not
        // Accepted" yields order_status_not_accepted.
        status_description.put(STATUS_NO_SERVICE, R.string.order_status_not_accepted);
    }

    private JsonArray cabarr;

    private long orderId;
    private long cabId;

    private String orderType;
    private Place startLocation;
    private Place endLocation;
    private String phone;
    private Date date;
    private String status;
    /**
     * Starts as an empty string rather than null, so a new Order gives "" from getSubStatus until
     * a setter or parcel replaces it.
     */
    private String subStatus="";
    private int durationEstimated;
    private int distanceEstimated;
    private int costEstimated;
    private int waitTimeToAcceptJob;

    /**
     * Null means the order has no requested pickup time, which isAsap reports as true. Otherwise
     * it holds epoch milliseconds, as DateFormat.format reads it.
     */
    private Long pickupTimeRequested;
    private Driver driver;

    private ApproximatedFareInfo approximatedFareInfo;

    private ArrayList<String> types;
    private ArrayList<String> cabDesc;
    private String email;
    private String taxipixiMessage;

    private int api_version;
    private String countryPhoneCode;
    private String name;

    private double actDayDistance;
    private double actNightDistance;
    private double actTotFare;
    private double cutomerPaid;

    private String currency;
    private String assignmentType;

    private String credit;
    private String cash;
    private String totalTime;
    private String startPosition;

    private String pickup_date;
    private String pickup_time_text;

    private long customer_id;

    @SerializedName("customer_image")
    private String passenger_image;

    private ProfileImage profileImage;

    /**
     * Android needs this static CREATOR to rebuild Orders from a Parcel; createFromParcel hands
     * the whole Parcel to the private constructor.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public double getActDayDistance() {
        return actDayDistance;
    }

    public double getActNightDistance() {
        return actNightDistance;
    }

    public double getActTotFare() {
        return actTotFare;
    }

    public int getApi_version() {
        return api_version;
    }

    public ApproximatedFareInfo getApproximatedFareInfo() {
        return approximatedFareInfo;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public String getBookingType() {
        return bookingType;
    }

    public ArrayList<String> getCabDesc() {
        return cabDesc;
    }

    /**
     * Reads the cab id from the driver object, not from the cabId field that the parcel fills, so
     * driver must be non-null or this throws NullPointerException.
     */
    public long getCabId() {
        return driver.getCabId();
    }

    public ArrayList<String> getCabTypes() {
        return types;
    }

    public String getCash() {
        return cash;
    }

    public int getCostEstimated() {
        return costEstimated;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getCredit() {
        return credit;
    }

    public String getCurrency() {
        return currency;
    }

    public double getCustomerPaid() {
        return cutomerPaid;
    }

    public long getCustomer_id() {
        return customer_id;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Treats an unset value of 0 as one day, so callers never get 0; any other value, including
     * negatives, passes through unchanged.
     */
    public int getDays() {
        if (days == 0) return 1;
        else return days;
    }

    public int getDistanceEstimated() {
        return distanceEstimated;
    }

    /**
     * Integer division drops the remainder, so 2500 metres gives 2 and anything under 1000 gives
     * 0.
     */
    public int getDistanceEstimatedKilometers() {
        return distanceEstimated / 1000;
    }

    public Driver getDriver() {
        return driver;
    }

    public int getDurationEstimated() {
        return durationEstimated;
    }

    /**
     * Integer division by 60 truncates, so 150 seconds gives 2 and anything under a minute gives
     * 0.
     */
    public int getDurationEstimatedMinutes() {
        return durationEstimated / 60;
    }


    public String getEmailId() {
        return email;
    }
    
    public Place getEndLocation() {
        return endLocation;
    }

    public String getFakeJob() {
        return fakeJob;
    }

    public int getHideFee() {
        return hideFee;
    }

    public int getIs100MFare() {
        return is100MFare;
    }

    public String getName() {
        return name;
    }

    public float getNew_total_fare() {
        return new_total_fare;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getPackageType() {
        return packageType;
    }

    /**
     * Declared among the methods but serialized like any other field; Gson fills it from the JSON
     * key customer_gcm_registration_id.
     */
    @SerializedName("customer_gcm_registration_id")
    private String passenger_FCM_Token;

    public String getPassenger_FCM_Token() {
        return passenger_FCM_Token;
    }

    public String getPassenger_image() {
        return passenger_image;
    }

    public String getPhone() {
        return phone;
    }

    public String getPickupDate() {
        return pickup_date;
    }

    public String getPickupTime() {
        return pickup_time_text;
    }

    /**
     * The Long is unboxed to call DateFormat.format, so this throws NullPointerException for an
     * ASAP order; check isAsap first. For example, a time of 14:05 local gives "14:05".
     */
    public CharSequence getPickupTimeRequestedString() {
        return DateFormat.format("HH:mm", pickupTimeRequested);
    }

    /**
     * Returns null both when no image is set and when all four size URLs are empty or null. After
     * unparceling, profileImage is always an object, possibly built from four empty strings, and
     * this check turns that case back into null.
     */
    public ProfileImage getProfileImage() {
        if (profileImage == null) {
            return null;
        } else {
            if (profileImage != null &&
                    TextUtils.isEmpty(profileImage.getLarge()) &&
                    TextUtils.isEmpty(profileImage.getSmall()) &&
                    TextUtils.isEmpty(profileImage.getMedium()) &&
                    TextUtils.isEmpty(profileImage.getThumb())) {
                return null;
            } else
                return profileImage;
        }
    }

    public Long getRequestedPickupTime() {
        return pickupTimeRequested;
    }

    public Place getStartLocation() {
        return startLocation;
    }

    public String getStartPosition() {
        return startPosition;
    }
    
    public String getStatus() {
        return status;
    }

    /**
     * The map lookup returns an Integer that is unboxed to int, so a status with no entry, such as
     * the empty string or null, throws NullPointerException.
     */
    public int getStatusDescription(String status) {
        return status_description.get(status);
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getTaxipixiMessage() {
        return taxipixiMessage;
    }


    public String getTotalTime() {
        return totalTime;
    }

    public int getWaitTimeToAcceptJob() {
        return waitTimeToAcceptJob;
    }


    /**
     * True only when no pickup time was requested, whether it was never set or came back from a
     * parcel as the -1 marker.
     */
    public boolean isAsap() {
        return pickupTimeRequested == null;
    }

    public int isEnglish() {
        return isEnglish;
    }

    public boolean isFixedFare() {
        return fixedFare;
    }

    public boolean isShowP2PTotal() {
        return showP2PTotal;
    }
    
    public void setActDayDistance(double actDayDistance) {
        this.actDayDistance = actDayDistance;
    }

    public void setActNightDistance(double actNightDistance) {
        this.actNightDistance = actNightDistance;
    }

    public void setActTotFare(double actTotFare) {
        this.actTotFare = actTotFare;
    }

    public void setApi_version(int api_version) {
        this.api_version = api_version;
    }


    public void setApproximatedFareInfo(ApproximatedFareInfo approximatedFareInfo) {
        this.approximatedFareInfo = approximatedFareInfo;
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

    public void setCabTypes(ArrayList<String> types) {
        this.types = types;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }

    public void setCostEstimated(int costEstimated) {
        this.costEstimated = costEstimated;
    }

    public void setCountryPhoneCode(String countryPhoneCode) {
        this.countryPhoneCode = countryPhoneCode;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomerPaid(double cutomerPaid) {
        this.cutomerPaid = cutomerPaid;
    }

    public void setCustomer_id(long customer_id) {
        this.customer_id = customer_id;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDistanceEstimated(int distanceEstimated) {
        this.distanceEstimated = distanceEstimated;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public void setDurationEstimated(int durationEstimated) {
        this.durationEstimated = durationEstimated;
    }
    
    public void setEmailId(String email) {
        this.email = email;
    }

    public void setEndLocation(Place endLocation) {
        this.endLocation = endLocation;
    }

    public void setEnglish(int isEnglish) {
        this.isEnglish = isEnglish;
    }

    public void setFakeJob(String fakeJob) {
        this.fakeJob = fakeJob;
    }

    public void setFixedFare(boolean fixedFare) {
        this.fixedFare = fixedFare;
    }

    public void setHideFee(int hideFee) {
        this.hideFee = hideFee;
    }

    public void setIs100MFare(int is100MFare) {
        this.is100MFare = is100MFare;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNew_total_fare(float new_total_fare) {
        this.new_total_fare = new_total_fare;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPassenger_FCM_Token(String passenger_FCM_Token) {
        this.passenger_FCM_Token = passenger_FCM_Token;
    }

    public void setPassenger_image(String passenger_image) {
        this.passenger_image = passenger_image;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPickUpTime(String pickup_time_text) {
        this.pickup_time_text = pickup_time_text;
    }

    public void setPickupDate(String pickup_date) {
        this.pickup_date = pickup_date;
    }

    public void setPickupTimeRequested(Long pickupTimeRequested) {
        this.pickupTimeRequested = pickupTimeRequested;
    }

    public void setProfileImage(ProfileImage profileImage) {
        this.profileImage = profileImage;
    }

    public void setShowP2PTotal(boolean showP2PTotal) {
        this.showP2PTotal = showP2PTotal;
    }

    public void setStartLocation(Place startLocation) {
        this.startLocation = startLocation;
    }

    public void setStartPosition(String startPosition) {
        this.startPosition = startPosition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public void setTaxipixiMessage(String taxipixiMessage) {
        this.taxipixiMessage = taxipixiMessage;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    
    public void setWaitTimeToAcceptJob(int waitTimeToAcceptJob) {
        this.waitTimeToAcceptJob = waitTimeToAcceptJob;
    }

    /**
     * Declared after the methods but part of the parcel, written and read between bookingType and
     * is100MFare.
     */
    private String packageType;
    private int days;
    private String notes;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel has no direct boolean write here, so true goes out as 1 and false as 0; the
        // reader treats only 1 as true.
        dest.writeInt(fixedFare ? 1 : 0);
        dest.writeFloat(new_total_fare);
        dest.writeLong(orderId);
        dest.writeLong(cabId);
        dest.writeString(orderType);
        dest.writeParcelable(startLocation, flags);
        dest.writeParcelable(endLocation, flags);
        dest.writeString(phone);
        // A null date is written as -1 and read back as null. A real date at exactly -1 ms would
        // also come back as null.
        dest.writeLong(date == null ? -1 : date.getTime());
        dest.writeString(status);
        dest.writeString(subStatus);
        dest.writeInt(durationEstimated);
        dest.writeInt(distanceEstimated);
        dest.writeInt(costEstimated);
        dest.writeInt(waitTimeToAcceptJob);
        // Same -1 marker as the date: null is written as -1, so a stored value of -1 would be read
        // back as null, making the order look ASAP.
        dest.writeLong(pickupTimeRequested != null ? pickupTimeRequested : -1);
        dest.writeParcelable(driver, flags);
        // Written with Java serialization rather than as a Parcelable, so ApproximatedFareInfo
        // must stay Serializable, and a null value round-trips as null.
        dest.writeSerializable(approximatedFareInfo);
        dest.writeStringList(types);
        dest.writeStringList(cabDesc);
        dest.writeString(email);
        dest.writeString(taxipixiMessage);
        dest.writeInt(isEnglish);
        dest.writeInt(api_version);
        dest.writeString(countryPhoneCode);
        dest.writeString(name);
        dest.writeString(bookingType);
        dest.writeString(packageType);
        dest.writeInt(days);
        dest.writeInt(is100MFare);
        dest.writeInt(hideFee);
        dest.writeDouble(actDayDistance);
        dest.writeDouble(actNightDistance);
        dest.writeDouble(actTotFare);
        dest.writeString(currency);
        dest.writeString(assignmentType);
        dest.writeDouble(cutomerPaid);
        dest.writeLong(customer_id);
        dest.writeString(passenger_FCM_Token);
        dest.writeString(passenger_image);
        // Always writes four strings in the order thumb, small, medium, large, so the reader can
        // consume a fixed count whether or not an image exists. An absent image becomes four empty
        // strings.
        if (profileImage != null) {
            dest.writeString(profileImage.getThumb());
            dest.writeString(profileImage.getSmall());
            dest.writeString(profileImage.getMedium());
            dest.writeString(profileImage.getLarge());
        } else {
            dest.writeString("");
            dest.writeString("");
            dest.writeString("");
            dest.writeString("");
        }
        dest.writeString(notes);
        dest.writeString(pickup_date);
        dest.writeString(pickup_time_text);
        dest.writeString(credit);
        dest.writeString(cash);
        dest.writeString(totalTime);
        dest.writeString(startPosition);
        // Last slot of the layout. Any new field has to be written and read at the same position
        // in both methods, or every later read gets the wrong value.
        dest.writeString(fakeJob);
    }


    /**
     * Gson uses this no-arg constructor when present, so field initializers such as bookingType
     * "p2p" and fakeJob "FALSE" stay in place when the JSON leaves those keys out.
     */
    public Order() {
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them. The parcel replaces every
     * initialized default it carries, including bookingType, subStatus and fakeJob.
     */
    private Order(Parcel source) {
        fixedFare = source.readInt() == 1;
        new_total_fare = source.readFloat();
        orderId = source.readLong();
        cabId = source.readLong();
        orderType = source.readString();
        // Nested Parcelables need a class loader that can find their class, so Place and Driver
        // are read with their own class loaders.
        startLocation = source.readParcelable(Place.class.getClassLoader());
        endLocation = source.readParcelable(Place.class.getClassLoader());
        phone = source.readString();
        long dateMillis = source.readLong();
        date = (dateMillis == -1) ? null : new Date(dateMillis);
        status = source.readString();
        subStatus = source.readString();
        durationEstimated = source.readInt();
        distanceEstimated = source.readInt();
        costEstimated = source.readInt();
        waitTimeToAcceptJob = source.readInt();
        // The raw long is boxed first, and the next line swaps the -1 marker for null, giving the
        // same null that writeToParcel started from.
        pickupTimeRequested = source.readLong();
        pickupTimeRequested = pickupTimeRequested != -1 ? pickupTimeRequested : null;
        driver = source.readParcelable(Driver.class.getClassLoader());
        approximatedFareInfo = (ApproximatedFareInfo) source.readSerializable();
        types = source.createStringArrayList();
        cabDesc = source.createStringArrayList();
        email = source.readString();
        taxipixiMessage = source.readString();
        isEnglish = source.readInt();
        api_version = source.readInt();
        countryPhoneCode = source.readString();
        name = source.readString();
        bookingType = source.readString();
        packageType = source.readString();
        days = source.readInt();
        is100MFare = source.readInt();
        hideFee = source.readInt();
        actDayDistance = source.readDouble();
        actNightDistance = source.readDouble();
        actTotFare = source.readDouble();
        currency = source.readString();
        assignmentType = source.readString();
        cutomerPaid = source.readDouble();
        customer_id = source.readLong();
        passenger_FCM_Token = source.readString();
        passenger_image = source.readString();
        // Java evaluates arguments left to right, so the four reads take thumb, small, medium and
        // large in the order they were written. This always creates a ProfileImage, even when the
        // source had none.
        profileImage = new ProfileImage(source.readString(),source.readString(),source.readString(),source.readString());
        notes = source.readString();
        pickup_date = source.readString();
        pickup_time_text = source.readString();
        credit = source.readString();
        cash = source.readString();
        totalTime = source.readString();
        startPosition = source.readString();
        fakeJob = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors or other special objects.
        return 0;
    }

}
