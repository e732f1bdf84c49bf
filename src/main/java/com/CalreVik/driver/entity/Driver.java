/*
 * Holds a driver's cab details and passes them between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the eight fields in the same order
 * and with matching types, because a Parcel is read positionally. A new field has to be added at
 * the same position in both. getPhone is the only accessor that transforms its value.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Driver implements Parcelable {

    private String name;
    private String phone;
    private long cabId;
    private String car;
    private String registration;
    private String cabType;
    private int smsBased;
    private int inactive;

    public String getName() {
        return name;
    }

    /**
     * Normalises to the +91 country-code form. "+919876543210" is returned unchanged.
     * "09876543210" becomes "+919876543210" by replacing its leading zero. "9876543210" becomes
     * "+919876543210". phone must be set, since the value is dereferenced.
     */
    public String getPhone() {
        if(phone.startsWith("+91")){
            return phone;
        }
        else if(phone.startsWith("0")){
            return phone.replaceFirst("0", "+91");
        }
        return "+91" + phone;
    }

    public long getCabId() {
        return cabId;
    }

    public String getCar() {
        return car;
    }

    public String getRegistration() {
        return registration;
    }

    public String getCabType() {
        return cabType;
    }

    public int getSMSBased() {
        return smsBased;
    }

    public int getInactive() {
        return inactive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCabId(long cabId) {
        this.cabId = cabId;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setRegistration(String registration) {
        this.registration = registration;
    }

    public void setCabType(String cabType) {
        this.cabType = cabType;
    }

    public void setSmsBased(int smsBased) {
        this.smsBased = smsBased;
    }

    public void setInactive(int inactive) {
        this.inactive = inactive;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The raw phone is written, not the getPhone result, so a copy rebuilt from the Parcel
        // normalises again each time it is read.
        parcel.writeString(name);
        parcel.writeString(phone);
        parcel.writeLong(cabId);
        parcel.writeString(car);
        parcel.writeString(registration);
        parcel.writeString(cabType);
        parcel.writeInt(smsBased);
        parcel.writeInt(inactive);
    }

    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        public Driver createFromParcel(Parcel in) {
            return new Driver(in);
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

    public Driver() {
    }

    private Driver(Parcel driver) {
        name = driver.readString();
        phone = driver.readString();
        cabId = driver.readLong();
        car = driver.readString();
        registration = driver.readString();
        cabType = driver.readString();
        smsBased = driver.readInt();
        inactive = driver.readInt();
    }
}
