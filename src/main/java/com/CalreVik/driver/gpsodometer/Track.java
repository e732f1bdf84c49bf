/*
 * Static operations on trips held in the app's track map, plus per-trip values kept in the
 * prefsSmall preferences under keys made of the trip id and a suffix such as "starttime",
 * "waittimeelapsed" or "lastwaittime". generateId creates a trip and puts it first in the
 * ":--:"-separated "listOrder". startTracking and stopTracking run a trip and fold its driving
 * time, and destroy removes its preferences, map entry and list position. A separate wait timer
 * lives only in preferences and follows the same pattern: a stored total plus a start time that is
 * added in while running. The distance readers convert the stored metres to the chosen
 * long-distance unit.
 */
package com.CalreVik.driver.gpsodometer;

import android.content.SharedPreferences;
import android.util.Log;

import com.CalreVik.driver.IncarApp;
import com.CalreVik.driver.utils.time.SystemTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Track {


	/**
	 * Last start or stop state of the wait timer, shared by all trips. The per-trip "startTimer"
	 * preference is what the start and stop methods actually test.
	 */
	public static boolean isStartTimer = false;

	/**
	 * Zeroes distances, elapsed time and locations but keeps the starting distances, the name and
	 * tempLoc. It then sets the trip's start time to now and saves.
	 */
	public static void clearTrip(IncarApp app, String strTripId) {
		MyTrack tempAvTrack = app.getTracks().get(strTripId);
		if (tempAvTrack == null) {
			return;
		}

		tempAvTrack.setDistance(0);
		tempAvTrack.setDistanceDay(0);
		tempAvTrack.setDistanceNight(0);
		tempAvTrack.setTimeElapsed(0);

		tempAvTrack.setWasPaused(false);

		tempAvTrack.setStartLoc(null);
		tempAvTrack.setLastLoc(null);
		tempAvTrack.setNextToLastLoc(null);
		tempAvTrack.setTimeOfLastTimeIncrement(0);

		SharedPreferences.Editor ed = app.prefsSmall.edit();
		ed.putLong(strTripId + "starttime", SystemTime.getSystemTime())
				.apply();

		app.saveAllTracks();
	}

	/**
	 * Only the stored total and the start time are zeroed; the "waitistracking" and "startTimer"
	 * flags keep their values.
	 */
	public static void clearWaitTimer(IncarApp app, String tripid) {
		Log.e("reali", "clear waittimer");
		setWaitTimeElapsed(app, tripid, 0);
		setWaitTimeLast(app, tripid, 0);
	}

	/**
	 * Tracking is stopped first, so the elapsed time is folded and saved before the trip's entries
	 * go. Every preference key that contains the id is removed, then the id is dropped from
	 * "listOrder".
	 */
	public static void destroy(IncarApp app, String strTripId) {
		stopTracking(app,strTripId);
		List<String> listPrefsKeys = new ArrayList<String>();
		Set<String> setPrefsKeys = app.prefsSmall.getAll().keySet();
		for (String key : setPrefsKeys) {
			if (key.contains(strTripId)) {
				listPrefsKeys.add(key);
			}
		}
		SharedPreferences.Editor ed = app.prefsSmall.edit();
		for (String key : listPrefsKeys) {
			ed.remove(key);
		}
		app.removeTrack(strTripId);

		ed.apply();

		String listOrder = app.prefsSmall.getString("listOrder", "");
		String[] arr = listOrder.split(":--:");
		List<String> loList = new ArrayList<String>();
		// Only entries starting with "track" are kept, so empty pieces are dropped.
		for (String s : arr) {
			if (s.startsWith("track")) {
				loList.add(s);
			}
		}
		loList.remove(strTripId);

		StringBuilder sb = new StringBuilder();
		for (String s : loList) {
			sb.append(s + ":--:");
		}
		ed = app.prefsSmall.edit();
		ed.putString("listOrder", sb.toString());
		ed.apply();
	}

	/**
	 * Ids are "track" plus the given time, so two calls with the same time give the same id and
	 * list it twice.
	 */
	public static String generateId(IncarApp app, long activityOpenedAt) {
		String strTripId = "track" + activityOpenedAt;


		String listOrder = app.prefsSmall.getString("listOrder", "");
		String[] arr = listOrder.split(":--:");
		List<String> loList = new ArrayList<String>();
		for (String s : arr) {
			if (s.startsWith("track")) {
				loList.add(s);
			}
		}
		// Newest first: "track5:--:track3:--:" becomes "track9:--:track5:--:track3:--:" for id
		// track9.
		loList.add(0, strTripId);

		StringBuilder sb = new StringBuilder();
		for (String s : loList) {
			sb.append(s + ":--:");
		}
		SharedPreferences.Editor ed = app.prefsSmall.edit();
		ed.putString("listOrder", sb.toString()).apply();

		ed = app.prefsSmall.edit();
		ed.putLong(strTripId + "starttime", SystemTime.getSystemTime())
				.apply();




		MyTrack avTrack = new MyTrack(strTripId);
		// The name is the creation time as digits, separate from the activityOpenedAt value used
		// in the id.
		avTrack.setName(SystemTime.getSystemTime() + "");

		app.addTrack(strTripId, avTrack);

		app.saveAllTracks();

		return strTripId;
	}

	public static boolean getIsWaitTracking(IncarApp app, String tripId) {
		boolean isWaiting = app.prefsSmall.getBoolean(tripId + "waitistracking",
				false);
		return isWaiting;
	}


	/**
	 * The total includes the provisional leg and the starting offset. Any unit other than
	 * kilometres or miles, including nautical miles, yields an empty string.
	 */
	public static String getLongUnitDistance(IncarApp app, String strTripId) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		float _distance = 0;
		if (avTrack != null) {
			Log.d("TAG", "MyTrack is not null");
			_distance = avTrack.getDistanceWithTemp() + avTrack.getStartingDistance();
		} else {
			Log.d("TAG", "MyTrack is null");
		}
		String lastKnownLongDistUnits = IncarApp.longDistUnits;

		Log.d("TAG", "longDistUnits "+lastKnownLongDistUnits);
		Log.d("TAG", "distance "+_distance);
		Log.d("TAG", "distance "+_distance);
		// Metres are divided into kilometres or miles, so 1500 is shown as 1.50 km and 8 as
		// 0.01 km.
		if (lastKnownLongDistUnits.equals("kilometers")) {
			return Ut.formatDecimal(_distance / 1000, 2) + " km";
		} else if (lastKnownLongDistUnits.equals("miles")) {

			return Ut.formatDecimal(_distance / 1609.34, 2) + " miles";
		}

		return "";

	}

	/**
	 * Record 0 is the full total with the provisional leg, 1 the day total and 2 the night total,
	 * each with its starting offset. Any other record value or a missing trip gives 0, and 8046.7
	 * m in miles gives about 5.0.
	 */
	public static float getLongUnitDistanceFloat(IncarApp app, String strTripId, int record) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		float _distance = 0;
		if (avTrack != null) {
			if (record == 0) {
				_distance = avTrack.getDistanceWithTemp() + avTrack.getStartingDistance();
			} else if (record == 1) {
				_distance = avTrack.getDistanceDay() + avTrack.getStartingDistanceDay();

			} else if (record == 2) {
				_distance = avTrack.getDistanceNight() + avTrack.getStartingDistanceNight();
			}
		}

		String lastKnownLongDistUnits = IncarApp.longDistUnits;

		switch (lastKnownLongDistUnits) {

			case "kilometers":
				return _distance / 1000.0F;

			case "miles":
				return _distance / 1609.34F;

			case "nautical miles":
				return _distance / 1852.0F;

			default:
				return 0;
		}
	}

	/**
	 * Returns the same total as record 0, but in metres whatever the unit setting; the unit is
	 * only logged.
	 */
	public static double getLongUnitDistanceMeter(IncarApp app, String strTripId) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		float _distance = 0;
		if (avTrack != null) {
			Log.d("TAG", "MyTrack is not null");
			_distance = avTrack.getDistanceWithTemp() + avTrack.getStartingDistance();
		} else {
			Log.d("TAG", "MyTrack is null");
		}
		String lastKnownLongDistUnits = IncarApp.longDistUnits;

		Log.d("TAG", "longDistUnits "+lastKnownLongDistUnits);
		Log.d("TAG", "distance "+_distance);
		Log.d("TAG", "distance "+_distance);

		return _distance;

	}


	/**
	 * A missing trip gives the four-letter text "null", not a null reference.
	 */
	public static String getName(IncarApp app, String strTripId) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		String value = "null";
		if (avTrack != null) {
			return avTrack.getName();
		}
		return value;
	}


	public static long getStartTime(IncarApp app, String tripId) {
		return app.prefsSmall.getLong(tripId + "starttime", 0);
	}

	public static boolean getStartTimer(IncarApp app, String tripId) {
		return app.prefsSmall.getBoolean(tripId + "startTimer", false);
	}

	/**
	 * Live total: the stored time plus the current run. With 60000 stored, a run started at
	 * 1000000 and now at 1030000, it returns 90000. A stopped trip or a zero start time returns
	 * only the stored value.
	 */
	public static long getTimeElapsedLong(IncarApp app, String strTripId) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		if (avTrack == null) {
			return 0l;
		}

		long timeElapsedLong = avTrack.getTimeElapsed();
		long lastTime = avTrack.getTimeOfLastTimeIncrement();

		if (lastTime != 0 && avTrack.getIsTracking()) {
			timeElapsedLong += SystemTime.getSystemTime() - lastTime;
		}

		return timeElapsedLong;
	}

	public static String getTimeElapsedStr(IncarApp app, String strTripId) {
		return Ut.formatTimeElapsed(getTimeElapsedLong(app, strTripId));
	}


	private static long getWaitTimeElapsed(IncarApp app, String tripid) {
		return app.prefsSmall
				.getLong(tripid + "waittimeelapsed", 0);
	}

	/**
	 * Same live sum as getTimeElapsedLong, but both parts come from preferences and the running
	 * test is "waitistracking".
	 */
	public static long getWaitTimeElapsedLong(IncarApp app, String tripId) {
		long timeElapsedLong = getWaitTimeElapsed(app, tripId);
		long lastTime = getWaitTimeLast(app, tripId);
		Log.e("Track", "timeofLast time increment" + lastTime);
		if (lastTime != 0 && getIsWaitTracking(app, tripId)) {
			timeElapsedLong += SystemTime.getSystemTime() - lastTime;
			Log.e("Waiting Time Elapaed", "time Elapsed==" + getWaitTimeElapsed(app, tripId) + "total==" + timeElapsedLong + "system time==" + SystemTime.getSystemTime());
		}
		Log.e("System Time", ">>>" + new Date(timeElapsedLong).toString());
		return timeElapsedLong;
	}

	public static String getWaitTimeElapsedStr(IncarApp app, String tripId) {


		return Ut.formatTimeElapsed(getWaitTimeElapsedLong(app, tripId));
	}


	/**
	 * Reads a float under any key the caller gives, while setWaitTimeFare writes only under
	 * "waitFare".
	 */
	public static float getWaitTimeFare(String key, IncarApp app) {
		Float value = app.prefsSmall.getFloat(key,
				0);

		return value;
	}


	public static long getWaitTimeLast(IncarApp app, String tripid) {

		return app.prefsSmall.getLong(tripid + "lastwaittime", 0);
	}

	public static boolean isAnyTrackThere(IncarApp app) {
		Map<String, MyTrack> allTracks = app.getTracks();
		if (allTracks == null) {
			return false;
		}
		if (allTracks.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the "isTracking" preference for each trip id rather than the in-memory MyTrack flag.
	 */
	public static boolean isAnyTracking(IncarApp app) {
		Map<String, MyTrack> allTracks = app.getTracks();
		if (allTracks == null) {
			return false;
		}
		int count = 0;
		Set<String> keys = allTracks.keySet();
		for (String key : keys) {
			boolean is = app.prefsSmall.getBoolean(key + "isTracking", false);
			if (is) {
				count++;
			}
		}

		return count > 0;
	}

	public static boolean isTrackExist(IncarApp app, String tripid) {
		MyTrack avt = app.getTracks().get(tripid);
		return avt != null;
	}


	public static void removeAllTracks(IncarApp app) {
		Map<String, MyTrack> allTracks = app.getTracks();
		if (allTracks == null) {
			return;
		}

		Set<String> keys = allTracks.keySet();
		for (String key : keys) {
			boolean is = isTrackExist(app, key);
			if (is) {
				destroy(app, key);
			}
		}
	}

	/**
	 * ids hold trip ids without the "track" prefix; each trip whose stripped id is absent from the
	 * list is destroyed.
	 */
	public static void removeNotUsedTracks(IncarApp app, List<String> ids) {
		Map<String, MyTrack> allTracks = app.getTracks();
		if (allTracks == null) {
			return;
		}

		Set<String> keys = allTracks.keySet();
		for (String key : keys) {
			// ids are compared without the "track" prefix
			if (!ids.contains(key.substring(5))) {
				boolean is = isTrackExist(app, key);
				if (is) {
					destroy(app, key);
				}
			}
		}
	}

	public static void setIsStartTimer(IncarApp app, String tripid, boolean iSstartTimer) {
		app.prefsSmall.edit()
				.putBoolean(tripid + "startTimer", iSstartTimer).apply();
	}

	private static void setIsWaitTracking(IncarApp app, String tripId, boolean isTracking) {
		app.prefsSmall.edit()
				.putBoolean(tripId + "waitistracking", isTracking).apply();
	}

	private static void setWaitTimeElapsed(IncarApp app, String tripid, long timeElapsedLong) {

		app.prefsSmall.edit()
				.putLong(tripid + "waittimeelapsed", timeElapsedLong)
				.apply();
	}

	public static void setWaitTimeFare(float fare, IncarApp app) {
		app.prefsSmall.edit().putFloat("waitFare", fare)
				.apply();

	}

	private static void setWaitTimeLast(IncarApp app, String tripid, long lastTime) {

		app.prefsSmall.edit().putLong(tripid + "lastwaittime", lastTime)
				.apply();
	}

	/**
	 * Starts only when the trip's "startTimer" flag is off, so a second call does not reset the
	 * start time. The stored total is kept, so waits add up across start-stop pairs.
	 */
	public static void startTimerWait(IncarApp app, String tripId) {
		isStartTimer = getStartTimer(app, tripId);

		if (!isStartTimer) {
			setIsWaitTracking(app, tripId, true);
			long lastTime = SystemTime.getSystemTime();
			setWaitTimeLast(app, tripId, lastTime);
			isStartTimer = true;
			setIsStartTimer(app, tripId, isStartTimer);

		}
	}

	/**
	 * Marks the trip as running from now and turns "shouldListen" on. The preference is written
	 * even when the trip is missing.
	 */
	public static void startTracking(IncarApp app, String strTripId) {
		if (app.uiPaused) {
			app.unPauseAll();
			app.pauseAll();
		}
		app.prefsSmall.edit().putBoolean("shouldListen", true).apply();



		MyTrack avTrack = app.getTracks().get(strTripId);
		if (avTrack == null) {
			Log.d("Meter", "my track is null");
			return;
		}
		Log.d("Meter", "my track not null");
		avTrack.setIsTracking(true);
		long lastTime = SystemTime.getSystemTime();
		avTrack.setTimeOfLastTimeIncrement(lastTime);

		app.saveAllTracks();
	}

	/**
	 * Adds now minus the start time to the stored total: a total of 30000, a start at 100000 and
	 * now at 145000 give 75000. It does nothing unless "startTimer" is set.
	 */
	public static void stopTimerWait(IncarApp app, String tripId) {
		Log.e("reali", "stop waittimer");
		if (getStartTimer(app, tripId)) {
			setIsWaitTracking(app, tripId, false);
			long systemtime = SystemTime.getSystemTime();
			long time_elapsed_till_now = getWaitTimeElapsed(app, tripId);
			long total_time = systemtime + time_elapsed_till_now;
			total_time -= getWaitTimeLast(app, tripId);
			setWaitTimeElapsed(app, tripId, total_time);
			isStartTimer = false;
			setIsStartTimer(app, tripId, isStartTimer);
		}
	}

	/**
	 * The elapsed time is folded only if the trip was running and has a start time, so a second
	 * stop adds nothing. wasPaused is set either way.
	 */
	public static void stopTracking(IncarApp app, String strTripId) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		if (avTrack == null) {
			return;
		}

		boolean wasTracking = avTrack.getIsTracking();
		avTrack.setIsTracking(false);
		avTrack.setWasPaused(true);

		long currTime = SystemTime.getSystemTime();
		if (wasTracking && avTrack.getTimeOfLastTimeIncrement() != 0) {
			avTrack.setTimeElapsed(avTrack.getTimeElapsed() + currTime
					- avTrack.getTimeOfLastTimeIncrement());
		}

		app.saveAllTracks();

		// A missing "appPaused" counts as paused. When paused and no trip in the map is still
		// running, "shouldListen" is turned off.
		boolean paused = app.prefsSmall.getBoolean("appPaused", true);
		if (paused) {
			boolean atLeastOne = false;
			Map<String, MyTrack> allTracks = app.getTracks();
			Set<String> keys = allTracks.keySet();
			for (String key : keys) {
				MyTrack avT = allTracks.get(key);
				boolean avTIsTracking = avT.getIsTracking();
				if (avTIsTracking) {
					atLeastOne = true;
				}
			}

			if (!atLeastOne) {
				app.prefsSmall.edit().putBoolean("shouldListen", false).apply();
			}
		}
	}

	public static void stopTrackingAll(IncarApp app) {
		Map<String, MyTrack> allTracks = app.getTracks();
		if (allTracks == null) {
			return;
		}

		Set<String> keys = allTracks.keySet();
		for (String key : keys) {
			System.out.println("key : " + key + " value : "
					+ allTracks.get(key).getIsTracking());
			stopTracking(app, key);
		}
	}

	/**
	 * Resumes every trip whose saved "isTracking" preference is true. Each gets a fresh start
	 * time, so the time while stopped is not counted.
	 */
	public static void startTracking(IncarApp app) {
		if (app.uiPaused) {
			app.unPauseAll();
			app.pauseAll();
		}
		app.prefsSmall.edit().putBoolean("shouldListen", true).apply();

		Map<String, MyTrack> allTracks = app.getTracks();

		Set<String> keys = allTracks.keySet();
		for (String key : keys) {
			boolean isTracking = app.prefsSmall.getBoolean(key + "isTracking", false);
			if(isTracking){
				allTracks.get(key).setIsTracking(true);
				allTracks.get(key).setTimeOfLastTimeIncrement(SystemTime.getSystemTime());
			}
		}

		app.saveAllTracks();
	}
	/**
	 * Same record choice as getLongUnitDistanceFloat. Record 0 gives the same text as the
	 * two-argument version.
	 */
	public static String getLongUnitDistance(IncarApp app, String strTripId, int record) {
		MyTrack avTrack = app.getTracks().get(strTripId);
		float _distance = 0;
		if (avTrack != null) {
			if (record == 0) {
				_distance = avTrack.getDistanceWithTemp() + avTrack.getStartingDistance();
			} else if (record == 1) {
				_distance = avTrack.getDistanceDay() + avTrack.getStartingDistanceDay();

			} else if (record == 2) {
				_distance = avTrack.getDistanceNight() + avTrack.getStartingDistanceNight();
			}
		}

		String lastKnownLongDistUnits = IncarApp.longDistUnits;
		// Unlike the float version, nautical miles gives an empty string here.
		if (lastKnownLongDistUnits.equals("kilometers")) {
			return Ut.formatDecimal(_distance / 1000, 2) + " km";
		} else if (lastKnownLongDistUnits.equals("miles")) {
			return Ut.formatDecimal(_distance / 1609.34, 2) + " miles";
		}
		return "";
	}
}
