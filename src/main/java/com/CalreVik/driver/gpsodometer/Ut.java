package com.CalreVik.driver.gpsodometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.CalreVik.driver.IncarApp;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This is some utility class.
 */
public class Ut {
	/**
	 * Eight optional digits and no fraction part, so getPattern rounds to a whole number with no
	 * grouping.
	 */
	public static final String pattern = "########";

	/**
	 * This method gives the ability to e. g. convert 0.0789843 to a String
	 * containing 0.08 for sign = 2
	 * 
	 * @param d
	 *            the value to format
	 * @param sign
	 *            number of fraction digits
	 * @return the formatted value
	 */
	public static String formatDecimal(double d, int sign) {
		return formatDecimalEff(d, sign, sign);
	}

	/**
	 * This method gives the ability to e. g. convert 0.5 to a String
	 * containing 0.50 for maxfreact = 3 and minfreact = 2
	 * 
	 * @param d
	 *            the value to format
	 * @param maxfreact
	 *            how many decimal points do you want maximal
	 * @param minfreact
	 *            and how much minimum (sets the remaining charpositions to 0)
	 * @return the formatted value
	 */
	public static String formatDecimalEff(double d, int maxfreact, int minfreact) {
		// The English locale keeps '.' as the decimal separator whatever the device locale is, but
		// grouping stays on, so 1234.5 becomes "1,234.5".
		NumberFormat nf = NumberFormat.getInstance(new Locale("en"));
		nf.setMaximumFractionDigits(maxfreact);
		nf.setMinimumFractionDigits(minfreact);
		return nf.format(d);
	}

	/**
	 * This method gives the ability to convert milliseconds elapsed to a valid
	 * HH:MM:SS time string, prefixed with the days if there are any.
	 * 
	 * @param elapsed
	 *            elapsed time in milliseconds
	 * @return the formatted time
	 */
	public static String formatTimeElapsed(long elapsed) {
		StringBuilder elapsedSB = new StringBuilder();

		long days = elapsed / (1000 * 3600 * 24);

		if (days > 0)
			elapsedSB.append(days + "d ");

		// What is left is under 24 hours, so the hour "tens" digit is never more than 2.
		long daysLeft = elapsed - (1000 * 3600 * 24) * days;
		long tens = daysLeft / (1000 * 3600 * 10);

		elapsedSB.append(String.valueOf(tens));

		long left = daysLeft - (1000 * 3600 * 10) * tens;
		long ones = left / (1000 * 3600);

		elapsedSB.append(String.valueOf(ones)).append(":");

		left -= (1000 * 3600) * ones;
		tens = left / (1000 * 60 * 10);

		elapsedSB.append(String.valueOf(tens));

		left -= (1000 * 60 * 10) * tens;
		ones = left / (1000 * 60);

		elapsedSB.append(String.valueOf(ones)).append(":");

		left -= (1000 * 60) * ones;
		tens = left / 10000;

		elapsedSB.append(String.valueOf(tens));

		ones = (left - (10000 * tens)) / 1000;

		elapsedSB.append(String.valueOf(ones));
		return elapsedSB.toString();
	}

	/**
	 * get date
	 * 
	 * @param milliSeconds
	 *            time in milliseconds
	 * @param dateFormat
	 *            SimpleDateFormat pattern
	 * @return the formatted date
	 */
	public static String getDate(long milliSeconds, String dateFormat) {
		// Create a DateFormatter object for displaying date in specified format.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Rounds to an integer using US formatting. For example, "12.6" gives "13" and "12.5" gives
	 * "12" (half-even). The value must parse as a double, or Double.parseDouble throws.
	 */
	public static String getPattern(String val) {
		DecimalFormat df = (DecimalFormat) NumberFormat
				.getNumberInstance(Locale.US);
		df.applyPattern(pattern);

		return df.format(Double.parseDouble(val));
	}

	/**
	 * Only one-character results get a leading zero: 5 gives "05", while 123 and -5 are returned
	 * unchanged.
	 */
	public static String pad0(int value)
	{
		String str = value + "";
		if(str.length() ==1)
			str = "0" + str;
		return str;
	}

	/**
	 * Pads on the left up to at least two characters, so "" gives "00" and "7" gives "07".
	 */
	public static String pad0(String str)
	{
		while(str.length() <2){
			str = "0" + str;
		}
		return str;
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through a button. Each button posts
	 * handlerPrefix + "_yes" or "_no" as the message obj, which lets one handler tell several
	 * prompts apart.
	 */
	public static void showBooleanAlertPrompt(IncarApp app, String title, String msg, Activity context, final Handler handler, final String handlerPrefix) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		if(title != null)
			alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("yes",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						Message m = handler.obtainMessage();
						m.obj = handlerPrefix + "_yes";
						handler.sendMessage(m);
						dialog.dismiss();
					}
				})
				.setNegativeButton("no",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						// report the answer to the handler and close the dialog
						Message m = handler.obtainMessage();
						m.obj = handlerPrefix + "_no";
						handler.sendMessage(m);
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The window exists once create() has run, so the background is set before show().
		alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
		// show it
		alertDialog.show();
	}

	/**
	 * context must be an Activity whose application is an IncarApp; otherwise the casts throw
	 * ClassCastException.
	 */
	public static void showNotification(String title, String msg, Context context)
	{
		Activity a = (Activity) context;

		IncarApp app = (IncarApp) a.getApplicationContext();

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(msg)
				.setNegativeButton("Okay", null).show();

		dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
	}

	public static void showToast(Context context, String msg)
	{
		Toast t = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Centres the toast and halves the default offsets.
		t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
		t.show();
	}
}
