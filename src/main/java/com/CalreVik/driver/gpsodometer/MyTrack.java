/*
 * Holds one trip's odometer state: running distance totals (overall, day and night), starting
 * offsets that callers add on top, the timing fields that Track folds into an elapsed total, and
 * the start, last, next-to-last and provisional locations. It is a plain holder whose setters do
 * no checking. Track reads and writes it through the app's track map, and toString packs the main
 * fields into one "::"-separated line.
 */
package com.CalreVik.driver.gpsodometer;

import com.CalreVik.driver.IncarApp;

public class MyTrack {

	/**
	 * Distances are in metres, since Track divides them by 1000 for kilometres or by 1609.34 for
	 * miles. The starting values are offsets added on top of the measured totals, not part of
	 * them.
	 */
	private float distance,startingDistance,distanceDay,distanceNight,
	startingDistanceDay,startingDistanceNight;
	private boolean isTracking;
	private String name;
	private String id;

	private long timeElapsed;
	/**
	 * System time at which the current tracking run began. While isTracking is true, Track adds
	 * now minus this to timeElapsed; 0 means no run is being timed.
	 */
	private long timeOfLastTimeIncrement;


	private MyLoc startLoc;
	private MyLoc lastLoc;
	/**
	 * Provisional fix that getDistanceWithTemp uses in place of lastLoc.
	 */
	private MyLoc tempLoc;

	private MyLoc nextToLastLoc;

	private boolean wasPaused;


	public MyTrack(String id) {
		this.id = id;
	}

	/**
	 * Straight-line distance from startLoc to the app's last known integer coordinates, not the
	 * path travelled. A position of exactly (0,0) is treated as unknown and gives 0.
	 */
	public float getDisplacement(IncarApp app) {
		int lastKnownLat = app.lastKnownLat;
		int lastKnownLng = app.lastKnownLng;
		if (startLoc == null || (lastKnownLat==0&&lastKnownLng==0)) {
			return 0;
		}
		return startLoc.getDistEffInt(startLoc, lastKnownLat, lastKnownLng);
	}

	public float getDistance() {
		return distance;
	}

	public float getDistanceDay() {
		return distanceDay;
	}

	public float getDistanceNight() {
		return distanceNight;
	}

	/**
	 * Swaps the last leg for a leg ending at tempLoc. With distance 1000, a nextToLast-to-last leg
	 * of 50 and a nextToLast-to-temp leg of 70, it returns 1020. If any of the three locations is
	 * missing, it returns the stored distance unchanged.
	 */
	public float getDistanceWithTemp() {
		if (tempLoc == null || lastLoc == null || nextToLastLoc == null) {
			return distance;
		}

		float lastToNextLast = lastLoc.distanceFrom(nextToLastLoc);
		float tempToNextLast = nextToLastLoc.distanceFrom(tempLoc);

		return distance - lastToNextLast + tempToNextLast;
	}

	public String getId() {
		return id;
	}

	public boolean getIsTracking() {
		return isTracking;
	}

	public MyLoc getLastLoc() {
		return lastLoc;
	}

	public String getName() {
		return name;
	}

	public MyLoc getNextToLastLoc() {
		return nextToLastLoc;
	}

	public MyLoc getStartLoc() {
		return startLoc;
	}

	public float getStartingDistance() {
		return startingDistance;
	}

	public float getStartingDistanceDay() {
		return startingDistanceDay;
	}

	public float getStartingDistanceNight() {
		return startingDistanceNight;
	}

	public MyLoc getTempLoc() {
		return tempLoc;
	}

	public long getTimeElapsed() {
		return timeElapsed;
	}

	public long getTimeOfLastTimeIncrement() {
		return timeOfLastTimeIncrement;
	}

	public boolean getWasPaused() {
		return wasPaused;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setDistanceDay(float distanceDay) {
		this.distanceDay = distanceDay;
	}

	public void setDistanceNight(float distanceNight) {
		this.distanceNight = distanceNight;
	}

	public void setIsTracking(boolean isTracking) {
		this.isTracking = isTracking;
	}

	public void setLastLoc(MyLoc lastLoc) {
		this.lastLoc = lastLoc;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNextToLastLoc(MyLoc nextToLastLoc) {
		this.nextToLastLoc = nextToLastLoc;
	}

	public void setStartLoc(MyLoc startLoc) {
		this.startLoc = startLoc;
	}

	public void setStartingDistance(float startingDistance) {
		this.startingDistance = startingDistance;
	}
	public void setStartingDistanceDay(float startingDistanceDay) {
		this.startingDistanceDay = startingDistanceDay;
	}

	public void setStartingDistanceNight(float startingDistanceNight) {
		this.startingDistanceNight = startingDistanceNight;
	}
	public void setTempLoc(MyLoc tempLoc) {
		this.tempLoc = tempLoc;
	}

	public void setTimeElapsed(long timeElapsed) {
		this.timeElapsed = timeElapsed;
	}

	public void setTimeOfLastTimeIncrement(long timeOfLastTimeIncrement) {
		this.timeOfLastTimeIncrement = timeOfLastTimeIncrement;
	}

	public void setWasPaused(boolean wasPaused) {
		this.wasPaused = wasPaused;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(128);
		sb.append(name + "::");
		sb.append(id + "::");
		// Distance is floored to one decimal, so 12.37 is written as 12.3.
		sb.append((float) (Math.floor(distance * 10) / 10) + "::");
		sb.append(startingDistance + "::");
		sb.append(timeElapsed + "::");

		if (startLoc == null) {
			sb.append("null");
		} else {
			sb.append(startLoc.toString());
		}
		sb.append("::");
		if (lastLoc == null) {
			sb.append("null");
		} else {
			sb.append(lastLoc.toString());
		}
		sb.append("::");
		if (nextToLastLoc == null) {
			sb.append("null");
		} else {
			sb.append(nextToLastLoc.toString());
		}

		// shorten the output by dropping trailing ".0" parts and the "0" before a leading "0."
		String str = sb.toString();
		// With startingDistance 0.0 the text "::0.0::" becomes "::0::", and 0.5 becomes "::.5::"
		// in the next loop. The last field has no ":" after it, so its trailing ".0" stays.
		while (str.contains(".0:")) {
			str = str.replace(".0:", ":");
		}
		while (str.contains(":0.")) {
			str = str.replace(":0.", ":.");
		}
		return str;
	}

	/**
	 * Multi-line dump of the scalar fields, each line prefixed by the id. Locations and the day
	 * and night totals are left out.
	 */
	public String toStringH() {
		StringBuilder sb = new StringBuilder(128);
		sb.append(id + " name : " + name + "\n");
		sb.append(id + " isTracking : " + isTracking + "\n");
		sb.append(id + " distance : " + distance + "\n");
		sb.append(id + " startingDistance : " + startingDistance + "\n");
		sb.append(id + " timeElapsed : " + timeElapsed + "\n");
		sb.append(id + " timeOfLastTimeIncrement : " + timeOfLastTimeIncrement
				+ "\n");
		sb.append(id + " wasPaused : " + wasPaused + "\n");

		return sb.toString();
	}

}
