/*
 * Keeps one latitude/longitude pair that can cross Intents as a Parcelable, written and read as
 * two doubles, and turns it into a Maps LatLng on demand.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * Parcelable latitude/longitude pair, used for places and route points.
 */
public class MapCoordinates implements Parcelable {
    /**
     * Parcel rebuilds instances through this field, which Android finds by the name CREATOR, so it
     * must stay public static.
     */
    public static final Creator<MapCoordinates> CREATOR = new Creator<MapCoordinates>() {
        public MapCoordinates createFromParcel(Parcel source) {
            return new MapCoordinates(source);
        }

        public MapCoordinates[] newArray(int size) {
            return new MapCoordinates[size];
        }
    };
    private double latitude;
    private double longitude;

    /**
     * Leaves both values at 0.0 until the setters run.
     */
    public MapCoordinates() {
    }

    public MapCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    private MapCoordinates(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * A new LatLng on each call; LatLng clamps latitude to ±90 and wraps longitude into -180..180,
     * so the result can differ from the stored fields.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the read order in MapCoordinates(Parcel).
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }
}
