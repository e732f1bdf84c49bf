/*
 * Holds one route as an ordered list of MapCoordinates points, together with a distance and two
 * estimated times, and moves it across Android components as a Parcelable. Points are appended
 * with addPoint or addAllPoints onto the list created in the constructor, and getPointsList hands
 * out that same list. writeToParcel and the private Parcel constructor must keep the order points,
 * distance, pickup time, arrival time.
 */
package com.CalreVik.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Route implements Parcelable {
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        public Route[] newArray(int size) {
            return new Route[size];
        }
    };
    private long estimatedArrivalTime;
    private long estimatedPickupTime;
    private int distance;
    /**
     * Never null after either constructor, so the add methods and readTypedList can use it without
     * checks.
     */
    private List<MapCoordinates> pointsList;

    public Route() {
        this.pointsList = new ArrayList<>();
        this.estimatedPickupTime = 0;
        this.estimatedArrivalTime = 0;
    }

    public void addAllPoints(List<MapCoordinates> mapCoordinates) {
        this.pointsList.addAll(mapCoordinates);
    }

    public void addPoint(MapCoordinates coordinates) {
        this.pointsList.add(coordinates);
    }

    public int getDistance() {
        return this.distance;
    }

    public long getEstimatedArrivalTime() {
        return this.estimatedArrivalTime;
    }

    public long getEstimatedPickupTime() {
        return this.estimatedPickupTime;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing it changes this Route.
     */
    public List<MapCoordinates> getPointsList() {
        return this.pointsList;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setEstimatedArrivalTime(long estimatedArrivalTime) {
        this.estimatedArrivalTime = estimatedArrivalTime;
    }

    public void setEstimatedPickupTime(long estimatedPickupTime) {
        this.estimatedPickupTime = estimatedPickupTime;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.pointsList);
        dest.writeInt(this.distance);
        dest.writeLong(this.estimatedPickupTime);
        dest.writeLong(this.estimatedArrivalTime);
    }

    private Route(Parcel in) {
        this.pointsList = new ArrayList<>();
        this.estimatedPickupTime = 0;
        this.estimatedArrivalTime = 0;
        // Points are read first because they were written first; each element is rebuilt through
        // MapCoordinates.CREATOR into the list just created.
        in.readTypedList(this.pointsList, MapCoordinates.CREATOR);
        this.distance = in.readInt();
        this.estimatedPickupTime = in.readLong();
        this.estimatedArrivalTime = in.readLong();
    }
}
