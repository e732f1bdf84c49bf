/*
 * Holds a GPS fix compactly, with latitude and longitude as integer microdegrees. It offers
 * geometry on such points: haversine distance in meters, flat squared distance and dot product in
 * microdegree units, bearing difference, a weighted midpoint, and vector-style minus and times.
 * toString writes a colon-separated text form that the String constructor reads back. Fixes built
 * from two ints carry only a position and leave the other fields zero.
 */
package com.CalreVik.driver.gpsodometer;

import android.location.Location;

import com.CalreVik.driver.utils.time.SystemTime;

import java.util.Date;

public class MyLoc {
    /**
     * Microdegrees: 12.345678 degrees is stored as 12345678, and the cast drops anything past the
     * sixth decimal.
     */
    int lat;

    int lon;
    public float acc;
    float speed;
    public float bearing;
    float alt;
    public long creationTime;
    public MyLoc(Location loc) {
        lat = (int) (loc.getLatitude() * 1 * 1E06);
        lon = (int) (loc.getLongitude() * 1 * 1E06);
        alt = (float) loc.getAltitude();
        // The short cast drops the fraction, so an accuracy of 7.9 m is kept as 7.0.
        acc = (short) loc.getAccuracy();
        speed = loc.getSpeed();
        bearing = loc.getBearing();
        creationTime = SystemTime.getSystemTime();
    }

    /**
     * Converts microdegrees back to degrees, then to radians by dividing by 57.2957795 degrees per
     * radian. The central angle is scaled by 6.371E06, the mean Earth radius in meters, so the
     * result is in meters.
     */
    private float getDist(MyLoc l1, MyLoc l2) {
        // get the great circle distance between the two points
        // using the haversine formula
        double dist;
        double theta, a, lat1, lat2, lon1, lon2;
        double hdLat, hdLng;
        lat1 = l1.lat;
        lat2 = l2.lat;
        lon1 = l1.lon;
        lon2 = l2.lon;
        hdLat = Math.sin(((lat2 / 1E06) - (lat1 / 1E06)) / 57.2957795 / 2.0);
        hdLng = Math.sin(((lon2 / 1E06) - (lon1 / 1E06)) / 57.2957795 / 2.0);
        a = hdLat * hdLat
                + hdLng * hdLng
                * Math.cos(lat1 / 1E06 / 57.2957795)
                * Math.cos(lat2 / 1E06 / 57.2957795);
        theta = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0;
        dist = 6.371E06 * theta;

        return (float)dist;
    }
    public float distanceFrom(MyLoc loc) {
        return getDist(this, loc);
    }
    /**
     * The result is in squared microdegrees, with longitude not scaled by latitude, so it ranks
     * points by rough closeness rather than giving a distance.
     */
    public int distanceSquared(MyLoc loc) {
        return (lat - loc.lat) * (lat - loc.lat) + (lon - loc.lon) * (lon - loc.lon);
    }
    public int dot(MyLoc degrees) {
        return lat*degrees.lat + lon*degrees.lon;
    }
    /**
     * Only position counts: two fixes at the same microdegrees but with different times or
     * accuracies are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof MyLoc) {
            MyLoc location = (MyLoc) o;
            if (location.lat == lat && location.lon == lon) {
                return true;
            }
        }
        return false;
    }
    /**
     * Gives the smallest angle between the two bearings: 350 and 10 differ by 340, which is folded
     * to 20.
     */
    public float getBearingFrom(MyLoc mS) {
        float a = Math.max(bearing, mS.bearing);
        float b = Math.min(bearing, mS.bearing);
        float bearingDiffBtwnLocs = (a-b);
        if (bearingDiffBtwnLocs > 180) {
            bearingDiffBtwnLocs = 360-bearingDiffBtwnLocs;
        }
        return bearingDiffBtwnLocs;
    }
    public MyLoc getCenter(MyLoc l2) {
        // (lat + l2.lat/32) / 1.03125 equals (32*lat + l2.lat) / 33, a mean weighted 32 to 1
        // toward this fix; for example, lats 33000000 and 0 give 32000000. The remaining fields
        // are plain averages.
        return new MyLoc((int)((lat + l2.lat/32.0)/1.03125), (int)((lon + l2.lon/32.0)/1.03125), (acc+l2.acc)/2, (speed+l2.speed)/2, (bearing+l2.bearing)/2, (alt+l2.alt)/2, (creationTime + l2.creationTime)/2);
    }
    /**
     * Distance in meters from l2 to a point given in degrees; this instance's own fields are not
     * read.
     */
    public float getDistEff(MyLoc l2, double lat2, double lon2)  {
        // get the great circle distance between the two points
        // using the haversine formula
        double theta, a, lat1, lon1;
        double hdLat;
        double hdLng;
        lat1 = l2.lat / 1E06;
        lon1 = l2.lon / 1E06;

        hdLat = Math.sin((lat2 - lat1) / 57.2957795 / 2.0);
        hdLng = Math.sin((lon2 - lon1) / 57.2957795 / 2.0);
        a = hdLat * hdLat
                + hdLng * hdLng
                * Math.cos(l2.lat / 1E06 / 57.2957795)
                * Math.cos(lat2 / 57.2957795);
        theta = Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 2.0;
        return (float) (6.371E06 * theta);
    }
    /**
     * The second point arrives in microdegrees and is converted to degrees first.
     */
    public float getDistEffInt(MyLoc l2, int lat2, int lon2)  {
        return getDistEff(l2, lat2/1E06, lon2/1E06);
    }
    /**
     * The result carries only a position; its other fields stay zero.
     */
    public MyLoc minus(MyLoc other) {
        return new MyLoc(lat-other.lat, lon-other.lon);
    }
    public MyLoc times(float s) {
        return new MyLoc((int) (lat*s), (int)(lon*s));
    }

    public String toString() {
        float round = 10f;
        // acc, alt and bearing are floored to one decimal and speed to two, so 3.97 is written as
        // 3.9, and parsing the text back cannot restore the dropped digits.
        float roundAcc = (float) (Math.floor(acc*round)/round);
        float roundAlt = (float) (Math.floor(alt*round)/round);
        float roundBearing = (float) (Math.floor(bearing*round)/round);
        float roundSpeed = (float) (Math.floor(speed*100)/100f);
        return lat+":"+lon + ":" + creationTime + ":" + roundAcc + ":" + roundAlt + ":" + roundBearing + ":" + roundSpeed;
    }

    public String toStringHuman() {
        return "" + new Date(creationTime) + "\n" + (lat / 1E06)
                + "," + (lon / 1E06)
                + "\n  acc:" + acc
                + "\n  alt:" + alt
                + "\n  bearing:" + bearing
                + "\n  speed:" + speed;
    }

    public MyLoc(int lat, int lon, float acc, float speed, float bearing, float alt,
                 long creationTime) {
        this.lat = lat;
        this.lon = lon;
        this.acc = acc;
        this.speed = speed;
        this.bearing = bearing;
        this.alt = alt;
        this.creationTime = creationTime;
    }
    // parses the format written by toString()
    public MyLoc(String str) {
        // The parts must follow toString's order: lat, lon, creationTime, acc, alt, bearing,
        // speed. Fewer than seven parts throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        String[] contents = str.split(":");
        this.lat = Integer.valueOf(contents[0]);
        this.lon = Integer.valueOf(contents[1]);
        this.creationTime = Long.valueOf(contents[2]);
        this.acc = Float.valueOf(contents[3]);
        this.alt = Float.valueOf(contents[4]);
        this.bearing = Float.valueOf(contents[5]);
        this.speed = Float.valueOf(contents[6]);
    }
    public MyLoc(int lat2, int lon2) {
        lat = lat2;
        lon = lon2;
        this.acc = 0;
    }
}
