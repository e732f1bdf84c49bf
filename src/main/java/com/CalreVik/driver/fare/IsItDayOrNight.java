/*
 * Decides whether a moment falls in the night window, and treats day as its opposite. Night starts
 * at a start-night hour and runs past midnight until a start-day hour. The two hours come from a
 * CabType, from explicit ints, or by default 23 and 5.
 */
package com.CalreVik.driver.fare;

import com.CalreVik.driver.entity.CabType;

import java.util.Calendar;
import java.util.Date;

public class IsItDayOrNight {
	public boolean isItDay() {
		return !isItNight();
	}

	public boolean isItNight() {
		return isItNight(new Date(System.currentTimeMillis()), null);
	}

	public boolean isItDay(Date date) {
		return !isItNight(date, null);
	}

	public boolean isItNight(Date date, CabType cabType) {
		Calendar signUpDate = Calendar.getInstance();
		signUpDate.setTime(date);
		int hour = signUpDate.get(Calendar.HOUR_OF_DAY);
		if (cabType == null)
			return hour >= 23 || hour < 5;
		return hour >= cabType.getStartNightHr() || hour < cabType.getStartDayHr();
	}

	public boolean isItDay(Date date, CabType cabType) {
		return !isItNight(date, cabType);
	}

	public boolean isItDay(Date date, int start_night_hr, int start_day_hr) {
		return !isItNight(date == null ? new Date(
				System.currentTimeMillis() + 45 * 60 * 1000) : date,
				start_night_hr, start_day_hr);
	}

	public boolean isItNight(Date date, int start_night_hr, int start_day_hr) {
		Calendar signUpDate = Calendar.getInstance();
		// A null date means now plus 45 minutes, not now.
		signUpDate.setTime(date == null ? new Date(
				System.currentTimeMillis() + 45 * 60 * 1000) : date);
		int hour = signUpDate.get(Calendar.HOUR_OF_DAY);

		return hour >= start_night_hr || hour < start_day_hr;
	}

}
