/*
 * Carries a set of configuration values (a helpline phone, a logout time, three minimum times, a
 * places key and one more string) and lets them cross Android component or process boundaries as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order, and that order differs from the declaration order. The public no-argument constructor
 * plus the setters is the other way to build one.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Properties implements Parcelable {
    /**
     * Required by the Parcelable contract; Android looks up this static field to rebuild single
     * instances and arrays.
     */
    public static final Creator<Properties> CREATOR = new Creator<Properties>() {
        public Properties createFromParcel(Parcel source) {
            return new Properties(source);
        }

        public Properties[] newArray(int size) {
            return new Properties[size];
        }
    };
    private String googlePlacesKey;
    private String helplinePhone;
    private int logoutTime;
    private int minAcceptTime;
    private int minEndTime;
    private int minStartTime;
    private String s3_secret;

    public String getGooglePlacesKey() {
        return this.googlePlacesKey;
    }

    public String getHelplinePhone() {
        return this.helplinePhone;
    }

    public int getLogoutTime() {
        return this.logoutTime;
    }

    public int getMinAcceptTime() {
        return this.minAcceptTime;
    }

    public int getMinEndTime() {
        return this.minEndTime;
    }

    public int getMinStartTime() {
        return this.minStartTime;
    }

    public String getS3_secret() {
        return this.s3_secret;
    }

    public void setGooglePlacesKey(String googlePlacesKey) {
        this.googlePlacesKey = googlePlacesKey;
    }

    public void setHelplinePhone(String helplinePhone) {
        this.helplinePhone = helplinePhone;
    }

    public void setLogoutTime(int logoutTime) {
        this.logoutTime = logoutTime;
    }

    public void setMinAcceptTime(int minAcceptTime) {
        this.minAcceptTime = minAcceptTime;
    }

    public void setMinEndTime(int minEndTime) {
        this.minEndTime = minEndTime;
    }

    public void setMinStartTime(int minStartTime) {
        this.minStartTime = minStartTime;
    }

    public void setS3_secret(String s3_secret) {
        this.s3_secret = s3_secret;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Order written is helplinePhone, logoutTime, minAcceptTime, minStartTime, minEndTime,
     * googlePlacesKey, s3_secret. A new field must go in at the same position here and in the
     * reading constructor, or every later value is read into the wrong field.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.helplinePhone);
        parcel.writeInt(this.logoutTime);
        parcel.writeInt(this.minAcceptTime);
        parcel.writeInt(this.minStartTime);
        parcel.writeInt(this.minEndTime);
        parcel.writeString(this.googlePlacesKey);
        parcel.writeString(this.s3_secret);
    }

    public Properties() {
    }

    private Properties(Parcel in) {
        this.helplinePhone = in.readString();
        this.logoutTime = in.readInt();
        this.minAcceptTime = in.readInt();
        this.minStartTime = in.readInt();
        this.minEndTime = in.readInt();
        this.googlePlacesKey = in.readString();
        this.s3_secret = in.readString();
    }
}
