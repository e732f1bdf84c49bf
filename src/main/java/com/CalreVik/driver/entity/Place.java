/*
 * Holds a place made of an id, a description and a MapCoordinates pair, exposing the coordinates
 * either as a LatLng or as separate latitude and longitude. It implements Parcelable so it can be
 * written to and rebuilt from an Android Parcel; only id, description and the coordinates go into
 * the parcel, so userCurrentCity and userCurrentCountry come back null after a round trip.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class Place implements Parcelable{

    private long id;
    private String description;
    private MapCoordinates mapCoordinates;
    private String userCurrentCity;
    private String userCurrentCountry;

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    /**
     * Builds a new LatLng on each call; this and the two coordinate getters throw
     * NullPointerException while mapCoordinates is unset, as after the no-arg constructor.
     */
    public LatLng getLatLng() {

        return new LatLng(mapCoordinates.getLatitude(), mapCoordinates.getLongitude());

    }

    public double getLatitude() {
        return mapCoordinates.getLatitude();
    }

    public double getLongitude() {
        return mapCoordinates.getLongitude();
    }

    public String getUserCurrentCity() {
        return userCurrentCity;
    }

    public String getUserCurrentCountry() {
        return userCurrentCountry;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMapCoordinates(MapCoordinates mapCoordinates) {
        this.mapCoordinates = mapCoordinates;
    }

    public void setUserCurrentCity(String userCurrentCity) {
        this.userCurrentCity = userCurrentCity;
    }

    public void setUserCurrentCountry(String userCurrentCountry) {
        this.userCurrentCountry = userCurrentCountry;
    }

    public Place() {

    }

    public Place (String description, double latitude, double longitude) {

        this.description = description;
        this.mapCoordinates = new MapCoordinates(latitude, longitude);

    }

    /**
     * Reads in the order writeToParcel writes: long, string, then the parcelable; changing one
     * side alone misreads the parcel.
     */
    private Place(Parcel in) {

        id = in.readLong();
        description = in.readString();
        mapCoordinates = in.readParcelable(MapCoordinates.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeLong(id);
        parcel.writeString(description);
        parcel.writeParcelable(mapCoordinates, flags);

    }

    @Override
    public int describeContents() {

        // 0 means the contents hold no file descriptors.
        return 0;

    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild Place objects and
     * arrays from a parcel.
     */
    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {

        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        public Place[] newArray(int size) {
            return new Place[size];
        }

    };

}
