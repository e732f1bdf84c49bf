/*
 * Turns numbers into display and storage strings and parses prices. Whole values print with no
 * fraction and other values with exactly two decimals, through a shared English-locale formatter
 * whose pattern is reapplied before each use. Distances use a separate formatter with dot grouping
 * and a comma decimal.
 */
package com.CalreVik.driver.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormating {

    static DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));

    public static String getDistanceFormatInString(float distanceValue) {
        DecimalFormatSymbols customSeparator = new DecimalFormatSymbols(Locale.GERMAN);
        customSeparator.setDecimalSeparator(',');
        customSeparator.setGroupingSeparator('.');
        // Groups of three digits and at most two decimals, with trailing zeros dropped. For
        // example, 1234.5f gives "1.234,5".
        DecimalFormat formatter = new DecimalFormat("#,###,###,###.##", customSeparator);
        return formatter.format(distanceValue);
    }

    public static String getStringFormatted(BigDecimal valueInECNT) {
        if (valueInECNT == null)
            return "";

        long value = valueInECNT.longValue();
        double valueDouble = valueInECNT.doubleValue();
        String result = "";

        // longValue truncates the fraction, so the two values match only for whole numbers. For
        // example, 5.00 gives "5" and 5.5 gives "5.50".
        if (value == valueDouble) {      //  if equals - no need in double part
            result = "" + value;
        } else {
            df.applyPattern("#0.00");
            result = "" + df.format(valueDouble);
        }

        return result;
    }

    public static String getStringFormattedforSave(double valueInECNT) {

        long value = (long) valueInECNT;
        String result = "";

        if (value == valueInECNT) {      //  if equals - no need in double part
            result = "" + value;
        } else {
            df.applyPattern("#0.00");
            // Forces a dot as the decimal separator in the stored string.
            result = df.format(valueInECNT).replaceAll(",", ".");
        }

        return result;
    }

    /**
     * Any input that does not parse, including null, gives 0 instead of throwing.
     */
    public static double parseDouble(String price) {
        double value;
        try {
            value = Double.parseDouble(price);
        } catch (Exception e) {
            value = 0;
        }
        return value;
    }

    /**
     * Same rule as the BigDecimal overload. For example, 3.0 gives "3" and 3.456 gives "3.46".
     */
    public static String getStringFormatted(double valueInECNT) {
        long value = (long) valueInECNT;
        String result = "";

        if (value == valueInECNT) {      //  if equals - no need in double part
            result = "" + value;
        } else {
            df.applyPattern("#0.00");
            result = "" + df.format(valueInECNT);
        }

        return result;
    }

}
