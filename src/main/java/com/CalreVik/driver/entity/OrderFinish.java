/*
 * Carries the results of a finished order as two Gson-mapped value types. The outer type holds the
 * itemised fare breakdown, times, distances and a surcharge list, all read from act_* JSON keys.
 * The nested Response holds the payment and balance figures. Both implement Parcelable: each
 * writeToParcel is paired with a Parcel constructor that must read the same fields in the same
 * order, and the static CREATOR calls that constructor. Equality in both types is by value over
 * the mapped fields, and each hashCode folds in exactly the set of fields its equals compares, so
 * equal instances hash alike.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled by Gson from the annotated JSON keys, or later by the setters. A key missing
 * from the JSON leaves its field at the Java default of 0, 0.0 or null. Nothing here checks that
 * the parts of the fare add up to totalFare.
 */
public class OrderFinish implements Parcelable {

    /**
     * Android rebuilds instances through this Creator. createFromParcel hands the Parcel straight
     * to the Parcel constructor, so that constructor's read order is what decides the result.
     */
    public static final Creator<OrderFinish> CREATOR = new Creator<OrderFinish>() {
        @Override
        public OrderFinish createFromParcel(Parcel in) {
            return new OrderFinish (in);
        }

        @Override
        public OrderFinish[] newArray(int size) {
            // Returns an array of the requested length whose entries all start as null.
            return new OrderFinish[size];
        }
    };

    /**
     * The first value folded into hashCode, and the first long written to the Parcel.
     */
    @SerializedName("id")
    private long orderId;
    /**
     * Kept as a raw long next to the server's own formatted string in totalTimeFormatted. Nothing
     * in this class derives one from the other, so the two can disagree.
     */
    @SerializedName("act_tot_time")
    private long totalTime;
    @SerializedName("act_str_tot_time")
    private String totalTimeFormatted;
    @SerializedName("booking_type")
    private String bookingType;
    /**
     * Like totalTime, this long and its formatted string below are stored side by side and never
     * cross-checked.
     */
    @SerializedName("act_tot_wait_time")
    private long totalWaitTime;
    @SerializedName("act_str_tot_wait_time")
    private String totalWaitTimeFormatted;
    @SerializedName("act_total_fare")
    private double totalFare;
    @SerializedName("act_day_dist")
    private double dayDistance;
    @SerializedName("act_night_dist")
    private double nightDistance;
    @SerializedName("act_base_fare")
    private double baseFare;
    @SerializedName("act_dist_fare")
    private double distanceFare;
    @SerializedName("act_wait_time_fare")
    private double waitTimeFare;
    @SerializedName("act_hire_time_fare")
    private double hireTimeFare;
    @SerializedName("act_booking_fee")
    private double bookingFee;
    @SerializedName("act_discount_fare")
    private double discountFare;
    @SerializedName("act_package_fare")
    private double packageFare;
    @SerializedName("act_parking_fare")
    private double parkingFare;
    @SerializedName("act_toll_fare")
    private double tollFare;
    @SerializedName("act_tip")
    private double tip;
    @SerializedName("act_total_normal_fare")
    private double normalFare;
    @SerializedName("act_peak_fares")
    private double peakFare;
    @SerializedName("act_total_surcharges")
    private double totalSurcharges;
    /**
     * May be null after Gson if the key is absent or null. After the Parcel constructor it is
     * always a non-null ArrayList.
     */
    @SerializedName("act_surcharges")
    private List<OrderFinishSurcharges> surchargesList;
    /**
     * Written last to the Parcel and read last. It is left out of both equals and hashCode, so two
     * instances that differ only in finishTime compare equal.
     */
    @SerializedName("finish_time")
    private long finishTime;

    /**
     * No-argument constructor. Gson can build an instance through it, and every field keeps its
     * default until it is set.
     */
    public OrderFinish() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass instead of using instanceof means an instance of a subclass never
        // equals an OrderFinish, which keeps equals symmetric.
        if (o == null || OrderFinish.class != o.getClass()) return false;
        final OrderFinish that = (OrderFinish) o;
        // The long fields are compared with ==. Every double below goes through Double.compare
        // instead.
        if (orderId != that.orderId) return false;
        if (totalTime != that.totalTime) return false;
        if (totalWaitTime != that.totalWaitTime) return false;
        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // the doubleToLongBits values used in hashCode, so two instances that compare equal also
        // hash equally.
        if (Double.compare(that.totalFare, totalFare) != 0) return false;
        if (Double.compare(that.dayDistance, dayDistance) != 0) return false;
        if (Double.compare(that.nightDistance, nightDistance) != 0) return false;
        if (Double.compare(that.baseFare, baseFare) != 0) return false;
        if (Double.compare(that.distanceFare, distanceFare) != 0) return false;
        if (Double.compare(that.waitTimeFare, waitTimeFare) != 0) return false;
        if (Double.compare(that.hireTimeFare, hireTimeFare) != 0) return false;
        if (Double.compare(that.bookingFee, bookingFee) != 0) return false;
        if (Double.compare(that.discountFare, discountFare) != 0) return false;
        if (Double.compare(that.packageFare, packageFare) != 0) return false;
        if (Double.compare(that.parkingFare, parkingFare) != 0) return false;
        if (Double.compare(that.tollFare, tollFare) != 0) return false;
        if (Double.compare(that.tip, tip) != 0) return false;
        if (Double.compare(that.normalFare, normalFare) != 0) return false;
        if (Double.compare(that.peakFare, peakFare) != 0) return false;
        if (Double.compare(that.totalSurcharges, totalSurcharges) != 0) return false;
        // List.equals compares element by element in order, so each surcharge's own equals decides
        // the result. A null list equals only another null list, and an empty list is not equal to
        // null.
        if (surchargesList != null ? !surchargesList.equals(that.surchargesList) : that.surchargesList != null) return false;
        if (totalTimeFormatted != null ? !totalTimeFormatted.equals(that.totalTimeFormatted) : that.totalTimeFormatted != null)
            return false;
        if (bookingType != null ? !bookingType.equals(that.bookingType) : that.bookingType != null)
            return false;
        // The last check returns the negated mismatch test, so the method answers true only when
        // totalWaitTimeFormatted also matches, with two nulls counting as a match.
        return !(totalWaitTimeFormatted != null ? !totalWaitTimeFormatted.equals(that.totalWaitTimeFormatted) : that.totalWaitTimeFormatted != null);

    }

    /**
     * A 31-multiplier fold over the same 23 fields that equals compares; finishTime is left out of
     * both. Int overflow wraps silently, which does no harm to a hash. Whenever a field is added
     * to equals, it must also be added here.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // A long is folded into an int by XORing its high and low halves. An orderId of 5 gives 5
        // ^ 0 = 5. An orderId of 4294967296 (1L << 32) gives (1L << 32) ^ 1, and the int cast
        // keeps only the low 32 bits, leaving 1.
        result = (int) (orderId ^ (orderId >>> 32));
        result = 31 * result + (int) (totalTime ^ (totalTime >>> 32));
        result = 31 * result + (totalTimeFormatted != null ? totalTimeFormatted.hashCode() : 0);
        result = 31 * result + (bookingType != null ? bookingType.hashCode() : 0);
        result = 31 * result + (int) (totalWaitTime ^ (totalWaitTime >>> 32));
        result = 31 * result + (totalWaitTimeFormatted != null ? totalWaitTimeFormatted.hashCode() : 0);
        // The surcharges are folded in one at a time in list order, so the same entries in a
        // different order give a different hash, just as List.equals treats them as different.
        // Null entries add 0 after the multiply, and a null or empty list adds no step at all.
        if (surchargesList != null) {
            for (final OrderFinishSurcharges OrderFinishSurcharges : surchargesList) {
                result = 31 * result + (OrderFinishSurcharges != null ? OrderFinishSurcharges.hashCode() : 0);
            }
        }
        // Each double is turned into its bit pattern and then folded like a long. For totalFare
        // 0.0 the bits are 0 and the step adds 0; for -0.0 only the sign bit is set, giving a
        // different value.
        temp = Double.doubleToLongBits(totalFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(dayDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(nightDistance);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(baseFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(distanceFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(waitTimeFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(hireTimeFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(bookingFee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(discountFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(packageFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(parkingFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(tollFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(tip);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(normalFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(peakFare);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(totalSurcharges);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public double getBookingFee() {
        return bookingFee;
    }

    public String getBookingType() {
        return bookingType;
    }

    public double getDayDistance() {
        return dayDistance;
    }

    public double getDiscountFare() {
        return discountFare;
    }

    public double getDistanceFare() {
        return distanceFare;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public double getHireTimeFare() {
        return hireTimeFare;
    }

    public double getNightDistance() {
        return nightDistance;
    }

    public double getNormalFare() {
        return normalFare;
    }

    public long getOrderId() {
        return orderId;
    }

    public double getPackageFare() {
        return packageFare;
    }

    public double getParkingFare() {
        return parkingFare;
    }

    public double getPeakFare() {
        return peakFare;
    }

    /**
     * Returns the field's own list, not a copy. Changes made through it alter this instance's
     * equals and hashCode results.
     */
    public List<OrderFinishSurcharges> getSurchargesList() {
        return surchargesList;
    }

    public double getTip() {
        return tip;
    }

    public double getTollFare() {
        return tollFare;
    }

    public double getTotalFare() {
        return totalFare;
    }

    public double getTotalSurcharges() {
        return totalSurcharges;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public String getTotalTimeFormatted() {
        return totalTimeFormatted;
    }

    public long getTotalWaitTime() {
        return totalWaitTime;
    }

    public String getTotalWaitTimeFormatted() {
        return totalWaitTimeFormatted;
    }

    public double getWaitTimeFare() {
        return waitTimeFare;
    }

    /**
     * None of the setters validate anything. Negative, NaN or infinite values are stored exactly
     * as given.
     */
    public void setBaseFare(double baseFare) {
        this.baseFare = baseFare;
    }

    public void setBookingFee(double bookingFee) {
        this.bookingFee = bookingFee;
    }

    public void setBookingType(String bookingType) {
        this.bookingType = bookingType;
    }

    public void setDayDistance(double dayDistance) {
        this.dayDistance = dayDistance;
    }

    public void setDiscountFare(double discountFare) {
        this.discountFare = discountFare;
    }

    public void setDistanceFare(double distanceFare) {
        this.distanceFare = distanceFare;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setHireTimeFare(double hireTimeFare) {
        this.hireTimeFare = hireTimeFare;
    }

    public void setNightDistance(double nightDistance) {
        this.nightDistance = nightDistance;
    }

    public void setNormalFare(double normalFare) {
        this.normalFare = normalFare;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPackageFare(double packageFare) {
        this.packageFare = packageFare;
    }

    public void setParkingFare(double parkingFare) {
        this.parkingFare = parkingFare;
    }

    public void setPeakFare(double peakFare) {
        this.peakFare = peakFare;
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list show up
     * in this instance.
     */
    public void setSurchargesList(List<OrderFinishSurcharges> surchargesList) {
        this.surchargesList = surchargesList;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public void setTollFare(double tollFare) {
        this.tollFare = tollFare;
    }

    public void setTotalFare(double totalFare) {
        this.totalFare = totalFare;
    }

    public void setTotalSurcharges(double totalSurcharges) {
        this.totalSurcharges = totalSurcharges;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void setTotalTimeFormatted(String totalTimeFormatted) {
        this.totalTimeFormatted = totalTimeFormatted;
    }

    public void setTotalWaitTime(long totalWaitTime) {
        this.totalWaitTime = totalWaitTime;
    }

    public void setTotalWaitTimeFormatted(String totalWaitTimeFormatted) {
        this.totalWaitTimeFormatted = totalWaitTimeFormatted;
    }

    public void setWaitTimeFare(double waitTimeFare) {
        this.waitTimeFare = waitTimeFare;
    }

    /**
     * Returning 0 reports that the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the Parcel layout. The Parcel constructor reads back by position only, so
     * adding, removing or reordering a write needs the same change there. The flags argument is
     * never read.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(orderId);
        parcel.writeLong(totalTime);
        // writeString accepts null, and readString on the other side gives null back for it.
        parcel.writeString(totalTimeFormatted);
        parcel.writeString(bookingType);
        parcel.writeLong(totalWaitTime);
        parcel.writeString(totalWaitTimeFormatted);
        parcel.writeDouble(totalFare);
        parcel.writeDouble(dayDistance);
        parcel.writeDouble(nightDistance);
        parcel.writeDouble(baseFare);
        parcel.writeDouble(distanceFare);
        parcel.writeDouble(waitTimeFare);
        parcel.writeDouble(hireTimeFare);
        parcel.writeDouble(bookingFee);
        parcel.writeDouble(discountFare);
        parcel.writeDouble(packageFare);
        parcel.writeDouble(parkingFare);
        parcel.writeDouble(tollFare);
        parcel.writeDouble(tip);
        parcel.writeDouble(normalFare);
        parcel.writeDouble(peakFare);
        parcel.writeDouble(totalSurcharges);
        // writeList records a type tag for each element so that readList can rebuild it. An
        // element type that Parcel cannot write makes this call throw a RuntimeException.
        parcel.writeList(surchargesList);
        // finishTime sits after the list, so the reader has to consume the whole list before it
        // reaches this value.
        parcel.writeLong(finishTime);
    }

    // Reads fields in the same order writeToParcel writes them
    public OrderFinish(Parcel in) {
        orderId = in.readLong();
        totalTime = in.readLong();
        totalTimeFormatted = in.readString();
        bookingType = in.readString();
        totalWaitTime = in.readLong();
        totalWaitTimeFormatted = in.readString();
        totalFare = in.readDouble();
        dayDistance = in.readDouble();
        nightDistance = in.readDouble();
        baseFare = in.readDouble();
        distanceFare = in.readDouble();
        waitTimeFare = in.readDouble();
        hireTimeFare = in.readDouble();
        bookingFee = in.readDouble();
        discountFare = in.readDouble();
        packageFare = in.readDouble();
        parkingFare = in.readDouble();
        tollFare = in.readDouble();
        tip = in.readDouble();
        normalFare = in.readDouble();
        peakFare = in.readDouble();
        totalSurcharges = in.readDouble();
        // A new ArrayList is allocated before readList fills it, so the list is never null once
        // this constructor returns.
        surchargesList = new ArrayList<>();
        // Passing the class loader of OrderFinishSurcharges lets readList resolve the element
        // class when it recreates each entry.
        in.readList(surchargesList, OrderFinishSurcharges.class.getClassLoader());
        finishTime = in.readLong();
    }

    /**
     * A static nested type with its own fields, Parcel layout and CREATOR. It shares no state with
     * any OrderFinish instance.
     */
    public static class Response implements Parcelable {

        /**
         * Unlike the outer constructor, the Parcel constructor here is private, so this Creator is
         * the only way to build a Response from a Parcel.
         */
        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel parcel) {
                return new Response (parcel);
            }

            @Override
            public Response[] newArray(int i) {
                return new Response[i];
            }
        };

        @SerializedName("id")
        private long orderId;
        @SerializedName("status")
        private String status;
        @SerializedName("extra_cost")
        private double extraCost;
        @SerializedName("fare")
        private double fare;
        @SerializedName("total_fare")
        private double totalFare;
        @SerializedName("discount")
        private double discount;
        @SerializedName("remaining_payment")
        private double remainingPayment;
        @SerializedName("paid_wallet")
        private double paidWallet;
        @SerializedName("paid_card")
        private double paidCard;
        @SerializedName("minimum_balance_to_accept")
        private double minBalanceToAccept;
        @SerializedName("cab_balance")
        private double cabBalance;
        @SerializedName("sub_status")
        private String subStatus;
        /**
         * Mapped from the same booking_type key as the outer class's bookingType.
         */
        @SerializedName("booking_type")
        private String bookingType;
        /**
         * Mapped from act_wait_time_fare, the same JSON key the outer class uses for waitTimeFare.
         */
        @SerializedName("act_wait_time_fare")
        private double waitingFare;
        /**
         * A single String taken from the payment_types key and stored as given, with no parsing.
         */
        @SerializedName("payment_types")
        private String paymentType;
        @SerializedName("business_payment")
        private double businessPayment;

        /**
         * Used for Gson construction. Only four fields have setters here, namely bookingType,
         * businessPayment, paymentType and waitingFare, so every other field is set only by Gson
         * or by the Parcel constructor.
         */
        public Response() {
        }

        /**
         * As in the outer class, the string fields are compared with null checks. status,
         * bookingType, paymentType and subStatus may be null, and two nulls count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // An exact class match, so a subclass instance never equals a Response.
            if (o == null || Response.class != o.getClass()) return false;
            final Response response = (Response) o;
            if (orderId != response.orderId) return false;
            // Each amount is compared with Double.compare, which agrees with the doubleToLongBits
            // steps in hashCode.
            if (Double.compare(response.extraCost, extraCost) != 0) return false;
            if (Double.compare(response.fare, fare) != 0) return false;
            if (Double.compare(response.totalFare, totalFare) != 0) return false;
            if (Double.compare(response.discount, discount) != 0) return false;
            if (Double.compare(response.remainingPayment, remainingPayment) != 0) return false;
            if (Double.compare(response.paidWallet, paidWallet) != 0) return false;
            if (Double.compare(response.paidCard, paidCard) != 0) return false;
            if (Double.compare(response.minBalanceToAccept, minBalanceToAccept) != 0) return false;
            if (Double.compare(response.cabBalance, cabBalance) != 0) return false;
            if (Double.compare(response.waitingFare, waitingFare) != 0) return false;
            // A null on only one side makes the instances unequal.
            if (status != null ? !status.equals(response.status) : response.status != null) return false;
            if (bookingType != null ? !bookingType.equals(response.bookingType) : response.bookingType != null) return false;
            if (paymentType != null ? !paymentType.equals(response.paymentType) : response.paymentType != null) return false;
            if (Double.compare(response.businessPayment, businessPayment) != 0) return false;
            // The subStatus check is returned directly, so the result is true only when every
            // earlier check passed and subStatus also matches.
            return subStatus != null ? subStatus.equals(response.subStatus) : response.subStatus == null;

        }

        /**
         * The strings are folded first and the amounts after, an order that differs from equals.
         * Both methods use the same 16 fields, and that shared set is what keeps equal instances
         * hashing alike.
         */
        @Override
        public int hashCode() {
            int result;
            long temp;
            // Worked start: with orderId 7 and status null, these first two steps give 7 and then
            // 31 * 7 + 0 = 217.
            result = (int) (orderId ^ (orderId >>> 32));
            // A null string among these four adds nothing, as in the outer class.
            result = 31 * result + (status != null ? status.hashCode() : 0);
            result = 31 * result + (bookingType != null ? bookingType.hashCode() : 0);
            result = 31 * result + (subStatus != null ? subStatus.hashCode() : 0);
            result = 31 * result + (paymentType != null ? paymentType.hashCode() : 0);
            temp = Double.doubleToLongBits(extraCost);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(fare);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(totalFare);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(discount);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(remainingPayment);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(paidWallet);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(paidCard);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(minBalanceToAccept);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(cabBalance);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(waitingFare);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(businessPayment);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        public String getBookingType() {
            return bookingType;
        }

        public double getBusinessPayment() {
            return businessPayment;
        }

        public double getCabBalance() {
            return cabBalance;
        }

        public double getDiscount() {
            return discount;
        }

        public double getExtraCost() {
            return extraCost;
        }

        public double getFare() {
            return fare;
        }

        public double getMinBalanceToAccept() {
            return minBalanceToAccept;
        }

        public long getOrderId() {
            return orderId;
        }

        public double getPaidCard() {
            return paidCard;
        }

        public double getPaidWallet() {
            return paidWallet;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public double getRemainingPayment() {
            return remainingPayment;
        }

        public String getStatus() {
            return status;
        }

        public String getSubStatus() {
            return subStatus;
        }

        public double getTotalFare() {
            return totalFare;
        }

        public double getWaitingFare() {
            return waitingFare;
        }

        public void setBookingType(String bookingType) {
            this.bookingType = bookingType;
        }

        public void setBusinessPayment(double businessPayment) {
            this.businessPayment = businessPayment;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }

        public void setWaitingFare(double waitingFare) {
            this.waitingFare = waitingFare;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Strings and doubles are mixed here. status and subStatus come right after orderId, and
         * bookingType sits between cabBalance and waitingFare. The private constructor must read
         * in exactly this sequence, or a string slot is read as a double and every later field
         * shifts.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeLong(orderId);
            parcel.writeString(status);
            parcel.writeString(subStatus);
            parcel.writeDouble(extraCost);
            parcel.writeDouble(fare);
            parcel.writeDouble(totalFare);
            parcel.writeDouble(discount);
            parcel.writeDouble(remainingPayment);
            parcel.writeDouble(paidWallet);
            parcel.writeDouble(paidCard);
            parcel.writeDouble(minBalanceToAccept);
            parcel.writeDouble(cabBalance);
            parcel.writeString(bookingType);
            parcel.writeDouble(waitingFare);
            parcel.writeString(paymentType);
            parcel.writeDouble(businessPayment);
        }

        /**
         * Reads each value by position in writeToParcel's order. Any change to either method needs
         * the matching change in the other.
         */
        private Response(Parcel parcel) {
            orderId = parcel.readLong();
            status = parcel.readString();
            subStatus = parcel.readString();
            extraCost = parcel.readDouble();
            fare = parcel.readDouble();
            totalFare = parcel.readDouble();
            discount = parcel.readDouble();
            remainingPayment = parcel.readDouble();
            paidWallet = parcel.readDouble();
            paidCard = parcel.readDouble();
            minBalanceToAccept = parcel.readDouble();
            cabBalance = parcel.readDouble();
            bookingType = parcel.readString();
            waitingFare = parcel.readDouble();
            paymentType = parcel.readString();
            businessPayment = parcel.readDouble();
        }

    }

}
