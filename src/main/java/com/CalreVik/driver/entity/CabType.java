/*
 * Holds the configuration for one cab category: day and night fares, initial and minimum fares,
 * fees, cancellation and no-show costs, wait-time charges, meter layout and assorted display
 * flags. It can pass between Android components as a Parcelable and is also Java-Serializable.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * since a Parcel is read back in sequence with no field names. Only the fields written there cross
 * a parcel; the wait-time, meter-layout and assignJob fields do not, so a copy rebuilt from a
 * parcel holds their initial values. The rest of the class is plain getters and setters, apart
 * from getMinHrsToAcceptJob and isEnglish.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CabType implements Parcelable, Serializable {

    /**
     * Fixed at 1 so that Java deserialization accepts any stream written with that same id.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Maps layout names from configuration to constants; the stored meterLayout stays a String and
     * is converted through findMeterLayoutByName.
     */
    public enum MeterLayout {

        Tiles("tiles"), Map("map");
        /**
         * Enum static fields initialize after the constants, so the static block below can already
         * iterate values() and fill this map before any lookup.
         */
        private static final Map<String, MeterLayout> values = new HashMap<>();

        static {
            for (MeterLayout v : MeterLayout.values()) {
                values.put(v.layout, v);
            }
        }

        private final String layout;

        MeterLayout(final String layout) {
            this.layout = layout;
        }

        /**
         * Exact, case-sensitive match: "tiles" gives Tiles and "map" gives Map, while "Tiles",
         * null or any other name returns null.
         */
        public static MeterLayout findMeterLayoutByName(final String layout) {
            return values.get(layout);
        }
    }

    /**
     * Parcelable that creates the CabType after receiving from parcel.
     */
    public static final Parcelable.Creator<CabType> CREATOR = new Parcelable.Creator<CabType>() {
        /**
         * Creates the new CabType from the parcel
         *
         * @param source The parcel to be read from
         * @return The new CabType
         */
        @Override
        public CabType createFromParcel(Parcel source) {
            return new CabType(source);
        }

        /**
         * Creates an array of CabType
         *
         * @param size The size of the array to be created.
         * @return An Array of CabTypes
         */
        @Override
        public CabType[] newArray(int size) {
            // Returns an array of nulls for the Parcelable framework to fill.
            return new CabType[size];
        }
    };
    /**
     * Initializers give defaults when the object is built with the public no-arg constructor; the
     * Parcel constructor overwrites the ones it reads.
     */
    String subsDistUnit = "KM";
    int minHrsToAcceptJob = -1;                      //-1 = not applicable
    int showP2PTotal = 1;
    int locRefreshInterval = 60 * 1000;
    int hideFeeInfo = 0;
    int feeInclInitialFee = 1;
    int unlimitBal = 5000;
    int unlimitDays = 10;
    String id;
    String country;
    String city;
    String category;
    String displayCategoryName;
    String currency;
    String distanceUnit;
    String language;
    String menu_option;
    double dayFare;
    double nightFare;
    double minDistance;
    double fee;
    double cancelCost;
    double noShowCost;
    double initialFareDay;
    double initialFareNight;
    double minFareDay;
    double minFareNight;
    int availability;
    int startDayHr;
    int startNightHr;
    int imageID;
    int alarm;
    private double waitTimeInitialFare;
    private double waitTimeFare;
    private int waitTimeInitialMinutes;
    private int waitTimeMinutes;
    private String waitTimeInitialUnit = "MINS";
    private String waitTimeUnit = "MINS";
    private int waitTimeToAcceptJob;
    /**
     * The setter stores the given list by reference and the getter returns that same list, so
     * changes made through either are shared.
     */
    private List<String> meterLayoutWidgets;
    private String meterLayout;
    private boolean assignJob;

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled
     * representation
     *
     * @return A bitmask indicating kinds of special objects
     */
    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Writes the fields of the cabtype to the parcel writer
     *
     * @param dest  The parcel to be written to
     * @param flags Additional flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: strings, then doubles, then ints, mirrored one to one by
        // the Parcel constructor.
        dest.writeString(id);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(category);
        dest.writeString(displayCategoryName);
        dest.writeString(currency);
        dest.writeString(distanceUnit);
        dest.writeString(language);
        dest.writeString(subsDistUnit);
        dest.writeString(menu_option);
        dest.writeDouble(dayFare);
        dest.writeDouble(nightFare);
        dest.writeDouble(minDistance);
        dest.writeDouble(fee);
        dest.writeDouble(cancelCost);
        dest.writeDouble(noShowCost);
        dest.writeDouble(initialFareDay);
        dest.writeDouble(initialFareNight);
        dest.writeDouble(minFareDay);
        dest.writeDouble(minFareNight);
        dest.writeInt(availability);
        dest.writeInt(startDayHr);
        dest.writeInt(startNightHr);
        dest.writeInt(imageID);
        dest.writeInt(alarm);
        dest.writeInt(minHrsToAcceptJob);
        dest.writeInt(showP2PTotal);
        dest.writeInt(locRefreshInterval);
        dest.writeInt(hideFeeInfo);
        dest.writeInt(feeInclInitialFee);
        dest.writeInt(unlimitBal);
        dest.writeInt(unlimitDays);
    }

    /**
     * Private constructor to read the fields of the parcel from the reader into the CabType
     *
     * @param source The parcel to be read from
     */
    private CabType(Parcel source) {
        // Field initializers run before this body, so subsDistUnit "KM" and the other defaults are
        // replaced by parcel values, while fields not read here keep their initial values (for
        // example waitTimeUnit stays "MINS").
        id = source.readString();
        country = source.readString();
        city = source.readString();
        category = source.readString();
        displayCategoryName = source.readString();
        currency = source.readString();
        distanceUnit = source.readString();
        language = source.readString();
        subsDistUnit = source.readString();
        menu_option = source.readString();
        dayFare = source.readDouble();
        nightFare = source.readDouble();
        minDistance = source.readDouble();
        fee = source.readDouble();
        cancelCost = source.readDouble();
        noShowCost = source.readDouble();
        initialFareDay = source.readDouble();
        initialFareNight = source.readDouble();
        minFareDay = source.readDouble();
        minFareNight = source.readDouble();
        availability = source.readInt();
        startDayHr = source.readInt();
        startNightHr = source.readInt();
        imageID = source.readInt();
        alarm = source.readInt();
        minHrsToAcceptJob = source.readInt();
        showP2PTotal = source.readInt();
        locRefreshInterval = source.readInt();
        hideFeeInfo = source.readInt();
        feeInclInitialFee = source.readInt();
        unlimitBal = source.readInt();
        unlimitDays = source.readInt();
    }

    /**
     * Leaves every field at its initializer or Java default; values are then filled through
     * setters.
     */
    public CabType() {
    }

    public String getMenuOption() {
        return menu_option;
    }

    public void setMenuOption(String menu_option) {
        this.menu_option = menu_option;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDisplayCategoryName() {
        return displayCategoryName;
    }

    public void setDisplayCategoryName(String displayCategoryName) {
        this.displayCategoryName = displayCategoryName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * "en".equals is null-safe, so a null language gives false; only the exact string "en" counts,
     * so "EN" or "en-US" give false.
     */
    public boolean isEnglish() {
        return "en".equals(language);
    }

    public double getDayFare() {
        return dayFare;
    }

    public void setDayFare(double dayFare) {
        this.dayFare = dayFare;
    }

    public double getNightFare() {
        return nightFare;
    }

    public void setNightFare(double nightFare) {
        this.nightFare = nightFare;
    }

    public double getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(double minDistance) {
        this.minDistance = minDistance;
    }

    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }

    public double getCancelCost() {
        return cancelCost;
    }

    public void setCancelCost(double cancelCost) {
        this.cancelCost = cancelCost;
    }

    public double getNoShowCost() {
        return noShowCost;
    }

    public void setNoShowCost(double noShowCost) {
        this.noShowCost = noShowCost;
    }

    public double getInitialFareDay() {
        return initialFareDay;
    }

    public void setInitialFareDay(double initialFareDay) {
        this.initialFareDay = initialFareDay;
    }

    public double getInitialFareNight() {
        return initialFareNight;
    }

    public void setInitialFareNight(double initialFareNight) {
        this.initialFareNight = initialFareNight;
    }

    public double getMinFareDay() {
        return minFareDay;
    }

    public void setMinFareDay(double minFareDay) {
        this.minFareDay = minFareDay;
    }

    public double getMinFareNight() {
        return minFareNight;
    }

    public void setMinFareNight(double minFareNight) {
        this.minFareNight = minFareNight;
    }

    public int getAvailability() {
        return availability;
    }

    public void setAvailability(int availability) {
        this.availability = availability;
    }

    public int getStartDayHr() {
        return startDayHr;
    }

    public void setStartDayHr(int startDayHr) {
        this.startDayHr = startDayHr;
    }

    public int getStartNightHr() {
        return startNightHr;
    }

    public void setStartNightHr(int startNightHr) {
        this.startNightHr = startNightHr;
    }

    /**
     * @return The imageID
     */
    public int getImageID() {
        return imageID;
    }

    /**
     * @param imageID
     *         The image id of the cab type
     */
    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public int getLocRefreshInterval() {
        return locRefreshInterval;
    }

    public int getHideFeeInfo() {
        return hideFeeInfo;
    }

    /**
     * @return minHrsToAcceptJob (in hrs), 999 when not set
     */
    public int getMinHrsToAcceptJob() {
        // Maps the -1 sentinel to 999 so callers get a large limit instead of a negative one: the
        // default -1 returns 999, while a stored 0 returns 0 and a stored 5 returns 5.
        return minHrsToAcceptJob == -1 ? 999 : minHrsToAcceptJob;
    }

    /**
     * Storing -1 restores the not-set case that the getter reports as 999.
     */
    public void setMinHrsToAcceptJob(int minHrsToAcceptJob) {
        this.minHrsToAcceptJob = minHrsToAcceptJob;
    }

    public int getShowP2PTotal() {
        return showP2PTotal;
    }

    public void setShowP2PTotal(int showP2PTotal) {
        this.showP2PTotal = showP2PTotal;
    }

    public void setLocRefreshInterval(int locRefreshInterval) {
        this.locRefreshInterval = locRefreshInterval;
    }

    public void setHideFeeInfo(int hideFeeInfo) {
        this.hideFeeInfo = hideFeeInfo;
    }

    public double getWaitTimeInitialFare() {
        return waitTimeInitialFare;
    }

    public void setWaitTimeInitialFare(double waitTimeInitialFare) {
        this.waitTimeInitialFare = waitTimeInitialFare;
    }

    public int getWaitTimeInitialMinutes() {
        return waitTimeInitialMinutes;
    }

    public void setWaitTimeInitialMinutes(int waitTimeInitialMinutes) {
        this.waitTimeInitialMinutes = waitTimeInitialMinutes;
    }

    public String getWaitTimeInitialUnit() {
        return waitTimeInitialUnit;
    }

    public void setWaitTimeInitialUnit(String waitTimeInitialUnit) {
        this.waitTimeInitialUnit = waitTimeInitialUnit;
    }

    public String getWaitTimeUnit() {
        return waitTimeUnit;
    }

    public void setWaitTimeUnit(String waitTimeUnit) {
        this.waitTimeUnit = waitTimeUnit;
    }

    public double getWaitTimeFare() {
        return waitTimeFare;
    }

    public void setWaitTimeFare(double waitTimeFare) {
        this.waitTimeFare = waitTimeFare;
    }

    public int getWaitTimeMinutes() {
        return waitTimeMinutes;
    }

    public void setWaitTimeMinutes(int waitTimeMinutes) {
        this.waitTimeMinutes = waitTimeMinutes;
    }

    public int getWaitTimeToAcceptJob() {
        return waitTimeToAcceptJob;
    }

    public void setWaitTimeToAcceptJob(int waitTimeToAcceptJob) {
        this.waitTimeToAcceptJob = waitTimeToAcceptJob;
    }

    public String getSubsDistUnit() {
        return subsDistUnit;
    }

    public void setSubsDistUnit(String subsDistUnit) {
        this.subsDistUnit = subsDistUnit;
    }

    public int getFeeInclInitialFee() {
        return feeInclInitialFee;
    }

    public void setFeeInclInitialFee(int feeInclInitialFee) {
        this.feeInclInitialFee = feeInclInitialFee;
    }

    public int getUnlimitBal() {
        return unlimitBal;
    }

    public void setUnlimitBal(int unlimitBal) {
        this.unlimitBal = unlimitBal;
    }

    public int getUnlimitDays() {
        return unlimitDays;
    }

    public void setUnlimitDays(int unlimitDays) {
        this.unlimitDays = unlimitDays;
    }

    public List<String> getMeterLayoutWidgets() {
        return meterLayoutWidgets;
    }

    public void setMeterLayoutWidgets(final List<String> meterLayoutWidgets) {
        this.meterLayoutWidgets = meterLayoutWidgets;
    }

    public String getMeterLayout() {
        return meterLayout;
    }

    public void setMeterLayout(final String meterLayout) {
        this.meterLayout = meterLayout;
    }

    public boolean isAssignJob() {
        return assignJob;
    }

    public void setAssignJob(boolean assignJob) {
        this.assignJob = assignJob;
    }

}
