/*
 * Holds a fixed place identity of id, LatLng, description and address plus one mutable favourite
 * flag, and supports Parcel transfer and use in hash-based collections. writeToParcel and the
 * private Parcel constructor use the same field order, carrying the flag as the int 1 or 0. equals
 * and hashCode both cover all five fields, the favourite flag too, so toggling it changes both.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PlaceModel implements Parcelable {

    private final String placeId;
    private final LatLng location;
    private final String description;
    private final String address;
    /**
     * The only non-final field; changing it on an object already held in a HashSet or as a HashMap
     * key changes its hash, so lookups can then miss it.
     */
    private boolean isFavorite;

    /**
     * Defaults the favourite flag to false.
     */
    public PlaceModel(String placeId, LatLng location, String description, String address) {
        this(placeId, location, description, address, false);
    }

    public PlaceModel(String placeId, LatLng location, String description, String address, boolean isFavorite) {
        this.placeId = placeId;
        this.location = location;
        this.description = description;
        this.address = address;
        this.isFavorite = isFavorite;
    }

    /**
     * Field order must match writeToParcel exactly.
     */
    private PlaceModel(Parcel in) {
        this.placeId = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.description = in.readString();
        this.address = in.readString();
        // Any int other than 1 reads as false.
        this.isFavorite = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(placeId);
        parcel.writeParcelable(location, flags);
        parcel.writeString(description);
        parcel.writeString(address);
        parcel.writeInt(isFavorite ? 1 : 0);
    }

    @Override
    public int describeContents() {

        return 0;

    }

    public static final Creator<PlaceModel> CREATOR = new Creator<PlaceModel>() {

        public PlaceModel createFromParcel(Parcel in) {
            return new PlaceModel(in);
        }

        public PlaceModel[] newArray(int size) {
            return new PlaceModel[size];
        }

    };

    public String getPlaceId() {
        return placeId;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares classes rather than using instanceof, so an instance of a subclass never equals
        // a PlaceModel.
        if (o == null || PlaceModel.class != o.getClass()) return false;

        PlaceModel that = (PlaceModel) o;

        if (isFavorite != that.isFavorite) return false;
        // Null-tolerant checks: two nulls match, and null against a non-null value does not.
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        return address != null ? address.equals(that.address) : that.address == null;

    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, null fields adding 0; with every field
        // null and isFavorite true the result is 1.
        int result = placeId != null ? placeId.hashCode() : 0;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (isFavorite ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Includes every field, the favourite flag too, with the strings in single quotes.
        return "PlaceModel{" +
                "placeId='" + placeId + '\'' +
                ", location=" + location +
                ", description='" + description + '\'' +
                ", address='" + address + '\'' +
                ", isFavorite=" + isFavorite +
                '}';
    }
}
