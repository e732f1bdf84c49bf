/*
 * Bit flags for ValidatedEditText.setValidation, combined with bitwise OR; for example, NOT_EMPTY
 * | EMAIL is 3.
 */
package com.CalreVik.driver.ui.widgets;

public class Validation {

    public static final int NO_VALIDATION = 0;
    public static final int NOT_EMPTY     = 1;
    public static final int EMAIL         = 2;
    public static final int PHONE         = 4;


}
